/*
 * Reports each new device whose name contains YNF once to the scanner's listener. A missing name
 * is read from the raw scan record, and if that also fails, an address containing F0:13:C3 is
 * named YNF. Found addresses live in the scanner's shared set, which startScan and StopScanTask
 * clear.
 */
package com.jalnevo.xiaoxi.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

@SuppressLint("NewApi")
class ScanCallback implements BluetoothAdapter.LeScanCallback {
  final BleScanner scanner;

  ScanCallback(BleScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    android.util.Log.d("BleDeviceScan1", "name: " + device.getName() + ", mac: " + device.getAddress() + ", Rssi: " + rssi);
    android.util.Log.i("LeScanCallback", "length: " + scanRecord.length);

    //读取LocalName字段
    String name = device.getName();
    if (name == null) {
      ScanRecordParser.init();
      name = ScanRecordParser.parseName(scanRecord);
    }
    String mac = device.getAddress();
    if (name == null && mac != null && mac.contains("F0:13:C3")) {
      name = "YNF";
    }
    if (name != null) {
      if (name.contains("YNF")) {
        {
          // Through this set, any later hit for an address already seen stays silent for the rest
          // of the scan.
          if (!scanner.foundAddresses.contains(device.getAddress())) {
            scanner.lastAddress = device.getAddress();
            android.util.Log.d("BleDeviceScan3", "name: " + name + ", mac: " + device.getAddress() + ", rssi: " + rssi);
            scanner.foundAddresses.add(device.getAddress());
            if (name == null || name.equals("")) {
              name = "YNF";
            }
            if (scanner.listener != null) {
              scanner.listener.onDeviceFound(device, name, rssi);
            }
          }
        }
      }
    }
  }
}
