package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Full-screen GL game view. Its renderer drives the engine, and touches and keys go to the engine.
 * step runs only while enableGLRender is true; playVideo clears it while the video view is
 * swapped in.
 */
public class TOM4JNIView extends GLSurfaceView {

	public static boolean enableGLRender = true;

	final Renderer renderer = new Renderer();

	public TOM4JNIView(Context context, boolean translucent, int depth, int stencil) {
		super(context);
		if (translucent) {
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, translucent ? 8 : 0, depth, stencil);
		setRenderer(renderer);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		TOM4JNILib.onTouch(event.getActionMasked(), event.getX(), event.getY());
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		TOM4JNILib.onKey(keyCode, KeyEvent.ACTION_DOWN);
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		TOM4JNILib.onKey(keyCode, KeyEvent.ACTION_UP);
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
	}

	/**
	 * Calls the engine directly on the GL thread. The engine is still loading while it has no
	 * expansion file path.
	 */
	static class Renderer implements GLSurfaceView.Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			TOM4JNILib.surfaceCreated();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			TOM4JNILib.surfaceChanged(width, height, TOM4JNILib.getAPKXPath().isEmpty());
		}

		public void onDrawFrame(GL10 gl) {
			if (enableGLRender) {
				TOM4JNILib.step();
			}
		}
	}
}
