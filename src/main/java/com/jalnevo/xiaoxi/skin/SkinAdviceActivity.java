/*
 * Shows the skin-test result for one face region or for the environment, passed in as a
 * SkinAnalysisData extra, along with a chart of water and oil history fetched from the server.
 * bindData fills the labels from the extra once in onCreate. onResume then requests the first page
 * of history for the current period, and the day and month tabs reset the chart and request again.
 * Responses arrive through the RequestCallback methods, which add parsed TestResult rows to
 * results and redraw the chart. region, taken from the extra, sets both the chart style and the
 * request's region parameter.
 */
package com.jalnevo.xiaoxi.skin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.SkinAnalysisData;
import com.jalnevo.xiaoxi.bean.TestResult;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.ui.view.ChartView;
import com.jalnevo.xiaoxi.ui.view.LoadingDialog;
import com.jalnevo.xiaoxi.ui.view.RoundProgressBar;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SkinAdviceActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

	private static String TAG = "AnalysisActivity";
	TextView adviceText;
	private TextView talkText;
	LinearLayout surroundingsLayout;
	TextView temperatureText;
	TextView humidityText;
	TextView uvText;
	TextView dayTab;
	TextView monthTab;
	ChartView chartView;

	// topbar的与左按钮
	ImageButton backButton;
	BaseRequestHelper requestManager;
	ObjectStorage prefs;
	private Context context;
	private LinearLayout noNetLayout;
	private ScrollView adviceScroll;
	private List<TestResult> results;

	/**
	 * Period codes: PERIOD_MONTH adds time_dimension=MONTH to the request, and PERIOD_DAY adds no
	 * dimension parameter.
	 */
	private static int PERIOD_DAY = 1;
	private static int PERIOD_MONTH = 2;
	int currentPeriod = PERIOD_DAY;
	/**
	 * Set in drawChart and sent as end_time whenever requestData is called with isFirst false.
	 */
	private long lastExamTime;// 历史数据时间驱动变量
	/**
	 * Overwritten by bindData from the extra. It is parsed with Integer.parseInt for the chart
	 * style, so it must hold digits.
	 */
	private String region = "1"; // 此处用于区分请求接口所需的数据
	private String natureId = "";
	private String water = "";
	private String oil = "";
	private String temp = "";
	private String humid = "";
	private String uv = "";
	private String advice ="";
	private String actionText= "";
	private String score = "";
	private String win = "";
	private String hurt = "";
	private TextView regionText;
	private TextView winText;
	private TextView waterText;
	private TextView oilText;
	private TextView tableLineText;
	private RoundProgressBar scoreBar;
	private LinearLayout environmentLayout;
	private LinearLayout waterOilLayout;
	private LinearLayout gridviewRoot;
	private LinearLayout adviceLayout;
	private LinearLayout bestLineLayout;
	LinearLayout titleLayout;
	private LoadingDialog loadingDialog;// 加载框
	private Button uvButton;
	private Button tempButton;
	private Button humidityButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_advice);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;
		this.prefs = new ObjectStorage(this, AppConfig.shareName);
		this.requestManager = new BaseRequestHelper(context, this);
		this.loadingDialog = new LoadingDialog(this);
		currentPeriod = PERIOD_DAY;
		results = new ArrayList<TestResult>();

		initViews();

		bindData();
	}

	private void bindData() {
		// The extra is dereferenced without a null check, so callers must always supply
		// skin_advise_data.
		SkinAnalysisData data = (SkinAnalysisData) this.getIntent().getSerializableExtra("skin_advise_data");
		boolean isnull = this.getIntent().getBooleanExtra("isnull", false);
		
		// isnull only swaps the no-data layout and the scroll view; the labels below are still
		// filled from data either way.
		if (isnull == true) {
			noNetLayout.setVisibility(View.VISIBLE);
			adviceScroll.setVisibility(View.GONE);
		} else {
			noNetLayout.setVisibility(View.GONE);
			adviceScroll.setVisibility(View.VISIBLE);
		}
		natureId = data.getNatureId();
		water = data.getWater();
		oil = data.getOil();
		temp = data.getTemp();
		humid = data.getHumid();
		uv = data.getUv();
		region = data.getRegion();
		actionText = data.getAction_text();
		score = data.getScore();
		win = data.getWin();
		hurt = data.getHurt();
		advice = data.getAdvice();
		
		// Regions "1", "2" and "3" label the cheeks, the T-zone and the eye area. Any other value
		// is treated as the environment: that branch hides the water/oil, chart, best-line and
		// title views, fills the temperature, humidity and UV buttons, and shows hurt instead of
		// win.
		if (region.equals("1")) {
			regionText.setText("脸颊："+actionText);
			regionText.setTextColor(context.getResources().getColor(R.color.color_skinanalysis_face));
			winText.setText(win);
		} else if (region.equals("2")) {
			regionText.setText("T区："+actionText);
			regionText.setTextColor(context.getResources().getColor(R.color.color_skinanalysis_T));
			winText.setText(win);
		} else if (region.equals("3")) {
			regionText.setText("眼周："+actionText);
			regionText.setTextColor(context.getResources().getColor(R.color.color_skinanalysis_score_eye));
			winText.setText(win);
		} else {
			environmentLayout.setVisibility(View.VISIBLE);
			waterOilLayout.setVisibility(View.GONE);
			chartView.setVisibility(View.GONE);
			bestLineLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			regionText.setText("环境："+actionText);
			regionText.setTextColor(context.getResources().getColor(R.color.color_skinanalysis_score_enviroment));
			humidityButton.setText(humid+context.getResources().getString(R.string.humidity_line));
			tempButton.setText(temp+context.getResources().getString(R.string.temperature_line));
			uvButton.setText((getStrengthLabel(uv))+context.getResources().getString(R.string.uv_line));
			winText.setText(hurt);
		}
		gridviewRoot.setBackgroundColor(context.getResources().getColor(R.color.white));
		oilText.setText("油份今日均值:"+oil+"%");
		waterText.setText("水份今日均值:"+water+"%");
		if (!StringUtils.isEmpty(score)) {
			scoreBar.setText(score);
			// The score is scaled by ten for the progress bar, so "8.5" becomes 85. A non-numeric
			// score throws NumberFormatException here.
			scoreBar.setProgress((int) (Double.parseDouble(score) * 10));
		} else {
			scoreBar.setText("无");
		}
		if(!StringUtils.isEmpty(advice)){
			// The four leading spaces indent the advice paragraph. When there is no advice, its
			// block and the table line are hidden.
			adviceText.setText("    "+advice);
		} else {
			adviceLayout.setVisibility(View.GONE);
			tableLineText.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume with isFirst true, so each response replaces earlier rows
		// instead of adding to them.
		requestData(true, currentPeriod);
	}

	private void initViews() {
		adviceText = (TextView) findViewById(R.id.tv_skin_adv);
		temperatureText = (TextView) findViewById(R.id.tv_skin_temperature);
		humidityText = (TextView) findViewById(R.id.tv_skin_humidity);
		uvText = (TextView) findViewById(R.id.tv_skin_uv);
		tableLineText = (TextView) findViewById(R.id.tv_table_line);
		
		noNetLayout = (LinearLayout) findViewById(R.id.lil_nonetdata);
		adviceScroll = (ScrollView) findViewById(R.id.ll_advise_page);
		dayTab = (TextView) findViewById(R.id.tv_day);
		monthTab = (TextView) findViewById(R.id.tv_mouth);
		this.talkText = (TextView) findViewById(R.id.tv_talk);
		this.talkText.setText(R.string.tv_notest_skindata);
		chartView = (ChartView) findViewById(R.id.cv_skin_adv);
		surroundingsLayout = (LinearLayout) findViewById(R.id.lil_skin_surroundings);
		findViewById(R.id.img_right_go).setVisibility(View.GONE);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		dayTab.setOnClickListener(this);
		monthTab.setOnClickListener(this);
		chartView.setEdgeListener(new SkinAdviceChartListener(this));
		regionText = (TextView) findViewById(R.id.tv_test_region);
		winText = (TextView) findViewById(R.id.tv_test_win);
		waterText = (TextView) findViewById(R.id.tv_test_water);
		oilText = (TextView) findViewById(R.id.tv_test_oil);
		scoreBar = (RoundProgressBar) findViewById(R.id.tv_test_score);
		environmentLayout = (LinearLayout) findViewById(R.id.ll_enviroment);
		waterOilLayout = (LinearLayout) findViewById(R.id.ll_water_oil);
		adviceLayout = (LinearLayout) findViewById(R.id.lil_skin_adv);
		bestLineLayout = (LinearLayout) findViewById(R.id.ll_best_line);
		titleLayout = (LinearLayout) findViewById(R.id.lil_vpage_title);
		gridviewRoot = (LinearLayout) findViewById(R.id.mine_gridview_root);
		uvButton = (Button) findViewById(R.id.btn_test_uv);
		tempButton = (Button) findViewById(R.id.tv_test_temp);
		humidityButton = (Button) findViewById(R.id.tv_test_humidity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_day:
			// This acts only when switching from the other period. refreshData clears the chart
			// and requests the new period before the tab backgrounds and text colours swap.
			if (currentPeriod != PERIOD_DAY) {
				refreshData(PERIOD_DAY, true);
				dayTab.setBackgroundResource(R.drawable.btn_vpage_normal);
				monthTab.setBackgroundResource(R.drawable.btn_vpage_selected);
				dayTab.setTextColor(getResources().getColor(R.color.white));
				monthTab.setTextColor(getResources().getColor(R.color.bg_main));
			}
			break;
		case R.id.tv_mouth:
			if (currentPeriod != PERIOD_MONTH) {
				refreshData(PERIOD_MONTH, true);
				dayTab.setBackgroundResource(R.drawable.btn_vpage_selected);
				monthTab.setBackgroundResource(R.drawable.btn_vpage_normal);
				dayTab.setTextColor(getResources().getColor(R.color.bg_main));
				monthTab.setTextColor(getResources().getColor(R.color.white));
			}
			break;

		default:
			break;
		}
	}

	// 请求肤质检测历史数据
	void requestData(boolean isFirst, int type) {
		// The first page omits end_time, and later pages send lastExamTime. For example, region 2
		// with the month period on a first page gives
		// SKIN_ADVISE_URL?sessionId=…&region=2&time_dimension=MONTH.
		String url = null;
		if (isFirst) {
			url = AppConfig.SKIN_ADVISE_URL + "?sessionId=" + AppConfig.sessionId
					+ "&region=" + region;
		} else {
			url = AppConfig.SKIN_ADVISE_URL + "?sessionId=" + AppConfig.sessionId
					+ "&region=" + region + "&end_time=" + lastExamTime;
		}

		if (type == PERIOD_MONTH) {
			url += "&time_dimension=MONTH";
		}
		// 日志中隐藏sessionId
		Log.d(TAG, "url--" + url.replaceAll("sessionId=[^&]*", "sessionId=***"));
		this.loadingDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		// isFirst comes back to onSuccess in requestParam, where it decides whether results is
		// cleared before new rows are added.
		params.put("isFirst", isFirst);
		this.requestManager.sendRequest(0, url, false, null, params);
	}

	@Override
	public void onSuccess(Object response, String url,
			Map<String, Object> requestParam) {
		Log.d(TAG, "response.toString()-------" + response.toString());
		// Only responses to the skin-advice URL are handled, and the loading dialog is dismissed
		// only inside this branch.
		if (url.contains(AppConfig.SKIN_ADVISE_URL)) {
			boolean isFirst = (Boolean) requestParam.get("isFirst");
			JSONArray json = null;
			if (isFirst) {
				results.clear();
			}
			// An empty first page draws an empty chart in the region's style, while an empty later
			// page leaves the chart unchanged. A parse failure is printed, and the chart is not
			// redrawn.
			if (!StringUtils.isEmpty(response.toString())) {
				try {
					json = new JSONArray(response.toString());
					// The text is first checked as a JSON array by org.json, then mapped to
					// TestResult objects by fastjson.
					List<TestResult> listResultTemp = JSON.parseArray(
							json.toString(), TestResult.class);
					results.addAll(listResultTemp);
					drawChart();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (isFirst) {
				chartView.setChartStyle(Integer.parseInt(region));
				chartView.setData("", "", "", this);
			}
			this.loadingDialog.dismiss();
		}
	}

	@Override
	public void onFailure(Object response, String url,
			Map<String, Object> requestParam) {
		this.loadingDialog.dismiss();
		Log.d(TAG, "--------------------------network-error......");
		// On failure the chart is cleared and results emptied for the current period, without
		// sending a new request.
		refreshData(currentPeriod, false);
	}

	private void refreshData(int type, boolean requestData) {
		currentPeriod = type;
		chartView.setChartStyle(Integer.parseInt(region));
		chartView.setData("", "", "", this);
		results.clear();
		if (requestData) {
			requestData(true, type);
		}
	}

	/**
	 * Walks results from last to first and builds three comma-joined strings in matching order.
	 * For example, rows whose water values are 40 and 45 at indexes 0 and 1 give the water string
	 * "45,40". lastExamTime comes from the last element of results, the first one visited. When
	 * results is empty, all three strings stay empty and lastExamTime is unchanged.
	 */
	private void drawChart() {
		int timeLength = results.size();
		String fat = "", water = "", times = "";
		Log.d(TAG, results.toString() + results.size());
		for (int i = timeLength - 1; i >= 0; i--) {
			TestResult result = results.get(i);
			String waterValue = String.valueOf(result.getWater_value());
			String fatValue = String.valueOf(result.getOil_value());
			long examTime = result.getExam_time();
			// The time pattern joins the date and the clock time with a literal % character, and
			// ChartView receives the result as one string per point.
			String timeValue = StringUtils.formatDate(examTime, "MM月dd日%HH:mm:ss");
			if (water.length() > 0)
				water += ",";
			if (fat.length() > 0)
				fat += ",";
			if (times.length() > 0)
				times += ",";
			water += waterValue;
			fat += fatValue;
			times += timeValue;
			if (i == timeLength - 1)// 最后一条的时间作为历史数据的最近时间
				lastExamTime = result.getExam_time();
		}
		chartView.setChartStyle(Integer.parseInt(region));
		chartView.setData(times, water, fat, this);
	}
	// 将紫外线强度等级转换为中文描述
	private String getStrengthLabel(String uvLevel) {
		String label = "无";
		switch (Integer.parseInt(uvLevel)) {
		case 1:
			label = "最弱";
			break;
		case 2:
			label = "弱";
			break;
		case 3:
			label = "中等";
			break;
		case 4:
			label = "强";
			break;
		case 5:
			label = "很强";
			break;
		}
		return label;
	}

}
