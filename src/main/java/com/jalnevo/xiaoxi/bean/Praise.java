/*
 * Holds one praise entry, the id and avatar of the user who gave it, with plain getters and
 * setters.
 */
package com.jalnevo.xiaoxi.bean;

public class Praise {
	private String user_id;
	private String avatar;

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
