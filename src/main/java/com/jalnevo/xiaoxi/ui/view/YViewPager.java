/*
 * ViewPager that watches raw touches: it records x on down and, on up, calls the listener when the
 * last page is showing and the finger moved left by more than a quarter of the width (over 270 px
 * on a 1080 px pager). Every event still goes on to the normal ViewPager handling.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 引导页ViewPager: 在最后一页继续向左滑动时通知监听者
 */
public class YViewPager extends ViewPager {

	private PageChangeListener pageChangeListener;
	private float downX;

	public YViewPager(Context context) {
		super(context);
	}

	public YViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageChangeListener(PageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && pageChangeListener != null
				&& getAdapter() != null && getCurrentItem() == getAdapter().getCount() - 1
				&& downX - ev.getX() > getWidth() / 4) {
			pageChangeListener.onPageChanged();
		}
		return super.dispatchTouchEvent(ev);
	}

	public interface PageChangeListener {
		void onPageChanged();
	}
}
