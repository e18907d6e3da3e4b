/*
 * On a long press of a post row, builds a dialog from the delete-post layout. Its delete button is
 * wired to a DeleteConfirmListener that carries this row's position and the dialog, so it can
 * delete the post and then close the dialog.
 */
package com.jalnevo.xiaoxi.community.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.jalnevo.xiaoxi.R;

class PostLongClickListener implements View.OnLongClickListener {
    final MyPostListAdapter owner;
    private final int position;

    PostLongClickListener(MyPostListAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }



    @Override
    public boolean onLongClick(View v) {
        // Inflates with the adapter's context, and the dialog below uses the same context.
        View content = LayoutInflater.from(owner.context).inflate(
                R.layout.dialog_delte_post, null);
        final AlertDialog dialog = new AlertDialog.Builder(owner.context).setView(content)
                .create();
        Button btnConfirm = (Button) content.findViewById(R.id.btn_post_delete);
        btnConfirm.setOnClickListener(new DeleteConfirmListener(this, position,
                dialog));
        dialog.show();
        // Returning true consumes the long press, so the row's ordinary click listener does not
        // also fire.
        return true;
    }
}
