/*
 * Handles the reconnect and 30 s timeout alarms of the connection manager, reading its
 * package-private fields to decide what to do. A reconnect alarm connects again by the saved
 * address only in auto mode with state none; a timeout alarm with the GATT still open either
 * rediscovers services or closes in auto mode.
 */
package com.syretix.mirror.ble.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReconnectReceiver extends BroadcastReceiver {
    final BleConnectionManager connection;

    ReconnectReceiver(BleConnectionManager connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == context || null == intent) {
            this.connection.log("null == context or null == intent, so don't need to reconnect.");
            return;
        }

        String action = intent.getAction();
        this.connection.log("onReceive -> " + action);
        if (ConnectionState.getState() == 3) {
            this.connection.log("ble has connected, so don't need to reconnect.");
            return;
        }

        // Reconnects with the saved address, timeout and listener; if the state is connecting or
        // disconnected, the alarm is dropped.
        if (action.equals("com.syretix.ble_reconnect_action")
                && this.connection.autoMode
                && ConnectionState.getState() == 0) {
            this.connection.log("receive the  BLE_RECONNECT_ACTION ");
            this.connection.connect(this.connection.deviceAddress, this.connection.connectTimeoutMs,
                    this.connection.stateListener);
            return;
        }

        if (action.equals("com.syretix.ble_connect_timeout_action")) {
            this.connection.getGattConnState(this.connection.gatt);
            if (ConnectionState.getState() != 3) {
                if (this.connection.gatt != null) {
                    this.connection.log("receive the  BLE_CONNECT_TIMEOUT_ACTION");
                    // mConnState为2（已连接）时重新发现服务，否则断开
                    if (this.connection.getGattConnState(this.connection.gatt) == 2) {
                        this.connection.log("-----------------BLE_CONNECT_TIMEOUT_ACTION Failed-----but mBluetoothGatt.discoverServices()---------------");
                        // The link is up at the GATT level but not yet marked connected, so
                        // service discovery is started again rather than dropping the link.
                        this.connection.gatt.discoverServices();
                    } else {
                        // Closing through disconnectInAutoMode keeps autoMode true, so closeGatt
                        // can schedule the next reconnect.
                        this.connection.disconnectInAutoMode();
                    }

                } else {
                    this.connection.log("--------BLE_CONNECT_TIMEOUT_ACTION but Gatt is null---------");
                    // Without a GATT, the reconnect cycle continues only when the state is not
                    // none and auto mode is on.
                    if (this.connection.state != 0 && this.connection.autoMode) {
                        this.connection.scheduleReconnect();
                    }
                }
            }
        }
    }
}
