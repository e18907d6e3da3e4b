/*
 * Singleton that owns the BLE connection manager and receives its connection events. It connects
 * by device or address, and sends messages, raw bytes or 18-byte chunks only while connected. On
 * each connection it enables notifications routed to a NotificationHandler, saves the device's
 * address and name, and re-enables syncing. The connecting flag set by connect decides whether a
 * new connection asks the device to bind or only stops sync and requests the version. Other
 * listener setters hand their callbacks to MessageHandler, while the sync listener is kept here
 * for NotificationHandler to read.
 */
package com.syretix.mirror.health;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.syretix.mirror.ble.action.BleActions;
import com.syretix.mirror.ble.communication.BleConnectionManager;
import com.syretix.mirror.ble.communication.CommunicationCallbacks;
import com.syretix.mirror.ble.communication.ConnectionState;
import com.syretix.mirror.ble.message.OutgoingMessage;
import com.syretix.mirror.ble.ota.OtaManager;
import com.syretix.mirror.database.DeviceDao;
import com.syretix.mirror.health.callback.ConnectionStateListener;
import com.syretix.mirror.health.callback.DeviceStatusListener;
import com.syretix.mirror.health.callback.HumitureCallback;
import com.syretix.mirror.health.callback.OilInfoCallback;
import com.syretix.mirror.health.callback.ResponseCallback;
import com.syretix.mirror.health.callback.UvCallback;
import com.syretix.mirror.health.callback.VersionCallback;
import com.syretix.mirror.util.SyncSwitch;
import com.syretix.mirror.util.Logger;
import com.syretix.mirror.util.MessageHandler;
import com.syretix.mirror.util.Prefs;

import java.util.Arrays;

public class VB10Service implements CommunicationCallbacks.Listener {
    /**
     * Set by connect(BluetoothDevice) and cleared in onConnected after the bind request;
     * connectByAddress leaves it alone.
     */
    boolean connecting = false;

    /**
     * Double-checked creation: the first call with a non-null context builds the instance, and
     * later calls return it whatever context they pass. A call with a null context before that
     * returns null.
     */
    public static VB10Service getInstance(Context context) {
        if (null==mInstance){
            Logger.error("VB10Service","null == mInstance");
        }
        if (null==mInstance) {
            synchronized (VB10Service.class) {
                if (null == mInstance && (null != context)) {
                    Logger.info("VB10Service","null == mInstance && (context != null)");
                    mInstance = new VB10Service(context);
                }
            }
        }
        return mInstance;
    }

    public VB10Service(Context context) {
        this.context = context;
        // The service registers itself as the manager's listener, so the manager drives
        // onConnected, onDisconnected and onConnecting below.
        mConnectionManager = new BleConnectionManager(this.context);
        mConnectionManager.setListener(this);
        MessageHandler.getInstance().setContext(context);
    }

    public boolean connectByAddress(String address, int timeout, ConnectionStateListener listener) {
        if (null == mConnectionManager) {
            Logger.error("VB10Service", "null == mConnectionManager");
            return false;
        } else {
            boolean succ =
                    mConnectionManager.connect(address, timeout, listener);
            // The device is read back from the manager because only an address was given;
            // onConnected needs it for the saved address and name.
            mConnectedDevice = mConnectionManager.getDevice();
            return succ;
        }

    }


    public boolean connect(BluetoothDevice bluetoothDevice, int timeout, DeviceStatusListener listener) {
        connecting = true;
        if (null == mConnectionManager) {
            Logger.error("VB10Service", "null == mConnectionManager");
            return false;
        } else {
            boolean succ =
                    mConnectionManager.connect(bluetoothDevice, timeout, listener);
            // Stored even when the connect call fails, so onConnected uses the most recent device
            // from either connect method.
            mConnectedDevice = bluetoothDevice;
            return succ;
        }

    }

    public void disconnect() {
        Logger.info("VB10Service","Ble disconnect");
        if (null != mConnectionManager) {
            mConnectionManager.disconnect();
        }
    }

    /**
     * 发送OutgoingMessage消息
     *
     * @param message
     */
    public void sendMessage(OutgoingMessage message) {
        // Checks run in order: manager, connection, then null message. Each failure and a false
        // send result is only logged, and nothing reaches the caller.
        if (null == mConnectionManager) {
            Logger.error("VB10Service", "null == mConnectionManager");
        } else if (!ConnectionState.isConnected()) {
            Logger.error("VB10Service", "Ble connection is lost!");
        } else if (null == message) {
            Logger.error("VB10Service", "null == message");
        } else {
            if (!mConnectionManager.sendMessage(message)) {
                Logger.error("VB10Service", "Send message failed");
            }
        }
    }

    /**
     * 发送byte[]消息
     *
     * @param message
     */
    public void sendBytes(byte[] message) {
        if (null == mConnectionManager) {
            Logger.error("VB10Service", "null == mConnectionManager");
        } else if (!ConnectionState.isConnected()) {
            Logger.error("VB10Service", "Ble connection is lost!");
        } else if (null == message) {
            Logger.error("VB10Service", "null == message");
        } else {
            if (!mConnectionManager.sendMessage(message)) {
                Logger.error("VB10Service", "Send message failed");
            }
        }
    }

