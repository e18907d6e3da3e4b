/*
 * Handles the delete button in the delete-post dialog: asks the post list adapter to delete the
 * post at the stored position, then closes the dialog.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.app.AlertDialog;
import android.view.View;

class DeleteConfirmListener implements View.OnClickListener {

    final PostLongClickListener listener;
    private final int position;
    private final AlertDialog dialog;

    DeleteConfirmListener(PostLongClickListener listener, int position, AlertDialog dialog) {
        this.listener = listener;
        this.position = position;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        listener.owner.deletePost(position);
        // deletePost either sends the request or shows a no-network toast, and the dialog closes
        // in both cases.
        dialog.dismiss();
    }
}
