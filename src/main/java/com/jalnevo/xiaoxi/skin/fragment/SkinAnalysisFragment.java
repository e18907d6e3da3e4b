/*
 * Shows a skin analysis as a list with a header image, keeps the header's device-connection tag in
 * step with a stored device address, and uploads device readings to the server. onCreate builds
 * the BLE manager, the lists and the preference storage, and registers a broadcast receiver.
 * onStart runs after onCreateView has built the header views; it restores the connection tag,
 * tries to reconnect, and then either asks the user to log in or requests the analysis. Network
 * replies arrive in onSuccess or onFailure, which branch on the request URL and pass results to
 * the handler as messages. Readings waiting to be sent are merged into a private JSON file, so
 * unsent rows survive a failed upload until a sync succeeds and the file is deleted.
 */
package com.jalnevo.xiaoxi.skin.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.FragmentBase;
import com.jalnevo.xiaoxi.bean.SkinAnalysisData;
import com.jalnevo.xiaoxi.bean.SkinTestResult;
import com.jalnevo.xiaoxi.bean.TestResult;
import com.jalnevo.xiaoxi.ble.BleHelper;
import com.jalnevo.xiaoxi.ble.BleHelperFactory;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.skin.BLEScanActivity;
import com.jalnevo.xiaoxi.skin.SkinAdviceActivity;
import com.jalnevo.xiaoxi.skin.fragment.adapter.SkinTestAdapter;
import com.jalnevo.xiaoxi.ui.view.LoadingDialog;
import com.jalnevo.xiaoxi.ui.view.ShareDialog;
import com.jalnevo.xiaoxi.user.LoginActivity;
import com.jalnevo.xiaoxi.util.ButtonCountDownTimer;
import com.jalnevo.xiaoxi.util.FileUtil;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;
import com.syretix.mirror.entity.YNFOilInfo;
import com.syretix.mirror.health.VB10HealthManager;
import com.syretix.mirror.util.Logger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The host activity must implement OnTabSelectedListener, because onAttach casts the activity to
 * it. Request code 1 is shared by the Bluetooth-enable request, login and device scanning, so all
 * three results arrive in the same onActivityResult case.
 */
public class SkinAnalysisFragment extends FragmentBase implements View.OnClickListener{

	private ListView listView;
	TextView skinNatureText;
	private TextView addMirrorTextView,disconnectTagView,connectTagView;
	ImageView headImage;
    static String TAG="AnalysisActivity";
	List<SkinAnalysisData> trickList;
	SkinTestAdapter adapter;
	SkinTestResult testResult;
	ObjectStorage prefs;
	private BleHelper bleHelper;
	//连接灵镜的状态:未连接（1），连接灵镜（2）断开连接（3）
	private int currentState = 1;
	/**
	 * Holds a stored device address. It counts as valid only when it is non-empty and exactly 17
	 * characters long, the length of a colon-separated MAC address such as AA:BB:CC:DD:EE:FF.
	 */
	String mirrorId = "";
	private ImageButton shareButton;
	private String shareContent;
	private LinearLayout rootLayout;
	OnTabSelectedListener listener;
	
	private VB10HealthManager bleConnector;
	List<YNFOilInfo> oilInfoList;
	/**
	 * Accumulates the rows built from oilInfoList for one upload. It is cleared only when a sync
	 * succeeds or fails.
	 */
	private List<TestResult> pendingResults;
	private ArrayList<TestResult> cachedResults;
	private List<TestResult> resultList;
	
	private static final String DATA_FILE_PATH = "testresult.dat";

	/**
	 * The handler holds a reference to this fragment. Message what 0 carries a SkinTestResult to
	 * display, and what 1 signals a failed request.
	 */
	private Handler handler = new SkinAnalysisHandler(this);
	private String skinAnalysisJson;
	
	
	//发送误差数据到服务器
	private static String syncUrl = AppConfig.SKIN_BATCH_SAVE_URL;
	/**
	 * Region codes written into each TestResult. Cheek readings map to 1, periocular readings to
	 * 3, and every other position to 2.
	 */
	private static int CHEEK_REGION = 1;
	private static int OTHER_REGION = 2;
	private static int PERIOCULAR_REGION = 3;
	
