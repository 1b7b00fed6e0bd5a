/*
 * Process-wide start-up that runs before any activity: finds the installed package's source path,
 * starts Flurry with a key read from TOM4JNILib, then passes the native library that path, the
 * asset manager, the files directory, the full default locale string and the SDK level. Failing to
 * look up its own package info stops start-up with a RuntimeException.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;

import com.flurry.android.FlurryAgent;

import java.util.Locale;

public class TOM4JNIApplication extends Application {
	
	public static TOM4JNIApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		PackageManager packMgmr = getPackageManager();
		ApplicationInfo appInfo = null;

		try {
			appInfo = packMgmr.getApplicationInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException("Unable to locate assets, aborting...");
		}
		
	    FlurryAgent.setLogEnabled(true);
	    FlurryAgent.init(this, TOM4JNILib.getParam(TOM4JNILib.FLURRY_APP_KEY));
	    
		TOM4JNILib.init(appInfo.sourceDir, getAssets(), getFilesDir().toString(), Locale.getDefault().toString(), Build.VERSION.SDK_INT);
	}
	
	@Override
	public void onTerminate() {
		// Clearing this flag tells the sound pool thread to stop.
		TOM4JNISound.runSoundPoolThread = false;
		super.onTerminate();
	}
	
	/**
	 * Free bytes available to the app at path, from available blocks times block size.
	 */
	public static long getFreeDiskSpace(String path) {
		StatFs statFs = new StatFs(path);

		long availSize;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The cast makes the product long before it is computed; in int, 1,000,000 blocks of
			// 4096 bytes (4,096,000,000) would overflow.
			availSize = (long)statFs.getAvailableBlocks() * statFs.getBlockSize();
		} else {
			availSize= statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
		}
		
		return availSize;
	}

}
