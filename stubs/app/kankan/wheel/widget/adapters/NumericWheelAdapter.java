// Stand-in for the kankan android-wheel NumericWheelAdapter: the numbers min..max as wheel items.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NumericWheelAdapter {
	private final Context context;
	private final int minValue;
	private final int maxValue;
	private int textSize = 24;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/** Text size in sp of the item views made from now on. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(0xFF333333);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setLines(1);
	}

	/** The view that shows item index; convertView, when it is one made here, is reused. */
	public View getItem(int index, View convertView) {
		// An index outside min..max gets a view with no text here, where kankan's adapter returns
		// null.
		TextView view;
		if (convertView instanceof TextView) {
			view = (TextView) convertView;
		} else {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			configureTextView(view);
		}
		view.setText(getItemText(index));
		return view;
	}
}
