/*
 * Scans for nearby Bluetooth LE devices, lists the results and shows a countdown dialog while
 * binding. Tapping the right title button turns Bluetooth on if needed and starts a scan. Scan and
 * binding events are posted as BluetoothStatus codes to the handler, and updateUi switches between
 * the searching layout and the result or empty-state layout. A receiver registered in onResume and
 * unregistered in onStop reports connection state. onDestroy tears down the progress view, the
 * timer and the dialog. The devices list is shared state that the adapter renders and updateUi
 * checks for size.
 */
package com.jalnevo.xiaoxi.skin;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.ble.BleHelper;
import com.jalnevo.xiaoxi.ble.BleHelperFactory;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.ui.view.LoadingDialog;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.syretix.mirror.health.VB10HealthManager;

import java.util.ArrayList;
import java.util.List;

public class BLEScanActivity extends BaseActivity implements View.OnClickListener {

    static String TAG = BLEScanActivity.class.getSimpleName();
    BluetoothAdapter bluetoothAdapter;
	/**
	 * Target for the BluetoothStatus codes posted by startScan and by BindCountDownTimer.
	 */
	public Handler handler = new BleScanHandler(this);

    BluetoothDevice selectedDevice;
    int selectedPosition;
    String selectedAddress;
    int retryCount;

    ImageView searchAnimImage, searchBgImage;
    TextView titleText, searchDeviceText, searchContextText;
    ImageButton backButton;
    Button rightButton;
    ImageButton analysisButton;
    RelativeLayout searchLayout;

    Animation searchAnim;

