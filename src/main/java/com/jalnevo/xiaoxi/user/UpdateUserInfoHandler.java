/*
 * Handles the outcome of UpdateUserInfoActivity's update. For what 0 it dismisses the progress
 * dialog; if the activity has a user, it saves the session and user objects, copies the session id
 * into AppConfig and, unless the activity came from a login request, opens HomeTabActivity with
 * RESULT_OK. For what 1 it only dismisses the dialog.
 */
package com.jalnevo.xiaoxi.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.jalnevo.xiaoxi.util.ObjectStorage;

class UpdateUserInfoHandler extends Handler {
	final UpdateUserInfoActivity activity;

	UpdateUserInfoHandler(UpdateUserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
			case 0:
				activity.progressDialog.dismiss();
				if (activity.hasUser) {
					ObjectStorage.saveObject(activity, "com.jalnevo.xiaoxi.session", activity.sessionModel.getSession());
					ObjectStorage.saveObject(activity, "com.jalnevo.xiaoxi.user", activity.sessionModel.getUser());
					AppConfig.sessionId = activity.sessionModel.getSession().getSession_id();
					if (!activity.fromRequestLogin) {
						Intent intent = new Intent(activity, HomeTabActivity.class);
						activity.startActivity(intent);
						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}
				// Runs for every what-0 message, so the activity closes whether or not hasUser is
				// set.
				activity.finish();
				break;
			case 1:
				activity.progressDialog.dismiss();
				break;
		}
	}
}
