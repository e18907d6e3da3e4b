/*
 * Shows the paired mirror's device page and offers firmware upgrade and unbinding. A mirror counts
 * as paired only when the stored "mirrorId" preference is non-empty and exactly 17 characters
 * long; initViews, the unbind click and the upgrade check each re-read it rather than caching it.
 * The upgrade check needs BLE support, an enabled adapter, a paired ID and a connected state
 * before requestVersionInfo asks the server; onSuccess compares the returned version with the
 * stored "device_version" and opens a dialog either way. Unbinding clears the stored ID and result
 * file, disconnects and closes the page.
 */
package com.jalnevo.xiaoxi.myinfo;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request.Method;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.ble.BleHelper;
import com.jalnevo.xiaoxi.ble.BleHelperFactory;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.UpdateVersionModel;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;
import com.syretix.mirror.health.VB10HealthManager;
import com.syretix.mirror.util.Logger;

import java.util.Map;

import org.json.JSONObject;

/**
 * 我的设备页面：固件升级与解除绑定
 * 
 */
public class MyDeviceActivity extends BaseActivity implements
		View.OnClickListener, RequestCallback {
	/**
	 * Recreated on every onResume, so it is already set by the time any click reaches
	 * checkHardwareUpgrade.
	 */
	VB10HealthManager mirrorConnection;
	/**
	 * Created only inside unbindMirror, just for the disconnect call.
	 */
	private VB10HealthManager mirrorDisconnector;
	private BleHelper bluetoothHelper;
	private ImageButton backButton;
	private LinearLayout unboundLayout;
	private LinearLayout hardwareUpgradeLayout;
	private LinearLayout noNetLayout;
	private LinearLayout connectWarnLayout;
	private LinearLayout topLayout;
	private TextView talkText;
	private ImageView emptyImage;
	ObjectStorage prefs;
	/**
	 * Holds the ID read by the last upgrade check; stays empty until that check runs.
	 */
	String mirrorId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device);
		// Must be opened before initViews, which reads "mirrorId" from it.
		prefs = new ObjectStorage(MyDeviceActivity.this, AppConfig.shareName);
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		mirrorConnection=new VB10HealthManager(MyDeviceActivity.this);
	}

	private void initViews() {
		unboundLayout = (LinearLayout) findViewById(R.id.ll_unbound);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		hardwareUpgradeLayout = (LinearLayout) findViewById(R.id.ll_hardware_upgrade);
		connectWarnLayout = (LinearLayout) findViewById(R.id.lil_isconnect_warn);
		topLayout = (LinearLayout) findViewById(R.id.lil_mydevice_top);
		noNetLayout = (LinearLayout) findViewById(R.id.lil_nonetdata);
		talkText = (TextView) findViewById(R.id.tv_talk);
		emptyImage = (ImageView) findViewById(R.id.img_bg_null);
		backButton.setOnClickListener(this);
		unboundLayout.setOnClickListener(this);
		hardwareUpgradeLayout.setOnClickListener(this);
		emptyImage.setImageResource(R.drawable.bg_topic_null);
		
		String pairedMirrorId=prefs.getString("mirrorId", "");
		// Unpaired: the device section is hidden and the blank page with a bind prompt is shown.
		// Click listeners are still attached, so the unbind item then only shows a toast.
		if (StringUtils.isEmpty(pairedMirrorId)||pairedMirrorId.length() != 17) {
			topLayout.setVisibility(View.GONE);
			noNetLayout.setVisibility(View.VISIBLE);
			talkText.setText(R.string.tv_blankpage_bundmirror);
		}
	}

	/**
	 * 固件升级
	 */
	private void checkHardwareUpgrade() {
		BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
		bluetoothHelper = BleHelperFactory.create(this);// 蓝牙对象
		// Without BLE support the click ends with this toast and nothing else happens.
		if (!bluetoothHelper.isSupported()) {
			// 提示该手机不支持蓝牙4.0
			Toast.makeText(this, "很抱歉！您的手机不支持蓝牙4.0，无法使用此功能",
					Toast.LENGTH_SHORT).show();
		} else {
			if(adapter.isEnabled()){
				mirrorId= prefs.getString("mirrorId", "");
				if (!StringUtils.isEmpty(mirrorId)&&mirrorId.length() == 17) {
					// Only state 3 sends the version request and only state 0 shows the
					// not-connected toast; any other state gives the click no feedback.
					if(mirrorConnection.getConnectionState()==3){
						requestVersionInfo();
					}else if(mirrorConnection.getConnectionState()==0){
						ToastUtils.showToast(MyDeviceActivity.this, "蓝牙未连接，请先连接蓝牙.", Toast.LENGTH_SHORT);
					}
				} else {
					Logger.error("zhangsan", "autorecon--------mac地址没有或者不正确-----------");
					ToastUtils.showToast(MyDeviceActivity.this, "蓝牙未连接，请先连接蓝牙.", Toast.LENGTH_SHORT);
				}
			}else{
				ToastUtils.showToast(MyDeviceActivity.this, "蓝牙未连接，请先连接蓝牙.", Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Last model parsed in onSuccess; null until a version response arrives.
	 */
	private UpdateVersionModel updateVersion;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ll_hardware_upgrade:
			checkHardwareUpgrade();
			break;
		case R.id.ll_unbound:
			String pairedMirrorId=prefs.getString("mirrorId", "");
			// Same 17-character test as in initViews, read fresh on each click.
			if (!StringUtils.isEmpty(pairedMirrorId) && pairedMirrorId.length() == 17) {
				showUnbindDialog();
			} else {
				ToastUtils.showToast(MyDeviceActivity.this, "未绑定18+镜子", Toast.LENGTH_SHORT);
			}
			break;
		default:
			break;
		}
	}

	private void showUnbindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyDeviceActivity.this);
		View view = View.inflate(MyDeviceActivity.this,
				R.layout.update_version_dialog, null);
		TextView dialogMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
		TextView changeLog = (TextView) view
				.findViewById(R.id.tv_dialog_changelog);
		changeLog.setText("确认解除绑定吗?");
		dialogMsg.setText(R.string.unbound);
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		view.findViewById(R.id.btn_dialog_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// unbindMirror finishes the activity, and the dialog is dismissed right
						// after.
						unbindMirror();
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.btn_dialog_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	/**
	 * 取消镜子和用户之间的绑定关系
	 */
	protected void unbindMirror() {
		// Stored state is cleared before the disconnect and finish, so a reopened page starts as
		// unpaired.
		prefs.putString("mirrorId", "");//清除缓存的mac地址信息
		deleteFile("testresult.dat"); //删除存储的测试结果
		mirrorDisconnector = new VB10HealthManager(MyDeviceActivity.this);
		mirrorDisconnector.disconnect(); //断开连接
		ToastUtils.showToast(MyDeviceActivity.this, "解除绑定", Toast.LENGTH_SHORT);
		this.finish();
	}

	/**
	 * 请求版本信息
	 *
	 */
	private void requestVersionInfo() {
		String url = AppConfig.VERSION_CHECK_URL + "?packType=2";
		// onSuccess treats every success on this page as a version response without checking url.
		requestManager.sendRequest(Method.GET, url, false, null, null);
	}

	@Override
	public void onSuccess(Object response, String url, Map<String, Object> params) {
		// Expected to be text whose "version" field is itself a JSON string, which fastjson then
		// maps onto UpdateVersionModel.
		String content = response.toString();
		try {
			if (!StringUtils.isEmpty(content)) {
				JSONObject jsonObject = new JSONObject(content);
				String updateContent = jsonObject.getString("version");
				updateVersion = JSON.parseObject(updateContent,UpdateVersionModel.class);
				Log.d("MyDeviceActivity", "url:" + url+ ",response="+ response.toString());
				String nowVersion = prefs.getString("device_version", "");
				// Any difference counts as new, not only a higher number: with stored "" and
				// server "1.2" the dialog offers an upgrade.
				if (!updateVersion.getClient_version().equals(nowVersion)) {
					showVersionDialog(updateVersion, true);
				} else {
					showVersionDialog(updateVersion, false);
				}
			}

		} catch (Exception e) {
			// Parse failures are only printed, and no dialog appears.
			e.printStackTrace();
		}
	}

	private void showVersionDialog(UpdateVersionModel versionModel,boolean hasNewVersion) {
		AlertDialog.Builder builder = new AlertDialog.Builder(MyDeviceActivity.this);
		View view = View.inflate(MyDeviceActivity.this,
				R.layout.update_version_dialog, null);
		TextView dialogMsg = (TextView) view.findViewById(R.id.tv_dialog_msg);
		TextView changeLog = (TextView) view
				.findViewById(R.id.tv_dialog_changelog);
		Button cancelBt = (Button) view.findViewById(R.id.btn_dialog_cancel);
		Button okBt = (Button) view.findViewById(R.id.btn_dialog_ok);
		if (hasNewVersion) {
			changeLog.setText("检查到新的固件版本（"+ versionModel.getClient_version() + "），升级后带来更好的体验，确认升级吗？");
		} else {
			// Up-to-date case: the buttons are relabelled, but ok still gets the download
			// listener, with the flag set to false.
			changeLog.setText("您的固件是最新版本");
			cancelBt.setText("我知道了");
			okBt.setText("去升级");
		}
		dialogMsg.setText("固件升级");
		builder.setView(view);
		final AlertDialog dialog = builder.create();
		view.findViewById(R.id.btn_dialog_ok).setOnClickListener(
				new DownloadUpdateClickListener(this,hasNewVersion, versionModel, dialog));
		cancelBt.setOnClickListener(new DismissClickListener(this,dialog));
		dialog.show();
	}

	@Override
	public void onFailure(Object response, String url, Map<String, Object> params) {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// Only RESULT_OK together with request code 0 closes this page; any other result keeps
			// it open.
			if (requestCode== 0) {	
				finish();
			}
			break;
		default:
			break;
		}
	}
}
