/*
 * Adds every row of a BaseAdapter directly as a child view of a LinearLayout, with no recycling;
 * setAdapter fills it once, and refresh clears and rebuilds it after the data changes.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class LinearLayoutForList extends LinearLayout {

	private static String TAG = "LinearLayoutForList";
	private BaseAdapter adapter;

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		if (this.adapter != null) {
			populateViews();
		}
	}
	
	public void refresh(){
		removeAllViews();
		populateViews();
	}
	
	/**
	 * Each row is built with no convertView and no parent, so every call creates new views; the
	 * adapter must be set before this is called.
	 */
	public void populateViews() {
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			addView(adapter.getView(i, null, null), i);
		}
	}

	public LinearLayoutForList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutForList(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutForList(Context context) {
		super(context);
	}
}
