/*
 * Edits an existing forum topic. It restores the draft from AppConfig.topicItems and
 * AppConfig.topic, and the user can add images from the gallery or camera, optionally clipped,
 * into the item list at currentIndex. On publish, each item's bitmap is uploaded in order through
 * FileUploader, and UpdatePubliserHandler takes each result and moves to the next index. After the
 * last item, submitTopic joins the body text and items into one content string and posts it to the
 * topic update URL; onSuccess and onFailure report the reply.
 */
package com.jalnevo.xiaoxi.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.community.adapter.PublisherTopicListAdapter;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;
import com.jalnevo.xiaoxi.net.FileUploader;
import com.jalnevo.xiaoxi.ui.view.LinearLayoutForList;
import com.jalnevo.xiaoxi.ui.view.LoadingDialog;
import com.jalnevo.xiaoxi.user.ClipPictureActivity;
import com.jalnevo.xiaoxi.util.BitmapUtils;
import com.jalnevo.xiaoxi.util.ButtonCountDownTimer;
import com.jalnevo.xiaoxi.util.DensityUtils;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdatePubliserTopicActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, RequestCallback {

	Context context;
	LinearLayoutForList topicListView;
	PublisherTopicListAdapter adapter;
	private ImageButton backButton;
	private EditText titleEdit;
	private EditText contentEdit;
	ScrollView scrollView;
	ImageView photoButton;
	ImageView cameraButton;
	Button publishButton;
	BaseRequestHelper requester;
	private LoadingDialog loadingDialog;
	private static String logTag = "UpdatePubliserTopicActivity";
	/**
	 * Position where the next picked image goes in items. It is set from handler status-1001
	 * messages and reset to 0 by any touch on the title or body field. At 0, gallery and camera
	 * picks also go through the clip screen.
	 */
	int currentIndex = 0;
	Topic topic = null;
	private boolean listCreated;
	/**
	 * Holds the image/text items shown by the adapter and walked by the upload chain. When a draft
	 * is restored it is the AppConfig.topicItems list itself, so changes here also change that
	 * shared list.
	 */
	ArrayList<TopicItem> items;
	ButtonCountDownTimer countDownTimer;
	/**
	 * Receives upload results from FileUploader and the status messages posted by
	 * sendStatusMessage.
	 */
	Handler handler = new UpdatePubliserHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publiser_topic);
		context = this;
		requester = new BaseRequestHelper(context, this);
		initViews();

		// 取得缓存保存的发贴信息
		if (AppConfig.topicItems.size() > 0) {
			Log.d(logTag, "----------Constants.topicItems.size()："
					+ AppConfig.topicItems.size());
			items = AppConfig.topicItems;
			// Copies each item's url and bitmap from the item before it, walking from the end so
			// nothing is overwritten before it is copied; bitmaps are rescaled to screen width.
			// E.g. [A, B, C] becomes, after item 0 is removed, B's and C's text paired with A's
			// and B's url and image.
			for (int i = items.size() - 1; i > 0; i--) {
				TopicItem previousItem = items.get(i - 1);
				items.get(i).setUrl(previousItem.getUrl());
				if (previousItem.getBitmap() != null) {
					items.get(i).setBitmap(scaleBitmap(previousItem.getBitmap()));
				} else {
					items.get(i).setBitmap(null);
				}

			}
			// Item 0 holds the topic body text; it goes into contentEdit, and item 0 is then
			// dropped from the list.
			String topicIndexContent = items.get(0).getContent();
			if (!StringUtils.isEmpty(topicIndexContent)) {
				contentEdit.setText(topicIndexContent);
			}
			items.remove(0);

			// 取得发贴的topic,修改帖子时要传
			topic = AppConfig.topic;

			// 设置主题的标题
			titleEdit.setText(topic.getSubject());

			// Built here only when a draft exists; otherwise addBitmap creates the adapter on the
			// first image.
			adapter = new PublisherTopicListAdapter(items, context, handler);
			topicListView.setAdapter(adapter);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Both edit fields get this activity as touch listener, so touching either one resets
	 * currentIndex through onTouch.
	 */
	private void initViews() {
		topicListView = (LinearLayoutForList) findViewById(R.id.lv_publiser);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		scrollView = (ScrollView) findViewById(R.id.scl_publiser);
		backButton.setOnClickListener(this);

		contentEdit = (EditText) findViewById(R.id.tv_publiser_context);
		contentEdit.setOnTouchListener(this);
		titleEdit = (EditText) findViewById(R.id.tv_publiser_title);
		titleEdit.setOnTouchListener(this);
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
			// Request code 4 is a gallery pick, 3 below is the camera and 5 is the clip screen;
			// onActivityResult handles them by these codes.
			startActivityForResult(intent, 4);
			break;
		case R.id.img_camera:
			startActivityForResult(new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE), 3);
			break;
		case R.id.btn_publiser:
			// The title must be non-empty and at most 15 characters; e.g. a 16-character title
			// only shows a toast and nothing is sent.
			if (StringUtils.isEmpty(titleEdit.getText().toString())) {
				Toast.makeText(context, "标题不能为空！", Toast.LENGTH_SHORT).show();
			} else if (titleEdit.getText().toString().length() > 15) {
				Toast.makeText(context, "标题不能超过15个字！", Toast.LENGTH_SHORT)
				.show();
			} else {
				countDownTimer = new ButtonCountDownTimer(this, 2000, 1000, publishButton);
				countDownTimer.start();
				loadingDialog = new LoadingDialog(this, true);
				loadingDialog.show("请稍后。。。。。");
				// With no items, submission happens at once from the body text alone. Otherwise
				// the chain starts at index 0, and an item with no bitmap is passed over by
				// posting status 2, which the handler treats as a finished step with no URL.
				if (items == null || items.size() == 0) {
					submitTopic();
				} else {
					TopicItem imageItem = items.get(0);
					if (imageItem.getBitmap() != null) {
						FileUploader.uploadAvatar(AppConfig.sessionId,
								imageItem.getBitmap(), context,
								AppConfig.TOPIC_UPLOAD_IMAGE_URL, handler, 0);
					} else {
						sendStatusMessage(0, 2);
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Delivery goes through the handler's message queue, so the next chain step runs after the
	 * current click or callback has returned.
	 */
	final void sendStatusMessage(int index, int status) {
		Message msg = new Message();
		msg.arg1 = index; // 返回时item的位置
		msg.arg2 = status; // 发送上传图片的状态
		handler.sendMessage(msg);
	}

	/**
	 * Returns false so the edit field still gets the touch as usual. Resetting to 0 sends the next
	 * picked image to the top of the list and through the clip screen.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		currentIndex = 0;
		return false;
	}

	/**
	 * Scales a draft bitmap to the screen width; null input gives null.
	 */
	private Bitmap scaleBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		// 按屏幕宽度缩放
		final int deviceWidth = DensityUtils.getScreenWidth(context);
		// Scale is screen width over bitmap width, e.g. a 1080-pixel image on a 720-pixel screen
		// gives about 0.667.
		final float scale = 1.0F / ((float) bitmap.getWidth() / deviceWidth);
		return BitmapUtils.scaleBitmap(bitmap, scale);
	}

	/**
	 * Opens the clip screen for the picked image with request code 5; its result returns as a
	 * Bitmap in the "data" extra and goes to addBitmap.
	 */
	private void startClipPicture(Uri uri) {
		Intent intent = new Intent(this, ClipPictureActivity.class);
		intent.setDataAndType(uri, "image/*");
		startActivityForResult(intent, 5);
	}

	/**
	 * Scales the bitmap to screen width and places it at currentIndex. An existing item there
	 * without a bitmap is filled; otherwise a new item with a single space as content and url is
	 * inserted there. E.g. with 2 items and an image already at index 1, the new item goes to 1
	 * and the old one moves to 2; with an empty list and index 0, it is appended. The list is
	 * refreshed, or the adapter created on first use.
	 */
	private void addBitmap(Bitmap bitmap) throws IOException {
		final int deviceWidth = DensityUtils.getScreenWidth(context);
		final float scale = 1.0F / ((float) bitmap.getWidth() / deviceWidth);
		if (items.size() >= currentIndex + 1) {
			if (items.get(currentIndex).getBitmap() == null) {
				Bitmap bm = BitmapUtils.scaleBitmap(bitmap, scale);
				items.get(currentIndex).setBitmap(bm);
			} else {
				TopicItem topicItem = new TopicItem();
				Bitmap bm = BitmapUtils.scaleBitmap(bitmap, scale);
				topicItem.setBitmap(bm);
				topicItem.setContent(" ");
				topicItem.setUrl(" ");
				items.add(currentIndex, topicItem);
			}
		} else {
			TopicItem topicItem = new TopicItem();
			Bitmap bm = BitmapUtils.scaleBitmap(bitmap, scale);
			topicItem.setBitmap(bm);
			topicItem.setContent(" ");
			topicItem.setUrl(" ");
			items.add(currentIndex, topicItem);
		}

		if (adapter == null) {
			adapter = new PublisherTopicListAdapter(items, context, handler);
			topicListView.setAdapter(adapter);
		} else {
			topicListView.refresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// items is created here when missing, so every result below has a list to add to;
		// listCreated records whether that happened in this call.
		listCreated = false;
		if (items == null) {
			listCreated = true;

			items = new ArrayList<TopicItem>();
		}
		// Any result other than RESULT_OK, such as a cancelled pick, adds nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				try {
					Bitmap bmp = (Bitmap) data.getExtras().get("data");
					// At index 0, a camera result that also carries a content URI goes through the
					// clip screen; otherwise the returned thumbnail is added directly.
					if (currentIndex == 0 && data.getData() != null) {
						startClipPicture(data.getData());
					} else {
						addBitmap(bmp);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4:
				try {
					Uri uri = data.getData();
					// At index 0 a gallery pick is clipped first; at any other index the full
					// image is loaded through the content resolver and added unclipped.
					if (currentIndex == 0) {
						startClipPicture(uri);
					} else {
						Bitmap bmp = MediaStore.Images.Media.getBitmap(
								getContentResolver(), uri);
						addBitmap(bmp);
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				try {
					Bitmap bitmap = data.getParcelableExtra("data");
					addBitmap(bitmap);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Does nothing when no dialog exists or it is already closed, so it can be called from several
	 * paths without harm.
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Builds the update request from the session id, the restored topic's id, the trimmed title
	 * and a content string built from the items. Each item with text or a url adds url +
	 * separatorB + content, and these are joined by separatorA. A final separatorA follows when
	 * the last item has text. The first item with a non-empty url becomes the cover and sets
	 * has_pic to 1. E.g. (u1, "t1") and ("", "t2") give u1 B t1 A B t2 A, where A and B are the
	 * two separators.
	 */
	final void submitTopic() {
		String title = titleEdit.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", AppConfig.sessionId);
		params.put("topic_id", topic.getTopic_id());
		params.put("subject", title);
		String content = "";
		if (items != null && items.size() != 0) {
			boolean isCoverSet = false;
			for (int i = 0; i < items.size(); i++) {
				TopicItem item = items.get(i);
				if (!StringUtils.isEmpty(item.getContent())
						|| !StringUtils.isEmpty(item.getUrl())) {
					if (!isCoverSet) {
						// 设置封面
						String imgPath = item.getUrl();
						if (!StringUtils.isEmpty(imgPath)) {
							isCoverSet = true;
							params.put("has_pic", Integer.toString(1));
							params.put("cover", item.getUrl());
						}

					}
					if (content.length() > 0) {
						content += AppConfig.separatorA;
					}
					content += item.getUrl() + AppConfig.separatorB
							+ item.getContent();
					if ((i == (items.size() - 1))
							&& !StringUtils.isEmpty(item.getContent())) {
						content += AppConfig.separatorA;
					}
				}
			}
		}

		Log.d(logTag, "context===" + content);

		// The request is stopped only when the body field and the item content are both empty.
		if (StringUtils.isEmpty(contentEdit.getText().toString().trim())
				&& StringUtils.isEmpty(content)) {
			loadingDialog.dismiss();
			Toast.makeText(this, "内容不能为空。。。", Toast.LENGTH_SHORT).show();
			dismissLoading();
		} else {
			// The body text always comes first, then separatorA and the item content, even when
			// the body text is empty.
			content = contentEdit.getText().toString()
					+ AppConfig.separatorA
					+ content;
			params.put("content", content);
			Log.d(logTag, "context===" + content);
			if (!NetworkUtils.isNetworkAvailable(this)) {
				loadingDialog.dismiss();
				Toast.makeText(this, "没有联网。。。", Toast.LENGTH_SHORT).show();
				dismissLoading();
			} else {

				// The reply comes back through onSuccess or onFailure below, since this activity
				// was given to requester as callback in onCreate.
				requester.sendRequest(1, AppConfig.TOPIC_UPDATE_URL, true,
						params, null);
			}
		}

	}

	@Override
	public void onSuccess(Object result, String requestUrl,
			Map<String, Object> requestParameters) {
		// Any success reply closes the dialog and the screen; the result object is not read.
		ToastUtils.showToast(context, "提交成功", Toast.LENGTH_LONG);
        dismissLoading();
        finish();
	}

	@Override
	public void onFailure(Object errorMsg, String requestUrl,
			Map<String, Object> requestParameters) {
		// The screen stays open, so the user can press publish again.
		ToastUtils.showToast(context, "失败", Toast.LENGTH_LONG);
        dismissLoading();
	}
}
