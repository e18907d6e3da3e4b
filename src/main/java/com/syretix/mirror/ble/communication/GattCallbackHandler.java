/*
 * Receives the Bluetooth stack's GATT callbacks for one BleConnectionManager and turns them into
 * state changes, queue steps and handler messages. A successful connect starts service discovery,
 * and only a successful discovery sets connection state 3; each failed or disconnected path sets
 * state 0 and closes the GATT. Completed characteristic and descriptor reads and writes each call
 * processNextRequest, so queued requests run one after another. Notifications and write
 * completions are copied into Bundles and posted as Messages to the manager's handlers, while an
 * RSSI result goes to a listener that is used once.
 */
package com.syretix.mirror.ble.communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelUuid;

import com.syretix.mirror.ble.gatt.BleGattServices;
import com.syretix.mirror.ble.gatt.BleGattCharacteristics;
import com.syretix.mirror.util.HexUtils;
import com.syretix.mirror.util.Logger;

class GattCallbackHandler extends BluetoothGattCallback {
    /**
     * Shared with the manager: the callbacks read and change its fields (gatt, reconnectAttempts,
     * autoMode, listeners, handlers) directly.
     */
    final BleConnectionManager manager;

    GattCallbackHandler(BleConnectionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Taken from manager.gatt rather than the gatt argument, and only used in log text.
        int connState = manager.getGattConnState(manager.gatt);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A CONNECTED event while manager.gatt is null, or a CONNECTING or DISCONNECTING
            // state, falls to the last branch and is handled as a failure.
            if ((BluetoothProfile.STATE_CONNECTED == newState) && (manager.gatt != null)) {
                manager.log("-----------------onConnectionStateChange STATE_CONNECTED--------------------" + connState);
                // The connection state is not changed yet; onServicesDiscovered decides between 3
                // and 0.
                manager.gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                manager.log("-----------------onConnectionStateChange STATE_DISCONNECTED--------------------" + connState);
                // Status was success but the link is down: state 0 with code 5, the same code as
                // the unexpected-state branch below.
                manager.setConnectionState(0, true, 5);
                // Holds this callback object's monitor, so the closeGatt calls made from this
                // class never overlap one another.
                synchronized (this) {
                    manager.closeGatt();
                }
            } else {
                manager.log("-----------------onConnectionStateChange failed--------------------" + connState);
                manager.setConnectionState(0, true, 5);
                synchronized (this) {
                    manager.closeGatt();
                }
            }
        } else {
            manager.log("-----------------onConnectionStateChange Failed--------------------" + connState);
            manager.log("myOnConnectionStateChange Gatt failed status = " + status);
            // A non-success status uses code 6 whatever newState says.
            manager.setConnectionState(0, true, 6);
            synchronized (this) {
                manager.closeGatt();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        manager.log("onServicesDiscovered status=" + status);
        int connState = manager.getGattConnState(manager.gatt);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // A finished discovery ends any reconnect cycle: the attempt counter is reset, auto
            // mode is turned on and pending alarms are cancelled.
            manager.reconnectAttempts = 0;
            manager.autoMode = true;
            manager.cancelAlarms();

            manager.log("-----------------onServicesDiscovered BluetoothGatt.GATT_SUCCESS--------------------" + connState);
            // Requests left from an earlier session are dropped before state 3 is published, so
            // the queue starts empty for this connection.
            manager.clearRequestQueue();
            manager.setConnectionState(3, true, 7);
        } else {
            manager.log("-----------------onServicesDiscovered BluetoothGatt.GATT_FAILED--------------------" + connState);
            manager.log("myOnConnectionStateChange Gatt failed status = " + status);
            // Discovery failure closes the link with code 8, distinct from the connect-time codes
            // 5 and 6.
            manager.setConnectionState(0, true, 8);
            synchronized (this) {
                manager.closeGatt();
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Logger.error("BluetoothGatt", "----------------------onCharacteristicChanged------------------------");

        // Read once and reused for the OTA callback and both handler bundles.
        byte[] hexData = characteristic.getValue();
        manager.log("Received a ble message: " + HexUtils.toHexString(hexData));
        // For the OTA service the two characteristic checks only log; responseCallback receives
        // the bytes of any characteristic in that service.
        if (characteristic.getService().getUuid().equals(BleGattServices.OTA_SERVICE_UUID)) {
            // TI OTA
            if (characteristic.getUuid().equals(BleGattCharacteristics.OTA_BLOCK_UUID)) {
                //TI_OTA_BLOCK
                manager.log("--TI_OTA_BLOCK--");
            } else if (characteristic.getUuid().equals(BleGattCharacteristics.OTA_CRC_UUID)) {
                //TI_OTA_CRC
                manager.log("--TI_OTA_CRC--");
            }
            if (manager.responseCallback != null) {
                manager.responseCallback.onResponse(hexData);
            }
        }
        // Unlike the OTA callback, both handler messages are posted for every service: what 3 to
        // the manager's handler and what 6 to the static one, each with keys CVALUE, SERVUUID and
        // CHARUUID.
        if (manager.callbackHandler != null) {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain(manager.callbackHandler, 3);
            bundle.putByteArray("CVALUE", hexData);
            bundle.putParcelable("SERVUUID", new ParcelUuid(characteristic.getService().getUuid()));
            bundle.putParcelable("CHARUUID", new ParcelUuid(characteristic.getUuid()));
            msg.setData(bundle);
            msg.sendToTarget();
        }

        if (BleConnectionManager.staticHandler != null) {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain(BleConnectionManager.staticHandler, 6);
            bundle.putByteArray("CVALUE", hexData);
            bundle.putParcelable("SERVUUID", new ParcelUuid(characteristic.getService().getUuid()));
            bundle.putParcelable("CHARUUID", new ParcelUuid(characteristic.getUuid()));
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Status is not checked here or in the other completion callbacks: a failed operation
        // advances the request queue just like a successful one.
        Logger.error("BluetoothGatt", "----------------------onDescriptorRead------------------------" + status);

        manager.log("Read Descriptor, status: " + status);

        // Process the next request
        manager.processNextRequest();
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        Logger.error("BluetoothGatt", "----------------------onDescriptorWrite------------------------" + status);

        manager.log("Write Descriptor, status: " + status);

        // Process the next request
        manager.processNextRequest();
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Logger.error("BluetoothGatt", "----------------------onCharacteristicRead------------------------" + status);

        manager.log("Read Characteristic, status: " + status);

        // Process the next request
        manager.processNextRequest();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Logger.error("BluetoothGatt", "----------------------onCharacteristicWrite------------------------" + status);

        // Holds the locally set value that was written.
        byte[] hexData = characteristic.getValue();
        manager.log("Send a ble message: " + HexUtils.toHexString(hexData));
        Logger.info("BluetoothGatt", "onCharacteristicWrite: service@--" + BleGattServices.lookup(characteristic.getService().getUuid(), "unknown") + " characteristic@--" + BleGattCharacteristics.lookup(characteristic.getUuid(), "unknown") + " hexDataString@--" + HexUtils.toHexString(hexData) + " status@--" + status);

        // Process the next request
        manager.processNextRequest();
        // Posted after processNextRequest, so the next queued operation has already been started
        // when the what 7 echo reaches the static handler.
        if (BleConnectionManager.staticHandler != null) {
            Bundle bundle = new Bundle();
            Message msg = Message.obtain(BleConnectionManager.staticHandler, 7);
            bundle.putByteArray("CVALUE", hexData);
            bundle.putParcelable("SERVUUID", new ParcelUuid(characteristic.getService().getUuid()));
            bundle.putParcelable("CHARUUID", new ParcelUuid(characteristic.getUuid()));
            msg.setData(bundle);
            msg.sendToTarget();
        }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        manager.log("Read Rssi, status: " + status + ", rssi: " + rssi);

        // The listener is cleared after one result, so each RSSI read needs a new listener; later
        // reads only log.
        if (manager.eventListener != null) {
            manager.eventListener.onRssiRead(1, rssi);
            manager.eventListener = null;
        }
    }
}
