/*
 * Mutable holder for one topic post: a top flag, post text and name, a count and a user Bitmap,
 * each with a plain getter and setter.
 */
package com.jalnevo.xiaoxi.bean;

import android.graphics.Bitmap;

public class TopicDetail {
	private  boolean  isTop;
	private  String  postContext;
	private String postName;
	private int greateCount;
	/**
	 * Holding a Bitmap keeps its pixel memory reachable for as long as this object is.
	 */
	private Bitmap userBitmap;
	public boolean isTop() {
		return isTop;
	}
	/**
	 * A boolean field named isTop yields the accessors isTop and setTop.
	 */
	public void setTop(boolean isTop) {
		this.isTop = isTop;
	}
	public String getPostContext() {
		return postContext;
	}
	public void setPostContext(String postContext) {
		this.postContext = postContext;
	}
	public String getPostName() {
		return postName;
	}
	public void setPostName(String postName) {
		this.postName = postName;
	}
	public int getGreateCount() {
		return greateCount;
	}
	public void setGreateCount(int greateCount) {
		this.greateCount = greateCount;
	}
	public Bitmap getUserBitmap() {
		return userBitmap;
	}
	public void setUserBitmap(Bitmap userBitmap) {
		this.userBitmap = userBitmap;
	}
	
}
