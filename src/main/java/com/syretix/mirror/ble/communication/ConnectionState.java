/*
 * Keeps one process-wide connection state in a static int, starting at 0; setState accepts any
 * value, getState logs it before returning, and isConnected is true only for 3.
 */
package com.syretix.mirror.ble.communication;

import android.bluetooth.BluetoothDevice;

import com.syretix.mirror.util.Logger;

public class ConnectionState {
    private static int state = 0;
    private static BluetoothDevice device = null;

    static {
        log("XwConnection initialize.");
    }

    public static void setState(int state) {
        ConnectionState.state = state;
    }

    public static int getState() {
        log("Connect_State: " + state);
        return state;
    }

    public static boolean isConnected() {
        return state == 3;
    }

    private static void log(String msg) {
        Logger.info("XwConnection", msg);
    }
}
