/*
 * Serializable wrapper for the session id; LoginActivity copies it into AppConfig.sessionId after
 * a successful login.
 */
package com.jalnevo.xiaoxi.bean;

import java.io.Serializable;

public class Session implements Serializable {
	private static final long serialVersionUID = 1L;
	private String session_id;

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
}
