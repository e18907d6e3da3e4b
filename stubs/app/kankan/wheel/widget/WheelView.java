// Stand-in for the kankan android-wheel WheelView: a vertical wheel that shows its adapter's items and is turned by dragging.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Draws the current item between two lines, with up to three faded neighbours on each side, and
 * moves by drag or fling straight to the new item, without the library's animated scroll and
 * justify; it accepts only a NumericWheelAdapter and has no cyclic mode.
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private View itemView;
	// how far the items are dragged up from their places, in pixels
	private float scrollOffset;
	private GestureDetector gestures;
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		linePaint.setColor(0xFFCCCCCC);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scrollOffset = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				drag(distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int h = itemHeight();
				if (h > 0) {
					setCurrentItem(currentItem - Math.round(velocityY / (h * 4f)));
				}
				return true;
			}
		});
	}

	public void setViewAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		itemView = null;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves to item index (kept within the adapter's items) at once, and tells the changing listeners. */
	public void setCurrentItem(int index, boolean animated) {
		// animated is ignored here, whereas the library scrolls to the item when it is true.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// An out-of-range index is clamped to the nearest end, whereas the library's non-cyclic
		// wheel leaves the current item unchanged.
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private View item(int index) {
		itemView = adapter.getItem(index, itemView);
		return itemView;
	}

	private int itemHeight() {
		if (adapter == null) {
			return 0;
		}
		View v = item(currentItem);
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		return v.getMeasuredHeight();
	}

	private void drag(float dy) {
		int h = itemHeight();
		if (h == 0) {
			return;
		}
		scrollOffset += dy;
		int target = currentItem + Math.round(scrollOffset / h);
		target = Math.max(0, Math.min(adapter.getItemsCount() - 1, target));
		scrollOffset -= (target - currentItem) * h;
		scrollOffset = Math.max(-h / 2f, Math.min(h / 2f, scrollOffset));
		setCurrentItem(target);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestures.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			scrollOffset = 0;
			invalidate();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		int height = getSuggestedMinimumHeight();
		int h = itemHeight();
		if (h > 0) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				View v = item(i);
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
				width = Math.max(width, v.getMeasuredWidth());
			}
			height = Math.max(height, h * VISIBLE_ITEMS);
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = itemHeight();
		if (h == 0) {
			return;
		}
		int width = getWidth();
		int top = getHeight() / 2 - h / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			View v = item(index);
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(0, 0, width, h);
			int saved = canvas.save();
			canvas.translate(0, top + i * h - scrollOffset);
			if (i != 0) {
				// neighbours are drawn faded
				canvas.saveLayerAlpha(0, 0, width, h, 100);
			}
			v.draw(canvas);
			canvas.restoreToCount(saved);
		}
		canvas.drawLine(0, top, width, top, linePaint);
		canvas.drawLine(0, top + h, width, top + h, linePaint);
	}
}
