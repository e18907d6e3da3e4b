/*
 * Tracks an image load for one row of the publisher list: the image view is hidden when loading
 * starts, after a failure and after a cancel, and is shown once a bitmap arrives.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalnevo.xiaoxi.bean.TopicItem;

class PublisherImageLoadingListener implements ImageLoadingListener{
	private final ImageView imageView;
	private final int position;
	final PublisherTopicListAdapter adapter;
	PublisherImageLoadingListener(PublisherTopicListAdapter adapter,ImageView imageView, int position){
		this.adapter=adapter;
		this.imageView=imageView;
		this.position=position;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		imageView.setVisibility(View.GONE);
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		imageView.setVisibility(View.GONE);
		
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		imageView.setVisibility(View.VISIBLE);
		// Caching the bitmap in the row's TopicItem makes the next getView for this row skip the
		// URL load and set the bitmap directly.
		TopicItem item = adapter.items
				.get(position);
		item.setBitmap(loadedImage);
		adapter.items.set(position, item);
		
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		imageView.setVisibility(View.GONE);
		
	}

}
