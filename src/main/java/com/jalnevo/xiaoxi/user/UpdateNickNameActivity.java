/*
 * Nickname editor opened for a result. It fills the field from the original_nickname extra, and
 * the save button returns the edited text as changed_nickname with RESULT_OK, refusing empty input
 * with a toast. The back button finishes without setting a result, which the caller receives as a
 * cancel.
 */
package com.jalnevo.xiaoxi.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

/**
 * 修改昵称界面
 * 
 */
public class UpdateNickNameActivity extends Activity implements View.OnClickListener {
    private TextView titleText;
    private ImageButton backButton;
    private ImageButton analysisButton;
    /**
     * Value received from the caller; it only seeds the field and is not compared with the edited
     * text.
     */
    protected String originalNickname;
    private Button saveButton;
    private EditText nicknameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nickname);
        nicknameEdit = (EditText) findViewById(R.id.edt_nickname);
        titleText = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        analysisButton = (ImageButton) findViewById(R.id.btn_analysis);
        saveButton = (Button) findViewById(R.id.btn_title_right);
        setupTitleBar();
        bindClickListeners();
        // A missing extra leaves originalNickname null, and setText then shows an empty field.
        if (getIntent() != null) {
            originalNickname = getIntent().getStringExtra("original_nickname");
            nicknameEdit.setText(originalNickname);
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * Reuses the shared title bar: the right-hand button becomes Save and the analysis button is
     * hidden.
     */
    private void setupTitleBar() {
        titleText.setText(R.string.change_nickname);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getString(R.string.save));
        analysisButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_title_right:
                // Empty text keeps the screen open; otherwise the text goes back to
                // UpdateUserInfoActivity under request code 1, where it becomes the shown
                // nickname.
                if (StringUtils.isEmpty(nicknameEdit.getText().toString())) {
                    ToastUtils.showToast(this, getString(R.string.unablenull), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("changed_nickname", nicknameEdit.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

}
