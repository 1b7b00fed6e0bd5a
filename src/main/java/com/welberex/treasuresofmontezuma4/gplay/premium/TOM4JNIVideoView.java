/*
 * Full-screen VideoView that ends playback through TOM4JNIActivity.stopVideo on a touch press, on
 * completion, on a playback error, or on the back key.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.VideoView;

public class TOM4JNIVideoView extends VideoView implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	String url;

	public TOM4JNIVideoView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			TOM4JNIActivity.stopVideo();
		}
		// Every touch event is consumed, whatever its action.
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		TOM4JNIActivity.stopVideo();
	}

	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        TOM4JNIActivity.stopVideo();
		// Returning false leaves the error to VideoView's default handling after playback is
		// stopped.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
			TOM4JNIActivity.stopVideo();
			return true;
	    }
		// Keys other than back go through normal VideoView handling.
		return super.onKeyDown(keyCode, event);
	}
}
