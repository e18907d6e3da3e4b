/*
 * Contract for a link that reports whether it is connected and sends outgoing messages, plus a
 * listener for connection-phase changes.
 */
package com.syretix.mirror.ble.communication;

import com.syretix.mirror.ble.message.OutgoingMessage;

public interface CommunicationCallbacks {
    boolean isConnected();

    boolean sendMessage(OutgoingMessage message);

    interface Listener {
        public void onConnected();

        public void onConnecting();

        public void onDisconnected();
    }
}
