/*
 * Lets the user pick a birthday on three wheels and writes it back into the anchor TextView as
 * year-month-day text. The constructor turns the anchor's text into wheel indices, builds the
 * wheels and attaches one BirthdayWheelListener to all three. Every wheel change then calls
 * updateDateWheels, which limits months and days so that no date after today can be chosen, and
 * which rebuilds dateText. OK copies dateText into the anchor and dismisses the popup.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalnevo.xiaoxi.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

/**
 * Popup with year, month and day wheels for picking a birthday.
 */
public class BirthdayPickerPopup extends PopupWindow implements
		View.OnClickListener {

	private View anchorView;
	/**
	 * These are wheel indices, not values. The year wheel runs from 100 years ago to this year, so
	 * 80 means twenty years ago; month 5 is June and day 14 is the 15th. They are used when the
	 * anchor text has no dash.
	 */
	private int yearIndex = 80;
	private int monthIndex = 5;
	private int dayIndex = 14;
	private Activity activity;
	private WheelRangeAdapter yearAdapter;
	private WheelRangeAdapter monthAdapter;
	private WheelRangeAdapter dayAdapter;
	private String[] dateStrings;
	/**
	 * Holds the selection as unpadded "year-month-day", such as "1990-6-15", which is the same
	 * format the constructor parses.
	 */
	private String dateText;
	private Button okButton,cancelButton;
	
	
	/**
	 * Package-private so BirthdayWheelListener can pass them back to updateDateWheels.
	 */
	WheelView yearWheel;
	WheelView monthWheel;
	WheelView dayWheel;
	
	private ViewFlipper flipper;
	private View contentView;
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Flipping starts only once the popup is on screen; the interval set in the constructor is
		// 6000000 ms, which is 100 minutes.
		flipper.startFlipping();
	}
	
	
	public String getDate(){
		return dateText;
	}

	public BirthdayPickerPopup(Activity activity,
			View anchor) {
		super(activity);
		if (anchor!=null)
			anchorView = anchor;

		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_birthday_update_userinfo, null);
		
		flipper = new ViewFlipper(activity);
		
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		flipper.setLayoutParams(lp);
		yearWheel = (WheelView) contentView.findViewById(R.id.year);
		monthWheel = (WheelView) contentView.findViewById(R.id.month);
		dayWheel = (WheelView) contentView.findViewById(R.id.day);
		
		okButton = (Button) contentView.findViewById(R.id.btn_selectbirthday_ok);
		cancelButton = (Button) contentView.findViewById(R.id.btn_selectbirthday_cancel);
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		Calendar c = Calendar.getInstance();
		BirthdayWheelListener listener = new BirthdayWheelListener(this);

		int curYear = c.get(Calendar.YEAR);
		int curMonth = c.get(Calendar.MONTH) + 1;

		// The anchor must be a TextView, because its text is read here with no null check. Text
		// containing a dash must hold three integer parts, or parsing throws.
		dateText=((TextView)anchor).getText().toString();
		if (dateText!=null&&dateText.contains("-")){
			String[] dateParts=dateText.split("-");
			// Turns a year into an index on the 101-entry year wheel. With this year 2024 and a
			// stored 1990, 100 - 34 = 66, and 2024 - 100 + 66 = 1990.
			yearIndex=100-(curYear-Integer.parseInt(dateParts[0]));
			
			monthIndex=Integer.parseInt(dateParts[1])-1;
			dayIndex=Integer.parseInt(dateParts[2])-1;
		}else{
			dateText="2012-9-25";
		}
		
		dateStrings = activity.getResources().getStringArray(R.array.date);
		monthAdapter = new WheelRangeAdapter(
				activity, 1, 12, 5);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(monthIndex);
		monthWheel.addChangingListener(listener);

		// year
		yearAdapter =new WheelRangeAdapter(
				activity, curYear - 100, curYear, 80);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(yearIndex);
		// The year adapter is installed before the first updateDateWheels call, which reads its
		// item count to detect the current year.
		yearWheel.addChangingListener(listener);

		// day
		updateDateWheels(yearWheel, monthWheel, dayWheel);
		// The second refresh below runs after dayIndex is restored, so the day clamp and dateText
		// use the parsed day rather than the one the first refresh saw.
		dayWheel.setCurrentItem(dayIndex);
		
		// day
		updateDateWheels(yearWheel, monthWheel, dayWheel);
		// The day listener is attached last, so restoring the day index above does not start a
		// refresh of its own.
		dayWheel.addChangingListener(listener);
		
		flipper.addView(contentView);
		flipper.setFlipInterval(6000000);
		
		
		
		
		setContentView(flipper);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		update();
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	final void updateDateWheels(WheelView year, WheelView month,
			WheelView day) {
		Calendar calendar = Calendar.getInstance();
		// The day is set to 1 before the year and month. Otherwise, setting February while today
		// is the 31st would roll the date into March and skew the maximum below.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100
				+ year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// In this year's current month the last day offered is today. For example, on June 14 the
		// June wheel stops at 14.
		if (month.getCurrentItem() == Calendar.getInstance()
				.get(Calendar.MONTH)
				&& year.getCurrentItem() == yearAdapter.getItemsCount() - 1) {
			maxDays = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}

		// In this year the month wheel is cut to January through the current month, and the
		// selection is clamped: with June current and November selected, min(6, 11) = 6, index 5.
		// Other years get all twelve months.
		if (year.getCurrentItem() == yearAdapter.getItemsCount() - 1) {
			monthAdapter = new WheelRangeAdapter(activity, 1, Calendar.getInstance().get(
					Calendar.MONTH)+1, 1);
			int oldMonth=month.getCurrentItem();
			int newMonth=Math.min(Calendar.getInstance().get(
					Calendar.MONTH)+1, oldMonth+1);
			month.setViewAdapter(monthAdapter);
			month.setCurrentItem(newMonth-1,true);
		}else{
			monthAdapter = new WheelRangeAdapter(activity, 1, 12, 5);
			month.setViewAdapter(monthAdapter);
		}

		dayAdapter = new WheelRangeAdapter(activity, 1, maxDays,
				calendar.get(Calendar.DAY_OF_MONTH) - 1);
		day.setViewAdapter(dayAdapter);

		// Keeps the day inside the new month: day 31 (index 30) switched to February 2023 gives
		// min(28, 31) = 28, index 27.
		int oldDay=day.getCurrentItem();
		int newDay=Math.min(maxDays, oldDay+1);
		day.setCurrentItem(newDay-1, true);



		int selectedYear = calendar.get(Calendar.YEAR);
		dateText = selectedYear + "-"
				+ (month.getCurrentItem() + 1) + "-"
				+ (day.getCurrentItem() + 1);
	}

	/**
	 * Numeric Wheel adapter.
	 */
	private class WheelRangeAdapter extends NumericWheelAdapter {
		int lastPosition;

		int initialValue;
		
		/**
		 * Constructor
		 */
		public WheelRangeAdapter(Context context,int min,int max,int value) {
			// Index i shows min + i, so the month adapter 1..12 shows 1 at index 0.
			super(context, min, max);
			
			initialValue=value;
			
			setTextSize(24);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTypeface(Typeface.SANS_SERIF);
			
		}
		
		@Override
		public CharSequence getItemText(int index) {
			lastPosition = index;
			return super.getItemText(index);
		}
	}

	@Override
	public void onClick(View v) {
		// OK writes the current dateText into the anchor before dismissing; cancel leaves the
		// anchor text unchanged.
		switch (v.getId()) {
		case R.id.btn_selectbirthday_cancel:
			dismiss();
			break;
		case R.id.btn_selectbirthday_ok:
			if (anchorView!=null)
				((TextView)anchorView).setText(getDate());
			
			dismiss();
			break;
		default:
			break;
		}
		
	}
	
}
