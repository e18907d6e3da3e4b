/*
 * Loads a TopicItem image for the topic detail list, scales it so its width matches the screen,
 * shows it and caches the scaled bitmap in the row's TopicItem. The image view is hidden when
 * loading starts, after a failure and after a cancel.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.util.BitmapUtils;
import com.jalnevo.xiaoxi.util.DensityUtils;

class TopicImageLoadingListener implements ImageLoadingListener{
	private final ImageView imageView;
	private final int position;
	final TopicDetailsListAdapter adapter;
	TopicImageLoadingListener(TopicDetailsListAdapter adapter,ImageView imageView, int position){
		this.adapter=adapter;
		this.imageView=imageView;
		this.position=position;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		imageView.setVisibility(View.GONE);
		
	}

	@Override
	public void onLoadingFailed(String imageUri, View view,
			FailReason failReason) {
		imageView.setVisibility(View.GONE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		imageView.setVisibility(View.VISIBLE);
		
		
		
		float imageWidth = loadedImage.getWidth();
		Log.d(TopicDetailsListAdapter.TAG,  "---he2:" + imageWidth+",ScreenUtil.getScreenWidth(:"+ DensityUtils.getScreenWidth(adapter.context));
		// Byte counts before and after scaling are only logged.
		int size=loadedImage.getByteCount();
		// scale the image to the screen width
		float zoom=1.0F/(imageWidth/DensityUtils.getScreenWidth(adapter.context));

		// zoom equals screen width divided by image width: a 540-pixel-wide image on a 1080-pixel
		// screen gives 2.0, a 2160-pixel one gives 0.5.
		Bitmap scaled=BitmapUtils.scaleBitmap(loadedImage, zoom);
		Log.d(TopicDetailsListAdapter.TAG,  "---zoom2:" + zoom+",imageUri:"+imageUri+",loadedImage.size="+size+",b.size="+scaled.getByteCount());
		((ImageView)view).setImageBitmap(scaled);
		// The cached bitmap lets the next getView for this row set it directly instead of loading
		// again; the entry at position must be a TopicItem.
		TopicItem item=(TopicItem)adapter.items.get(position);
		item.setBitmap(scaled);
		adapter.items.set(position, item);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		imageView.setVisibility(View.GONE);
		
	}

}
