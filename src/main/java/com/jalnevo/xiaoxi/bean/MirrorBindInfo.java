/*
 * Plain data holder for a mirror binding: a mirror id, a user id, two long timestamps and a status
 * flag, each with a getter and setter.
 */
package com.jalnevo.xiaoxi.bean;

public class MirrorBindInfo {
	private String mirror_id;
	private int user_id;
	private long last_update_time;
	private long create_time;
	/**
	 * Read through isStatus rather than getStatus, which follows the JavaBean pattern for boolean
	 * properties.
	 */
	private boolean status;
	public String getMirror_id() {
		return mirror_id;
	}
	public void setMirror_id(String mirror_id) {
		this.mirror_id = mirror_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public long getLast_update_time() {
		return last_update_time;
	}
	public void setLast_update_time(long last_update_time) {
		this.last_update_time = last_update_time;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public boolean isStatus() {
		return status;
	}
	public void setStatus(boolean status) {
		this.status = status;
	}
	
}
