/*
 * Turns connectivity broadcasts into user-visible transitions by comparing the active network with
 * AppManager's networkAvailable flag. It toasts and signals the handler only when the state
 * actually flips, so repeated broadcasts with the same state do nothing.
 */
package com.jalnevo.xiaoxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.jalnevo.xiaoxi.util.LogUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

class NetworkChangeReceiver extends BroadcastReceiver {
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Uses the AppManager context rather than the broadcast's context argument.
            ConnectivityManager manager = (ConnectivityManager) this.manager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                LogUtils.d("onReceive(): isConnected=" + info.isConnected() + ", isAvailable=" + info.isAvailable());
                // Runs only on a lost-to-connected transition; a second "connected" broadcast
                // finds the flag already true.
                if (!this.manager.networkAvailable) {
                    this.manager.networkAvailable = true;
                    ToastUtils.showToast(this.manager.getContext(), "网络已经恢复！", Toast.LENGTH_SHORT);
                    if (this.manager.handler != null) {
                    	// Pending 1 and 2 messages are removed first, so only the newest state
                    	// change stays queued.
                    	this.manager.handler.removeMessages(1);
                    	this.manager.handler.removeMessages(2);
                    	this.manager.handler.sendEmptyMessage(1);
                    }
                }
            } else {
                if (this.manager.networkAvailable) {
                	this.manager.networkAvailable = false;
                    ToastUtils.showToast(this.manager.getContext(), "当前网络不可用！", Toast.LENGTH_SHORT);
                    if (this.manager.handler != null) {
                    	this.manager.handler.removeMessages(1);
                    	this.manager.handler.removeMessages(2);
                    	this.manager.handler.sendEmptyMessage(2);
                    }
                }
            }
        }
    }
    
    /**
     * Holds the AppManager whose flag, context and handler this receiver reads and updates.
     */
    final AppManager manager;
    
    NetworkChangeReceiver(AppManager appManager)
    {
    	super();
    	manager = appManager;
    }
}
