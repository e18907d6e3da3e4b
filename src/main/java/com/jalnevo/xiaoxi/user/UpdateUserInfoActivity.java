/*
 * Profile edit screen for avatar, nickname and birthday. Its data comes either from intent extras
 * after login, where a returning user is cached and the screen finishes at once, or from a
 * user/view request made with the stored session id, whose reply fills the views in onSuccess.
 * Nickname edits go through UpdateNickNameActivity, the birthday through a bottom popup, and the
 * avatar through the camera or gallery, with the chosen bitmap kept in AppConfig.avatarBitmap.
 * Confirm uploads the on-screen values through FileUploader with a new UpdateUserInfoHandler and
 * shows the progress dialog.
 */
package com.jalnevo.xiaoxi.user;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.LoginModel;
import com.jalnevo.xiaoxi.bean.User;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.net.FileUploader;
import com.jalnevo.xiaoxi.skin.HomeTabActivity;
import com.jalnevo.xiaoxi.ui.view.BirthdayPickerPopup;
import com.jalnevo.xiaoxi.ui.view.LoadingDialog;
import com.jalnevo.xiaoxi.ui.view.RoundedImageView;
import com.jalnevo.xiaoxi.util.BitmapUtils;
import com.jalnevo.xiaoxi.util.DensityUtils;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.util.Map;

/**
 * 修改用户信息界面(用户信息采集页面)
 * 
 */
public class UpdateUserInfoActivity extends BaseActivity implements View.OnClickListener,RequestCallback {
    /**
     * onSuccess tells replies apart by substring match on these URLs, checking the view URL first,
     * so neither URL may contain the other.
     */
    public static final String USER_VIEW_URL = AppConfig.BASE_URL+"user/view";
    public static final String USER_UPDATE_URL = AppConfig.BASE_URL+"user/updateUser";
    private User user;
    LoginModel sessionModel;
    private Button confirmButton;

    private LinearLayout avatarLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout birthdayLayout;
    private TextView nicknameText;
    private TextView birthdayText;
    private RoundedImageView avatarView;
    private BirthdayPickerPopup birthdayPicker;

