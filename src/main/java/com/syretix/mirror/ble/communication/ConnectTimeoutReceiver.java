/*
 * Handles the connect-timeout alarm armed by connect: if the shared ConnectionState is not
 * connected (3) when the alarm arrives, it calls disconnect on the manager. That also clears
 * autoMode and the saved address, so no automatic reconnect follows a connect timeout.
 */
package com.syretix.mirror.ble.communication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ConnectTimeoutReceiver extends BroadcastReceiver {
    final BleConnectionManager connection;

    ConnectTimeoutReceiver(BleConnectionManager connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == context || null == intent) {
            this.connection.log("ConnectTimeOutReceiver null == context or null == intent, so don't need to reconnect.");
            return;
        }
        String action = intent.getAction();
        this.connection.log("ConnectTimeOutReceiver onReceive -> " + action);
        if (ConnectionState.getState() == 3) {
            this.connection.log("ConnectTimeOutReceiver ble has connected, so don't need to reconnect.");
            return;
        }
        if (action != null && action.equals("com.syretix.ble_connect_timeout")) {
            if (ConnectionState.getState() != 3) {
                this.connection.disconnect();
            }
        }
    }
}
