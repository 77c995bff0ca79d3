/*
 * Sets up app-wide state when the process starts: it stores the instance in a static field, makes
 * a Handler, caches the default SharedPreferences, loads the shared DataManager, prepares an
 * external folder and the cache directory, then configures the image loader. The static getApp and
 * getSharedPreferences read what onCreate stored, so before onCreate runs they log an error and
 * return null. Both postInMainThread overloads go through the Handler made in onCreate and only
 * log if called earlier.
 */
package com.welbelix.wangming;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.List;

public class UIApplication extends Application {
	public static final String QQ_AppId = "YOUR_QQ_APP_ID";
	public static final String Weixin_AppId = "YOUR_WEIXIN_APP_ID";
	public static final String GDT_APP_ID = "YOUR_GDT_APP_ID";
	public static final String GDT_BANNER_ID = "YOUR_GDT_BANNER_ID";
	public static final String GDT_CHAPING_ID = "YOUR_GDT_CHAPING_ID";
	public static final String GDT_SPLASH_ID = "YOUR_GDT_SPLASH_ID";

	/**
	 * Computed once at class load from the external storage root, ending with a slash so file
	 * names can be appended directly.
	 */
	public static String mAppPath = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/wangming/";

	public float pixWidth;
	public float pixHeight;
	public float dpWidth;
	public float dpHeight;
	
	/**
	 * Created at class load but only filled by LoadDataSet in onCreate.
	 */
	public static DataManager dataManager = new DataManager();

	private static UIApplication app = null;
	private SharedPreferences sp = null;
	private Handler mHandler = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getApp works for anything called later in this method.
		UIApplication.app = this;
		// Bound to the looper of the thread running onCreate, which is the main thread for an
		// Application.
		mHandler = new Handler();
		sp = PreferenceManager.getDefaultSharedPreferences(app
				.getApplicationContext());
		dataManager.LoadDataSet(getApplicationContext());
		Boolean  isSDPresent = Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED); 
		// The mkdir result is ignored; the check below catches a path that still is not a
		// directory, such as a plain file with that name, then clears the "lastCheckOnlineDate"
		// preference and deletes that file.
		File file = new File(UIApplication.mAppPath);
		file.mkdir();
		if (isSDPresent && !file.isDirectory()) {
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
			.remove("lastCheckOnlineDate").commit();
			if (file.exists() && !file.isDirectory()){
				file.delete();
			}
		}
		file = getExternalCacheDir();
		  if (file != null && !file.exists()) {
			  file.mkdirs();
		  }
		  // Memory cache is 1024*1024*2 = 2,097,152 bytes and disc cache is 40 MB; two threads and
		  // LIFO order mean the most recently requested images load first, and cached files are
		  // named by MD5.
		  ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()) 
		  .threadPriority(Thread.NORM_PRIORITY - 2) 
		  .memoryCacheSize(1024*1024*2) 
		  .discCacheSize(1024*1024*40) 
		  .threadPoolSize(2) 
		  .denyCacheImageMultipleSizesInMemory() 
		  .discCacheFileNameGenerator(new Md5FileNameGenerator()) 
		  .tasksProcessingOrder(QueueProcessingType.LIFO) 
		  .build(); 
		  ImageLoader.getInstance().init(config);

	}

	@Override
	public void onLowMemory() {
		Log.w("baby", "AppDelegate onLowMemory !!!");
		super.onLowMemory();
	}

	public static UIApplication getApp() {
		if (UIApplication.app == null) {
			Log.e("baby", "AppDelegate.app is null !!!");
		}
		return UIApplication.app;
	}

	/**
	 * Needs onCreate to have run, since getApp is dereferenced directly; an unknown package throws
	 * NameNotFoundException, which is printed and yields false.
	 */
	public static boolean isPackageInstalled(String pkgName) {
		boolean isInstalled = false;

		PackageManager packageManager = getApp().getPackageManager();
		try {
			PackageInfo pInfo = packageManager.getPackageInfo(pkgName, 0);
			if (pInfo != null) {
				isInstalled = true;
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return isInstalled;
	}

	/**
	 * 得到我的版本号名称
	 * 
	 * @return the version
	 */
	public String getVersion() {
		// 版本名
		String versionName = "";
		// Any failure leaves the empty string as the result.
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Throwable e) {
		}
		return versionName;
	}

	/**
	 * Null when the application is not yet created; a null sp is logged and still returned.
	 */
	public static SharedPreferences getSharedPreferences() {
		SharedPreferences sp = null;
		UIApplication app = getApp();

		if (app != null) {
			if (app.sp == null) {
				Log.e("baby", "AppDelegate.sp is null !!!");
			}
			sp = app.sp;
		}

		return sp;
	}

	public void postInMainThread(Runnable runnable) {
		if (mHandler != null) {
			mHandler.post(runnable);
		} else {
			Log.e("appDelegate", "postInMainThread, when mHandler is null!");
		}
	}

	/**
	 * Delay is in milliseconds, as Handler.postDelayed expects.
	 */
	public void postInMainThread(Runnable runnable, int delay) {
		if (mHandler != null) {
			mHandler.postDelayed(runnable, delay);
		} else {
			Log.e("appDelegate", "postInMainThread, when mHandler is null!");
		}
	}

	// True when running in the main process of this package.
	private boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		// Both pid and name must match, so a secondary process named like "package:suffix" yields
		// false.
		for (RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
