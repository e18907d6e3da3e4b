/*
 * Click handler for a row's delete button: it drops the row's image by clearing the cached bitmap
 * and replacing the URL with a single space, then hides both the image and the clicked button.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jalnevo.xiaoxi.bean.TopicItem;

class DeleteClickListener implements View.OnClickListener {
		final PublisherTopicListAdapter adapter;
		private final int position;
		private final ImageView imageView;
		DeleteClickListener(PublisherTopicListAdapter adapter,int position,ImageView imageView){
			this.adapter=adapter;
			this.position=position;
			this.imageView=imageView;			
		}
		@Override
		public void onClick(View v) {
			TopicItem item = adapter.items.get(position);
			item.setBitmap(null);
			item.setUrl(" ");
			adapter.items.set(position, item);
			imageView.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
		}
		
	}
