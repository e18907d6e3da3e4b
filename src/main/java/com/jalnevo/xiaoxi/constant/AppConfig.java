/*
 * Global static settings: the server base URL, storage paths, mutable session and device state,
 * and endpoint URLs formed by appending a path to BASE_URL. Every endpoint is computed once when
 * the class initializes, so changing BASE_URL afterwards does not change them. getDeviceId fills
 * the device fields lazily on its first call, and putDeviceInfo copies them into a request
 * parameter map.
 */
package com.jalnevo.xiaoxi.constant;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.jalnevo.xiaoxi.bean.Topic;
import com.jalnevo.xiaoxi.bean.TopicItem;
import com.jalnevo.xiaoxi.util.VersionUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AppConfig {

	/**
	 * Taken from the xiaoxi.base_url system property when present; it must be set before this
	 * class initializes to affect the endpoints below.
	 */
	public static String BASE_URL = System.getProperty("xiaoxi.base_url", "https://www.app-server.example/xiaoxi/app/");
	/**
	 * Static bitmap fields keep whatever is assigned referenced for the life of the process until
	 * they are replaced.
	 */
	public static Bitmap defaultBitmap = null;
	
	/**
	 * Resolved once at class initialization; the directory paths that follow are built from it.
	 */
	public static final String EXTERNAL_STORAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * 缓存文件全路径
	 */
	public static final String APP_DIR = EXTERNAL_STORAGE_PATH + "/18add";
	
	/**
	 * 设备信息存放路径
	 */
	public static final String DEVICE_DIR = APP_DIR + "/device";

	/**
	 * 系统照相机结果生成的目录
	 */
	public static final String CAMERA_DIR = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";

	public static String actionTemp = "action_temp";
	public static String shareKey = "xiaomogushare";
	public static String audioExtension =".amr";
	/**
	 * Empty until AppManager.init restores a stored session.
	 */
	public static String sessionId ="";
	public static int limit = 10000;
	public static String deviceId = "";
	public static String imeiNo = "";
	public static String deviceModel = "";
	public static String extra = "";
	public static String osVersion = "";
	public static String clientVersion = "";
	public static int requestTimeout = 10000;
	public static Bitmap avatarBitmap = null;
	public static String TOPIC_SOURCE_TYPE = "topic_source_type";
	public static String shareName = "xiaoshare";
	public static String equipmentIdKey = "EQUIPMENTID";
	public static String topicDeleteKey="is_topick_delete";
	public static int typeReader=1;
	public static int typeAuthor=2;
	/**
	 * A plain ArrayList shared by every caller; it has no locking of its own.
	 */
	public static ArrayList<TopicItem> topicItems = new ArrayList<TopicItem>();
	public static Topic topic = null;
	public static String separatorA = "@#@#@";
	public static String separatorB = "@&@&@";
	/**
	 * Despite its name, the cached deviceId is set to the app version name, the same value as
	 * clientVersion, while the telephony id goes to imeiNo. The fields are filled only while
	 * deviceId is empty, so an empty version name makes every call repeat the lookup.
	 */
	public static String getDeviceId(Context context){
		if(deviceId.equals("")){
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
			  imeiNo = tm.getDeviceId();
			  osVersion = Build.VERSION.RELEASE;
			  deviceModel = Build.MODEL;
			  deviceId = VersionUtils.getVersionName(context);
			  clientVersion = deviceId;
		}
		return deviceId;
	}
	/**
	 * Calls getDeviceId first so the device fields are populated, then writes four keys, replacing
	 * any existing values under those keys.
	 */
	public static void putDeviceInfo(HashMap<String,String>values,Context context){		
		 getDeviceId(context);
		 values.put("deviceType", deviceModel);
		 values.put("imeiNo", imeiNo);
		 values.put("osVersion", osVersion);
		 values.put("clientVersion", VersionUtils.getVersionName(context));
	}
	/**
	 * Like every URL below, this is concatenated once from the BASE_URL value present at class
	 * initialization.
	 */
	public static final String USER_VIEW_URL = BASE_URL+"user/view";
	//皮肤颜色分析接口
	public static String SKIN_VIEW_URL = BASE_URL+"skin/view";
	//新建分析接口
	public static String SKIN_NEW_ANALYSIS_URL = BASE_URL+"skin/newAnalysis";
	//主页相关帖子信息
	public static String TOPIC_LIST_URL = BASE_URL+"topic/list";
	//皮肤对比分析，批量保存不同位置分析颜色
	public static String SKIN_BATCH_SAVE_URL = BASE_URL+"skin/batchSave";
	//帖子详细信息接口
	public static String TOPIC_VIEW_URL = BASE_URL+"topic/view";
	//生成皮肤分析结果url
	public static String SKIN_SAVE_ANALYSIS_URL = BASE_URL+"skin/saveAnalysis";
	//帖子中皮肤测试分析页面
	public static String PAGE_SHARE_ANALYSIS_URL = BASE_URL+"page/shareAnalysis?id=";
	/**
	 * Same path as LOOP_LIST_URL.
	 */
	public static String TOPIC_LOOP_LIST_URL = BASE_URL+"topic/loopList";
	//评论获取接口
	public static String POST_LIST_URL = BASE_URL+"post/list";
	//我的评论接口
	public static String POST_MYLIST_URL = BASE_URL+"post/mylist";
	//登录接口
	public static String USER_LOGIN_URL = BASE_URL+"user/login";
	//注销接口
	public static String USER_LOGOUT_URL = BASE_URL+"user/logout";
	//发帖上传图片接口
	public static String TOPIC_UPLOAD_IMAGE_URL = BASE_URL+"topic/uploadImage";
	//获取关注列表
	public static String LOOP_LIST_URL = BASE_URL + "topic/loopList";
	//鼓励建议
	public static String SKIN_ADVISE_URL = BASE_URL+"skin/advise";
	//创建帖子
	public static String TOPIC_CREATE_URL=BASE_URL+"topic/create";
	public static String TOPIC_UPDATE_URL=BASE_URL+"topic/update";
	//创建评论
	public static String POST_CREATE_URL=BASE_URL+"post/create";
	//评论删除
	public static String POST_REMOVE_URL=BASE_URL+"post/remove";
	public static String POST_BATCH_REMOVE_URL=BASE_URL+"post/batchRemove";
	//检查更新
	public static final String VERSION_CHECK_URL=BASE_URL+"version/checkVersion";
	//帖子收藏
	public static final String FAVORITE_BATCH_ADD_URL=BASE_URL+"favorite/batchAdd";
	public static final String FAVORITE_BATCH_CANCEL_URL=BASE_URL+"favorite//batchCancel";
	//删除帖子
	public static final String TOPIC_REMOVE_URL=BASE_URL+"topic/remove";
	//帖子举报
	public static final String INFORM_BATCH_ADD_URL=BASE_URL+"inform/batchAdd";
	//关注用户
	public static final String USER_BATCH_LOOP_URL=BASE_URL+"user/batchLoop";
	//取消关注
	public static final String USER_BATCH_UNLOOP_URL=BASE_URL+"user/batchUnloop";
	//帖子赞
	public static final String PRAISE_BATCH_TOPIC_PRAISE_URL=BASE_URL+"praise/batchTopicPraise";
	//取消赞
	public static final String PRAISE_BATCH_TOPIC_UNPRAISE_URL=BASE_URL+"praise/batchTopicUnpraise";
	//发送验证码
	public static final String AUTHCODE_SEND_URL=BASE_URL+"authcode/send";
	//注册用户
	public static final String USER_CREATE_URL=BASE_URL+"user/create";
	//自有帐号登录
	public static final String USER_OWNLOGIN_URL=BASE_URL+"user/ownlogin";
	public static final String USER_OWNRESET_URL=BASE_URL+"user/ownreset";
}