    private EditText nicknameEdit;
    /**
     * Passed to the uploader as a flag; it is set on a first login and whenever a new avatar
     * bitmap is picked.
     */
    private boolean avatarChanged;
    boolean fromRequestLogin;
    /**
     * True when the profile came from the intent; onBackPressed then clears the global session id.
     */
    boolean hasUser;
    /**
     * Sends the user/view request; replies arrive through this activity's RequestCallback methods.
     */
    BaseRequestHelper requestHelper;
    LoadingDialog progressDialog;
    /**
     * Handles update results: what 1 carries the raw JSON reply in obj, and what 2 or any other
     * code counts as failure. In every case the progress dialog is dismissed at the end.
     */
    private Handler updateHandler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
            case 1:{//上传成功
                String response = (String) msg.obj;
                JSONObject json;
                try {
                    json = new JSONObject(response);
                    int code = json.getInt("code");
                    // Success needs code 0 and data.success true, e.g.
                    // {"code":0,"data":{"success":true}}. A non-zero code or a false success shows
                    // no toast and leaves the screen open, while a malformed reply or a missing
                    // data object shows the failure toast.
                    if(code==0&&json.getJSONObject("data").optBoolean("success", false)){
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.update_myinfo)+"成功", Toast.LENGTH_SHORT);
                        startActivity(new Intent(UpdateUserInfoActivity.this, HomeTabActivity.class));
                        setResult(RESULT_OK);
                        finish();
                    }
                } catch (JSONException e) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.update_myinfo)+"失败", Toast.LENGTH_SHORT);
                }
                
                break;
            }case 2:{
                ToastUtils.showToast(getApplicationContext(), getString(R.string.update_myinfo)+"失败", Toast.LENGTH_SHORT);
                break;
            }default:
                ToastUtils.showToast(getApplicationContext(), getString(R.string.update_myinfo)+"失败", Toast.LENGTH_SHORT);
                break;
            }
            progressDialog.dismiss();
        }
        
    };
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_userinfo);
        // Created before loadIntentData, which may send the user/view request right away.
        requestHelper = new BaseRequestHelper(this, this);
        // loadIntentData also binds the views and listeners, so it must run after setContentView.
        loadIntentData();
        setupTitleBar();
        progressDialog = new LoadingDialog(this);
    }

    private void loadIntentData() {
        if (getIntent() != null) {
            user = (User) getIntent().getSerializableExtra("login_userinfo");
            sessionModel = (LoginModel) getIntent().getSerializableExtra("session_userinfo");
            fromRequestLogin = getIntent().getBooleanExtra("from_request_login_base", false);
            if (user != null) {
                hasUser = true;
                // A first login sets avatarChanged before any picture has been chosen.
                if(sessionModel.getIsFirstLogin()){
                    avatarChanged = true;
                }
                // Returning users skip the form: the session and user are cached, the global
                // session id is set, and the home screen opens unless the flow started from a
                // login request. Execution continues after finish, so the views below are still
                // bound and filled.
                if (!sessionModel.getIsFirstLogin() && hasUser) {
                    //缓存用户信息
                    ObjectStorage.saveObject(this, "com.jalnevo.xiaoxi.session",
                            sessionModel.getSession());
                    ObjectStorage.saveObject(this, "com.jalnevo.xiaoxi.user", sessionModel.getUser());
                    AppConfig.sessionId = sessionModel.getSession().getSession_id();
                    if(!fromRequestLogin){
                        startActivity(new Intent(UpdateUserInfoActivity.this, HomeTabActivity.class));
                    }
                    setResult(RESULT_OK);
                    finish();
                }
            } else {
                // With no user in the intent, the fields stay empty until the user/view reply
                // arrives in onSuccess.
                hasUser = false;
                //向服务器请求用户信息
                requestUserInfo();
            }
        }
        // Runs on both paths; showUserInfo ignores a null user, which is the case while the server
        // request is pending.
        bindViews();
        showUserInfo(user);
        bindClickListeners();
    }

    private void requestUserInfo() {
        // Example: with session id abc the request goes to BASE_URL + "user/view?sessionId=abc",
        // with the id appended as-is.
        String requestUrl = USER_VIEW_URL + "?sessionId=" + AppConfig.sessionId;
        requestHelper.sendRequest(0, requestUrl, true, null, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the global session id only for profiles that came from the intent, after the
        // default handling has already finished the activity.
        if(hasUser){
            //如果通过用户信息不完整之后返回
            AppConfig.sessionId="";
        }
    }

    private void bindViews() {
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        avatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        birthdayLayout = (LinearLayout) findViewById(R.id.ll_birthday);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        confirmButton = (Button) findViewById(R.id.btn_update_confirm);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        nicknameEdit = (EditText) findViewById(R.id.edt_nickname);
    }

    private void bindClickListeners() {
        avatarLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * The avatar URL is loaded through ImageLoader; every listener callback is empty, so a failed
     * load leaves whatever image the view already shows.
     */
    private void showUserInfo(User user) {
        if (user != null) {
            birthdayText.setText(user.getBirthday());
            nicknameText.setText(user.getNickname());
            ImageLoader.getInstance().displayImage(user.getAvatar(), avatarView, 
            new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    //默认使用默认的头像
                }
                @Override
                public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) {
                    //加载失败，仍然使用默认头像
                }
                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    //默认使用默认的头像
                }
            });
        }
    }

    private void setupTitleBar() {
        TextView text = (TextView) findViewById(R.id.tv_title);
        text.setText(getString(R.string.update_myinfo));
        final ImageButton backImage = (ImageButton) findViewById(R.id.btn_back);
        // The title back button is hidden, so leaving this screen goes through the system back key
        // and onBackPressed.
        backImage.setVisibility(View.GONE);
        final ImageButton analysisImage = (ImageButton) findViewById(R.id.btn_analysis);
        backImage.setOnClickListener(this);
        analysisImage.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ll_nickname:
                // Request code 1: the current nickname text is sent as original_nickname, and the
                // edited value comes back in onActivityResult.
                Intent intent = new Intent(this, UpdateNickNameActivity.class);
                intent.putExtra("original_nickname", nicknameText.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_avatar:
                pickAvatar();
                break;
            case R.id.ll_birthday:
                // A new popup is built on each tap, bound to birthdayText, and shown at the bottom
                // of the root view.
                birthdayPicker = new BirthdayPickerPopup(this, birthdayText);
                birthdayPicker.showAtLocation((View) this.findViewById(R.id.root), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_update_confirm:
                submitUpdate();
                break;
            // Reads the date from the popup built by the most recent birthday tap.
            case R.id.btn_selectbirthday_ok:
                birthdayText.setText(birthdayPicker.getDate());
                break;
        }
    }
    
    private void submitUpdate() {
        // Nickname and birthday are taken from the on-screen text rather than from user; the
        // avatar comes from AppConfig.avatarBitmap together with avatarChanged.
        String url = USER_UPDATE_URL;
        String nickname = nicknameText.getText().toString();
        String birthday = birthdayText.getText().toString();
        FileUploader.uploadUserInfo(AppConfig.sessionId, AppConfig.avatarBitmap, nickname,
                birthday, this, url, new UpdateUserInfoHandler(this), avatarChanged);
        progressDialog.show();
    }

    /**
     * 选择上传头像图片
     */
    private void pickAvatar() {
        // Item order matters: position 0 is the gallery (request 4) and position 1 the camera
        // (request 3).
        CharSequence[] items = {"相册", "拍照"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择图片");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                if (position == 1) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, 3);
                } else if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 4);
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so data is read only for RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1: {
                String nickname = data.getStringExtra("changed_nickname");
                nicknameText.setText(nickname);
                break;
            }

            // 拍照获取头像
            case 3: {
                // 获取返回数据
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                // The camera returns a small bitmap in the data extra, and scaling by 1/rate
                // stretches it to screen width: 160 px on a 1080 px screen gives rate 0.148 and a
                // factor of 6.75.
                float rate = bitmap.getWidth() / (float) DensityUtils.getScreenWidth(this);
                bitmap = BitmapUtils.scaleBitmap(bitmap, 1 / rate);
                // Stored globally so that submitUpdate can pass it to the uploader.
                AppConfig.avatarBitmap = bitmap;
                avatarView.setImageBitmap(bitmap);
                avatarChanged = true;
                break;
            }

            // 从相册中获取头像
            case 4:
                try {
                    //获取返回数据的URI
                    Uri selectedImage = data.getData();
                    ContentResolver resolver = this.getContentResolver();

                    // The image is decoded from its file path and also loaded through the content
                    // resolver; correctOrientation takes both, and the result is scaled to screen
                    // width as in the camera case.
                    String originalImagePath = BitmapUtils.getImagePath(this, selectedImage);
                    Bitmap bitmap = BitmapUtils.decodeFile(originalImagePath);
                    Bitmap correctOrientationBitmap = BitmapUtils.correctOrientation(bitmap,
                            MediaStore.Images.Media.getBitmap(resolver, selectedImage));
                    float rate = correctOrientationBitmap.getWidth()
                            / (float) DensityUtils.getScreenWidth(this);
                    correctOrientationBitmap = BitmapUtils.scaleBitmap(correctOrientationBitmap,
                            1 / rate);
                    AppConfig.avatarBitmap = correctOrientationBitmap;
                    avatarView.setImageBitmap(correctOrientationBitmap);
                    avatarChanged = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onSuccess(Object result, String url, Map requestParams) {
        // Only the user/view reply is used: it is parsed with fastjson into a User and shown.
        if (url.contains(USER_VIEW_URL)) {
            user = JSON.parseObject(result.toString(), User.class);
            if(user!=null){
                showUserInfo(user);
            }
        }else if(url.contains(USER_UPDATE_URL)){
            //更新用户信息成功
        }
    }
    @Override
    public void onFailure(Object result, String url, Map requestParams) {
    }

}
