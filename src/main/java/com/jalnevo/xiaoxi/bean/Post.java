/*
 * Holds one post that belongs to a topic: post and topic ids, the author's nickname and avatar,
 * the text, and a create_time kept as a long. There is no logic; every accessor reads or writes
 * its field directly, so unset strings stay null and create_time stays 0.
 */
package com.jalnevo.xiaoxi.bean;

public class Post {
	private String post_id;
	private String topic_id;
	private String nickname;
	private String content;
	private String avatar;
	private long create_time;

	public String getPost_id() {
		return post_id;
	}

	public void setPost_id(String post_id) {
		this.post_id = post_id;
	}

	public String getTopic_id() {
		return topic_id;
	}

	public void setTopic_id(String topic_id) {
		this.topic_id = topic_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
