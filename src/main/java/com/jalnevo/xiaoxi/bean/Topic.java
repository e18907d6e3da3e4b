/*
 * Serializable record for one community topic: ids, subject, text, cover and author details, three
 * flag fields, and counts of praises, replies and views. Every accessor simply reads or writes its
 * field, so the class adds no checks or defaults.
 */
package com.jalnevo.xiaoxi.bean;

import java.io.Serializable;

public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String topic_id;
	private String user_id;
	private String subject;
	private String content;
	private String cover;
	private String avatar;
	private String nickname;
	/**
	 * The three is_ fields are strings rather than booleans, so callers must compare their text
	 * with the values the data source sends; a flag that was never set stays null.
	 */
	private String is_praise;
	private String is_loop;
	private String is_favorite;
	/**
	 * Counters start at 0 when never set, which cannot be told apart from a real count of zero.
	 */
	private int praises;
	private int replies;
	private int views;
	/**
	 * No unit is fixed here; StringUtils.formatDate expects milliseconds if it is used to print
	 * this value.
	 */
	private long create_time;

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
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

	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public String getIs_loop() {
		return is_loop;
	}

	public void setIs_loop(String is_loop) {
		this.is_loop = is_loop;
	}

	public String getIs_favorite() {
		return is_favorite;
	}

	public void setIs_favorite(String is_favorite) {
		this.is_favorite = is_favorite;
	}

	public int getPraises() {
		return praises;
	}

	public void setPraises(int praises) {
		this.praises = praises;
	}

	public int getReplies() {
		return replies;
	}

	public void setReplies(int replies) {
		this.replies = replies;
	}

	public int getViews() {
		return views;
	}

	public void setViews(int views) {
		this.views = views;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
