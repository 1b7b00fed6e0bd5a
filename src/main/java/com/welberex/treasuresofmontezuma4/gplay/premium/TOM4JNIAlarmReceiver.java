/*
 * Broadcast receiver, fired by an alarm, that asks the expansion-file downloader library to start
 * TOM4JNIDownloaderService if a download is still needed; a NameNotFoundException only prints a
 * stack trace.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class TOM4JNIAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context,
					intent, TOM4JNIDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
