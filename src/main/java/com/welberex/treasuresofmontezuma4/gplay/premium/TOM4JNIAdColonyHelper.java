/*
 * Connects to AdColony rewarded video (V4VC) for a single zone read from TOM4JNILib.getParam, and
 * tells native code through TOM4JNILib.onAdReward when a reward succeeds. connectToAdColony
 * creates the static singleton and registers it for availability and reward callbacks. The
 * availability callback records whether the configured zone has ads and prepares an ad object,
 * isContentReady checks it has views left, and showContent plays it on the UI thread. While
 * DISABLE is true, as it is set here, connection does nothing, isContentReady returns false and
 * showContent returns at once.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.util.Log;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

public class TOM4JNIAdColonyHelper implements AdColonyAdAvailabilityListener, AdColonyAdListener, AdColonyV4VCListener {

	/**
	 * Also read by TOM4JNIActivity, which skips AdColony pause and resume while it is true.
	 */
	public static boolean DISABLE = true;
	
	private static TOM4JNIAdColonyHelper instance = null;
	private boolean isAdAvailable = false;
	private AdColonyV4VCAd v4vc_ad = null;
	
	public static void connectToAdColony() {
		if(DISABLE == false) {
			if(instance == null) {
				instance = new TOM4JNIAdColonyHelper();
			}
			// The same zone id is used by every ad object in this class.
			AdColony.configure( TOM4JNIActivity.getInstance(), "version:1.0,store:google",
	                   TOM4JNILib.getParam(TOM4JNILib.ADCOLONY_APP_ID), TOM4JNILib.getParam(TOM4JNILib.ADCOLONY_ZONE_ID));
			
			AdColony.addV4VCListener(instance);
			AdColony.addAdAvailabilityListener(instance);
		}
	}
	
	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
		// compareTo returning 0 means the zone strings are equal; an available ad for any other
		// zone still sets isAdAvailable to false.
		if(available && zone_id.compareTo(TOM4JNILib.getParam(TOM4JNILib.ADCOLONY_ZONE_ID)) == 0) {
			isAdAvailable = available;
			instance.v4vc_ad = new AdColonyV4VCAd(TOM4JNILib.getParam(TOM4JNILib.ADCOLONY_ZONE_ID)).withListener(instance);
			Log.d("tom4", "Available views: " + instance.v4vc_ad.getAvailableViews());
		} else {
			isAdAvailable = false;
		}
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward v4vcResults) {
		if (v4vcResults.success()) {
			TOM4JNILib.onAdReward();
		}
	}
	
	public static boolean isContentReady() {
		
		// Short-circuit order matters: DISABLE is tested before instance is dereferenced.
		if(DISABLE || instance.isAdAvailable == false) 
			return false;
	
		if(instance.v4vc_ad == null) {
			instance.v4vc_ad = new AdColonyV4VCAd(TOM4JNILib.getParam(TOM4JNILib.ADCOLONY_ZONE_ID)).withListener(instance);
		}
		return instance.v4vc_ad.getAvailableViews() > 0;
	}
	
	public static void showContent() {
		if(DISABLE) 
			return;
        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("tom4", "AdColonyV4VC showContent");
				if(instance.v4vc_ad == null) {
					instance.v4vc_ad = new AdColonyV4VCAd(TOM4JNILib.getParam(TOM4JNILib.ADCOLONY_ZONE_ID)).withListener(instance);
				}
				instance.v4vc_ad.show();
				// The shown ad object is dropped, so the next check or show builds a fresh one for
				// the same zone.
				instance.v4vc_ad = null;
			}
        });
	}
}
