/*
 * Application subclass that sets up process-wide services at startup and offers helpers used
 * across the app. onCreate publishes the singleton through getInstance and opens the database
 * helper in every process. Native network setup runs only when isMainProcess finds this pid under
 * the package's own process name, and the crash handler is registered after that.
 * attachBaseContext installs MultiDex before onCreate runs. exitApp shuts things down in turn: it
 * stops the sync service, releases the network library and database, stops log capture and then
 * hands off to AppManager.
 */
package com.rallador.rec;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.rallador.rec.api.NetLibApi;
import com.rallador.rec.crash.CrashManager;
import com.rallador.rec.crash.CrashManagerConstants;
import com.rallador.rec.db.DBHelper;
import com.rallador.rec.entity.PushRecord;
import com.rallador.rec.service.DeviceSynchService;
import com.rallador.rec.utils.AppManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MApplication extends Application {

	/**
	 * Set in onCreate and null until the framework has created the application object, so
	 * getInstance must not be used before that.
	 */
	private static MApplication instance;
	private RefWatcher refWatcher;
	/**
	 * Only setAppActive changes this flag; the class itself never changes it.
	 */
	private boolean isAppActive;

	public static MApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Assigned first so that the database helper and later startup code can reach the instance
		// through getInstance.
		instance = this;

		DBHelper.newInstance(instance);

		// Other processes of the app skip this block, so network setup runs once, in the default
		// process, rather than once per process.
		if (isMainProcess()) {

			initJNISdk();

			setXGPushConfig();
			
			setJPushConfig();
		}

		// Crash settings are loaded from the context before the handler is registered, and this
		// runs outside the process check, so the handler is registered in every process.
		CrashManagerConstants.loadFromContext(this);
        CrashManager.registerHandler();
	}
	
	private RefWatcher setupLeakCanary() {
        return LeakCanary.isInAnalyzerProcess(this) ? RefWatcher.DISABLED : LeakCanary.install(this);
    }

    /**
     * Casts the application context, so the context must belong to an app running as MApplication;
     * returns whatever the refWatcher field holds.
     */
    public static RefWatcher getRefWatcher(Context context) {
        MApplication leakApplication = (MApplication) context.getApplicationContext();
        return leakApplication.refWatcher;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before onCreate, so classes in secondary dex files can be
        // loaded during startup.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	/**
	 * init is called first; then log level 1 and server 1 are selected and the network address is
	 * set.
	 */
	private void initJNISdk() {
		NetLibApi.getInstance().init();
		NetLibApi.getInstance().setLog(1);
		NetLibApi.getInstance().setServer(1);
		NetLibApi.getInstance().setNetworkIp();

	}
	
	private void setXGPushConfig() {
	}
	
	private void setJPushConfig() {
	}

	/**
	 * Each of these four getters resolves a subfolder under the same root, creating it if needed;
	 * createFloder decides where that root is.
	 */
	public File getTempDir() {
		return createFloder("/ruilian/temp/", true);
	}

	public File getImgDir() {
		return createFloder("/ruilian/img/", true);
	}

	public File getLogDir() {
		return createFloder("/ruilian/log/", true);
	}

	public File getApkDir() {
		return createFloder("/ruilian/apk/", true);
	}

	/**
	 * Create floder for application in SD card or on phone
	 */
	private File createFloder(String sForder, final boolean isMediaScannerVisible) {
		// When external storage is not mounted, the path goes under the parent of getFilesDir (the
		// app's data directory); otherwise it goes under the external storage root. For example,
		// getImgDir yields <external root>/ruilian/img/ when storage is mounted.
		File folder = null;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Inner memory
			File appFilesDir = getFilesDir();
			folder = new File(appFilesDir.getParentFile(), sForder);
		} else {
			folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + sForder);
		}

		// The result of mkdirs is not checked, so callers get the File back whether or not the
		// directory now exists.
		if (!folder.exists()) {
			folder.mkdirs();
		}

		// When the flag is true, an empty .nomedia file is placed in the folder, which tells the
		// Android media scanner not to index its contents; if it cannot be created, that is only
		// logged.
		if (isMediaScannerVisible) {
			try {
				File nomediaFile = new File(folder, ".nomedia");
				if (!nomediaFile.exists()) {
					nomediaFile.createNewFile();
				}
			} catch (IOException e) {
				Log.i("MyApplication", "Can't create \".nomedia\" file in application directory");
			}
		}

		return folder;
	}

	/**
	 * (判断当前应用程序处于前台还是后台)
	 */
	public boolean isAppOnForeground() {
		// Scans the running processes for one whose name equals the package name and whose
		// importance is IMPORTANCE_FOREGROUND. Returns false when the list is null or no entry
		// matches.
		boolean isOnForeground = false;
		ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = this.getApplicationContext().getPackageName();

		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return isOnForeground;

		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				isOnForeground = true;
				break;
			}
		}

		return isOnForeground;
	}

	/**
	 * @function（获取应用程序名称）
	 */
	public String getApplicationName() {
		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = getApplicationContext().getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
		return applicationName;
	}

	/**
	 * 获取当前程序的版本号
	 */
	public int getVersionCode() {
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获取当前程序的版本名称
	 */
	public String getVersionName() {
		// Stays an empty string if the package lookup throws.
		String versionName = "";
		// 获取软件版本名称，对应AndroidManifest.xml下android:versionName
		PackageManager manager = this.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 判断该进程是否是主进程
	 */
	public boolean isMainProcess() {
		// Checks the current pid against the running process list and also requires that process's
		// name to equal the package name, which Android gives to the default process.
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 退出程序
	 */
	public void exitApp() {

		// Shuts down in this order: the sync service, the native network library, the database
		// (only if a helper exists), log capture, and finally AppManager.appExit.
		stopService(new Intent(this, DeviceSynchService.class));

		NetLibApi.getInstance().deInit();
		if (DBHelper.getInstance() != null) {
			DBHelper.getInstance().closeDB();
		}

		stopLogcatManager();

		AppManager.getInstance().appExit(this);

	}
	
	/**
	 * Maps a PushRecord event code to its localized notification text; any code not listed gives
	 * an empty string.
	 */
	public String getNotifyContent(int cmd) {

		String content = "";
		switch (cmd) {
		case PushRecord.EVENT_TIMER_OPEN:
			content = getString(R.string.tip_push_timer_open);
			break;
		case PushRecord.EVENT_TIMER_CLOSE:
			content = getString(R.string.tip_push_timer_close);

			break;
		case PushRecord.EVENT_COUNT_DOWN_OPEN:
			content = getString(R.string.tip_push_countdown_open);
			break;
		case PushRecord.EVENT_COUNT_DOWN_CLOSE:
			content = getString(R.string.tip_push_countdown_close);
			break;
		case PushRecord.EVENT_ANTI_THIEF_OPEN:
			content = getString(R.string.tip_push_anti_theft_open);
			break;
		case PushRecord.EVENT_ANTI_THIEF_CLOSE:
			content = getString(R.string.tip_push_anti_theft_close);
			break;
		case PushRecord.EVENT_DEVICE_OPEN:
			content = getString(R.string.tip_push_device_open);
			break;
		case PushRecord.EVENT_DEVICE_CLOSE:
			content = getString(R.string.tip_push_device_close);
			break;
		case PushRecord.EVENT_DEVICE_ONLINE:
			content = getString(R.string.tip_push_device_online);
			break;
		case PushRecord.EVENT_DEVICE_OFFLINE:
			content = getString(R.string.tip_push_device_offline);
			break;
		case PushRecord.EVENT_FIRMWARE_UPDATE_SUCCESS:
			content = getString(R.string.tip_push_firmware_update_success);
			break;
		case PushRecord.EVENT_FIRMWARE_UPDATE_FAIL:
			content = getString(R.string.tip_push_firmware_update_failed);
			break;
		case PushRecord.EVENT_PIR_SENSOR_TRIGGER:
			content = getString(R.string.tip_push_pir_light_sensor_trigger);
			break;
		case PushRecord.EVENT_PIR_DUSK_TRIGGER:
			content = getString(R.string.tip_push_pir_light_dusk_trigger);
			break;
		case PushRecord.EVENT_ROUTER_RESTART:
			content = getString(R.string.tip_push_router_restart);
			break;
		case PushRecord.EVENT_ROUTER_RESTART_SUCCESS:
			content = getString(R.string.tip_push_router_restart_success);
			break;

		default:
			break;
		}
		return content;
	}
	
	public boolean isAppActive() {
		return isAppActive;
	}

	public void setAppActive(boolean appActive) {
		this.isAppActive = appActive;
	}
	
	private void startLogcatManager() {

		String folderPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Ruilian-Logcat";
		} else {
			folderPath = getFilesDir().getAbsolutePath() + File.separator + "Ruilian-Logcat";
		}

		LogcatFileManager.getInstance().start(folderPath);

	}

	private void stopLogcatManager() {
		LogcatFileManager.getInstance().stop();
	}
}
