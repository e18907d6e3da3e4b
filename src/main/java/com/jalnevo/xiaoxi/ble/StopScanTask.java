/*
 * Runs when the scan timer fires. If a scan is still active it stops it, clears the scanning flag,
 * reports no device found or scan finished depending on whether any address was collected, and
 * then empties the found set.
 */
package com.jalnevo.xiaoxi.ble;

import android.annotation.SuppressLint;

@SuppressLint("NewApi")
class StopScanTask implements Runnable {
  final BleScanner scanner;

  StopScanTask(BleScanner scanner) {
    this.scanner = scanner;
  }

  @Override
  public void run() {
    if (scanner.scanning) {
      scanner.bluetoothAdapter.stopLeScan(scanner.scanCallback);
      scanner.scanning = false;
      //停止扫描，扫描完成。
      if (scanner.foundAddresses.size() == 0) {
        if (scanner.listener != null) {
          scanner.listener.onNoDeviceFound();
        }
      } else {
        if (scanner.listener != null) {//传递扫描完成。
          scanner.listener.onScanFinished();
        }
      }
      scanner.foundAddresses.clear();
    }
  }
}
