/*
 * Gender step of the profile-collection flow. Each onResume reads the user, the login model and
 * the from_request_login_base flag from the intent; a returning (not first-login) user is cached
 * and the screen finishes, and the gender buttons then reflect the user's M or F value. Tapping a
 * button writes the gender into the user object, and the next-step text forwards the user and
 * model to BirthdayCollectActivity.
 */
package com.jalnevo.xiaoxi.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.LoginModel;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

/**
 * 个人信息编辑之性别采集
 * 
 */
public class SexCollectActivity extends Activity implements View.OnClickListener {

    /**
     * Login result from the intent; its first-login flag decides whether collection is skipped,
     * and its session is what gets cached.
     */
    private LoginModel loginModel;
    private User user;
    private Context context;

    /**
     * Forwarded to the next step; when true, the skip path does not open the home screen.
     */
    private boolean fromRequestLogin;
    private boolean hasLoginUser;
    TextView nextStepText;
    private ImageButton womanButton;
    private ImageButton manButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sex_collect);
        context = this;
        nextStepText = (TextView) findViewById(R.id.tv_next_step);
        manButton = (ImageButton) findViewById(R.id.btn_select_man);
        womanButton = (ImageButton) findViewById(R.id.btn_select_woman);
        bindClickListeners();
    }

    private void bindClickListeners() {
        nextStepText.setOnClickListener(this);
        womanButton.setOnClickListener(this);
        manButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadIntentData();
    }

    private void loadIntentData() {
        if (getIntent() != null) {
            // Because this runs in onResume, the user field is reassigned from the intent each
            // time the screen returns to the foreground.
            user = (User) getIntent().getSerializableExtra("login_userinfo");
            loginModel = (LoginModel) getIntent().getSerializableExtra("session_userinfo");
            fromRequestLogin = getIntent().getBooleanExtra("from_request_login_base", false);
            if (user != null) {
                hasLoginUser = true;
                loginModel.getIsFirstLogin();
                // A returning user skips collection: the session and user are stored, the global
                // session id is set, and the home screen opens unless the flow came from a login
                // request.
                if (!loginModel.getIsFirstLogin() && hasLoginUser) {
                    //缓存用户信息
                    ObjectStorage.saveObject(context, "com.jalnevo.xiaoxi.session",
                            loginModel.getSession());
                    ObjectStorage.saveObject(context, "com.jalnevo.xiaoxi.user", loginModel.getUser());
                    AppConfig.sessionId = loginModel.getSession().getSession_id();
                    if(!fromRequestLogin){
                        startActivity(new Intent(SexCollectActivity.this, HomeTabActivity.class));
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // Without a user there is nothing to edit, so the screen closes before any gender
                // handling.
                hasLoginUser = false;
                finish();
                return;
            }

            // Only "F" and "M" preselect a button; any other non-empty value leaves both buttons
            // unchanged.
            if (!StringUtils.isEmpty(user.getGender())) {
                if (user.getGender().equals("F")) {
                    updateGender(false);
                } else if (user.getGender().equals("M")) {
                    updateGender(true);
                } 
            } else {
                user.setGender("");
            }
        }
    }

    /**
     * @param sex 是否选中男性
     */
    private void updateGender(boolean sex) {
        // True selects "M" and false selects "F"; the pressed image goes to the chosen button and
        // the normal image to the other, so the two show opposite states.
        if (sex) {
            manButton.setImageResource(R.drawable.sex_man_pressed);
            womanButton.setImageResource(R.drawable.sex_woman_normal);
            user.setGender("M");
        }else{
            manButton.setImageResource(R.drawable.sex_man_normal);
            womanButton.setImageResource(R.drawable.sex_woman_pressed);
            user.setGender("F");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_next_step:
                // A gender must be set before moving on; the user and model travel as serializable
                // extras, and this screen finishes so back does not return to it.
                if (!StringUtils.isEmpty(user.getGender())) {
                    Intent intent = new Intent(SexCollectActivity.this,
                            BirthdayCollectActivity.class);
                    Bundle bundle = new Bundle();
                    // 传递用户信息
                    bundle.putSerializable("login_userinfo", user);
                    bundle.putSerializable("session_userinfo", loginModel);
                    intent.putExtra("from_request_login_base", fromRequestLogin);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                } else {
                    // 未选中性别
                    ToastUtils.showToast(SexCollectActivity.this, "请选择性别", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_select_man:
                updateGender(true);
                break;
            case R.id.btn_select_woman:
                updateGender(false);
                break;
        }
    }

   


}
