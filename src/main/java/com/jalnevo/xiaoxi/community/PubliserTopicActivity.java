/*
 * Composes a topic from a title, body text and a list of image items, then submits it. Images come
 * from the gallery (request 4) or the camera (request 3); when imageIndex is 0 they are first
 * cropped in ClipPictureActivity (request 5), and addBitmap scales each result and places it into
 * topicItems. Publishing checks the title, disables the button, shows loadingDialog and either
 * calls submitTopic at once or uploads the first item's bitmap through FileUploader, which is
 * given handler. submitTopic joins the items with the AppConfig separators and posts them.
 * topicItems and handler are also handed to PubliserTopicListAdapter.
 */
package com.jalnevo.xiaoxi.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.BaseActivity;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.community.adapter.PubliserTopicListAdapter;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.net.FileUploader;
import com.jalnevo.xiaoxi.ui.view.LinearLayoutForList;
import com.jalnevo.xiaoxi.ui.view.LoadingDialog;
import com.jalnevo.xiaoxi.user.ClipPictureActivity;
import com.jalnevo.xiaoxi.util.BitmapUtils;
import com.jalnevo.xiaoxi.util.ButtonCountDownTimer;
import com.jalnevo.xiaoxi.util.DensityUtils;
import com.jalnevo.xiaoxi.util.FileUtil;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PubliserTopicActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener,RequestCallback{
	private static String TAG = PubliserTopicActivity.class.getSimpleName();
	private ImageButton backButton;
	private EditText titleEdit,contentEdit;
	LinearLayoutForList topicListView;
	PubliserTopicListAdapter topicAdapter;
	ScrollView scrollView;
	ArrayList<TopicItem> topicItems;
	
	ImageView photoButton;
	ImageView cameraButton;
	Button publishButton;
	
	/**
	 * Position in topicItems where the next image goes; touching either text field resets it to 0,
	 * and 0 also sends new images through cropping.
	 */
	int imageIndex = 0;
	/**
	 * True only when the latest onActivityResult had to create topicItems.
	 */
	private boolean listInitialized;
	
	private LoadingDialog loadingDialog;
	private File photoFile;
	private String photoFileName ;
	
	Context context;
	BaseRequestHelper requestHelper;
	
	ButtonCountDownTimer countDownTimer;
	
	Handler handler = new PubliserTopicHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publiser_topic);
		context = this;
		requestHelper = new BaseRequestHelper(context,this);
		initViews();
	}
	private void initViews() {
		topicListView = (LinearLayoutForList) findViewById(R.id.lv_publiser);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		scrollView = (ScrollView) findViewById(R.id.scl_publiser);
		backButton.setOnClickListener(this);
		titleEdit = (EditText) findViewById(R.id.tv_publiser_title);
		titleEdit.setOnTouchListener(this);
		contentEdit = (EditText) findViewById(R.id.tv_publiser_context);
		contentEdit.setOnTouchListener(this);
		photoButton = (ImageView) findViewById(R.id.img_photo);
		cameraButton = (ImageView) findViewById(R.id.img_camera);
		publishButton = (Button) findViewById(R.id.btn_publiser);
		publishButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		photoButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.img_photo:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request code 4 marks a gallery pick in onActivityResult.
			startActivityForResult(intent,4);
			break;
		case R.id.img_camera:
			openCamera();
			break;
		case R.id.btn_publiser:
			
			if(StringUtils.isEmpty(titleEdit.getText().toString())){
				Toast.makeText(context, "标题不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Length counts UTF-16 units: a 15-character title passes, a 16-character one is
			// rejected.
			if(titleEdit.getText().toString().length() > 15){
				Toast.makeText(context, "标题不能超过15个字！", Toast.LENGTH_SHORT).show();
				return;
			}
			
			// From here taps on the button are ignored; the count-down of 2000 ms in 1000 ms ticks
			// is bound to it.
			countDownTimer = new ButtonCountDownTimer(this, 2000L, 1000L, publishButton);
			publishButton.setClickable(false);
			countDownTimer.start();
			
			loadingDialog = new LoadingDialog(this, true);
			loadingDialog.show("请稍后。。。。。");
			// Without images the topic is sent at once. Otherwise only item 0 is handled here: its
			// bitmap is uploaded with index 0, or, if it has none, a progress message with index 0
			// and status 2 is posted instead.
			if(this.topicItems == null || this.topicItems.size() == 0){
				submitTopic();
			}else{
				TopicItem item = this.topicItems.get(0);
				if(item.getBitmap() != null){
					FileUploader.uploadAvatar(AppConfig.sessionId, item.getBitmap(), context, AppConfig.TOPIC_UPLOAD_IMAGE_URL, handler, 0);
				}else{
					sendProgressMessage(0, 2);
				}
			}
			
			break;
		default:
			break;
		}
	}
	private void openCamera() {
		if (!BitmapUtils.hasSdCard()) {
			ToastUtils.showToast(context, getString(R.string.edit_user_info_image_no_sdcard),
					Toast.LENGTH_SHORT);
			return;
		}
		// The photo goes to a new file under DCIM; photoFileName is kept so the request-3 result
		// can find the file again.
		FileUtil.createDir(Environment.getExternalStorageDirectory() + "/DCIM/");
		String fileName = BitmapUtils.newPhotoFileName();
		photoFile = new File(Environment.getExternalStorageDirectory()
				+ "/DCIM/", fileName);
		photoFileName = fileName;
		try {
			Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			startActivityForResult(camera, 3);
		} catch (Exception e) {
			ToastUtils.showToast(
					context,
					getString(R.string.edit_user_info_image_not_support),
					Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Builds a Message whose what stays 0, with arg1 as the item index and arg2 as the status, and
	 * posts it to handler.
	 */
	final void sendProgressMessage(int index, int status) {

		Message msg = new Message();
		msg.arg1 = index;
		msg.arg2 = status;
		handler.sendMessage(msg);
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the text field still handle the touch itself.
		imageIndex = 0;
		return false;
	}
	private void cropPhoto(Uri uri) {
		Intent intent = new Intent(this, ClipPictureActivity.class);
		intent.setDataAndType(uri, "image/*");
		startActivityForResult(intent, 5);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// topicItems is created on the first result, even a cancelled one, so addBitmap can assume
		// a list exists.
		listInitialized = false;
		if(this.topicItems == null){
			listInitialized = true;
			this.topicItems = new ArrayList<TopicItem>();
		}
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				try {
					Bitmap bitmap = null;
					bitmap = BitmapUtils.getBitmapFromUri(context, Uri.fromFile(new File(Environment
							.getExternalStorageDirectory() + "/DCIM/",
							photoFileName)));
					// At index 0 the photo is cropped first and the crop result (request 5) is
					// added; otherwise the decoded photo is added uncropped.
					if(imageIndex == 0){
						cropPhoto(Uri.fromFile(new File(Environment
								.getExternalStorageDirectory() + "/DCIM/",
								photoFileName)));
					}else{
						addBitmap(bitmap);
					}
			
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 5:
				try {
					// ClipPictureActivity returns the cropped image as the "data" parcelable
					// extra.
					Bitmap clipped = data.getParcelableExtra("data");
					addBitmap(clipped);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					Uri uri = data.getData();
					if(imageIndex == 0){
						cropPhoto(uri);
					}else{
						addBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
	}
	private void addBitmap(Bitmap bitmap) throws IOException {
		// scales the picture to the screen width
		float scale = 1.0F / ((float) bitmap.getWidth() / DensityUtils.getScreenWidth(context));
		Log.d(TAG, "list.size() :"+this.topicItems.size()+",index="+imageIndex);
		// An existing slot at imageIndex without a bitmap is filled; a slot that already holds one
		// gets a new item inserted before it. Example: items [img, text] with imageIndex 0 become
		// [new, img, text].
		if(this.topicItems.size() >= imageIndex+1){
			if(this.topicItems.get(imageIndex).getBitmap() == null){
				this.topicItems.get(imageIndex).setBitmap(BitmapUtils.scaleBitmap(bitmap,scale));
			}else{
				TopicItem item = new TopicItem();
				item.setBitmap(BitmapUtils.scaleBitmap(bitmap,scale));
				// New image items get a single-space content and url.
				item.setContent(" ");
				item.setUrl(" ");
				this.topicItems.add(imageIndex,item);
			}
		}else{
			TopicItem item = new TopicItem();
			item.setBitmap(BitmapUtils.scaleBitmap(bitmap,scale));
			item.setContent(" ");
			item.setUrl(" ");
			this.topicItems.add(imageIndex,item);
		}
		// The adapter is built once around the same topicItems list, so later changes only need a
		// refresh.
		if(topicAdapter == null){
			topicAdapter = new PubliserTopicListAdapter(this.topicItems, context, handler);
			topicListView.setAdapter(topicAdapter);
		}else{
			topicListView.refresh();
		}
	}
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	final void submitTopic() {
		String title = titleEdit.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", AppConfig.sessionId);
		params.put("subject", title);
        // Ensures only the first item that has a url sets has_pic and cover.
        boolean coverInit = false;
		String content = "";
		if(this.topicItems != null && this.topicItems.size() != 0){
			for(int index=0 ; index< this.topicItems.size();index++){
				TopicItem item = this.topicItems.get(index);
				// Items with neither content nor url add nothing to the body.
				if(StringUtils.isEmpty(item.getContent()) && StringUtils.isEmpty(item.getUrl())){
					continue;
				}
				if(coverInit == false && !StringUtils.isEmpty(item.getUrl())){
					params.put("has_pic", Integer.toString(1));
					params.put("cover", item.getUrl());
					coverInit = true;
				}
				if(content.length() > 0){
					content += AppConfig.separatorA;
				}
				
				// Each item becomes url, separatorB, content, with items joined by separatorA and
				// a trailing separatorA when the last item has content. Example: items (u1, c1)
				// and (u2, c2) give u1 B c1 A u2 B c2 A.
				content += item.getUrl()+AppConfig.separatorB+item.getContent();
				
				if(index == this.topicItems.size()-1 && !StringUtils.isEmpty(item.getContent())){
					content += AppConfig.separatorA;
				}
			}
		}
		Log.d(TAG, "context==="+content);
		// Submission needs body text or at least one item string; otherwise the dialog closes and
		// nothing is sent.
		if(StringUtils.isEmpty(contentEdit.getText().toString().trim()) && StringUtils.isEmpty(content)){
			loadingDialog.dismiss();
			Toast.makeText(this, "内容不能为空。。。", Toast.LENGTH_SHORT).show();
			dismissLoading();
			return;
		}
		// The untrimmed body text goes first, then separatorA, then the item string, giving body A
		// u1 B c1 A for one item.
		content = (contentEdit.getText().toString())+AppConfig.separatorA+content;
		Log.d(TAG, "context==="+content);
		params.put("content",content);
		
		
		Log.d(TAG, "CreateTopic-----" + content);
		// Offline, the dialog is closed and no request is made.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			loadingDialog.dismiss();
			Toast.makeText(this, "没有联网。。。", Toast.LENGTH_SHORT).show();
			dismissLoading();
			return;
		}
		// Request id 1 posts the form fields to TOPIC_CREATE_URL; the reply arrives in onSuccess
		// or onFailure.
		this.requestHelper.sendRequest(1, AppConfig.TOPIC_CREATE_URL, true, params, null);
	}
	@Override
	public void onSuccess(Object object, String requestUrl,
			Map<String, Object> extras) {
		// Any successful reply closes the screen; the response object is not inspected.
		ToastUtils.showToast(context, "提交成功", Toast.LENGTH_LONG);
		dismissLoading();
		finish();
	}
	@Override
	public void onFailure(Object object, String requestUrl,
			Map<String, Object> extras) {
		// On failure the screen stays open with the user's input kept.
		ToastUtils.showToast(context, "提交失败", Toast.LENGTH_LONG);
		dismissLoading();
	}
}
