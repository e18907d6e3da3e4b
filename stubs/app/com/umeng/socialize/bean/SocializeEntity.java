// Stand-in for Umeng social's SocializeEntity: the share entity (service descriptor) handed to share listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}
}
