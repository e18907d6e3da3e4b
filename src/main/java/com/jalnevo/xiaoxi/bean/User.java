/*
 * Serializable user profile of id, avatar, nickname, birthday and gender, all plain strings.
 * LoginActivity fills nickname and avatar from the third-party platform and puts a User into an
 * Intent extra, which needs Serializable.
 */
package com.jalnevo.xiaoxi.bean;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String avatar;
	private String nickname;
	private String birthday;
	private String gender;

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

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}
}
