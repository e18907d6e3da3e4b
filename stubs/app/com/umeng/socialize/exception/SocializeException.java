// Stand-in for Umeng social's SocializeException: an authorisation or share failure.
package com.umeng.socialize.exception;

public class SocializeException extends Exception {
	private static final long serialVersionUID = 1L;
}
