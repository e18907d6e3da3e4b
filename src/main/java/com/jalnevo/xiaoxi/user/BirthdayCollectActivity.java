/*
 * Lets the user pick a birth date on three linked year, month and day wheels and submits it with
 * the gender carried in the intent to the user-update endpoint. onCreate builds the wheels, then
 * calls updateDateWheels, which rebuilds the month and day adapters to match the selected year and
 * month and rewrites the birthday string. A successful response stores the session and the
 * returned user, then moves on. The previous-step button goes back to SexCollectActivity and
 * forwards the same intent extras.
 */
package com.jalnevo.xiaoxi.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.LoginModel;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.jalnevo.xiaoxi.ui.view.LoadingDialog;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class BirthdayCollectActivity extends Activity implements View.OnClickListener,RequestCallback{
	public static final String USER_VIEW_URL = AppConfig.BASE_URL + "user/view";
	public static final String USER_UPDATE_URL = AppConfig.BASE_URL + "user/updateUser";
	
    private User user;
    private LoginModel loginModel;
    private boolean fromLoginBase;
    private LoadingDialog loadingDialog;
    
	private Context context;
    BaseRequestHelper requestHelper;
    
	private WheelNumberAdapter monthAdapter;
	private WheelNumberAdapter dayAdapter;
	private WheelNumberAdapter yearAdapter;
	
	 private String[] dateItems;
	 
	WheelView yearWheel;
	WheelView monthWheel;	
	WheelView dayWheel;
	
	/**
	 * Wheel positions, not values: the year wheel spans the current year minus 100 up to the
	 * current year, so index 80 is 20 years back. Month index 5 is June and day index 14 is the
	 * 15th.
	 */
	private int yearIndex = 80;
	private int monthIndex = 5;
	private int dayIndex = 14;
	
	private String emptyText = "";
	
	/**
	 * Kept as "year-month-day" with no zero padding, for example "1995-6-15", and sent as-is in
	 * the update request.
	 */
	String birthday;

	//下一步（完成）
	TextView nextStepButton;
	//上一步
	TextView lastStepButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday_collect);
        context = this;
        loadingDialog = new LoadingDialog(this);
        requestHelper =  new BaseRequestHelper(this, this);
		nextStepButton = (TextView) findViewById(R.id.btn_next_step);
		lastStepButton = (TextView) findViewById(R.id.btn_last_step);
		
		setClickListeners();
		
		yearWheel = (WheelView) findViewById(R.id.year);
		monthWheel = (WheelView) findViewById(R.id.month);
		dayWheel = (WheelView) findViewById(R.id.day);
		
		Calendar calendar = Calendar.getInstance();
		BirthdayWheelListener wheelListener = new BirthdayWheelListener(BirthdayCollectActivity.this);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		
		birthday = "2015-9-25";
		if (StringUtils.isNotEmpty(birthday) && birthday.contains("-")) {
			String births[] = birthday.split("-");
			// A birth year 20 years before the current year gives 100 - 20 = 80, the same position
			// as the default.
			yearIndex = 100 - (year- Integer.parseInt(births[0]));
			monthIndex =Integer.parseInt(births[1])-1;
			dayIndex = Integer.parseInt(births[2])-1;
		}else {
			birthday = "2012-9-25";
		}
		dateItems = context.getResources().getStringArray(R.array.date);
		// The adapters must exist before updateDateWheels runs, because it reads
		// yearAdapter.getItemsCount() to spot the current year.
		monthAdapter = new WheelNumberAdapter( context,1, 12, 5);
		monthWheel.setViewAdapter(monthAdapter);
		monthWheel.setCurrentItem(monthIndex);
		monthWheel.addChangingListener(wheelListener);
		
		yearAdapter = new WheelNumberAdapter( context,year-100, year, 80);
		yearWheel.setViewAdapter(yearAdapter);
		yearWheel.setCurrentItem(yearIndex);
		yearWheel.addChangingListener(wheelListener);		
        // set correct days count for current year/month
		updateDateWheels(yearWheel,monthWheel, dayWheel);		
		dayWheel.setCurrentItem(dayIndex);	
		updateDateWheels(yearWheel,monthWheel, dayWheel);
		// The same listener is attached to all three wheels.
		dayWheel.addChangingListener(wheelListener);	
		
		//获取上一个界面传递的数据(user,loginModel)
		loadIntentExtras();
	}
	
    private void loadIntentExtras() {
        if(null == getIntent()){
        	return ;
        }        
        // All three extras are forwarded unchanged when going back, and the user's gender is read
        // from user at submit time.
        user = (User) getIntent().getSerializableExtra("login_userinfo");
        loginModel = (LoginModel) getIntent().getSerializableExtra("session_userinfo");
        fromLoginBase = getIntent().getBooleanExtra("from_request_login_base",false);
    }

	
	//设置监听
	private void setClickListeners()
	{
		nextStepButton.setOnClickListener(this);
		lastStepButton.setOnClickListener(this);
	}
	
	//向服务器提交生日和性别
	private void submitBirthday(){
		String requestUrl = USER_UPDATE_URL;
		Map<String, String> paramMap = new HashMap<String, String>();
		// sessionId is put in the map before the network check, but the request is sent only when
		// a network is available. Otherwise a toast is shown and nothing is sent.
		paramMap.put("sessionId", AppConfig.sessionId);
		if (!NetworkUtils.isNetworkAvailable(context)){
            Toast.makeText(context,"没有联网。。。",Toast.LENGTH_SHORT).show();
		}else {
			paramMap.put("birthday", birthday);
			paramMap.put("gender", user.getGender());
			loadingDialog.show();
	        // Request id 1. The result arrives in onSuccess or onFailure, and each of them closes
	        // the loading dialog.
	        requestHelper.sendRequest(1,requestUrl,true,paramMap,null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back://返回按钮监听
			finish();
			break;
		
		case R.id.btn_last_step:
			Intent intent = new Intent(BirthdayCollectActivity.this,SexCollectActivity.class);
            // CLEAR_TOP lets an existing SexCollectActivity in the back stack be reused rather
            // than stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("login_userinfo",user);
            intent.putExtra("session_userinfo",loginModel);
            intent.putExtra("from_request_login_base",fromLoginBase);
            startActivity(intent);
            finish();
			break;
			
		case R.id.btn_next_step://提交生日
			submitBirthday();			
			break;
		
		default:
			break;
		}
	}
	
	 /**
	  * Builds a calendar on day 1 of the selected year and month to read that month's length. If
	  * the current year and month are selected, it caps the days at today. If the current year is
	  * selected, it also caps the months at the current month. It then rebuilds the day adapter,
	  * clamps the day index and derives birthday from the calendar year plus wheel indices.
	  */
	 void updateDateWheels( WheelView yearWheel,WheelView monthWheel,WheelView dayWheel) {
	    	Calendar calendar = Calendar.getInstance();
	    	int today = calendar.get(Calendar.DAY_OF_MONTH);
	    	calendar.set(Calendar.DAY_OF_MONTH, 1);
	    	// The year wheel index counts from the current year minus 100, so index 100 maps back
	    	// to the current year.
	    	calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100 + yearWheel.getCurrentItem());
	    	calendar.set(Calendar.MONTH, monthWheel.getCurrentItem());
	    	int curDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	    	int maxLimitDays =  curDays;
	    	if ((monthWheel.getCurrentItem() == Calendar.getInstance().get(Calendar.MONTH)) && (yearWheel.getCurrentItem() == yearAdapter.getItemsCount() - 1)) {
	    	    maxLimitDays = today;
	    	}
	    	
	    	if (yearWheel.getCurrentItem() == yearAdapter.getItemsCount() - 1) {
	    	    int maxMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
				monthAdapter = new WheelNumberAdapter(context, 1, maxMonth, 1);
				// Keeps the month index inside the shorter list. Index 10 (November) when the
				// current month is 9 gives min(9, 11) - 1 = 8.
				int curMonthIndex = Math.min(maxMonth, monthWheel.getCurrentItem() + 1) - 1;
				monthWheel.setViewAdapter(monthAdapter);
				monthWheel.setCurrentItem(curMonthIndex, true);	    	    
	    	} else {
	    	    int month = 5;
				monthAdapter = new WheelNumberAdapter(context, 1,12, month);
				monthWheel.setViewAdapter(monthAdapter);
	    	}
	    	
	    	dayAdapter = new WheelNumberAdapter(context, 1, maxLimitDays, calendar.get(Calendar.DAY_OF_MONTH)-1);
	    	dayWheel.setViewAdapter(dayAdapter);
	    	
	    	// Clamps a day that no longer exists. Index 30 (31st) in a 30-day month gives min(30,
	    	// 31) - 1 = 29.
	    	int curDayIndex = Math.min(maxLimitDays, dayWheel.getCurrentItem() + 1) - 1;
	    	dayWheel.setCurrentItem(curDayIndex, true);	    	

	    	int year = calendar.get(Calendar.YEAR);
			
			birthday = year + "-" + (monthWheel.getCurrentItem()+1) + "-"+(dayWheel.getCurrentItem()+1);
	    }
	 
		/**
		 * Numeric wheel adapter with 24-size sans-serif text. It records the last index it
		 * rendered and stores the index passed to the constructor.
		 */
		public class WheelNumberAdapter extends NumericWheelAdapter{
			int lastItemIndex;
			int initialIndex;
			public WheelNumberAdapter( Context context,int minValue, int maxValue,int initIndex ) {
				super( context, minValue, maxValue );
				initialIndex = initIndex;
				setTextSize( 24 );
			}
			
	        @Override
	        protected void configureTextView(TextView view) {
	            super.configureTextView(view);
	            view.setTypeface(Typeface.SANS_SERIF);
	        }	
	        
	        @Override
	        public CharSequence getItemText(int index) {
	        	lastItemIndex = index;
	        	return super.getItemText(index);
	        }
		}
	
	
	//提交成功，进入首页
	@Override
	public void onSuccess(Object result, String url,Map<String, Object> extras) {	
		loadingDialog.dismiss();
		// Assumes loginModel came in the intent, since its session is stored next to the user
		// parsed from the response.
		ObjectStorage.saveObject(context, "com.jalnevo.xiaoxi.session", loginModel.getSession());
		ObjectStorage.saveObject(context, "com.jalnevo.xiaoxi.user", JSON.parseObject(result.toString(), User.class));
		// When opened from the login-base flow, it only returns RESULT_OK to the caller and does
		// not open the home tabs.
		if (!fromLoginBase) {
			startActivity(new Intent(this, HomeTabActivity.class));
		}
		setResult(Activity.RESULT_OK);
		finish();
	}
	//提交失败
	@Override
	public void onFailure(Object result, String url,Map<String, Object> extras) {
		loadingDialog.dismiss();
	}
	

	@Override
	public boolean onNeedLogin(int method, Object loginRequired,
			String url, Map<String, String> params,
			Map<String, Object> extras) {
		// Returns false for every request.
		return false;
	}

}
