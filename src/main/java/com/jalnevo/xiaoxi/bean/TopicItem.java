/*
 * Pairs a piece of topic text with an image URL and an optional decoded Bitmap, so a loaded image
 * can be kept next to its source.
 */
package com.jalnevo.xiaoxi.bean;

import android.graphics.Bitmap;

public class TopicItem {
	private String content;
	private String url;
	private Bitmap bitmap;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
