/*
 * Pages through three guidance images in a ViewPager. The pager requests each page, which is then
 * inflated, added to the container and returned as its own key. isViewFromObject compares a view
 * with that key, and destroyItem removes the same view. The last page also has a button, and its
 * clicks reach the listener given to setClickListener.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnevo.xiaoxi.R;

public class GuidanceAdapter extends PagerAdapter {

	/**
	 * Stays null until setClickListener is called; ExperienceClickListener reads this field at
	 * click time, so a listener set after the pages are built still receives clicks.
	 */
	OnExperienceClickListener clickListener;

	/**
	 * The page count is this array's length, so adding an id here adds a page.
	 */
	private int[] drawableIds = new int[] { R.drawable.guidance_1,R.drawable.guidance_2,R.drawable.guidance_3};

	private Context context;

	private LayoutInflater inflater;

	public GuidanceAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return drawableIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Nothing is restored, and saveState returns null, so the pager keeps no adapter state across
	 * recreation.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// position runs from 0 to getCount() - 1, that is, 0 to 2 here.
		int drawableId = drawableIds[position];
		View view = inflater.inflate(R.layout.guidance_pagerview, null);

		ImageView imageView = (ImageView) view
				.findViewById(R.id.iv_guidance_pagerview_image);
		imageView.setBackgroundDrawable(context.getResources().getDrawable(drawableId));


		TextView experienceView = (TextView) view
				.findViewById(R.id.tv_guidance_experience_immediately);
		
		// only the last page shows the "experience now" button
		if (position < getCount() - 1) {
			experienceView.setVisibility(View.GONE);
		} else {
			experienceView.setVisibility(View.VISIBLE);
			// The listener holds the adapter, not the callback, so it sees whatever callback is
			// set when the click happens.
			experienceView.setOnClickListener(new ExperienceClickListener(this));
		}

		container.addView(view, 0);
		return view;
	}

	public void setClickListener(OnExperienceClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Callback for the last page's button; it takes no arguments.
	 */
	public interface OnExperienceClickListener {
		void onClick();
	}

}
