/*
 * Manages one GATT client connection: it opens the link, tracks a numeric connection state, runs
 * characteristic writes and notification setup one at a time, and uses AlarmManager broadcasts for
 * connect timeouts and delayed reconnects. connect stores the device, moves the state to
 * connecting and arms the alarms. ConnectTimeoutReceiver and ReconnectReceiver read the
 * package-private fields (gatt, state, autoMode, deviceAddress, connectTimeoutMs, stateListener)
 * to decide whether to disconnect, rediscover services or connect again. State changes in this
 * code all go through setConnectionState, which updates the shared ConnectionState and fires
 * broadcasts and listener callbacks only on real transitions. Writes and notification requests
 * share one pending slot and a FIFO queue, so queued requests run one after another.
 */
package com.syretix.mirror.ble.communication;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.syretix.mirror.ble.gatt.BleGattConstants;
import com.syretix.mirror.ble.gatt.BleGattServices;
import com.syretix.mirror.ble.gatt.BleGattCharacteristics;
import com.syretix.mirror.ble.message.OutgoingMessage;
import com.syretix.mirror.device.listener.BleEventListener;
import com.syretix.mirror.device.listener.ConnectionStateListener;
import com.syretix.mirror.device.listener.DeviceStatusListener;
import com.syretix.mirror.database.DatabaseHelper;
import com.syretix.mirror.util.HexUtils;
import com.syretix.mirror.util.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

/**
 * This class provides methods for managing the Bluetooth connection.
 */
@SuppressLint("NewApi")
public class BleConnectionManager implements CommunicationCallbacks {

    /**
     * Device of the latest connect attempt; it is cleared again only when connectGatt throws.
     */
    private BluetoothDevice device;
    /**
     * Active GATT client; null before connect and after a successful closeGatt. It is
     * package-private so the receivers can inspect it and call discoverServices.
     */
    BluetoothGatt gatt;
    // 0:none 1:connecting 2:disconnected 3:connected
    int state = 0;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;

    /**
     * Set only when autoReconnect is true at construction; while it is null, scheduleReconnect and
     * scheduleTimeoutAlarm return early and cancelAlarms does nothing.
     */
    private AlarmManager reconnectAlarmManager;
    /**
     * Arms the separate connect-timeout alarm that ConnectTimeoutReceiver handles.
     */
    private AlarmManager connectTimeoutAlarmManager;

    ConnectionStateListener stateListener;
    private Context context;

    /**
     * Last timeout given to connect; ReconnectReceiver passes it back in when it reconnects by
     * address.
     */
    int connectTimeoutMs = 8000;
    /**
     * Read by the constructor to decide whether the reconnect receiver and its alarm manager are
     * set up, and by closeGatt to decide whether to schedule a reconnect.
     */
    private boolean autoReconnect = false;
    /**
     * Address that ReconnectReceiver reconnects to; disconnect and a failed connect clear it.
     */
    String deviceAddress;
    /**
     * Set by disconnectInAutoMode and cleared by disconnect or a failed device connect;
     * ReconnectReceiver reconnects and closeGatt schedules a reconnect only while it is true.
     */
    boolean autoMode = false;
    /**
     * Drives the growing reconnect delay; it is reset to zero only when the adapter reports
     * STATE_ON.
     */
    int reconnectAttempts = 0;

    /**
     * When true, closeGatt clears the device's GATT cache through the hidden refresh method before
     * closing.
     */
    private boolean refreshGattOnClose = false;

    DeviceStatusListener deviceStatusListener;

    BleEventListener eventListener;

    Handler callbackHandler;

    private CommunicationCallbacks.Listener connectionEventListener;

    /**
     * Callback for returning BLE response data
     */
    public interface ResponseCallback {
        /**
         * @param data BLE response data
         */
        void onResponse(byte[] data);
    }

    /**
     * Request currently running on the GATT; while it is non-null, new requests go to requestQueue
     * instead of running.
     */
    private BleRequest pendingRequest;
    private Queue<BleRequest> requestQueue = new LinkedList<>();
    private int requestCode = 0;
    /**
     * Characteristic looked up by the latest notification request.
     */
    private BluetoothGattCharacteristic notifyCharacteristic = null;

