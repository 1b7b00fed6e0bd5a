/*
 * Checks how the app and the GL view pass work to the engine: the init call made at app start,
 * renderer callbacks and touches, lifecycle forwarding that depends on an expansion path, and
 * pausing for phone calls. Each test compares the recorded engine calls in order.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import static com.welberex.treasuresofmontezuma4.gplay.premium.ShadowTOM4JNILib.calls;
import static com.welberex.treasuresofmontezuma4.gplay.premium.ShadowTOM4JNILib.callsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class GameScreenTest extends TOM4JNITestCase {

    @Test
    public void appStartHandsApkAssetsFilesLocaleAndApiLevelToTheEngine() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the expected text with deepToString, then replaces the leading "[init, " with
        // "init[" to match the recorded form.
        assertEquals(Collections.singletonList(Arrays.deepToString(new Object[] {"init",
                app.getApplicationInfo().sourceDir, app.getAssets(), app.getFilesDir().toString(),
                Locale.getDefault().toString(), Build.VERSION.SDK_INT}).replaceFirst("^\\[init, ", "init[")),
                callsOf("init"));
        assertTrue(FlurryAgent.logEnabled);
    }

    @Test
    public void rendererDrivesTheEngineAndTouchesReachIt() {
        TOM4JNIActivity activity = startActivity();
        TOM4JNIView view = activity.getView();
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(View.GONE, activity.videoView.getVisibility());
        // Drops the calls made during startup so that only the ones below are compared.
        calls.clear();

        view.renderer.onSurfaceCreated(null, null);
        // The last argument is true because the expansion path is still empty in this test.
        view.renderer.onSurfaceChanged(null, 800, 480);
        view.renderer.onDrawFrame(null);
        TOM4JNIView.enableGLRender = false;
        // With enableGLRender false, this frame makes no step call. The flag is set back to true
        // so later frames render.
        view.renderer.onDrawFrame(null);
        TOM4JNIView.enableGLRender = true;
        // ACTION_DOWN is 0, which is why the call is recorded as "onTouch[0, 10.0, 20.0]".
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));

        assertEquals(Arrays.asList("surfaceCreated[]", "surfaceChanged[800, 480, true]", "step[]",
                "onTouch[0, 10.0, 20.0]"), calls);
    }

    @Test
    public void lifecycleReachesTheEngineOnlyWithAnExpansionPath() {
        TOM4JNIActivity activity = startActivity();
        assertTrue(FlurryAgent.sessions.contains(activity));
        controller.pause().resume();
        // subList(1, ...) skips the first recorded call. With an empty expansion path, pause and
        // resume forward nothing.
        assertEquals(Collections.emptyList(), calls.subList(1, calls.size()));

        ShadowTOM4JNILib.apkxPath = "/obb/main.obb";
        controller.pause().resume();
        assertEquals(Arrays.asList("onPause[]", "onResume[]"), calls.subList(1, calls.size()));

        // Stop ends the analytics session. The start and resume that follow return the activity to
        // the resumed state.
        controller.pause().stop();
        assertEquals(Arrays.asList("onPause[]", "onResume[]", "onPause[]", "onStop[]"),
                calls.subList(1, calls.size()));
        assertTrue(FlurryAgent.sessions.isEmpty());
        controller.start().resume();
    }

    @Test
    public void aRingingCallPausesAndIdleResumes() {
        TOM4JNIActivity activity = startActivity();
        ShadowTOM4JNILib.apkxPath = "/obb/main.obb";
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // Ringing sends onPause and idle sends onResume. The expansion path is set first because
        // lifecycle calls reach the engine only with a path.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertEquals(Collections.singletonList("onPause[]"), calls.subList(1, calls.size()));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertEquals(Arrays.asList("onPause[]", "onResume[]"), calls.subList(1, calls.size()));
    }
}