    public void sendBytesWithCallback(byte[] message, BleConnectionManager.ResponseCallback responseCallback) {
        if (null == mConnectionManager) {
            Logger.error("VB10Service", "null == mConnectionManager");
        } else if (!ConnectionState.isConnected()) {
            Logger.error("VB10Service", "Ble connection is lost!");
        } else if (null == message) {
            Logger.error("VB10Service", "null == message");
        } else {
            // Hands the manager the same NotificationHandler used in onConnected before every
            // send.
            mConnectionManager.enableDescriptorNotifications(mMessageHandler);
            if (!mConnectionManager.sendMessageWithCallback(message, responseCallback)) {
                Logger.error("VB10Service", "Send message failed");
            }
        }
    }

    @SuppressLint("NewApi")
    public void sendBytesChunked(byte[] message, BleConnectionManager.ResponseCallback responseCallback) {
        if (null == mConnectionManager) {
            Logger.error("VB10Service", "null == mConnectionManager");
        } else if (!ConnectionState.isConnected()) {
            Logger.error("VB10Service", "Ble connection is lost!");
        } else if (null == message) {
            Logger.error("VB10Service", "null == message");
        } else {
            // Splits the message into 18-byte chunks, each sent with the same callback. A 40-byte
            // message goes out as bytes 0 to 17, 18 to 35 and 36 to 39, and an empty array sends
            // nothing. i and index advance together and i++ yields the old value, so each end is
            // min(index*18+18, length).
            int size = 18;
            byte[] chunk;
            for (int i = 0, index = 0; index * size < message.length; index++) {
                chunk = Arrays.copyOfRange(message, index * size, Math.min((i++) * size + size, message.length));
                if (!mConnectionManager.sendRequestWithCallback(chunk, responseCallback)) {
                    Logger.error("VB10Service", "Send message failed");
                }
            }
        }
    }

    /**
     * Field initialisers run before the constructor body, so this handler exists before the
     * manager is created. It holds this service for its context and sync listener.
     */
    private Handler mMessageHandler = new NotificationHandler(this);

    private OtaManager otaManager;

    public void startOta(String imagePath, OtaManager.OtaCallback callback) {
        // Each call replaces the previous OtaManager, and onDisconnected notifies only the latest
        // one.
        otaManager = new OtaManager(this, imagePath, callback);
        otaManager.start();
    }

    public void setSyncDataListener(ResponseCallback listener) {
        Logger.info("VB10Service","setOnSyncDataListener()");
        syncDataListener = listener;
    }


    /**
     * Read by NotificationHandler on each dispatch; null until set.
     */
    ResponseCallback syncDataListener;

    public void requestVersion(VersionCallback callback) {
        BleActions.requestVersion();
        MessageHandler.getInstance().setVersionCallback(callback);
    }

    public void setUvListener(UvCallback uvCallback) {
        MessageHandler.getInstance().setUvCallback(uvCallback);
    }

    public void setOilInfoListener(OilInfoCallback callback) {
        MessageHandler.getInstance().setOilInfoCallback(callback);
    }

    public void setHumitureListener(HumitureCallback callback) {
        MessageHandler.getInstance().setHumitureCallback(callback);
    }

    @Override
    public void onConnected() {
        Logger.error("VB10Service","VB10Service connection established");
        mConnectionManager.enableNotifications(mMessageHandler);      // 连接完成后，直接开启监听
        // On every connection, the address and name go to Prefs and the address to DeviceDao. The
        // sync switch is reopened so setSyncDataListener can start a sync again.
        Prefs.putString(context, Prefs.macKey, mConnectedDevice.getAddress());
        Prefs.putString(context, Prefs.nameKey, mConnectedDevice.getName());
        DeviceDao.getInstance(context).saveMac(mConnectedDevice.getAddress());
        SyncSwitch.setEnabled(true);

        if (null != mConnectedDevice) {
            if (null != mConnectedDevice.getAddress()) {

                Logger.error("VB10Service", "MAC 进行保存" + " 长度为 " + mConnectedDevice.getAddress().length()+":"+mConnectedDevice.getAddress());
            } else {
                Logger.error("VB10Service", "Mac 保存但为空");
            }
        } else {
            Logger.error("VB10Service", "mConnectedDevice 设备为空");
        }

        // Only a connection begun by connect(BluetoothDevice) requests a bind and clears the flag.
        // Any other connection sends stop-sync, a version request, then stop-sync again.
        if (connecting) {
            BleActions.requestBind();
            connecting = false;
        } else {
            BleActions.stopSync();
            BleActions.requestVersion();
            BleActions.stopSync();
        }



    }

    @Override
    public void onDisconnected() {
        Logger.error("VB10Service","VB10Service connection lost");
        // Only a started update hears about the disconnect; nothing else is reset here.
        if (null != otaManager) {
            otaManager.onDisconnected();
        }
    }

    @Override
    public void onConnecting() {
        Logger.error("VB10Service","VB10Service connection is connecting");
    }

    /**
     * Written only inside getInstance's synchronized block.
     */
    private static VB10Service mInstance = null;
    private BleConnectionManager mConnectionManager;
    public Context context;
    private BluetoothDevice mConnectedDevice;
}