    /**
     * Handles the connect-timeout alarm armed by scheduleConnectTimeout.
     */
    private BroadcastReceiver connectTimeoutReceiver = new ConnectTimeoutReceiver(this);

    /**
     * Handles the reconnect and 30 s timeout alarms; registered only when autoReconnect is true at
     * construction.
     */
    private BroadcastReceiver reconnectReceiver = new ReconnectReceiver(this);
    private BluetoothGattCallback gattCallback = new GattCallbackHandler(this);

    /**
     * Registers the alarm and Bluetooth state receivers.
     *
     * @param context Application context used to access Android services
     */
    public BleConnectionManager(Context context) {
        // Each early return leaves the later fields null and registers no receivers.
        if (null == context) {
            log("null == context");
            return;
        } else {
            this.context = context;
        }
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        bluetoothManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            log("Unable to initialize BluetoothManager.");
            return;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            log("Unable to obtain BluetoothAdapter.");
            return;
        }

        // Both actions armed by scheduleReconnect and scheduleTimeoutAlarm go to
        // reconnectReceiver, so that receiver and reconnectAlarmManager exist only if
        // autoReconnect is already true here.
        if (autoReconnect) {
            reconnectAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            IntentFilter reconnectFilter = new IntentFilter();
            reconnectFilter.addAction("com.syretix.ble_connect_timeout_action");
            reconnectFilter.addAction("com.syretix.ble_reconnect_action");
            registerAppReceiver(reconnectReceiver, reconnectFilter);
        }
        connectTimeoutAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // 注册广播接收者（Broadcast Receiver）
        IntentFilter timeoutFilter = new IntentFilter();
        timeoutFilter.addAction("com.syretix.ble_connect_timeout");
        registerAppReceiver(connectTimeoutReceiver, timeoutFilter);

