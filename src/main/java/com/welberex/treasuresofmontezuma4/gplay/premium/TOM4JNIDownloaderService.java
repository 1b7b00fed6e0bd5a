package com.welberex.treasuresofmontezuma4.gplay.premium;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion file download service that the downloader library runs for this app.
 */
public class TOM4JNIDownloaderService extends DownloaderService {

	@Override
	public String getPublicKey() {
		return TOM4JNILib.getParam(TOM4JNILib.BASE64_PUBLIC_KEY);
	}

	@Override
	public String getAlarmReceiverClassName() {
		return TOM4JNIAlarmReceiver.class.getName();
	}
}