	private String cachedResultJson;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//关于灵镜的服务
		bleConnector = new VB10HealthManager(activity);
		oilInfoList = new ArrayList<YNFOilInfo>();
		pendingResults = new ArrayList<TestResult>();
		cachedResults = new ArrayList<TestResult>();
		resultList = new ArrayList<TestResult>();
		loadingDialog = new LoadingDialog(activity);
		prefs = new ObjectStorage(activity,AppConfig.shareName);
		trickList = new ArrayList<SkinAnalysisData>();
		// The receiver is registered for two connection-state actions here and is unregistered in
		// onDestroy.
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("com.syretix.ble.state.none");
		localIntentFilter.addAction("com.syretix.ble.state.connected");
		activity.registerReceiver(stateReceiver, localIntentFilter);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The device listeners are re-registered on every start. Each one holds a reference to
		// this fragment.
		registerBleCallbacks();
		mirrorId = prefs.getString("mirrorId", "") ;
		//判断有否连接过灵镜
		if(!StringUtils.isEmpty(mirrorId)&&mirrorId.length()==17){
			setConnectState(3);
		}else{
			setConnectState(1);
		}
		autoReconnect();
		// The retry counter is reset on every start, so reconnection attempts are counted per
		// visit to the screen.
		retryCount = 0;
		if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
			Intent bleEnableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(bleEnableIntent, 1);
		}
		Log.d(TAG, "--------onresume------");
		// Without a session the analysis request is skipped, and the login dialog fills the list
		// with placeholder rows instead.
		if(StringUtils.isEmpty(AppConfig.sessionId)){
			showLoginDialog();
		}else{
			fetchSkinAnalysis();
		}
	}
	
	/**
	 * The dialog is shown without blocking, and fillUntestedData runs immediately after it. The
	 * list therefore shows untested rows whatever the user chooses.
	 */
	private void showLoginDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = View.inflate(getActivity(), R.layout.update_version_dialog,null);
		TextView titleText=(TextView) dialogView.findViewById(R.id.tv_dialog_msg);
		TextView messageText=(TextView)dialogView.findViewById(R.id.tv_dialog_changelog);
		messageText.setText(R.string.dialog_sure_advise);
		titleText.setText(R.string.login);
		builder.setView(dialogView);
		final AlertDialog dialog=builder.create();
		
		
		View.OnClickListener confirmListener=new LoginPromptClickListener(this,dialog);
		View.OnClickListener cancelListener=new LoginCancelClickListener(this,dialog);
		View confirmButton=dialogView.findViewById(R.id.btn_dialog_ok);
		confirmButton.setOnClickListener(confirmListener);
		View cancelButton=dialogView.findViewById(R.id.btn_dialog_cancel);
		cancelButton.setOnClickListener(cancelListener);
		dialog.show();
		fillUntestedData();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host activity does not implement OnTabSelectedListener, this cast throws a
		// ClassCastException when the fragment attaches.
		listener = (OnTabSelectedListener) activity;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 1:
				// Any successful result under request code 1 that carries an Intent is treated as
				// a device selection. If the MIRROR_ID extra is absent, getStringExtra returns
				// null and null is passed on to be stored.
				if(data != null){
					pendingMirrorId = data.getStringExtra("MIRROR_ID");
					saveMirrorId(pendingMirrorId);
				}
				break;

			default:
				break;
			}
		}
	}

	protected void saveMirrorId(String mirrorId) {
		prefs.putString("mirrorId", mirrorId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	String pendingMirrorId = "";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.activity_skin_analysis, null);
		listView = (ListView)rootView.findViewById(R.id.lv_skin_analysis);
		rootLayout = (LinearLayout)rootView.findViewById(R.id.root);
		shareButton = (ImageButton) rootView.findViewById(R.id.btn_share);
		shareButton.setOnClickListener(this);
		View headerView = LayoutInflater.from(activity).inflate(
				R.layout.skin_test_headerview, null);
		headImage = (ImageView) headerView.findViewById(R.id.img_analysis_head);
		skinNatureText = (TextView) headerView.findViewById(R.id.tv_analysis_name);
		addMirrorTextView = (TextView) headerView.findViewById(R.id.add_mirror_device);
		addMirrorTextView.setOnClickListener(this);
		disconnectTagView = (TextView) headerView.findViewById(R.id.tv_disconnect_tag);
		connectTagView = (TextView) headerView.findViewById(R.id.tv_connect_tag);

		listView.addHeaderView(headerView);
		// testResult is null on first creation, so the default icon and the no-data text are
		// shown. When the view is recreated after a result has arrived, the stored tricks are
		// shown again.
		if (testResult != null) {
			trickList = testResult.getTrick();
			adapter = new SkinTestAdapter(trickList, activity);
			listView.setAdapter(adapter);
			//肤质图标
		    updateSkinImage(testResult.getRedRegion());
		} else {
			//没有测试结果时显示默认状态
			adapter = new SkinTestAdapter(trickList, activity);
			listView.setAdapter(adapter);
			headImage.setImageResource(R.drawable.ico_skin_nice);
			skinNatureText.setText(R.string.tv_notest_data);
		}
		listView.setOnItemClickListener(new SkinAnalysisItemClickListener(this));
		return rootView;
	}
	
	/**
	 * 根据连接状态修改UI视图
	 * @param state 1:未连接，2:连接配件，3:断开连接
	 */
	public void setConnectState(int state){
		// State values other than 1, 2 and 3 leave all three header views unchanged. The views
		// exist only after onCreateView, so this method must not run before it.
		switch(state){
		case 1://未连接
		addMirrorTextView.setVisibility(View.VISIBLE);
		connectTagView.setVisibility(View.GONE);
		disconnectTagView.setVisibility(View.GONE);
			break;
		case 2://连接
		addMirrorTextView.setVisibility(View.GONE);
		connectTagView.setVisibility(View.VISIBLE);
		disconnectTagView.setVisibility(View.GONE);
			break;
		case 3://断开连接
		addMirrorTextView.setVisibility(View.GONE);
		connectTagView.setVisibility(View.GONE);
		disconnectTagView.setVisibility(View.VISIBLE);
			break;
		}
		 
	}
	
	final void autoReconnect() {
		BluetoothAdapter bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
		// A new BleHelper is created on each call, and it is used here only for the BLE support
		// check.
		bleHelper = BleHelperFactory.create(activity);
		//验证手机是否支持BLE4.0规范
		if (!bleHelper.isSupported()) {// 手机不支持蓝牙4.0
			Toast.makeText(activity, "很抱歉！您的手机不支持蓝牙4.0，无法使用此功能", Toast.LENGTH_SHORT).show();
		}else if (bluetoothAdapter.isEnabled()) {
			mirrorId =prefs.getString("mirrorId", "");
			if (!StringUtils.isEmpty(mirrorId)&&mirrorId.length()==17) {
				Logger.debug(TAG, "--------获取上次链接的mac地址-----------"+mirrorId);
				setConnectState(3);
				// A connection state of 3 is shown as connected. A state of 0 starts a connection
				// attempt to the stored address, with 5000 passed as the timeout argument. Any
				// other state leaves the disconnected tag showing.
				if (bleConnector.getConnectionState()==3) {
					setConnectState(2);
					Logger.debug(TAG, "autorecon--------已经连接成功-----------");
				} else if (bleConnector!=null && bleConnector.getConnectionState() == 0) {
					bleConnector.connectByAddress(mirrorId,
							5000,new AutoReconnectListener(this));
				}
			}else{	
				Logger.debug(TAG, "autorecon--------mac地址没有或者不正确-----------");
				setConnectState(1);
			}
		}else{
			// When Bluetooth is off, the tag set by onStart stays as it was, and only a log line
			// is written.
			Logger.debug(TAG, "autorecon--------蓝牙被关闭----------");
		}
	}
	
	private void registerBleCallbacks() {
		if (bleConnector != null) {
			bleConnector
					.setHumitureListener(new SilentDataCallback(this));
			bleConnector.setUvListener(new SilentPacketCallback(this));
			bleConnector.setOilInfoListener(new OilInfoListener(this));
		}
	}
	
	
	/**
	 * 同步历史记录
	 */
	final void beginSync() {
		if (bleConnector != null) {
			Log.i(TAG, "begin_sync");
			// Only the history listener is set here; this call does not start a transfer itself.
			bleConnector.setSyncDataListener(new HistoryOilListener(this));
		}
	}
	
	public BroadcastReceiver stateReceiver = new BleStateReceiver(this);
	//方便重复连接
	int retryCount = 0;
	@Override
	public void onPause() {
		super.onPause();
		if(loadingDialog.isShowing())loadingDialog.dismiss();

	}
	
	 @Override
	public void onDestroy() {
	    super.onDestroy();           
	     try {
	    	 // unregisterReceiver throws if the receiver is not registered, and that exception is
	    	 // swallowed here.
	    	 activity.unregisterReceiver(stateReceiver);
	    }catch(Exception e) {}
	}
	
	/**
	 * 保存误差数据到服务器
	 */
	protected void reportDataToServer(List<YNFOilInfo> oilInfos){
		Log.i(TAG, "----------ssss------" + oilInfos.size()+ "reportDatatoServer----size");
		 // The uploaded rows are built from the oilInfoList field, merged with any cached file.
		 // The argument is used only for the size in the log line above.
		 buildTestResults();
	    Map<String,String> paramsData=new HashMap<String, String>();
	    paramsData.put("sessionId", AppConfig.sessionId);
		paramsData.put("results", JSON.toJSON(resultList).toString());
		requestManager.sendRequest(1,
			          syncUrl, true, paramsData, null);
	}

	
	private void loadCachedResults(String file){
		cachedResultJson = readCacheFile(file);
		// A missing or unreadable file yields null, which leaves cachedResults untouched.
		// Otherwise the cache is replaced entirely by the parsed file contents.
		if (!StringUtils.isEmpty(cachedResultJson)) {
			hasCachedData = true;
			cachedResults.clear();
			cachedResults.addAll(JSON.parseArray(cachedResultJson, TestResult.class));
		}
	}
	private boolean hasCachedData;
	private String readCacheFile(String cacheFileName) {
		String readFile = null;
		try {
			// FileNotFoundException and IOException are both swallowed, so callers receive null in
			// either case.
			FileInputStream inputStream = activity.openFileInput(cacheFileName);
			readFile = FileUtil.readString(inputStream);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return readFile;
	}
	
	private void buildTestResults() {
		loadCachedResults(DATA_FILE_PATH);
		TestResult result;
		for (YNFOilInfo info : oilInfoList) {
			result = new TestResult();
			result.setExam_time(info.getTime());
			result.setHumidity(info.getCurrentHumiture());
			result.setUv(info.getCurrentUv());
			result.setOil_value(info.getOilValue());
			result.setTemperature(info.getCurrentTemp());
			// Each YNFOilInfo maps to exactly one TestResult. The position chooses the region
			// code, and any position other than cheek or periocular falls to OTHER_REGION.
			if (info.getPosition() == YNFOilInfo.Position.CHEEK_POSITION) {
				result.setRegion(CHEEK_REGION);
			} else if (info.getPosition() == YNFOilInfo.Position.PERIOCULAR_POSITION) {
				result.setRegion(PERIOCULAR_REGION);
			}else {
				result.setRegion(OTHER_REGION);
			}
			result.setWater_value(info.getWaterValue());
			resultList.add(result);
		}
		// Cached rows are placed before the new ones. For example, 3 cached rows and 2 new
		// readings leave resultList holding 5 rows, with the cached three first. All 5 are then
		// written back to the file, so the file always holds every row not yet confirmed by a
		// successful sync.
		if (cachedResults.size() > 0) {
			Log.i(TAG, resultList.size()+ "-----mListYnfOilTestResult");
			Log.i(TAG, cachedResults.size() + "-----mCacheListData_before");
			cachedResults.addAll(resultList);
			resultList.clear();
			resultList.addAll(cachedResults);
			cachedResults.clear();
		}
		saveResults(resultList);
	}
	private synchronized void saveResults(List<TestResult> results) {
		// MODE_PRIVATE overwrites the file, so its contents are always the full list passed in.
		// Write errors are swallowed.
		String jsondata = JSON.toJSONString(results);
		try {
			FileOutputStream outputStream = activity.openFileOutput(DATA_FILE_PATH, Context.MODE_PRIVATE);
			FileUtil.writeString(outputStream, jsondata);
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * 更新肤质数据改变头部图片
	 * @param skinColor  各部位的标记，例如[1, 0, 1]
	 */
	void updateSkinImage(String[] skinColor) {
		 // Arrays.toString joins elements with a comma and a space, so the array {"1","0","1"}
		 // becomes "[1, 0, 1]" and selects the eyes-and-face icon. A null array gives "null", and
		 // an unmatched pattern gives the default icon.
		 String color = (Arrays.toString(skinColor)).trim();
		 if (color.equals("[1, 1, 1]")) {
				headImage.setImageResource(R.drawable.ico_skin_all);
				skinNatureText.setText(testResult.getSkinNature());
			} else if (color.equals("[0, 1, 1]")) {
				headImage.setImageResource(R.drawable.ico_skin_t_eye);
				skinNatureText.setText(testResult.getSkinNature());
			} else if (color.equals("[1, 0, 1]")) {
				headImage.setImageResource(R.drawable.ico_skin_eyes_face);
				skinNatureText.setText(testResult.getSkinNature());
			} else if (color.equals("[1, 1, 0]")) {
				headImage.setImageResource(R.drawable.ico_skin_t_face);
				skinNatureText.setText(testResult.getSkinNature());
			} else if (color.equals("[0, 1, 0]")) {
				headImage.setImageResource(R.drawable.ico_skin_t);
				skinNatureText.setText(testResult.getSkinNature());
			} else if (color.equals("[1, 0, 0]")) {
				headImage.setImageResource(R.drawable.ico_skin_face);
				skinNatureText.setText(testResult.getSkinNature());
			} else if (color.equals("[0, 0, 1]")) {
				headImage.setImageResource(R.drawable.ico_skin_eyes);
				skinNatureText.setText(testResult.getSkinNature());
			} else {
				headImage.setImageResource(R.drawable.ico_skin_nice);
			}
			// This final check decides the text whatever branch ran above. An empty skin nature
			// shows the not-tested-today string. This method also needs testResult to be non-null.
			if (StringUtils.isEmpty(testResult.getSkinNature())) {
				skinNatureText.setText(R.string.tv_today_notest);
			} else {
				skinNatureText.setText(testResult.getSkinNature());
			}
	}

	
	private void showBluetoothDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View dialogView = View.inflate(getActivity(), R.layout.update_version_dialog,null);
		TextView titleText=(TextView) dialogView.findViewById(R.id.tv_dialog_msg);
		TextView messageText=(TextView)dialogView.findViewById(R.id.tv_dialog_changelog);
		messageText.setText("打开蓝牙来允许“18+”连接到配件");
		titleText.setText("提示");
		builder.setView(dialogView);
		final AlertDialog dialog=builder.create();
		
		
		View.OnClickListener confirmListener=new BluetoothEnableClickListener(this,dialog);
		View.OnClickListener cancelListener=new BluetoothWarningClickListener(this,dialog);
		View confirmButton=dialogView.findViewById(R.id.btn_dialog_ok);
		confirmButton.setOnClickListener(confirmListener);
		View cancelButton=dialogView.findViewById(R.id.btn_dialog_cancel);
		cancelButton.setOnClickListener(cancelListener);
		dialog.show();
		fillUntestedData();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_share:
				// Sharing needs the raw JSON from the last successful analysis fetch. Until one
				// arrives, only a toast is shown.
				if(!StringUtils.isEmpty(skinAnalysisJson)){
					shareCountDown = new ButtonCountDownTimer(activity, 1000, 1000, shareButton);
					// The share button is made unclickable, then the countdown timer is started
					// with that button, before the upload is sent.
					shareButton.setClickable(false);
					shareCountDown.start();
					uploadShareData();
				}else{
					ToastUtils.showToast(getActivity(), "没有可以分享的数据", Toast.LENGTH_SHORT);
				}
				break;
			case R.id.add_mirror_device:
				// With no session the user is sent to log in first. With Bluetooth off the
				// explanatory dialog is shown. Otherwise the scan screen opens, and its chosen
				// address returns through onActivityResult.
				if(StringUtils.isEmpty(AppConfig.sessionId)){
					Intent intent = new Intent(activity,LoginActivity.class);
					startActivityForResult(intent, 1);
				}else{
					if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
						//显示友好提示框
						showBluetoothDialog();
					}else{
						Intent intent = new Intent(activity,BLEScanActivity.class);
						startActivityForResult(intent, 1);
					}
					
				}
				break;
		}
	}
	
	private ButtonCountDownTimer shareCountDown;
	private void uploadShareData() {
		//上传分享数据
		String url = AppConfig.SKIN_SAVE_ANALYSIS_URL;
		Map<String,String> params=new HashMap<String, String>();
		params.put("sessionId", AppConfig.sessionId);
		// The shared payload is the unmodified analysis JSON. On success the server's reply
		// becomes the suffix of the share link.
		params.put("data", skinAnalysisJson);
		requestManager.sendRequest(1, url, true, params, null);
	}

	/**
	 * 获取皮肤分析数据
	 */
	private void fetchSkinAnalysis() {
		String url = AppConfig.SKIN_NEW_ANALYSIS_URL+"?sessionId="+AppConfig.sessionId;
		Log.d(TAG, "url=="+url);
		// The loading dialog is dismissed on failure or on a parse error. On success, dismissal is
		// left to the handler path.
		loadingDialog.show();
		requestManager.sendRequest(0,
				url, false, null, null);
	}
	
	/**
	 * 跳转到详情界面并且获取部位建议
	 * @param data 某一部位皮肤分析对象
	 */
	void fetchRegionAdvice(SkinAnalysisData data) {
		String url = AppConfig.SKIN_ADVISE_URL+"?sessionId="+AppConfig.sessionId + "&region="+ data.getRegion();
		Log.d(TAG, "url--"+url);
		loadingDialog.show();
		Map<String,Object> paramsData=new HashMap<String, Object>();
		// The analysis object travels in the last argument and comes back as params in onSuccess,
		// where it is forwarded to the advice screen.
		paramsData.put("skinAnalysisData", data);
		requestManager.sendRequest(0,
				url, true, null, paramsData);
	}
	
	/**
   	 * 成功请求的回调函数
   	 * @param object 返回的数据
   	 * @param url 请求的url
   	 * @param params 请求时附带的数据
   	 */
	@Override
	public void onSuccess(Object object,String url,Map<String,Object> params) {
		Log.d(TAG, "object--"+object.toString());
		// The branches match by substring in this order: sync, analysis, share, advice. A URL that
		// contains more than one of these constants is handled only by the first match.
		if (url.contains(syncUrl)) {
			//再次进行获取分析数据
			fetchSkinAnalysis();
			// After a successful sync the analysis is fetched again, and the in-memory rows and
			// the cache file are discarded.
			clearCachedResults();
			return;
		}else if (url.contains(AppConfig.SKIN_NEW_ANALYSIS_URL)) {
			//获取分析数据
			try {
				testResult = JSON.parseObject(object.toString(),SkinTestResult.class);
				// The raw response is kept as the share payload before the parsed result is posted
				// with what 0.
				skinAnalysisJson = object.toString();
				Message message = new Message();
				message.what = 0;
				message.obj = testResult;
				handler.sendMessage(message);
			} catch (Exception e) {
				ToastUtils.showToast(activity, "获取肤质分析失败", Toast.LENGTH_SHORT);
				loadingDialog.dismiss();
			}finally{
				// A null result or an empty trick list is replaced with placeholder rows, so the
				// list never ends up blank.
				if(testResult==null){
					fillUntestedData();
				}else if(testResult.getTrick().size()==0){
					fillUntestedData();
				}
			}
			
		}else if (url.contains(AppConfig.SKIN_SAVE_ANALYSIS_URL)) {
			//分享数据---成功
			shareContent = object.toString();
			Log.i("AnalysisActivity",shareContent+"-------");
			showShareDialog();
		}else if (url.contains(AppConfig.SKIN_ADVISE_URL)) {
			//获取分析界面
			loadingDialog.dismiss();
			List<TestResult> testResults;
			try {
				// An empty body or an empty array opens the advice screen with isnull true, and
				// any non-empty array sets it to false. Only the original analysis object is
				// passed on, not the parsed rows.
				if (StringUtils.isEmpty(object.toString())) {
					SkinAnalysisData skinAnalysisData = (SkinAnalysisData) params.get("skinAnalysisData");
					Intent intent = new Intent(activity, SkinAdviceActivity.class);
					intent.putExtra("isnull", true);
					intent.putExtra("skin_advise_data", skinAnalysisData);
					startActivity(intent);
			} else {
				JSONArray array = new JSONArray(object.toString());
				testResults = JSON.parseArray(array.toString(),
						TestResult.class);
				if (testResults == null || testResults.size() == 0) {
					SkinAnalysisData skinAnalysisData = (SkinAnalysisData) params.get("skinAnalysisData");
					Intent intent = new Intent(activity, SkinAdviceActivity.class);
					intent.putExtra("isnull", true);
					intent.putExtra("skin_advise_data", skinAnalysisData);
					startActivity(intent);
				} else {
					SkinAnalysisData skinAnalysisData = (SkinAnalysisData) params.get("skinAnalysisData");
					// 跳转建议界面
					Intent intent = new Intent(activity, SkinAdviceActivity.class);
					intent.putExtra("isnull", false);
					intent.putExtra("skin_advise_data", skinAnalysisData);
					startActivity(intent);
				}
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 未测试时显示
	 */
	 private void fillUntestedData() {
		if(testResult==null){
			testResult = new SkinTestResult();
		}
		List<SkinAnalysisData> skinAnalysisDatas = new ArrayList<SkinAnalysisData>();
		// This check always passes because the list was just created. The loop builds four
		// placeholder regions, "1" to "4", with zero environment readings.
		if (skinAnalysisDatas.size() == 0) {
			for (int i = 1; i < 5; i++) {
				SkinAnalysisData analysisData = new SkinAnalysisData();
				analysisData.setRegion(i+"");
				analysisData.setAction_text("未测试");
				analysisData.setScore("");
				analysisData.setWin("");
				analysisData.setWater("");
				analysisData.setOil("");
				analysisData.setAdvice("");
				analysisData.setTemp("0");
				analysisData.setHumid("0");
				analysisData.setUv("0");
				skinAnalysisDatas.add(analysisData);
			}
			// This replaces the trick list even when testResult already exists, and the update
			// reaches the list through a what 0 message.
			testResult.setTrick(skinAnalysisDatas);
			Message message = new Message();
			message.what = 0;
			message.obj = testResult;
			handler.sendMessage(message);
		}
	}
	 
	 
	 private void showShareDialog() {
			rootLayout.buildDrawingCache();
			ShareDialog shareDialog;
			Bitmap bitmap = null;
			try {
				// If decoding fails, bitmap stays null and is passed to ShareDialog as null.
				bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.icon_launcher);
			} catch (Exception e) {
			}
			String shareTitle = getString(R.string.share_wx_skin1);
			String shareDescription = getString(R.string.share_wx_skin2);
			shareDialog = new ShareDialog(activity,shareTitle, shareDescription,
					getString(R.string.share_weibo_skin), bitmap,
					AppConfig.PAGE_SHARE_ANALYSIS_URL+shareContent);
			// requestWindowFeature has to be called before the dialog is shown.
			shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = shareDialog.getWindow();
			window.getAttributes();
			window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			shareDialog.show();
		}
	 
	/**
	   	 * 失败请求的回调函数
	   	 * @param object 返回的数据
	   	 * @param url 请求的url
	   	 * @param params 请求时附带的数据
	   	 */
	@Override
	public void onFailure(Object object,String url,Map<String,Object> params) {
		if (url.contains(syncUrl)) {
			// Only the in-memory rows are dropped after a failed sync. The cache file keeps them,
			// and the next buildTestResults reloads them, so no reading is lost and none is
			// counted twice.
			resultList.clear();
		}else if (url.contains(AppConfig.SKIN_NEW_ANALYSIS_URL)) {
			//获取分析数据
			if(testResult==null){
				fillUntestedData();
			}else if(testResult.getTrick().size()==0){
				fillUntestedData();
			}
		}
		// Every failure, whatever its URL, posts what 1 and dismisses the loading dialog.
		Message message = new Message();
		message.what = 1;
		handler.sendMessage(message);
		loadingDialog.dismiss();
	}
	LoadingDialog loadingDialog;

	/**
	 * 清除本地缓存的测试数据
	 */
	private void clearCachedResults() {
		resultList.clear();
		// The file is deleted only while the fragment has an activity, because deleteFile needs a
		// Context.
		if (activity != null) {
			activity.deleteFile(DATA_FILE_PATH);
		}
	}
	 
	/**
	 * The host activity implements this to receive tab-selection positions.
	 */
	public interface OnTabSelectedListener {
		public void onTabSelected(int position);
	}
}
