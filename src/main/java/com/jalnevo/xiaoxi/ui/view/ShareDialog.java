/*
 * Shares content through the Umeng social SDK to WeChat friends, WeChat Moments, QQ, QZone and
 * Sina Weibo, and for topics adds an action row. That row offers favorite and complaint when
 * shareType is AppConfig.typeReader, and edit and delete otherwise. Either constructor fills the
 * shared UMSocialService and four per-platform content objects with title, text, link and image.
 * onCreate binds the buttons, and onClick posts a share or calls sendTopicRequest, then dismisses.
 * BaseRequestHelper's onSuccess and onFailure callbacks toast the outcome and set or roll back the
 * topic's favorite flag.
 */
package com.jalnevo.xiaoxi.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.jalnevo.xiaoxi.R;
import com.jalnevo.xiaoxi.base.RequestCallback;
import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.util.NetworkUtils;
import com.jalnevo.xiaoxi.util.StringUtils;
import com.jalnevo.xiaoxi.util.ToastUtils;
import com.jalnevo.xiaoxi.community.UpdatePubliserTopicActivity;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.net.BaseRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareDialog extends Dialog implements View.OnClickListener,
		RequestCallback {
	private static String TAG = "ShareDialog";
	Context context;
	/**
	 * Compared with AppConfig.typeReader to choose between the favorite/complaint and edit/delete
	 * behaviour of the action row.
	 */
	int shareType;
	int topicId = -1;
	ArrayList<TopicItem> topicItems = null;
	Topic topic;
	BaseRequestHelper requester;

	Button wxButton;
	Button circleButton;
	Button qqButton;
	Button qzoneButton;
	Button weiboButton;
	Button cancelButton;

	Button editButton;
	Button deleteButton;

	// 操作栏
	LinearLayout editLayout;

	private boolean favorite;
	private TextView divider;

	TextView deleteLabel;

	// 微信好友
	WeiXinShareContent wxContent;
	// 朋友圈
	CircleShareContent circleContent;
	// QQ空间
	QZoneShareContent qzoneContent;
	// QQ好友
	QQShareContent qqContent;

	/**
	 * Every share text and media setter writes to this one service, which postShare then posts to
	 * the chosen platform.
	 */
	private final UMSocialService shareService = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * True only when the share-only constructor is used; onCreate then hides the action row and
	 * its divider.
	 */
	private boolean shareOnly;
	/**
	 * Only the full constructor sets this handler. It receives the delete notifications from
	 * sendTopicRequest and onSuccess.
	 */
	Handler handler;

	public ShareDialog(Context context, Handler handler, int shareType,
			int topicId, ArrayList<TopicItem> itemList, Topic topic,
			String title, String shareContent, String shareText, Bitmap shareBitMap,
			String targetUrl) {
		super(context);
		this.topicId = topicId;
		this.context = context;
		this.shareType = shareType;
		this.handler = handler;
		topicItems = itemList;
		this.topic = topic;
		// The text given to the service itself has the target URL appended, while the per-platform
		// contents receive the URL separately through setTargetUrl.
		shareText += targetUrl;

		requester = new BaseRequestHelper(this.context, this);

		// initShareContents must run before the two setters, because they write into the content
		// objects it creates.
		initShareContents();
		setShareData(title, shareContent, shareText, targetUrl);
		setShareImage(shareBitMap);
	}

	/**
	 * Share-only form: topic, topicId and handler keep their defaults, and shareOnly hides the
	 * action row that would use them.
	 */
	public ShareDialog(Context context, String shareTitle, String shareContent,
			String shareText, Bitmap bitmap, String targetUrl) {
		super(context);
		this.context = context;
		shareText += targetUrl;

		requester = new BaseRequestHelper(this.context, this);

		initShareContents();
		shareOnly = true;
		setShareData(shareTitle, shareContent, shareText, targetUrl);
		setShareImage(bitmap);
	}

	private void postShare(SHARE_MEDIA platform) {
		// The Sina handler is installed before every post, whatever the platform; results go to
		// ShareResultListener.
		shareService.getConfig().setSsoHandler(new SinaSsoHandler());
		shareService.postShare(context, platform, new ShareResultListener(this));
	}

	private void setShareImage(Bitmap bitmap) {
		// A null bitmap falls back to the ico_oil drawable, both on the service and on each of the
		// four contents.
		if (bitmap != null)
			shareService.setShareMedia(new UMImage(context, bitmap));
		else
			shareService.setShareMedia(new UMImage(context,
					R.drawable.ico_oil));

		setContentImage(wxContent, bitmap);
		setContentImage(circleContent, bitmap);
		setContentImage(qqContent, bitmap);
		setContentImage(qzoneContent, bitmap);
	}

	private void setContentImage(BaseShareContent content, Bitmap bitmap) {
		// A bitmap is passed in through setShareImage, while the fallback drawable goes through
		// setShareMedia.
		if (bitmap != null)
			content.setShareImage(new UMImage(context, bitmap));
		else
			content.setShareMedia(new UMImage(context, R.drawable.ico_oil));
	}

	private void initShareContents() {
		wxContent = new WeiXinShareContent();
		qzoneContent = new QZoneShareContent();
		circleContent = new CircleShareContent();
		qqContent = new QQShareContent();
	}

	private void setShareData(String shareTitle, String shareContent,
			String shareText, String targetUrl) {
		shareService.setShareContent(shareText);

		fillShareContent(wxContent, shareTitle, shareContent, targetUrl);
		fillShareContent(circleContent, shareTitle, shareContent, targetUrl);
		fillShareContent(qqContent, shareTitle, shareContent, targetUrl);
		// fillShareContent skips empty text, so when shareContent is empty only QZone gets
		// content, a single space.
		if (StringUtils.isEmpty(shareContent))
			qzoneContent.setShareContent(" ");
		fillShareContent(qzoneContent, shareTitle, shareContent, targetUrl);
	}

	private void fillShareContent(BaseShareContent content, String shareTitle,
			String shareContent, String targetUrl) {
		content.setTitle(shareTitle);
		content.setTargetUrl(targetUrl);
		if (!StringUtils.isEmpty(shareContent))
			content.setShareContent(shareContent);
		// Each filled content is also registered on the service as share media.
		shareService.setShareMedia(content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);

		wxButton = (Button) findViewById(R.id.btn_share_wx);
		circleButton = (Button) findViewById(R.id.btn_share_wxcircleshare);
		qzoneButton = (Button) findViewById(R.id.btn_share_qzone);
		weiboButton = (Button) findViewById(R.id.btn_share_weibo);
		qqButton = (Button) findViewById(R.id.btn_share_qq);
		cancelButton = (Button) findViewById(R.id.btn_share_cancel);
		editLayout = (LinearLayout) findViewById(R.id.lil_share_edit);
		deleteLabel = (TextView) findViewById(R.id.tv_topic_delete);
		divider = (TextView) findViewById(R.id.lil_share_div);
		editButton = (Button) findViewById(R.id.btn_topic_edit);
		deleteButton = (Button) findViewById(R.id.btn_topic_delete);

		// 是否显示操作栏
		if (shareOnly) {
			divider.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
		}
		// 若为随便碎碎念
		if (shareType == AppConfig.typeReader) {
			Drawable drawable;
			if (topic.getIs_favorite().equals("1")) {
				drawable = context.getResources().getDrawable(
						R.drawable.btn_favorite_on);
				favorite = true;
				editButton.setText("已收藏");
			} else {
				drawable = context.getResources().getDrawable(
						R.drawable.btn_favorite_off);
				favorite = false;
				editButton.setText("收藏");
			}
			// setCompoundDrawables uses each drawable's current bounds, so they are set to its
			// minimum size first; otherwise the icon would not be drawn.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			editButton.setCompoundDrawables(null, drawable, null, null);

			Drawable reportDrawable = context.getResources().getDrawable(
					R.drawable.btn_complaint);
			reportDrawable.setBounds(0, 0,
					reportDrawable.getMinimumWidth(),
					reportDrawable.getMinimumHeight());
			deleteButton.setCompoundDrawables(null, reportDrawable, null,
					null);
			deleteButton.setText("投诉");
		}

		wxButton.setOnClickListener(this);
		circleButton.setOnClickListener(this);
		qzoneButton.setOnClickListener(this);
		weiboButton.setOnClickListener(this);
		qqButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share_wx:
			UMWXHandler wxHandler = (UMWXHandler) shareService.getConfig()
					.getSsoHandler(10086);
			// A new WeChat handler, with refresh tokens turned off, is added to the SDK and set on
			// the config before posting.
			wxHandler = new UMWXHandler(context, "YOUR_WEIXIN_APP_ID",
					"YOUR_WEIXIN_APP_SECRET");
			wxHandler.setRefreshTokenAvailable(false);
			wxHandler.addToSocialSDK();
			shareService.getConfig().setSsoHandler(wxHandler);
			postShare(SHARE_MEDIA.WEIXIN);

			break;
		case R.id.btn_share_weibo:
			postShare(SHARE_MEDIA.SINA);
			break;
		case R.id.btn_share_qzone:
			// The (Activity) casts here and below require the dialog to be built with an Activity
			// as its context.
			QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
					(Activity) context, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qZoneSsoHandler.addToSocialSDK();
			postShare(SHARE_MEDIA.QZONE);
			break;
		case R.id.btn_share_wxcircleshare:
			UMWXHandler circleHandler = new UMWXHandler((Activity) context,
					"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			// Marks this WeChat handler for Moments rather than for a single chat.
			circleHandler.setToCircle(true);
			circleHandler.addToSocialSDK();
			shareService.getConfig().setSsoHandler(new SinaSsoHandler());
			postShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.btn_share_qq:
			UMQQSsoHandler tencent = (UMQQSsoHandler) shareService.getConfig()
					.getSsoHandler(5658);
			// If a QQ handler is already registered, its cache is cleared before a new one is
			// added.
			if (tencent != null) {
				tencent.cleanQQCache();
			}

			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler((Activity) context,
					"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
			qqSsoHandler.addToSocialSDK();
			shareService.getConfig().setSsoHandler(qqSsoHandler);
			postShare(SHARE_MEDIA.QQ);
			break;
		case R.id.btn_share_cancel:
			break;

		case R.id.btn_topic_edit:
			// Reader topics toggle the favorite: an existing favorite sends type 4 to cancel it,
			// otherwise type 1 adds it. Other topics open the edit screen.
			if (shareType == AppConfig.typeReader) {
				if (favorite)
					sendTopicRequest(4);
				else
					sendTopicRequest(1);
			} else {
				Intent intent = new Intent(context,
						UpdatePubliserTopicActivity.class);

				// The items and topic reach the edit activity through static AppConfig fields, not
				// intent extras.
				AppConfig.topicItems = topicItems;
				AppConfig.topic = topic;
				context.startActivity(intent);
			}
			break;

		case R.id.btn_topic_delete:
			// 随便碎碎念 对话框投诉
			if (shareType == AppConfig.typeReader) {
				// A complaint needs confirmation in a separate AlertDialog at the bottom, whose
				// buttons carry ComplaintConfirmListener and CancelClickListener. Deletes of other
				// topics are sent at once.
				View popupView = LayoutInflater.from(context).inflate(
						R.layout.dialog_backup, null);
				AlertDialog confirmDialog = new AlertDialog.Builder(context)
						.setView(popupView).create();
				Window window = confirmDialog.getWindow();
				Button confirmComplaient = (Button) popupView
						.findViewById(R.id.tv_backup_delete);
				Button cancelComplaient = (Button) popupView
						.findViewById(R.id.tv_backup_cannel);

				ComplaintConfirmListener complaintConfirmListener=new ComplaintConfirmListener(this,confirmDialog);
				confirmComplaient.setOnClickListener(complaintConfirmListener);

				CancelClickListener cancelClickListener=new CancelClickListener(this, confirmDialog);
				cancelComplaient.setOnClickListener(cancelClickListener);
				window.setGravity(Gravity.BOTTOM);
				confirmDialog.show();
			} else {
				sendTopicRequest(3);
			}
			break;
		}

		// Every click ends here, including cancel. The confirmation AlertDialog is a separate
		// window and stays open after this dialog closes.
		dismiss();
	}

	/**
	 * Type codes: 1 adds a favorite, 2 files a complaint with an empty backup, 3 deletes via
	 * topic_id, and 4 cancels a favorite. Without a network it shows a toast and sends nothing, so
	 * the favorite flag is left unchanged.
	 */
	void sendTopicRequest(int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("sessionId", AppConfig.sessionId);

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Toast.makeText(context, "没有联网。。。", Toast.LENGTH_SHORT).show();
		} else {

			String url = "";
			switch (type) {

			case 1:// 收藏文章
				url = AppConfig.FAVORITE_BATCH_ADD_URL;
				params.put("topicIds", Integer.toString(topicId));
				break;
			case 2:// 投诉
				url = AppConfig.INFORM_BATCH_ADD_URL;
				params.put("topicIds", Integer.toString(topicId));
				params.put("backup", "");
				break;

			case 3:// 删除文章
				url = AppConfig.TOPIC_REMOVE_URL;
				params.put("topic_id", Integer.toString(topicId));
				break;

			case 4:// 取消收藏
				url = AppConfig.FAVORITE_BATCH_CANCEL_URL;
				params.put("topicIds", Integer.toString(topicId));
				break;
			}

			requester.sendRequest(1, url,
					true, params, null);
			// A delete notifies the handler at once with arg1 10013, without waiting for the
			// reply.
			if (type == 3) {
				Message msg = new Message();
				msg.arg1 = 10013;
				handler.sendMessage(msg);
			}

			// 本地更新收藏状态
			if (type == 1)
				topic.setIs_favorite("1");
			else if (type == 4)
				topic.setIs_favorite("0");
		}
	}

	@Override
	public void onSuccess(Object result, String url,
			Map<String, Object> extras) {
		String output = "";
		// The action is found by checking the request URL against each AppConfig URL with
		// contains, in this order. The favorite flag is set again to match the server.
		if (url.contains(AppConfig.FAVORITE_BATCH_ADD_URL)) {
			output = "收藏成功";
			topic.setIs_favorite("1");
		} else if (url.contains(AppConfig.INFORM_BATCH_ADD_URL))
			output = "投诉成功";
		else if (url.contains(AppConfig.TOPIC_REMOVE_URL)) {
			// A second handler message follows, an empty one with what 0, after the one sent with
			// the request.
			handler.sendEmptyMessage(0);
			output = "删除成功";
		} else if (url.contains(AppConfig.FAVORITE_BATCH_CANCEL_URL)) {
			topic.setIs_favorite("0");
			output = "取消收藏成功";
		}

		ToastUtils.showToast(context, output, Toast.LENGTH_SHORT);
	}

	/**
	 * Complaint and delete failures are silent, and no failure shows a toast.
	 */
	@Override
	public void onFailure(Object error, String url,
			Map<String, Object> extras) {
		// 收藏状态已在本地先行更新，失败时复原
		if (url.contains(AppConfig.FAVORITE_BATCH_ADD_URL))
			topic.setIs_favorite("0");
		else if (url.contains(AppConfig.FAVORITE_BATCH_CANCEL_URL))
			topic.setIs_favorite("1");
	}

	@Override
	public boolean onNeedLogin(int method, Object loginRequired, String url,
			Map<String, String> params, Map<String, Object> extras) {
		return false;
	}
}
