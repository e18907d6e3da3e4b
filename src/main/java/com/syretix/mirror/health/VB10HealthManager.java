/*
 * Public entry point that forwards connection, listener and firmware update calls to the
 * VB10Service singleton. It runs the timed steps of connecting and syncing on one DelayedRunner.
 * connect arms a 15-second ConnectTimeout that ConnectedListener cancels on a bind.
 * setSyncDataListener starts the chain SyncDateStep then SyncRequestStep, with SyncCallback and
 * SyncTimeout watching progress. The helper classes reach into the timer and syncListener fields
 * directly.
 */
package com.syretix.mirror.health;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.syretix.mirror.ble.action.BleActions;
import com.syretix.mirror.ble.binding.BleBinder;
import com.syretix.mirror.ble.communication.ConnectionState;
import com.syretix.mirror.ble.ota.OtaManager;
import com.syretix.mirror.health.callback.ConnectionStateListener;
import com.syretix.mirror.health.callback.DeviceStatusListener;
import com.syretix.mirror.health.callback.HumitureCallback;
import com.syretix.mirror.health.callback.OilInfoCallback;
import com.syretix.mirror.health.callback.ResponseCallback;
import com.syretix.mirror.health.callback.UvCallback;
import com.syretix.mirror.health.callback.VersionCallback;
import com.syretix.mirror.util.DelayedRunner;
import com.syretix.mirror.util.SyncSwitch;
import com.syretix.mirror.util.Logger;
import com.syretix.mirror.util.MessageHandler;
import com.syretix.mirror.util.SyncDataParser;

public class VB10HealthManager {
    private Context context;

    /**
     * Shared by the connect timeout and every sync step; each schedule in this class is preceded
     * by a cancel.
     */
    DelayedRunner timer;

    /**
     * Kept here as well as in VB10Service so the timeout classes can report -3 to it.
     */
    ResponseCallback syncListener;

    public VB10HealthManager(Context context) {
        this.context = context;
        // Ensures the singleton exists; later getInstance calls return it whatever context they
        // pass.
        VB10Service.getInstance(context);
        timer = new DelayedRunner();
    }

    public boolean connect(BluetoothDevice device, int timeout, final DeviceStatusListener connectCallback) {
        Logger.info("VB10HealthManager", "connect");
        boolean connectResult = false;
        // Proceeds only while the connection state is 0; otherwise nothing is armed and false is
        // returned.
        if (ConnectionState.getState() == 0) {
            if (null != context) {
                Logger.info("VB10HealthManager", "VB10Service.getInstance(mContext).Connect(arg0)");

                if (timer != null) {
                    MessageHandler.getInstance().setBindCallback(new ConnectedListener(this, connectCallback));
                    // Report a failed connection if nothing arrives within 15 seconds
                    timer.cancel();

                    // The fixed 15000 ms is separate from the timeout argument, which goes to the
                    // service's connect.
                    timer.schedule(new ConnectTimeout(connectCallback), 15000);
                }

                // Even when this returns true, ConnectTimeout can still report failure if no bind
                // arrives in time.
                connectResult = VB10Service.getInstance(context).connect(device, timeout, connectCallback);
            }
        }
        return connectResult;
    }

    /**
     * Skips the state check and the 15-second timer. The service does not set its connecting flag
     * here, so onConnected stops sync and requests the version instead of binding.
     */
    public boolean connectByAddress(String address, int timeout, ConnectionStateListener listener) {
        Logger.info("VB10HealthManager", "connect");
        boolean connectResult = false;
        if (null != context) {
            Logger.info("VB10HealthManager", "VB10Service.getInstance(mContext).Connect(arg0)");
            connectResult = VB10Service.getInstance(context).connectByAddress(address, timeout, listener);
        }
        return connectResult;
    }

    public void disconnect() {
        Logger.info("VB10HealthManager", "disconnect");
        if (null != context) {
            VB10Service.getInstance(context).disconnect();
        }
    }

    /**
     * The listener is always stored. A sync starts only if SyncSwitch is enabled, and is then
     * disabled; later calls just log until SyncTimeout, SyncRequestTimeout or onConnected turns it
     * back on.
     */
    public void setSyncDataListener(final ResponseCallback listener) {
        try {
            syncListener = listener;
            VB10Service.getInstance(context).setSyncDataListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (SyncSwitch.isEnabled()) {
            Logger.error("VB10HealthManager", "Ready SyncData");
            SyncSwitch.setEnabled(false);
            BleActions.stopSync();
            SyncDataParser.getInstance().clear();
            MessageHandler.getInstance().setMessageListener(new SyncCallback(this));
            timer.cancel();
            // SyncDateStep runs after 3000 ms and SyncRequestStep 2500 ms after that, so the
            // request step runs about 5.5 seconds after this call.
            timer.schedule(new SyncDateStep(this), 3000);
        } else {
            Logger.error("VB10HealthManager", "is SyncData , Please Wait");
        }
    }

    public void bindDevice(String address, BleBinder.BindCallback listener) {
        BleBinder.getInstance().bind(context, address, listener);
    }

    public int getConnectionState() {

        return ConnectionState.getState();
    }

    public void setUvListener(UvCallback uvCallback) {
        if (VB10Service.getInstance(context) != null) {
            VB10Service.getInstance(context).setUvListener(uvCallback);
        }

    }

    public void setOilInfoListener(OilInfoCallback callback) {
        if (VB10Service.getInstance(context) != null) {
            VB10Service.getInstance(context).setOilInfoListener(callback);
        }
    }

    public void setHumitureListener(HumitureCallback callback) {
        if (VB10Service.getInstance(context) != null) {
            VB10Service.getInstance(context).setHumitureListener(callback);
        }
    }

    public void requestVersion(VersionCallback callback) {
        if (VB10Service.getInstance(context) != null) {
            VB10Service.getInstance(context).requestVersion(callback);
        }

    }

    public void startOta(String imagePath, OtaManager.OtaCallback callback) {
        if (VB10Service.getInstance(context) != null) {
            VB10Service.getInstance(context).startOta(imagePath, callback);
        }
    }
}
