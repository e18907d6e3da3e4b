/*
 * Handler that maps message codes from the login flow onto the loading dialog: 6 shows it, the
 * other listed codes dismiss it, and 1 also reports RESULT_OK and finishes the activity.
 */
package com.jalnevo.xiaoxi.user;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler {
    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // Codes outside 1 to 7 are ignored, and because dispatchMessage is overridden, Runnables
        // posted to this handler are not run.
        switch (msg.what) {
            case 1:
                activity.loadingDialog.dismiss();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            case 2:
                activity.loadingDialog.dismiss();
                break;
            case 3:
                activity.loadingDialog.dismiss();
                break;
            case 4:
                activity.loadingDialog.dismiss();
                break;
            case 5:
                activity.loadingDialog.dismiss();
                break;
            case 6:
                activity.loadingDialog.show();
                break;
            case 7:
                activity.loadingDialog.dismiss();
                break;
        }
    }
}