    BleHelper bleManager;
    ObjectStorage prefs;
    VB10HealthManager mirror;
    private LoadingDialog progressView;
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_scan_ble);
        initViews();
        initAnimation();
        searchLayout = (RelativeLayout) findViewById(R.id.layout_search_ble);
        prefs  = new ObjectStorage(this, AppConfig.shareName);

        // The helper comes from BleHelperFactory. If it reports no BLE support, a toast is shown
        // and the activity finishes.
        bleManager = BleHelperFactory.create(this);
        if (!bleManager.isSupported()) {
            Toast.makeText(this, "很抱歉！您的手机不支持蓝牙4.0，无法使用此功能", Toast.LENGTH_SHORT).show();
            finish();
        }

        progressView = new LoadingDialog(this);
        mirror = new VB10HealthManager(this);
        // Binds the list view to the shared devices list and installs the item click listener.
        initDeviceList();

        // A null default adapter means the phone has no Bluetooth hardware, and the activity
        // closes.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    private void initAnimation() {
        searchAnim = AnimationUtils.loadAnimation(this, R.anim.search_device_anim);
        searchAnim.setInterpolator(new LinearInterpolator());
        searchAnim.setAnimationListener(new SearchAnimationListener(this));
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("");

        searchDeviceText = (TextView) findViewById(R.id.tv_search_device);
        searchContextText = (TextView) findViewById(R.id.tv_search_device_context);
        searchBgImage = (ImageView) findViewById(R.id.img_search_bg);
        searchAnimImage = (ImageView) findViewById(R.id.img_search_anim);

        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        analysisButton = (ImageButton) findViewById(R.id.btn_analysis);
        analysisButton.setVisibility(View.GONE);

        rightButton = (Button) findViewById(R.id.btn_title_right);
        rightButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
    }

    boolean visible = false;

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }
    
    protected BluetoothDevice connectedDevice;
    protected String connectedAddress;

    @Override
    protected void onResume() {
        super.onResume();
        
        // Listens for the two connection-state actions; the receiver is unregistered again in
        // onStop.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.syretix.ble.state.none");
        filter.addAction("com.syretix.ble.state.connected");
        registerReceiver(this.stateReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
        	// resetMirror runs when this condition on the stored mirror id holds. It shares the
        	// try block with unregisterReceiver, so an exception in either is swallowed and
        	// visible is still cleared.
        	String mirrorId = prefs.getString("mirrorId", "");
        	if (StringUtils.isEmpty(mirrorId) && mirrorId.length() != 17) {
            	resetMirror();
            }
        	
            this.unregisterReceiver(stateReceiver);
        } catch (Exception e) {
        }
        visible = false;
    }
    
    /**
     * Forgets the bound mirror: it clears the stored id, deletes testresult.dat from the app's
     * private files, and disconnects through a new VB10HealthManager kept in resetter.
     */
    protected void resetMirror() {
    	prefs.putString("mirrorId", "");
    	deleteFile("testresult.dat");
    	resetter = new VB10HealthManager(this);
    	resetter.disconnect();
    }
    
    VB10HealthManager resetter;

    public BroadcastReceiver stateReceiver = new BluetoothConnectReceiver(this);
    
    private BindCountDownTimer bindTimer;
    private AlertDialog bindDialog;
    
    /**
     * Shows a non-cancelable dialog with a 15-second countdown. Back presses and outside taps do
     * not close it; only a call such as dismissBindDialog does.
     */
    final void showBindDialog() {
        LayoutInflater inflater = getLayoutInflater();
        View dialogView  = inflater.inflate(R.layout.dialog_bind_time, (ViewGroup) findViewById(R.id.lil_bind_time));
        TextView bindText = (TextView)dialogView.findViewById(R.id.tv_bind_time);
        // Ticks every second for 15 seconds. Each call replaces bindTimer, so onDestroy cancels
        // only the latest timer.
        bindTimer = new BindCountDownTimer(15 * 1000L, 1000L, bindText);
        bindTimer.start();
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        bindDialog = builder.create();
        bindDialog.setTitle("");
        bindDialog.setView(dialogView);
        bindDialog.show();
    }
    
    /**
     * Counts down the bind window on the dialog text. When it ends, it posts CLOSE_TIMEDIALOG to
     * the handler instead of closing the dialog itself.
     */
    class BindCountDownTimer extends CountDownTimer {
        
        TextView timeText;
        public BindCountDownTimer(long millisInFuture, long countDownInterval, TextView timeText) {
            super(millisInFuture, countDownInterval);
            this.timeText = timeText;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, rounded down by integer division: 9500 ms shows "9S".
            timeText.setText(millisUntilFinished / 1000L + "S");
        }

        @Override
        public void onFinish() {
        	handler.obtainMessage(BluetoothStatus.CLOSE_TIMEDIALOG.getMessage()).sendToTarget();
        }
    }
    
    /**
     * With enable false, the right button is disabled and grey, the search animation shows and the
     * list is hidden. With enable true, the button is turned back on, and either the device list
     * or the no-device message and background appear.
     */
    final void updateUi(boolean enable) {
    	if (enable) {
    		rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.white));
            // The list is shown only when at least one device was found; in this branch the search
            // texts are set but hidden.
            if (devices.size() > 0) {
            	searchDeviceText.setText(getString(R.string.search_device));
            	searchContextText.setText(getString(R.string.sure_bind));
	            deviceList.setVisibility(View.VISIBLE);
	            searchBgImage.setImageResource(R.drawable.ico_serch_bg);
	            searchAnimImage.setVisibility(View.GONE);
	            searchBgImage.setVisibility(View.GONE);
	            searchDeviceText.setVisibility(View.GONE);
	            searchContextText.setVisibility(View.GONE);
	            searchLayout.setBackgroundResource(R.color.white);
	            
            } else {
	            searchDeviceText.setText(getString(R.string.no_device));
	            searchContextText.setText(getString(R.string.no_device_context));
	            deviceList.setVisibility(View.GONE);
	            searchAnimImage.setVisibility(View.GONE);
	            searchBgImage.setVisibility(View.VISIBLE);
	            searchBgImage.setImageResource(R.drawable.ico_serch_no_bg);
	            searchDeviceText.setVisibility(View.VISIBLE);
	            searchContextText.setVisibility(View.VISIBLE);
	            searchLayout.setBackgroundResource(R.color.bg_main);
            }
    	} else {
    		rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.color_text));
            searchDeviceText.setText(getString(R.string.search_device));
            searchContextText.setText(getString(R.string.sure_bind));
            deviceList.setVisibility(View.GONE);
            searchAnimImage.setVisibility(View.VISIBLE);
            searchBgImage.setImageResource(R.drawable.ico_serch_bg);
            searchBgImage.setVisibility(View.VISIBLE);
            searchDeviceText.setVisibility(View.VISIBLE);
            searchContextText.setVisibility(View.VISIBLE);
            searchLayout.setBackgroundResource(R.color.bg_main);
    	}
	}
    
    final void dismissBindDialog() {
    	// Checks for null and isShowing, so it can be called when no dialog was ever shown or the
    	// dialog is already closed.
    	if (bindDialog != null && bindDialog.isShowing()) {
    		bindDialog.dismiss();
    	}
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops a pending onFinish from posting CLOSE_TIMEDIALOG after the
        // activity is gone. Dismissing the dialogs keeps their windows from leaking.
        stopBleProgress();
        if (bindTimer != null) {
            bindTimer.cancel();
        }
        dismissBindDialog();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: request to enable bluetooth
        if (requestCode == 1) {
            // A refusal shows a toast and no scan starts; acceptance starts the scan the button
            // asked for.
            if (resultCode != RESULT_OK) {
            	Toast.makeText(this, getString(R.string.open_bluetooth_connect_mirror), Toast.LENGTH_SHORT).show();
            } else {
                startScan();
            }
        }
    }

    private void startScan() {
        // The handler gets SCAN_START before the helper starts scanning. Results come back through
        // BleScanCallback, which holds this activity.
        handler.obtainMessage(BluetoothStatus.SCAN_START.getMessage()).sendToTarget();
        bleManager.startScan(new BleScanCallback(this));
    }
    
    protected void startBleProgress() {
        progressView.show();
    }

    protected void stopBleProgress() {
    	progressView.dismiss();
    }

    ListView deviceList;
    DeviceListAdapter deviceAdapter;
    /**
     * Backing data for deviceAdapter; after it changes, the adapter must be notified before the
     * list redraws.
     */
    List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

    /**
     * One scan result as the list shows it: the device, its name, its address and its signal
     * strength.
     */
    class DeviceInfo {
        BluetoothDevice device;
        String          name, address;
        int             rssi;
    }

    public void initDeviceList() {
        deviceList = (ListView) findViewById(R.id.deviceList);
        deviceAdapter = new DeviceListAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(new DeviceClickListener(this));
    }

    /**
     * Adapter that reads the outer devices list directly, so each refresh shows that list's
     * current contents; item ids are the positions.
     */
    class DeviceListAdapter extends BaseAdapter {

        private Context context;
        
        public DeviceListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its ViewHolder when one is given, so findViewById runs
            // only when a row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent, so the layout params on the row's root element in XML
                // are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.bluetooth_devices_item, null);
                holder = new ViewHolder();
                assert convertView != null;
                holder.nameView = (TextView) convertView.findViewById(R.id.device_name);
                holder.macView  = (TextView) convertView.findViewById(R.id.device_mac);
                holder.rssiView  = (TextView) convertView.findViewById(R.id.device_rssi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DeviceInfo device = devices.get(position);
            holder.nameView.setText(device.name);
            holder.macView.setText(device.address);
            // rssi is an int. Joining it with an empty string makes setText receive text rather
            // than a resource id.
            holder.rssiView.setText(device.rssi+"");

            return convertView;
        }
    }

    static class ViewHolder {
        TextView nameView;
        TextView macView;
        TextView rssiView;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The button is disabled at once; updateUi(true) turns it back on.
        if (id == R.id.btn_title_right) {
        	rightButton.setClickable(false);
            // If Bluetooth is off, the system enable dialog opens with request code 1, and
            // scanning waits for onActivityResult.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            } else {
                startScan();
            }
            // The animation starts on either path, even while the enable dialog is still open.
            if (searchAnim != null) {
                searchAnimImage.startAnimation(searchAnim);
            }
        } else if (id == R.id.btn_back) {
            this.finish();
        }
    }

    /**
     * Message codes exchanged with the handler: getMessage gives the int sent as Message.what, and
     * fromWhat maps it back.
     */
    public enum BluetoothStatus {
    	
    	SCAN_START(1),
	    SCANNING(2),
	    SCANNEWDEVICE(3),
	    SCANEND(4),
	    SCANNODEVICE(5),
	    CONNECT_START(6),
	    CONNECTED(7),
	    CONNECT_LOST(8),
	    UNKNOWN(10086), 
	    BIND_SUCCESS(9),
	    BIND_FAILED(10),
	    ABLE_CONNECTED(11),
	    CLOSE_TIMEDIALOG(12);
        
        int code;
        
        BluetoothStatus(int code) {
            this.code = code;
        }
        
        /**
         * Searches all constants in order. A code with no match, such as 99, maps to UNKNOWN, as
         * does 10086 itself.
         */
        public static BluetoothStatus fromWhat(int what) {
            for (BluetoothStatus message : BluetoothStatus.values()) {
                if (message.getMessage() == what) {
                    return message;
                }
            }
            return UNKNOWN;
        }
        
        public int getMessage() {
            return code;
        }
    }
}