        // Watches adapter on/off broadcasts; turning Bluetooth back on starts a reconnect
        // schedule.
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.context.registerReceiver(stateReceiver, stateFilter);
    }

    /**
     * From API 33 a runtime receiver must declare whether it is exported; RECEIVER_NOT_EXPORTED
     * limits delivery to this app's own broadcasts, which the alarm intents satisfy because they
     * set the package.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 重连间隔随重连次数增加
     */
    final void scheduleReconnect() {
        if (null == context || null == reconnectAlarmManager) {
            log("null == mContext || null == mAlarmManager");
            return;
        }

        // Incremented before the delay is computed, so the first call waits 5 s, the fourth 20 s
        // (4 × 5000 ms), and from the sixtieth call onward the 300000 ms cap applies.
        reconnectAttempts++;

        /** 设置任务之前先取消已经设置的任务 */
        cancelAlarms();

        /**
         * 间隔为重连次数乘以5s，最大300s
         */
        int timeout = Math.min(reconnectAttempts * 5000,
                300000);
        // The earlier cancelAlarms call also drops a pending 30 s timeout alarm, so at most one of
        // the two is armed; setPackage makes the broadcast explicit for the not-exported receiver.
        Intent reconnectAlarmIntent = new Intent("com.syretix.ble_reconnect_action");
        reconnectAlarmIntent.setPackage(context.getPackageName());
        // Request code 0 is shared with scheduleTimeoutAlarm, but the different actions keep the
        // two PendingIntents distinct; the field is kept so cancelAlarms can cancel it.
        reconnectIntent = PendingIntent.getBroadcast(context, 0, reconnectAlarmIntent, PendingIntent.FLAG_IMMUTABLE);
        log("sendReconnectAlarmBroadcast");
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        reconnectAlarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + timeout, reconnectIntent);
    }

    PendingIntent timeoutIntent;
    PendingIntent reconnectIntent;

    /**
     * Arms a 30 s alarm whose action goes to ReconnectReceiver, which then rediscovers services or
     * closes in auto mode. It uses reconnectAlarmManager, so nothing is armed unless autoReconnect
     * was true at construction, and it replaces any pending reconnect alarm.
     */
    private void scheduleTimeoutAlarm() {
        if (null == context || null == reconnectAlarmManager) {
            log("null == mContext || null == mAlarmManager");
            return;
        }
        /** 设置任务之前先取消已经设置的任务 */
        cancelAlarms();
        Intent timeoutAlarmIntent = new Intent(
                "com.syretix.ble_connect_timeout_action");
        timeoutAlarmIntent.setPackage(context.getPackageName());
        timeoutIntent = PendingIntent.getBroadcast(context, 0, timeoutAlarmIntent,
                PendingIntent.FLAG_IMMUTABLE);
        log("sendTimeoutAlarmBroadcast");
        int timeout = 30 * 1000;
        reconnectAlarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + timeout, timeoutIntent);
    }

    /**
     * Arms the alarm for ConnectTimeoutReceiver, which disconnects if the link is still not
     * connected when it fires.
     */
    private void scheduleConnectTimeout(int timeout) {
        if (null == context || null == connectTimeoutAlarmManager) {
            log("null == mContext || null == mAlarmManager");
            return;
        }

        Intent timeoutAlarmIntent = new Intent(
                "com.syretix.ble_connect_timeout");
        timeoutAlarmIntent.setPackage(context.getPackageName());
        // This PendingIntent is held only in a local, so cancelAlarms does not cancel it; a later
        // call with an equal intent replaces the earlier alarm, and the receiver ignores the alarm
        // once the state is connected.
        PendingIntent timeoutIntent = PendingIntent.getBroadcast(context, 0, timeoutAlarmIntent,
                PendingIntent.FLAG_IMMUTABLE);

        log("sendTimeoutAlarmBroadcast");
        connectTimeoutAlarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + timeout, timeoutIntent);
    }

    /**
     * Cancels the pending timeout and reconnect alarms.
     */
    final void cancelAlarms() {
        if (reconnectAlarmManager != null) {
            if (timeoutIntent != null) {
                reconnectAlarmManager.cancel(timeoutIntent);
            }

            if (reconnectIntent != null) {
                reconnectAlarmManager.cancel(reconnectIntent);
            }
        }
    }

    /**
     * Send the broadcast with given action
     *
     * @param action action of broadcast sent
     */
    private void sendStateBroadcast(final String action) {
        // The intent names no package, so any receiver registered for the action can get it; with
        // a null context nothing is sent.
        if (context != null) {
            Intent intent = new Intent(action);
            context.sendBroadcast(intent);
        }
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setListener(final CommunicationCallbacks.Listener listener) {
        connectionEventListener = listener;
    }

    /**
     * Only STATE_ON acts: it resets the attempt count, so scheduleReconnect arms the next
     * reconnect alarm as attempt 1, after 5 s, when the reconnect alarm manager exists.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives -1, which falls to the default case and leaves msg null in the
            // log.
            final int current = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

            String msg = null;
            switch (current) {
                case BluetoothAdapter.STATE_OFF:
                    msg = "off";
                    break;

                case BluetoothAdapter.STATE_ON:
                    msg = "on";

                    reconnectAttempts = 0;
                    scheduleReconnect();
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    msg = "turning off";
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    msg = "turning on";
                    break;
                default:
                    break;
            }
            Logger.error("BluetoothGatt", "-- msg--" + msg);
        }
    }

    ;

    BluetoothStateReceiver stateReceiver;

    /**
     * Connects to the given device; the timeout is clamped to 8s..20s.
     */
    public boolean connect(BluetoothDevice device, int timeout, DeviceStatusListener listener) {
        // Returns false before changing any state when there is no device, the adapter is off, or
        // no listener was set through setListener.
        if (null == device) {
            log("null == device");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            log("Bluetooth doesn't open");
            return false;
        }
        if (null == connectionEventListener) {
            log("null == mConnectionStateListener");
            return false;
        }

        // Clamping example: 5000 becomes 8000, 30000 becomes 20000, and 12000 stays as it is.
        if (timeout < 8000) {
            timeout = 8000;
        } else if (timeout > 20000) {
            timeout = 20000;
        }
        connectTimeoutMs = timeout;
        this.deviceStatusListener = listener;
        // The state moves to connecting before connectGatt, so listeners hear onConnecting first;
        // the last argument only tags the log line.
        setConnectionState(1, true, 0);
        deviceAddress = device.getAddress();
        this.device = device;
        try {
            // autoConnect false makes this a direct connection attempt; its result arrives on
            // gattCallback.
            gatt = device.connectGatt(context, false, gattCallback);
            // Two alarms are armed: the 30 s one for ReconnectReceiver and the connect timeout for
            // ConnectTimeoutReceiver, which after clamping is at most 20 s and so fires first.
            scheduleTimeoutAlarm();
            scheduleConnectTimeout(connectTimeoutMs);
            log("Trying to create a new connection.where=");
            return true;
        } catch (IllegalArgumentException exception) {
            log("Trying to create a new connection but failed.where");
            exception.printStackTrace();
            autoMode = false;
            deviceAddress = null;
            BleConnectionManager.this.device = null;
            setConnectionState(0, true, 1);
            return false;
        }
    }

    /**
     * connect for AutoMode
     */
    public boolean connect(String address, int timeout, ConnectionStateListener listener) {
        // Only the length of the address is checked, not its format.
        if (null == address || address.length() != 17) {
            log("null == address||address.length()!=17");
            return false;
        }

        if (null == context) {
            log("null == address||address.length()!=17");
            return false;
        }

        if (!bluetoothAdapter.isEnabled()) {
            log("Bluetooth doesn't open.");
            return false;
        }

        if (null == connectionEventListener) {
            log("null == mConnectionStateListener");
            return false;
        }

        // Unlike the device overload, the timeout is used unclamped and the given
        // ConnectionStateListener replaces the stored one; ReconnectReceiver calls this with the
        // saved address, timeout and listener.
        this.stateListener = listener;
        connectTimeoutMs = timeout;
        setConnectionState(1, true, 0);
        deviceAddress = address;
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        this.device = device;
        try {
            gatt = device.connectGatt(context, false, gattCallback);
            scheduleTimeoutAlarm();
            scheduleConnectTimeout(connectTimeoutMs);
            log("Trying to create a new connection.where=");
            return true;
        } catch (IllegalArgumentException exception) {
            log("Trying to create a new connection but failed.where");
            exception.printStackTrace();
            deviceAddress = null;
            this.device = null;
            setConnectionState(0, true, 1);
            return false;
        }
    }

    /**
     * Disconnects and stops automatic reconnection.
     */
    public void disconnect() {
        // Clearing autoMode first means closeGatt schedules no reconnect, and cancelAlarms drops
        // pending reconnect and 30 s alarms.
        autoMode = false;
        deviceAddress = null;
        cancelAlarms();

        if (null == gatt) {
            log("null == mBluetoothGatt in disconnect");
            return;
        }

        // Disconnected (2) is announced here; closeGatt then sets none (0), which is silent
        // because a 0 notifies only when the old state is neither 0 nor 2.
        setConnectionState(2, true, 2);

        try {
            // An exception from disconnect is logged and ignored so the GATT is still closed.
            gatt.disconnect();
        } catch (Exception exception) {
            log("disconnect is null " + exception.toString());
        }
        synchronized (this) {
            log("close by disconnect");
            closeGatt();
        }
    }

    /**
     * disconnect for automode
     */
    public void disconnectInAutoMode() {
        // Setting autoMode lets closeGatt schedule the next reconnect when autoReconnect is on,
        // and lets ReconnectReceiver act on the alarm.
        autoMode = true;
        if (null == gatt) {
            log("null == mBluetoothGatt in disconnect");
            return;
        }

        setConnectionState(2, true, 3);

        try {
            gatt.disconnect();
        } catch (Exception exception) {
            log("disconnect is null " + exception.toString());
        }

        synchronized (this) {
            log("close by disconnectInAutoMode");
            closeGatt();
        }
    }

    /**
     * close GATT client completely
     */
    final synchronized void closeGatt() {
        // With gatt already null the method does nothing, so a repeated close neither notifies nor
        // schedules another reconnect.
        if (null != gatt) {
            log("-----------------close()--------------------" + getGattConnState(gatt));

            DatabaseHelper.resetInstances();

            // After disconnect this change is silent; from connecting or connected it fires the
            // disconnect broadcast and callbacks.
            setConnectionState(0, true, 4);
            if (null != gatt) {
                // gatt is set to null only after close returns; if refresh or close throws, the
                // exception is printed and gatt keeps the old object.
                try {
                    if (refreshGattOnClose) {
                        refreshGattCache(gatt);
                    }
                    gatt.close();
                    gatt = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both flags must be true: autoReconnect for the alarm setup and autoMode as set by
            // disconnectInAutoMode.
            if (autoReconnect && autoMode) {
                scheduleReconnect();
            }
        }
    }

    /**
     * Method used for clearing the cache of the gatt device.
     */
    private void refreshGattCache(BluetoothGatt gatt) {
        // refresh is a hidden BluetoothGatt method reached by reflection; any failure, including a
        // missing method, is logged and swallowed.
        try {
            if (gatt != null) {
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    final boolean success = (Boolean) refresh.invoke(gatt);
                    log("Refreshing result: " + success);
                } else {
                    log("refresh failed");
                }
            } else {
                log("refresh failed because gatt == null");
            }

        } catch (Exception e) {
            log("An exception occured while refreshing device" + e.toString());
        }
    }

    /*
     * 通过反射读取BluetoothGatt的mConnState
     */
    int getGattConnState(BluetoothGatt gatt) {
        // Returns 0 when gatt is null or the private mConnState field cannot be read, so a 0 does
        // not tell a failed read from a real value.
        int connState = 0;
        if (null == gatt) {
            log("getStatusWhileUnhandledExceptionInCallback is failed because gatt == null ");
        } else {
            try {
                Field connStateField = gatt.getClass().getDeclaredField("mConnState");
                if (connStateField != null) {
                    connStateField.setAccessible(true);
                    connState = connStateField.getInt(gatt);
                }
            } catch (Exception e) {
                log("An exception occured while getStatusWhileUnhandledExceptionInCallback" + e.toString());
            }
        }
        return connState;
    }

    @Override
    public boolean isConnected() {
        // Reads the shared ConnectionState rather than the state field; 3 means connected.
        return ConnectionState.getState() == 3;
    }


    @Override
    public boolean sendMessage(OutgoingMessage message) {
        // true means only that the write was started or queued, not that it reached the device.
        if (isConnected() && null != gatt) {
            enqueueWrite(requestCode,
                    BleGattServices.MESSAGE_SERVICE,
                    BleGattCharacteristics.MESSAGE_WRITE,
                    message.toBytes(), null);

            Logger.info("BluetoothGatt", "Send a ble message: "+message.toString());

            return true;
        } else {
            log("The ble connection is disconnected or BluetoothGatt is null!");
            return false;
        }
    }

    /**
     * Send the message data over the BLE interface
     *
     * @param data raw message data
     * @return true if there are no errors
     */
    public boolean sendMessage(byte[] data) {
        if (isConnected() && null != gatt) {
            enqueueWrite(requestCode,
                    BleGattServices.MESSAGE_SERVICE,
                    BleGattCharacteristics.MESSAGE_WRITE,
                    data, null);

            Logger.info("BluetoothGatt", "Send a ble message: "+ HexUtils.toHexString(data));

            return true;
        } else {
            log("The ble connection is disconnected or BluetoothGatt is null!");
            return false;
        }
    }

    /**
     * Send the message data over the BLE interface
     *
     * @param data     message data
     * @param callback Callback for returning the result of the request
     * @return true if there are no errors
     */
    public boolean sendMessageWithCallback(byte[] data, ResponseCallback callback) {
        if (isConnected() && null != gatt) {
            // responseCallback is a single field, so a later call replaces the callback of an
            // earlier one.
            responseCallback = callback;
            // Writes to DATA_MESSAGE on the data service; sendRequestWithCallback uses
            // DATA_REQUEST instead.
            enqueueWrite(requestCode, BleGattServices.DATA_SERVICE,
                    BleGattCharacteristics.DATA_MESSAGE,
                    data, null);

            return true;
        } else {
            log("The ble connection is disconnected or BluetoothGatt is null!");
            return false;
        }
    }

    /**
     * Sends a data request over the BLE interface, expecting a data response
     *
     * @param data     request data
     * @param callback Callback for returning the result of the request
     * @return true if there are no errors
     */
    public boolean sendRequestWithCallback(byte[] data, ResponseCallback callback) {
        if (isConnected() && null != gatt) {
            responseCallback = callback;
            enqueueWrite(requestCode, BleGattServices.DATA_SERVICE,
                    BleGattCharacteristics.DATA_REQUEST,
                    data, null);

            return true;
        } else {
            log("The ble connection is disconnected or BluetoothGatt is null!");
            return false;
        }
    }

    ResponseCallback responseCallback = null;

    /**
     * Enable notifications on the message characteristic
     *
     * @param callback Callback for receiving the result of the request
     */
    public void enableNotifications(Handler callback) {
        // The handler is kept in callbackHandler as well as passed along with the request.
        callbackHandler = callback;
        enqueueNotification(0,
                BleGattServices.MESSAGE_SERVICE,
                BleGattCharacteristics.MESSAGE_NOTIFY,
                callback);
    }

    public void enableDescriptorNotifications(Handler callback) {
        // The second setup waits in requestQueue while the first is pending. If the first fails at
        // once, processNextRequest finds the queue empty and clears pendingRequest, so the second
        // runs directly.
        enqueueNotification(0,
                BleGattServices.DATA_SERVICE,
                BleGattCharacteristics.DATA_MESSAGE,
                callback
        );
        enqueueNotification(0,
                BleGattServices.DATA_SERVICE,
                BleGattCharacteristics.DATA_REQUEST, callback);
    }

    /**
     * Runs at once when nothing is pending; otherwise it appends a notification request carrying
     * the UUIDs and handler.
     */
    private void enqueueNotification(int requestId, UUID serviceUuid,
                                     UUID characteristicUuid, Handler callback) {
        if (null == pendingRequest) {
            executeNotification(requestId, serviceUuid, characteristicUuid, callback);
        } else {
            BleRequest.RequestType type = BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION;
            BleRequest cmd = new BleRequest(type,
                    serviceUuid,
                    characteristicUuid,
                    null,
                    null,
                    requestId,
                    callback);
            requestQueue.add(cmd);
        }
    }

    /**
     * Same dispatch as enqueueNotification, but the queued request also carries the data bytes.
     */
    private void enqueueWrite(int requestId, UUID serviceUuid,
                              UUID characteristicUuid, byte[] data, Handler callback) {
        if (null == pendingRequest) {
            executeWrite(requestId, serviceUuid, characteristicUuid, data, callback);
        } else {
            BleRequest cmd = new BleRequest(BleRequest.RequestType.WRITE_CHARACTERISTIC,
                    serviceUuid,
                    characteristicUuid,
                    null,
                    data,
                    requestId,
                    callback);
            requestQueue.add(cmd);
        }
    }

    /**
     * Takes the oldest queued request and executes it, which makes it the new pendingRequest; with
     * an empty queue it just frees the slot. Queued requests move only when this is called.
     */
    final void processNextRequest() {
        if (requestQueue.isEmpty()) {
            pendingRequest = null;
        } else {
            BleRequest nextRequest;
            nextRequest = requestQueue.remove();
            switch (nextRequest.type) {
                case CHARACTERISTIC_NOTIFICATION:
                    executeNotification(nextRequest.requestId,
                            nextRequest.serviceUuid,
                            nextRequest.characteristicUuid,
                            nextRequest.handler);
                    break;
                case WRITE_CHARACTERISTIC:
                    executeWrite(nextRequest.requestId,
                            nextRequest.serviceUuid,
                            nextRequest.characteristicUuid,
                            nextRequest.data,
                            nextRequest.handler);
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    private void executeNotification(int requestId,
                                     UUID serviceUuid,
                                     UUID characteristicUuid,
                                     Handler callback) {
        BleRequest.RequestType type = BleRequest.RequestType.CHARACTERISTIC_NOTIFICATION;
        // pendingRequest is set before the GATT calls so requests enqueued in the meantime wait
        // behind this one.
        pendingRequest = new BleRequest(type,
                serviceUuid,
                characteristicUuid,
                null,
                null,
                requestId,
                callback);

        BluetoothGattService gattService = gatt.getService(serviceUuid);
        boolean enableResult = false;

        if (gattService != null) {
            notifyCharacteristic = gattService.getCharacteristic(characteristicUuid);
            if (notifyCharacteristic != null) {
                BluetoothGattCharacteristic gattCharacteristic = notifyCharacteristic;
                if (gattCharacteristic != null) {
                    Logger.info("BluetoothGatt", "mBluetoothGatt enable.");
                    enableResult = setCharacteristicNotification(true, gattCharacteristic);
                }
            }
        }
        // A failed start is not retried; the next queued request runs instead.
        if (!enableResult) {
            log("mBluetoothGatt enable failed.");
            processNextRequest();
        }
    }

    @SuppressLint("NewApi")
    private void executeWrite(int requestId, UUID serviceUuid,
                              UUID characteristicUuid, byte[] data, Handler callback) {
        // With no GATT it returns without taking the pending slot or moving the queue.
        if (gatt == null)
            return;
        BleRequest.RequestType type = BleRequest.RequestType.WRITE_CHARACTERISTIC;
        pendingRequest = new BleRequest(type, serviceUuid, characteristicUuid,
                null, data, requestId, callback);

        BluetoothGattService gattService = gatt
                .getService(serviceUuid);
        BluetoothGattCharacteristic gattCharacteristic = null;
        boolean writeResult = false;
        if (gattService != null) {
            gattCharacteristic = gattService
                    .getCharacteristic(characteristicUuid);
        }

        if (gattCharacteristic != null) {
            // setValue stores the bytes locally and writeCharacteristic then starts the write;
            // false from either step counts as failure.
            writeResult = gattCharacteristic.setValue(data);
            if (writeResult) {
                writeResult = gatt
                        .writeCharacteristic(gattCharacteristic);
            }
        }
        if (!writeResult) {
            log("BluetoothGatt write failed");
            processNextRequest();
        }
    }

    @SuppressLint("NewApi")
    private boolean setCharacteristicNotification(boolean enabled,
                                                  BluetoothGattCharacteristic characteristic) {
        boolean enableResult = false;
        // Unlike executeWrite, a null gatt throws here instead of returning.
        if (gatt == null) {
            throw new NullPointerException("BluetoothGatt not start.");
        }
        enableResult = gatt
                .setCharacteristicNotification(characteristic, enabled);
        if (!enableResult) {
            log("Set Notification failed.");
            return enableResult;
        } else {
            // Enabling needs both the local registration and a write of the enable value to the
            // client configuration descriptor on the device.
            BluetoothGattDescriptor gattDescriptor = characteristic
                    .getDescriptor(BleGattConstants.CLIENT_CHARACTERISTIC_CONFIG);
            // Without that descriptor, the local enable still counts as success and no descriptor
            // write is made.
            if (gattDescriptor == null) {
                log("null == gattDescriptor");
                return enableResult;
            }
            if (enabled) {
                gattDescriptor
                        .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                gattDescriptor
                        .setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            enableResult = gatt.writeDescriptor(gattDescriptor);
            return enableResult;
        }
    }

    /**
     * 更新连接状态，状态改变时发送广播并通知监听者
     */
    synchronized void setConnectionState(int status, boolean isOpenDeviceStatusBroad, int where) {
        // ConnectionState is updated first, while the state field keeps the old value until the
        // end, so each case compares new against old. Example: 3 then 2 fires the disconnect
        // callbacks; a later 0 from closeGatt is silent because the old value is 2.
        ConnectionState.setState(status);
        if (isOpenDeviceStatusBroad) {
            // Listener codes: stateListener gets 3 for none or disconnected, 2 for connecting and
            // 1 for connected; deviceStatusListener gets onBindResult 3 on disconnect and 4 on
            // connect. Every caller in this class passes true for the broadcast flag.
            switch (status) {
                case 0: {
                    // Only a drop from connecting or connected is announced, and
                    // deviceStatusListener is not told on this path.
                    if (state != 0 && state != 2) {
                        sendStateBroadcast("com.syretix.ble.state.none");
                        if (null != stateListener) {
                            stateListener.onConnectionStateChanged(3);
                        }
                        if (connectionEventListener != null) {
                            connectionEventListener.onDisconnected();
                        }

                        log(" mBlueStatus != XwConnection.STATE_NONE status = "
                                + status + "  oldstatus = " + state + "  where = "
                                + where);
                    } else {
                        log(" mBlueStatus == XwConnection.STATE_NONE status = "
                                + status + "  oldstatus = " + state
                                + "  where = " + where);
                    }

                    break;
                }

                case 1: {
                    if (state != 1) {
                        sendStateBroadcast("com.syretix.ble.state.connecting");
                        if (null != stateListener) {
                            stateListener
                                    .onConnectionStateChanged(2);
                        }
                        if (connectionEventListener != null) {
                            connectionEventListener.onConnecting();
                        }
                        log(" mBlueStatus != XwConnection.STATE_CONNECTING status = " + status + "  oldstatus = " + state + "  where = " + where);
                    } else {
                        log(" mBlueStatus == XwConnection.STATE_CONNECTING status = " + status + "  oldstatus = " + state + "  where = " + where);
                    }
                    break;
                }

                case 2: {
                    if (state != 2) {
                        sendStateBroadcast("com.syretix.ble.state.none");
                        if (null != stateListener) {
                            stateListener.onConnectionStateChanged(3);
                        }
                        if (null != deviceStatusListener) {
                            deviceStatusListener.onBindResult(3);
                        }
                        if (connectionEventListener != null) {
                            connectionEventListener.onDisconnected();
                        }

                        log(" mBlueStatus != XwConnection.STATE_DISCONNECTED status = "
                                + status + "  oldstatus = " + state + "  where = "
                                + where);
                    } else {
                        log(" mBlueStatus == XwConnection.STATE_DISCONNECTED status = "
                                + status + "  oldstatus = " + state
                                + "  where = " + where);
                    }
                    break;
                }

                case 3: {
                    if (state != 3) {
                        sendStateBroadcast("com.syretix.ble.state.connected");
                        if (null != stateListener) {
                            stateListener.onConnectionStateChanged(1);
                        }
                        if (null != deviceStatusListener) {
                            deviceStatusListener.onBindResult(4);
                            deviceStatusListener.onConnected();
                        }
                        if (null != connectionEventListener) {
                            connectionEventListener.onConnected();
                        }
                        log(" mBlueStatus != XwConnection.STATE_CONNECTED status = " + status + "  oldstatus = " + state + "  where = " + where);
                    } else {
                        log(" mBlueStatus == XwConnection.STATE_CONNECTED status = " + status + "  oldstatus = " + state + "  where = " + where);
                    }
                    break;
                }
            }
        }
        state = status;
        log("------setConnectionState(int status)-----" + state);
    }

    /**
     * All messages, including normal progress, are logged at error level under the BluetoothGatt
     * tag.
     */
    void log(String message) {
        Logger.error("BluetoothGatt", message);
    }

    /**
     * 清空消息请求队列
     */
    public void clearRequestQueue() {
        if (requestQueue != null) {
            requestQueue.clear();
        }

        // Clearing pendingRequest lets the next enqueued request execute at once instead of
        // queuing.
        pendingRequest = null;
    }

    static Handler staticHandler;

}
