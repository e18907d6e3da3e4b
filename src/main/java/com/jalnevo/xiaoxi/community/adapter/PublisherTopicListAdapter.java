/*
 * Binds an ordered list of TopicItem entries, each an editable text plus an optional image, to the
 * rows of a ListView. getView reuses row views through ViewHolder, stores the row index as the
 * text field's tag, and attaches per-row listeners: PublisherTextWatcher and ContentTouchListener
 * for the text, DeleteClickListener for the delete button, and PublisherImageLoadingListener when
 * the image must be fetched from its URL. Those listeners write back into the shared items list,
 * so edits, loaded bitmaps and deletions all end up there.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalnevo.xiaoxi.AppManager;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.util.StringUtils;

import java.util.ArrayList;

/**
 * ListView适配器
 */
public class PublisherTopicListAdapter extends BaseAdapter {
	private static String TAG = "PubliserTopicListAdapter";
	/**
	 * The listener classes read and replace entries here by position; the constructor keeps the
	 * caller's list itself, not a copy.
	 */
	ArrayList<TopicItem> items;// 数据集合(有序)
	LayoutInflater inflater = LayoutInflater.from(AppManager.getInstance()
			.getContext());// 转化器
	private Context context;
	/**
	 * Receives the touch messages posted by ContentTouchListener.
	 */
	Handler handler;
	/**
	 * 构造方法
	 * 
	 * @param items
	 * @param context
	 * @param handler
	 */
	public PublisherTopicListAdapter(ArrayList<TopicItem> items, Context context,
			Handler handler) {
		super();
		this.context = context;
		this.items = items;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;// 控件集合
		if (convertView == null) {// 新生成convertView
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.publiser_topic_item, null);
			
			holder.contentEdit = (EditText) convertView
					.findViewById(R.id.tv_publiser_content);
			holder.image = (ImageView) convertView
					.findViewById(R.id.img_publiser);
			holder.deleteButton = (ImageView) convertView
					.findViewById(R.id.img_publiser_delete);
			holder.contentEdit.setTag(Integer.valueOf(position));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Resetting the tag on reuse points the text watcher at the row now shown, not the one
			// the view was first created for.
			holder.contentEdit.setTag(Integer.valueOf(position));
		}
		holder.contentEdit.setVisibility(View.VISIBLE);
		holder.contentEdit.setText(items.get(position).getContent());
		holder.contentEdit.addTextChangedListener(new PublisherTextWatcher(
				this, holder));
		holder.contentEdit.setOnTouchListener(new ContentTouchListener(this,position));
		final ImageView imageView = holder.image;
		holder.deleteButton.setOnClickListener(new DeleteClickListener(this, position, imageView));
		// No bitmap and no URL hides image and delete button; no bitmap but a URL starts a load;
		// in both remaining cases image and delete button are made visible and the cached bitmap,
		// possibly still null, is set.
		if(items.get(position).getBitmap()==null&&StringUtils.isEmpty((items.get(position).getUrl()))){
			holder.image.setVisibility(View.GONE);
			holder.deleteButton.setVisibility(View.GONE);
		}else{
			if (items.get(position).getBitmap()==null&&!StringUtils.isEmpty((items.get(position).getUrl()))) {
				ImageLoader.getInstance().displayImage(items.get(position).getUrl(),
						holder.image,
						new PublisherImageLoadingListener(this, imageView, position));
			}
			holder.image.setVisibility(View.VISIBLE);
			holder.deleteButton.setVisibility(View.VISIBLE);
			holder.image.setImageBitmap(items.get(position).getBitmap());
		}
		return convertView;
	}

	final class ViewHolder {
		public EditText contentEdit;
		public ImageView image;
		public ImageView deleteButton;

		private ViewHolder() {
		}
	}
	
	/**
	 * Reduces TextWatcher to one callback: afterTextChanged passes the final text and the holder
	 * captured at construction to onTextEdited; the other two callbacks do nothing.
	 */
	abstract class BaseTextWatcher implements TextWatcher{

		private ViewHolder holder;
		public BaseTextWatcher(ViewHolder holder) {
			this.holder = holder;
		}
		@Override
		public void afterTextChanged(Editable s) {
			onTextEdited(s, holder);
		}
		public abstract void onTextEdited(Editable s, ViewHolder holder) ;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}
		
	}
}
