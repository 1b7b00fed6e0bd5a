/*
 * Hosts the game's native view and a full-screen video view in one activity, and relays Android
 * lifecycle, focus, phone-call and result events to the native library TOM4JNILib and the ad,
 * in-app and Google Play helpers. The static instance, set in the constructor, is how the static
 * methods and other classes reach the activity. The paused and hasFocus fields decide which of
 * onResume and onWindowFocusChanged resumes native code. Native pause, resume and stop are sent
 * only when TOM4JNILib.getAPKXPath() is non-empty. Flurry event parameters build up in a shared
 * static map until the next log call uses and clears them.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TOM4JNIActivity extends Activity {

	TOM4JNIView mView;
	private boolean callInterruption;
	private PhoneStateListener listener;
	/**
	 * Set by the constructor, so it holds the most recently constructed activity; getInstance, the
	 * static methods below and the helper classes all go through it.
	 */
	static TOM4JNIActivity instance;

	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		mView = new TOM4JNIView(getApplication(), false, 24, 0);

		// Must stay before the addContentView calls, because Android rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		// The video view is added first and the native view second, so the native view sits on
		// top; playVideo and stopVideo switch their visibility to choose which one is seen.
		videoView = new TOM4JNIVideoView(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT );
		params.gravity = Gravity.CENTER;
		addContentView(videoView, params);
		addContentView(mView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoView.setVisibility(View.GONE);
		mView.setVisibility(View.VISIBLE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			 final View decorView = setSystemUiVisibilityMode();
		        // Immersive flags can be cleared, for example when the user swipes the bars into
		        // view, so they are applied again on every visibility change.
		        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
		            @Override
		            public void onSystemUiVisibilityChange(int visibility)
		            {
		            	setSystemUiVisibilityMode();
		             }
		        });
		}
		
		callInterruption = false;
		//handle callInterruption
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			listener = new PhoneStateListener(){
					@Override
					public void onCallStateChanged(int state, String incomingNumber) {
					super.onCallStateChanged(state, incomingNumber);
					// The off-hook state is ignored. Ringing pauses the game, and idle resumes it
					// only if ringing paused it.
					switch (state){
						case TelephonyManager.CALL_STATE_IDLE: if (callInterruption)
									onResume();
								callInterruption = false;
								break;
						// onPause runs on every ring, but callInterruption is set only if the
						// activity was not already paused; a call that rings while the app is in
						// the background therefore does not trigger onResume at idle.
						case TelephonyManager.CALL_STATE_RINGING: if (!paused) callInterruption = true;
								onPause();
						break;
					}
				}
			};
			// This registration is removed in onDestroy with LISTEN_NONE.
			telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		TOM4JNIInApp.initServiceConnection();
		TOM4JNITapJoyAdHelper.connectToTapjoy();
		TOM4JNIAdColonyHelper.connectToAdColony();
	}
	
	/**
	 * Returns the decor view so onCreate can attach its visibility listener to the same view.
	 */
	private View setSystemUiVisibilityMode () {
        View decorView = getWindow().getDecorView();
        int options = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        decorView.setSystemUiVisibility(options);
        return decorView;
	 }
	
	@Override
	protected void onStart() {
		super.onStart();
		TOM4JNIExpansionAPKHelper.onStart();
	    FlurryAgent.onStartSession(TOM4JNIActivity.getInstance());
	    TOM4JNIGPlusHelper.activityStart();
	}
	
	@Override
	protected void onStop() {
	    FlurryAgent.onEndSession(TOM4JNIActivity.getInstance());
		TOM4JNIGPlusHelper.activityStop();
		// Native stop is sent before the expansion helper stops and before super.onStop.
		if (!TOM4JNILib.getAPKXPath().isEmpty()) TOM4JNILib.onStop();
		TOM4JNIExpansionAPKHelper.onStop();
	    super.onStop();
	}
	
	/**
	 * Shared by the three log methods; parameters added with flurryAddParam attach to the next
	 * logged, started or ended event of any kind, and are then cleared.
	 */
	private static Map<String, String> flurryParams = new HashMap<String, String>();
	public static void flurryAddParam(String key, String value){
		flurryParams.put(key, value);
	}
	
	public static void flurryLog(String eventKey){
		// An empty map falls back to the overload without parameters; the map is cleared either
		// way.
		if(flurryParams.size()>0)
			FlurryAgent.logEvent(eventKey, flurryParams);
		else
			FlurryAgent.logEvent(eventKey);
		flurryParams.clear();
	}
	
	public static void flurryLogTimedStart(String eventKey){
		if(flurryParams.size()>0)
			FlurryAgent.logEvent(eventKey, flurryParams, true);
		else
			FlurryAgent.logEvent(eventKey, true);
		flurryParams.clear();
	}
	
	public static void flurryLogTimedEnd(String eventKey){
		if(flurryParams.size()>0)
			FlurryAgent.endTimedEvent(eventKey, flurryParams);
		else
			FlurryAgent.endTimedEvent(eventKey);
		flurryParams.clear();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (listener != null)
			((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
		TOM4JNIInApp.closeServiceConnection();
		TOM4JNIInterstitialAdHelper.clearAllRequest();
		TOM4JNIExpansionAPKHelper.onDestroy();
	}
	
	TOM4JNIVideoView videoView;
	/**
	 * paused is true from onPause until onResume; hasFocus holds the last value given to
	 * onWindowFocusChanged and starts true.
	 */
	private boolean paused = false;
	private boolean hasFocus = true;

	protected void onPause() {
		super.onPause();
		mView.onPause();
		// stopVideo also calls TOM4JNILib.onVideoEnd, so native code learns a playing video ended
		// when the app leaves the foreground.
		if (videoView.getVisibility() == View.VISIBLE)
			stopVideo();
		// Native pause is sent only on the change from not paused to paused, so the extra onPause
		// from a ringing call does not send it twice.
		if (paused == false) {
			paused = true;
			if (!TOM4JNILib.getAPKXPath().isEmpty()) {
				TOM4JNILib.onPause();
			}
		}
		if (!TOM4JNIAdColonyHelper.DISABLE)
			AdColony.pause();
	}

	protected void onResume() {
		super.onResume();
		mView.onResume();
		// Resume is split with onWindowFocusChanged. Example: after a pause with focus lost,
		// onResume sees hasFocus false and only clears paused; the later focus gain sees paused
		// false and resumes native code. If focus was never lost, this branch resumes it.
		if (hasFocus && paused && !TOM4JNILib.getAPKXPath().isEmpty()) {
			TOM4JNILib.onResume();
		}
		// Rebuilds any open alert against the resumed activity, and clears a pending gift dialog.
		TOM4JNIAlertHelper.interrupt();
		TOM4JNIGPlusHelper.clearGiftDialog();
		paused = false;
		if (!TOM4JNIAdColonyHelper.DISABLE)
			AdColony.resume(this);
	}

	public static TOM4JNIActivity getInstance() {
		return instance;
	}

	public TOM4JNIActivity() {
		instance = this;
	}

	public TOM4JNIView getView() {
		return mView;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setSystemUiVisibilityMode();
	    }
		
		// Resumes native code when focus returns after onResume already cleared paused.
		if (hasFocus && !paused && !TOM4JNILib.getAPKXPath().isEmpty()) {
			TOM4JNILib.onResume();
			
		}
		
		this.hasFocus = hasFocus;
	}

	/**
	 * Starts the home screen as a new task; this activity is not finished, only moved to the
	 * background.
	 */
	public static void exitApp() {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		TOM4JNIActivity.getInstance().startActivity(startMain);
	}

	public static void stopVideo() {
		instance.videoView.setVisibility(View.GONE);
		instance.mView.setVisibility(View.VISIBLE);
		instance.mView.requestFocus();

		TOM4JNILib.onVideoEnd();
	}

	public static void playVideo(String path) {
		// Rendering is turned off on the calling thread before the UI work is queued, and turned
		// on again once the video view is shown and the native view hidden.
		TOM4JNIView.enableGLRender = false;
		instance.videoView.url = path;
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The video view is its own completion and error listener.
					instance.videoView.setOnCompletionListener(instance.videoView);
					instance.videoView.setOnErrorListener(instance.videoView);

					instance.videoView.setKeepScreenOn(true);
					Log.d("TOM4", "Play Video: " + instance.videoView.url);
					instance.videoView.setVideoPath(instance.videoView.url);
					instance.videoView.start();
					instance.videoView.requestFocus();
					instance.videoView.setVisibility(View.VISIBLE);
					instance.mView.setVisibility(View.GONE);
					TOM4JNIView.enableGLRender = true;
					
				} catch (Exception e) {
					Log.e("TOM4",
							"Fail to play video " + instance.videoView.url + " "
									+ e.toString());
				}
			}
		});
	}
	
	/**
	 * true sets FLAG_KEEP_SCREEN_ON so the screen stays on; false clears it. Both changes run on
	 * the UI thread.
	 */
	public static void enableScreenLock(boolean enable) {
		if(enable) {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		} else {
			instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					instance.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}			
	}

	public static String getLocale() {
		// Language code only, e.g. "en" for a default locale of en_US.
		return Locale.getDefault().getLanguage();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two checks are separate ifs, so the in-app code and the Google Play codes route on
		// their own.
		if(requestCode == TOM4JNIInApp.INAPP_INTENT_CODE)
			TOM4JNIInApp.processPurchaseIntentResult(resultCode, data);
		if(requestCode == TOM4JNIGPlusHelper.RC_SIGN_IN
		   || requestCode == TOM4JNIGPlusHelper.RC_UNUSED
		   || requestCode == TOM4JNIGPlusHelper.RC_SEND_GIFT
		   || requestCode == TOM4JNIGPlusHelper.RC_SHARE)
			TOM4JNIGPlusHelper.processResult(requestCode, resultCode, data);
	}

	
	/**
	 * Shows a three-button rating dialog on the UI thread and reports the choice through
	 * TOM4JNILib.rateDialogCallback: 1 opens link and means yes, 2 means later, 0 means no.
	 */
	public static void showRateDialog(final String title, final String text, final String yesText, final String laterText, final String noText, final String link)
	{
		Log.d("tom4", "showRateDialog " + text + " " + yesText + " " + laterText + " " + noText + " " + link);
		
        instance.runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		AlertDialog ad = new AlertDialog.Builder(TOM4JNIActivity.instance)
                .setTitle(title) 
                .setMessage(text)
                .setPositiveButton(yesText, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							TOM4JNIActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
							dialog.dismiss();
							TOM4JNILib.rateDialogCallback(1);
						}
					})
                .setNeutralButton(laterText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
					    dialog.dismiss();
						TOM4JNILib.rateDialogCallback(2);
                    }
                })
                .setNegativeButton(noText, new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							TOM4JNILib.rateDialogCallback(0);
						}
					})
				.create();
                
        		// A touch outside the dialog does not close it, so the user has to pick a button
        		// that sends a callback.
        		ad.setCanceledOnTouchOutside(false);
        		ad.show();
        	}
        });

		
	}
}
