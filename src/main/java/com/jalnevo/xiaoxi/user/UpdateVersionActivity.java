/*
 * Dialog-styled screen that offers an app update described by the updateversion_info extra and
 * shows its version id and change log. Update starts an UpdateVersionTask on a new thread,
 * disables both buttons and reveals the progress views, while Ignore closes the screen.
 * downloadFile streams a URL into a file and reports progress in 5-percent steps through
 * sendProgress, which posts messages to an UpdateVersionHandler. Install type 1 marks a forced
 * update.
 */
package com.jalnevo.xiaoxi.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.bean.UpdateVersionModel;
import com.jalnevo.xiaoxi.util.FileUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新版本提示框界面
 *
 */
public class UpdateVersionActivity extends Activity implements View.OnClickListener{

    ProgressBar progressBar;
    TextView percentText;
    Button okButton;
    Button cancelButton;
    /**
     * Set when the download starts and never cleared in this class, so back stays disabled for the
     * rest of this screen's life.
     */
    boolean downloading;
    private String logTag = "UpdateVesion";

    /** 连接超时：10秒 */
    private int  connectTimeout = 10000;

    /** 读写超时：一分钟 */
    private int  readTimeout    = 1 * 60 * 1000;
    private String updateLog;
    String downloadUrl;
    private String clientVersion;
    private String versionId;
    /**
     * 1 means a forced update: back is ignored, and Ignore shows a retry toast before closing.
     */
    int installType;
    private UpdateVersionModel updateInfo;
    private TextView messageText;
    private TextView changelogText;

    /**
     * Message what codes for the handler; sendProgress puts the percentage in arg1.
     */
    static final int MSG_PROGRESS = 1;
    static final int MSG_DONE = 2;
    static final int MSG_ERROR = 3;

    /**
     * Receives the messages that sendProgress posts from the download thread.
     */
    private Handler handler = new UpdateVersionHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.update_version_dialog);
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The window is 4/5 of the screen width, computed with integer division: 1080/5*4 = 864.
        getWindow().setLayout(width/5*4, LayoutParams.WRAP_CONTENT);
        if(getIntent() == null){
            finish();
        }else{
            this.updateInfo = (UpdateVersionModel) getIntent().getSerializableExtra("updateversion_info");
        }
        
        bindViews();
        setupDialog();
    }

    private void bindViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.pgb_download);
        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_horizontal_line));
        this.percentText = (TextView) findViewById(R.id.tv_download_percent);
        this.okButton = (Button) findViewById(R.id.btn_dialog_ok);
        okButton.setText(getString(R.string.update));
        this.cancelButton = (Button) findViewById(R.id.btn_dialog_cancel);
        cancelButton.setText(getString(R.string.ignore));
        this.okButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.messageText = (TextView) findViewById(R.id.tv_dialog_msg);
        this.changelogText = (TextView) findViewById(R.id.tv_dialog_changelog);
    }

    private void setupDialog() {
        if(this.updateInfo!=null){
            this.updateLog = this.updateInfo.getUpdate_log();
            this.downloadUrl = this.updateInfo.getDownload_url();
            Log.i("devuser",downloadUrl+updateLog+clientVersion+installType+versionId);
            this.clientVersion = this.updateInfo.getClient_version();
            this.installType = this.updateInfo.getUpdate_install();
            this.versionId = this.updateInfo.getVersion_id();
            Log.i("devuser",downloadUrl+updateLog+clientVersion+installType+versionId);
        }else{
            finish();
        }
        // Also runs after finish on a null model, so the views must already be bound.
        this.messageText.setText(this.getString(R.string.version_update)+":"+versionId);
        this.messageText.setTextSize(18);
        this.changelogText.setText(updateLog);
        FileUtil.createAppDir(getResources().getString(R.string.app_name));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_dialog_ok:
            UpdateVersionTask task = new UpdateVersionTask(this);
            //显示进度条
            progressBar.setVisibility(View.VISIBLE);
            percentText.setVisibility(View.VISIBLE);
            // The download runs off the main thread, and both buttons stay disabled afterwards.
            new Thread(task).start();
            downloading = true;
            okButton.setEnabled(false);
            cancelButton.setEnabled(false);
            break;
        case R.id.btn_dialog_cancel:
            if(this.installType == 1){
                Toast.makeText(getApplicationContext(), getString(R.string.version_retry), Toast.LENGTH_SHORT).show();
            }
            finish();
            break;
        default:

            break;
        }
    }

    /**
     * 可以带进度的文件下载
     *
     * @param httpUrl 文件下载路径
     * @param saveFile 保存文件路径
     * @return 返回下载文件大小
     * @throws Exception
     */
    public long downloadFile(String httpUrl, String saveFile) throws Exception {

        // Throws on a 404; other failures surface as exceptions from the URL, connection or stream
        // calls, which the caller must handle.
        URL url = new URL(httpUrl);

        // 通过url获得HttpURLConnection
        HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();

        // 设置连接超时
        urlCon.setConnectTimeout(connectTimeout);

        // 设置读数据超时
        urlCon.setReadTimeout(readTimeout);

        // 获取总大小
        int fileSize = urlCon.getContentLength();

        // 如果文件不存在
        if (urlCon.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new Exception("fail!");
        }

        // 获取输入流
        InputStream input = urlCon.getInputStream();

        // 创建文件
        OutputStream output = new FileOutputStream(saveFile,false);

        // 字节数组
        byte[] buffer = new byte[1024];

        // 写入到文件中
        int len = 0;
        int total = 0;
        int num = 0;

        // The first chunk reports 5, and each later chunk reports num+5 once the finished
        // percentage reaches num+5; with 1,000,000 bytes, 10 is sent after about 100,000 bytes.
        // total * 100L is computed as a long so files over about 21 MB do not overflow int.
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
            total += len;

            // 实时更新进度
            if (num == 0 || (total * 100L / fileSize) - 5 >= num) {
                num += 5;
                sendProgress(MSG_PROGRESS, num);
            }

        }

        if (urlCon != null) {
            urlCon.disconnect();
        }

        input.close();
        output.close();

        // Returns the number of bytes actually read, which can differ from the Content-Length.
        return total;
    }


    //更新界面信息
    public void sendProgress(int code, int progress) {
        // Can be called from the download thread, since Handler.sendMessage may be used from any
        // thread.
        Message message = new Message();
        message.what = code;
        message.arg1 = progress;
        handler.sendMessage(message);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing during a forced update or once a download has started.
        if (installType == 1||downloading) {
            // 如果是强制更新, 或正则下载更新,则按钮失效
        } else {
            super.onBackPressed();
        }
    }
}
