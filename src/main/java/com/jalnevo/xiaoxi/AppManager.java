/*
 * Process-wide singleton that takes the application context in init and then sets up the image
 * loader, records whether any network is connected, and registers a receiver for connectivity
 * changes. It also restores a saved session id into AppConfig and starts the push and analytics
 * services. NetworkChangeReceiver reads and flips networkAvailable and posts to handler, so those
 * package-visible fields are state shared with it. init must run before getContext or the network
 * check is used, because context is null until then.
 */
package com.jalnevo.xiaoxi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.jalnevo.xiaoxi.bean.Session;
import com.jalnevo.xiaoxi.constant.AppConfig;
import com.jalnevo.xiaoxi.util.DeviceUtils;
import com.jalnevo.xiaoxi.util.ObjectStorage;
import com.jalnevo.xiaoxi.util.StringUtils;

import java.io.File;

public class AppManager {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final AppManager INSTANCE = new AppManager();

	public static AppManager getInstance() {
		return INSTANCE;
	}
	
	Context context;
	
	public void setContext(Context context){
		this.context = context;
	}
	
	/**
	 * 
	 * @return Context
	 */
	public Context getContext(){
		return context;
	}
	
	/**
	 * Package-visible so NetworkChangeReceiver can post message 1 when the network returns and 2
	 * when it is lost; it starts as null, and the receiver skips posting while it is null.
	 */
	Handler handler = null;
	private BroadcastReceiver networkReceiver = null;
	/**
	 * Starts true and is replaced by the real state in registerNetworkReceiver before the receiver
	 * is registered.
	 */
	boolean networkAvailable = true;
	
	/**
	 * Returns true as soon as any network reports CONNECTED; it returns false when there is no
	 * manager, the list is null or the list is empty.
	 */
	private boolean isNetworkConnected() {
	    boolean isNetwork = false;
	    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (manager != null) {
	        NetworkInfo[] nets = manager.getAllNetworkInfo();
	        if (nets != null) {
	            for (int i = 0; i < nets.length; i++) {
	                // 判断是否有网络连接
	                if (nets[i].getState() == NetworkInfo.State.CONNECTED) {
	                    isNetwork = true;
	                    break;
	                }
	            }
	        }
	    }
	    return isNetwork;
	}
	
	/**
	 * The baseline is taken before registering, so the receiver reacts only to changes from this
	 * starting state.
	 */
	private void registerNetworkReceiver() {
        // 第一次启动检查网络状态提示
        this.networkAvailable = isNetworkConnected();

        // 创建网络状态变化的接收器
        networkReceiver = new NetworkChangeReceiver(this);
        context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

	/**
	 * setContext must come first, because registerNetworkReceiver and the getContext calls below
	 * read the field.
	 */
	public void init(Context context) {
		setContext(context);
		initImageLoader(context);
		registerNetworkReceiver();
		// If no session was stored, sessionId keeps its default.
		Session session = ObjectStorage.readObject(context, "com.jalnevo.xiaoxi.session", Session.class);
		if(session!=null){
			AppConfig.sessionId=session.getSession_id();
		}		
		JPushInterface.init(context);
		JPushInterface.setDebugMode(true);
		
		//友盟测试环境检测
		String test_imei = MobclickAgent.getConfigParams(getContext(),"test_imei");
		String deviceId = DeviceUtils.getDeviceId(getContext());
		// Test mode needs both values non-empty and the online parameter to contain the device id
		// as a substring; for example, a parameter "111,222" with device id "222" matches.
		boolean isTestMode = !StringUtils.isEmpty(test_imei)&&!StringUtils.isEmpty(deviceId)&&test_imei.contains(deviceId);
		testMode = isTestMode;
		MobclickAgent.setDebugMode(isTestMode);
		MobclickAgent.updateOnlineConfig(getContext()); 
	}
	
	private boolean testMode;
/**
	 * 初始图片加载框架
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		File cacheDir;
		// The literal "mounted" is the value of Environment.MEDIA_MOUNTED, so the cache goes to
		// the external app directory when external storage is writable and to the internal cache
		// dir otherwise.
		if (Environment.getExternalStorageState().equals("mounted")) {
			cacheDir = new File(AppConfig.APP_DIR);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		} else {
			cacheDir = context.getCacheDir();
		}
		// RGB_565 uses 2 bytes per pixel instead of 4; by default images skip the memory cache and
		// are kept on disk only.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheInMemory(false).cacheOnDisk(true)
				// 图片下载显示
				.displayer(new SimpleBitmapDisplayer()).build();
		// LIFO makes the most recently requested images load first, and the memory cache is capped
		// at 2 MB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 线程优先级
				.denyCacheImageMultipleSizesInMemory()
				// 拒绝多重缓存
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024)
				// 内存缓存大小
				.defaultDisplayImageOptions(options)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				// 磁盘缓存大小50M
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.build();
		Log.d("AppEngine", "初始化IMAGELOADER....");
		ImageLoader.getInstance().init(config);
	}
}
