/*
 * Tests the static helpers that the engine calls on the activity side. They cover video playback
 * that swaps out the GL view, rate and alert dialogs that answer through engine callbacks,
 * analytics parameters, device queries, the HTTP file download and the ad helpers that stay inert.
 * Engine calls are checked through callsOf, which returns the recorded calls of one entry point as
 * "name[args]" strings in call order. Most helpers post their work to the main thread, so each
 * action is followed by idle before its effects are read.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import static com.welberex.treasuresofmontezuma4.gplay.premium.ShadowTOM4JNILib.callsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class EngineHelpersTest extends TOM4JNITestCase {

    /**
     * Returns the dialog shown most recently. A show followed by a click therefore always acts on
     * the newest dialog, and the cast assumes that dialog is an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Idles after the click so that callbacks posted by the button handler have run before the
     * test checks the recorded calls.
     */
    private static void click(int button) {
        latestDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void aTapBackCompletionOrErrorEndsTheVideo() {
        TOM4JNIActivity activity = startActivity();
        TOM4JNIVideoView video = activity.videoView;
        // The four ways a video can end are a touch on the video view, the back key, the player's
        // completion listener and its error listener. Each ender gets its own fresh playback in
        // the loop below.
        Runnable[] enders = {
            () -> video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0)),
            () -> video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
            () -> shadowOf(video).getOnCompletionListener().onCompletion(null),
            () -> shadowOf(video).getOnErrorListener().onError(null, 1, 0),
        };
        for (int i = 0; i < enders.length; i++) {
            // playVideo is static and posts its view swap, so the idle is needed before the video
            // view shows as VISIBLE and the game view as GONE.
            TOM4JNIActivity.playVideo("/sdcard/intro.mp4");
            idle();
            assertEquals(View.VISIBLE, video.getVisibility());
            assertEquals(View.GONE, activity.getView().getVisibility());
            assertEquals("/sdcard/intro.mp4", shadowOf(video).getVideoPath());
            assertTrue(TOM4JNIView.enableGLRender);

            enders[i].run();
            assertEquals(View.GONE, video.getVisibility());
            assertEquals(View.VISIBLE, activity.getView().getVisibility());
            // Each ender must report exactly once. For example, after the first pass (i = 0) there
            // is one onVideoEnd call, and after the fourth there are four.
            assertEquals(i + 1, callsOf("onVideoEnd").size());
        }
    }

    @Test
    public void rateDialogYesOpensTheLinkLaterAndNoAnswer() {
        TOM4JNIActivity activity = startActivity();
        // The three buttons, in order, are the Yes, Later and No labels passed to showRateDialog.
        // Each pass shows a new dialog and clicks one button.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE};
        for (int button : buttons) {
            TOM4JNIActivity.showRateDialog("Rate", "Like it?", "Yes", "Later", "No", "market://details?id=tom4");
            idle();
            click(button);
        }
        // Only Yes starts an activity, a VIEW intent for the link. The second poll returns null,
        // so Later and No open nothing.
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=tom4", link.getDataString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The callback codes follow click order: Yes reports 1, Later reports 2 and No reports 0.
        assertEquals(Arrays.asList("rateDialogCallback[1]", "rateDialogCallback[2]", "rateDialogCallback[0]"),
                callsOf("rateDialogCallback"));
    }

    @Test
    public void alertsAnswerTheirButtonAndAnUnansweredOneComesBackAfterResume() {
        startActivity();
        TOM4JNIAlertHelper.showAlertMsg("Quit", "Sure?", "Yes", "No");
        idle();
        // The negative button reports alertCallback 1, and the positive button reports 0.
        click(AlertDialog.BUTTON_NEGATIVE);
        // A null second label leaves the negative button GONE, so the dialog offers a single
        // choice.
        TOM4JNIAlertHelper.showAlertMsg("Saved", "Done", "Ok", null);
        idle();
        assertEquals(View.GONE, latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("alertCallback[1]", "alertCallback[0]"), callsOf("alertCallback"));

        TOM4JNIAlertHelper.showAlertMsg("Quit", "Sure?", "Yes", "No");
        idle();
        AlertDialog first = latestDialog();
        // If an alert is still open across a pause and resume, the old dialog is dismissed and a
        // new one is shown in its place.
        controller.pause().resume();
        idle();
        assertFalse(first.isShowing());
        AlertDialog again = latestDialog();
        assertNotSame(first, again);
        assertTrue(again.isShowing());
        click(AlertDialog.BUTTON_POSITIVE);
        // Once the alert is answered, another pause and resume shows nothing: the latest dialog is
        // still the same object.
        controller.pause().resume();
        idle();
        assertSame(again, latestDialog());
        // The third entry is the answer given to the re-shown dialog. The dismissed dialog never
        // reported anything.
        assertEquals(Arrays.asList("alertCallback[1]", "alertCallback[0]", "alertCallback[0]"), callsOf("alertCallback"));
    }

    @Test
    public void analyticsParametersGoWithTheNextEventOnlyAndTimedEventsEnd() {
        // A parameter attaches only to the next logged event. So level=3 goes with level_start,
        // and menu carries an empty map.
        TOM4JNIActivity.flurryAddParam("level", "3");
        TOM4JNIActivity.flurryLog("level_start");
        TOM4JNIActivity.flurryLog("menu");
        // For a timed event, a parameter added between start and end goes to endParams. The start
        // parameters stay empty.
        TOM4JNIActivity.flurryLogTimedStart("boss");
        TOM4JNIActivity.flurryAddParam("won", "1");
        TOM4JNIActivity.flurryLogTimedEnd("boss");

        assertEquals(3, FlurryAgent.events.size());
        assertEquals(Collections.singletonMap("level", "3"), FlurryAgent.events.get(0).params);
        assertTrue(FlurryAgent.events.get(1).params.isEmpty());
        FlurryAgent.Event boss = FlurryAgent.events.get(2);
        assertTrue(boss.timed && boss.ended && boss.params.isEmpty());
        assertEquals(Collections.singletonMap("won", "1"), boss.endParams);
    }

    @Test
    public void deviceHelpers() {
        TOM4JNIActivity activity = startActivity();
        // exitApp sends a HOME intent and does not finish the activity.
        TOM4JNIActivity.exitApp();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        // Each call posts a window change that sets or clears FLAG_KEEP_SCREEN_ON, so idle runs
        // before the flags are read.
        TOM4JNIActivity.enableScreenLock(true);
        idle();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        TOM4JNIActivity.enableScreenLock(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only the language code is returned, not the full locale string.
        assertEquals(java.util.Locale.getDefault().getLanguage(), TOM4JNIActivity.getLocale());
        // The arguments are path, total blocks, free blocks and available blocks. The expected 200
        // * 4096 = 819200 bytes shows that the result uses available blocks (200, not free 300)
        // times the shadow's 4096-byte block size.
        ShadowStatFs.registerStats("/data/game", 1000, 300, 200);
        assertEquals(200L * 4096, TOM4JNIApplication.getFreeDiskSpace("/data/game"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network isOnline is false. With a connected Wi-Fi network info it is
        // true.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(TOM4JNIHttpHelper.isOnline());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(TOM4JNIHttpHelper.isOnline());
    }

    @Test
    public void httpGetWritesTheBodyAndAnErrorLeavesCodeZero() throws Exception {
        // Port 0 makes the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "level data".getBytes(StandardCharsets.US_ASCII);
            // Only /level1.dat answers, with 200 and a 10-byte body. Any other path gets 404 with
            // no body (length -1).
            boolean found = exchange.getRequestURI().getPath().equals("/level1.dat");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = File.createTempFile("level1", ".dat");
            // While the pause state is set, the download does not finish, even after two idles and
            // 300 ms. Clearing it lets the download complete.
            TOM4JNIHttpHelper.setPauseState(true);
            TOM4JNIHttpHelper ok = TOM4JNIHttpHelper.httpGetToFile(base + "/level1.dat", file.getPath());
            idle();
            Thread.sleep(300);
            idle();
            assertFalse(ok.isComplete());
            TOM4JNIHttpHelper.setPauseState(false);
            waitFor(ok::isComplete);
            assertEquals(200, ok.getResponseCode());
            // "level data" is 10 ASCII bytes, and those bytes are written unchanged to the target
            // file.
            assertEquals(10, ok.getDataSize());
            assertEquals("level data", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

            TOM4JNIHttpHelper missing = TOM4JNIHttpHelper.httpGetToFile(base + "/none.dat", file.getPath() + "2");
            waitFor(missing::isComplete);
            assertTrue(missing.isComplete());
            // A 404 still ends as complete, but it leaves the response code at 0, so a caller must
            // check the code and not only isComplete.
            assertEquals(0, missing.getResponseCode());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void adsStaySwitchedOff() {
        TOM4JNIActivity activity = startActivity();
        // None of these calls has any visible effect. No activity is started and no reward reaches
        // the engine, and the queries return false, -1 or 0.
        TOM4JNIRewardAdHelper.showAd();
        TOM4JNIInterstitialAdHelper.loadAndShow("unit-1");
        TOM4JNITapJoyAdHelper.showOfferwallContent();
        TOM4JNITapJoyAdHelper.spendCurrency(5);
        idle();
        assertFalse(TOM4JNIRewardAdHelper.isAdReady());
        assertFalse(TOM4JNIAdColonyHelper.isContentReady());
        assertFalse(TOM4JNITapJoyAdHelper.isReadyOfferwallContent());
        assertEquals(-1, TOM4JNITapJoyAdHelper.getOfferwallState());
        assertEquals(-1, TOM4JNITapJoyAdHelper.spendCurrencyState());
        assertEquals(0, TOM4JNITapJoyAdHelper.getBalance());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(callsOf("onAdReward").isEmpty());
    }
}
