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
		
		
		
		float he2 = (float)loadedImage.getWidth();
		Log.d(TopicDetailsListAdapter.TAG,  "---he2:" + he2+",ScreenUtil.getScreenWidth(:"+ DensityUtils.getScreenWidth(adapter.context));
		int size=loadedImage.getByteCount();
		// scale the image to the screen width
		float zoom2=1.0F/(he2/DensityUtils.getScreenWidth(adapter.context));

		Bitmap b2=BitmapUtils.scaleBitmap(loadedImage, zoom2);
		Log.d(TopicDetailsListAdapter.TAG,  "---zoom2:" + zoom2+",imageUri:"+imageUri+",loadedImage.size="+size+",b.size="+b2.getByteCount());
		((ImageView)view).setImageBitmap(b2);
		TopicItem item=(TopicItem)adapter.items.get(position);
		item.setBitmap(b2);
		adapter.items.set(position, item);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		imageView.setVisibility(View.GONE);
		
	}

}
