/*
 * Runs timed BLE scans. isSupported has to succeed first because it fetches the adapter that
 * startScan uses. startScan clears earlier results, begins an LE scan through ScanCallback and
 * schedules StopScanTask five seconds later to end the scan and report the outcome. Both helpers
 * share this object's scanning flag, found-address set and listener.
 */
package com.jalnevo.xiaoxi.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.util.HashSet;
import java.util.Set;

public class BleScanner extends BleHelper {
	private Context context;
	private int lastRssi = -200;// 信号强度
	BluetoothAdapter bluetoothAdapter;// 蓝牙适配器
	String lastAddress = "";
	Set<String> foundAddresses = new HashSet<String>();
	boolean scanning = false;// 是否正在扫描
private Handler handler = new Handler();
	BleScanListener listener;

	public BleScanner(Context context) {
		super(context);
		this.context = context;
	}
	@SuppressLint("NewApi")
	@Override
	public boolean isSupported() {
		boolean supported = false;
		// LE scanning needs API 18 or higher, hence SDK_INT > 17.
		if (android.os.Build.VERSION.SDK_INT>17) {
			//获取蓝牙管理器
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				bluetoothAdapter = bluetoothManager.getAdapter();
				supported = (bluetoothAdapter!=null);
			}
		}
		
		return supported;
	}
	@SuppressLint("NewApi")
	@Override
	public void startScan(BleScanListener listener) {
		this.listener = listener;
		lastRssi = -200;
		foundAddresses.clear();
		// With a null listener, nothing starts.
		if (this.listener != null) {
			// A call made while a scan is running reports busy, yet it has already reset the RSSI
			// and cleared the found set above.
			if (scanning){
				this.listener.onScanBusy();
			}else{
				handler.postDelayed(new StopScanTask(this), 5000L);
				lastAddress = "";
				bluetoothAdapter.startLeScan(scanCallback );
				scanning = true;
			}
		}
	}
	@SuppressLint("NewApi")
	BluetoothAdapter.LeScanCallback scanCallback = new ScanCallback(this);
}
