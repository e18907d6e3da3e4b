/*
 * Android Handler that VB10Service passes to its connection manager when enabling notifications.
 * It takes messages with code 3 whose Bundle carries the value bytes and the service and
 * characteristic UUIDs. It keeps only the message service's notify characteristic, strips a
 * three-byte header and dispatches the rest through MessageHandler.
 */
package com.syretix.mirror.health;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;

import com.syretix.mirror.ble.gatt.BleGattServices;
import com.syretix.mirror.ble.gatt.BleGattCharacteristics;
import com.syretix.mirror.ble.message.IncomingMessage;
import com.syretix.mirror.util.Logger;
import com.syretix.mirror.util.MessageHandler;

import java.nio.ByteBuffer;

class NotificationHandler extends Handler {
    final VB10Service service;

    NotificationHandler(VB10Service service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 3:
                Bundle bundle = msg.getData();
                byte[] bytes = bundle.getByteArray("CVALUE");
                ParcelUuid serviceUuid = bundle.getParcelable("SERVUUID");
                ParcelUuid characteristicUuid = bundle.getParcelable("CHARUUID");
                if (serviceUuid.getUuid().equals(BleGattServices.MESSAGE_SERVICE)
                        && characteristicUuid.getUuid().equals(BleGattCharacteristics.MESSAGE_NOTIFY)) {

                    if (bytes != null) {
                        // Frames shorter than three bytes or not starting with -69 are dropped
                        // without a log. Byte 1 becomes the IncomingMessage's first argument and
                        // byte 2 is skipped.
                        if (bytes.length >= 3 && bytes[0] == -69) {
                            // The payload is everything after the header: a 7-byte frame yields a
                            // 4-byte buffer filled from indices 3 to 6.
                            ByteBuffer data = ByteBuffer.allocate(bytes.length - 3);
                            data.put(bytes, 3, bytes.length - 3);
                            IncomingMessage message = new IncomingMessage(bytes[1], data);


                            // The service context is set again before each dispatch; the listener
                            // is whatever setSyncDataListener last stored, and may be null.
                            MessageHandler.getInstance().setContext(service.context);
                            MessageHandler.getInstance().dispatch(service.syncDataListener, message);// 处理收到的信息
                        }
                    }
                } else {
                    Logger.debug("VB10Service", "serviceUuid.getUuid() == null");
                    break;
                }



            // Other message codes are ignored; case 3 also falls through to here.
            default:
                break;
        }
    }
}
