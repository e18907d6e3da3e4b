package com.syretix.mirror.ble.communication;

public interface CommunicationCallbacks {
    interface Listener {
        public void onConnected();

        public void onFailed();

        public void onDisconnected();
    }
}
