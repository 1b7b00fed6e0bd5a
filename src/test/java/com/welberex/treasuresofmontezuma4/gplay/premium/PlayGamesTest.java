package com.welberex.treasuresofmontezuma4.gplay.premium;

import static com.welberex.treasuresofmontezuma4.gplay.premium.ShadowTOM4JNILib.callsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesService;
import com.google.android.gms.games.achievement.Achievements;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

public class PlayGamesTest extends TOM4JNITestCase {

    private TOM4JNIActivity activity;

    @Before
    public void setUp() {
        ShadowTOM4JNILib.params.put(TOM4JNILib.LEADERBOARD_ID, "board");
        GamesService.achievements.put("ach_gold", true);
        GamesService.achievements.put("ach_silver", false);
        GamesService.scores.put("board", 1234L);
        activity = startActivity();
        idle();
        // The games client lives as long as the app: a later activity's onStart connects it again.
        if (!TOM4JNIGPlusHelper.isSignedIn()) {
            TOM4JNIGPlusHelper.signIn();
            idle();
        }
    }

    private ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private void answer(ShadowActivity.IntentForResult screen, int resultCode) {
        shadowOf(activity).receiveResult(screen.intent, resultCode, new Intent());
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void signingInHandsAchievementsAndThePlayerScoreToTheEngine() {
        assertTrue(TOM4JNIGPlusHelper.isSignedIn());
        assertEquals(Arrays.asList("checkAchievement[ach_gold, true]", "checkAchievement[ach_silver, false]"),
                callsOf("checkAchievement"));
        assertEquals(Collections.singletonList("checkLeaderboard[board, 1234]"), callsOf("checkLeaderboard"));

        TOM4JNIGPlusHelper.showAchievement();
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(Achievements.SHOW_ACTION, screen.intent.getAction());
        assertEquals(TOM4JNIGPlusHelper.RC_UNUSED, screen.requestCode);
    }

    @Test
    public void achievementsUnlockAtOneHundredAndNothingIsReportedSignedOut() {
        TOM4JNIGPlusHelper.reportAchievement("ach_silver", 99.9);
        assertFalse(GamesService.achievements.get("ach_silver"));
        TOM4JNIGPlusHelper.reportAchievement("ach_silver", 100);
        assertTrue(GamesService.achievements.get("ach_silver"));
        TOM4JNIGPlusHelper.reportLeaderboard("board", 5000);
        assertEquals(5000L, (long) GamesService.scores.get("board"));

        TOM4JNIGPlusHelper.signOut();
        assertFalse(TOM4JNIGPlusHelper.isSignedIn());
        TOM4JNIGPlusHelper.reportAchievement("ach_bronze", 100);
        TOM4JNIGPlusHelper.reportLeaderboard("board", 9000);
        TOM4JNIGPlusHelper.showLeaderboards();
        assertNull(GamesService.achievements.get("ach_bronze"));
        assertEquals(5000L, (long) GamesService.scores.get("board"));
        assertNull(nextScreen());
    }

    @Test
    public void aSaveThenALoadHandTheSameBytesBackAndAFailedLoadAnEmptyArray() throws Exception {
        TOM4JNIGPlusHelper.requestSaveDataSave("slot1", new byte[] {1, 2, 3});
        waitFor(() -> !callsOf("reportSaveGameData").isEmpty());
        TOM4JNIGPlusHelper.requestSaveDataLoad("slot1");
        waitFor(() -> !callsOf("setSaveGameData").isEmpty());
        assertEquals(Collections.singletonList("reportSaveGameData[1]"), callsOf("reportSaveGameData"));
        assertEquals(Collections.singletonList("setSaveGameData[[1, 2, 3], 3]"), callsOf("setSaveGameData"));
        assertTrue(GamesService.openSnapshots.isEmpty());

        TOM4JNIGPlusHelper.signOut();
        ShadowTOM4JNILib.calls.clear();
        TOM4JNIGPlusHelper.requestSaveDataLoad("slot1");
        waitFor(() -> !callsOf("setSaveGameData").isEmpty());
        assertEquals(Collections.singletonList("setSaveGameData[[], 0]"), callsOf("setSaveGameData"));
    }

    @Test
    public void aConflictResolvesToTheNewerSnapshot() throws Exception {
        GamesService.makeConflict("slot1", new byte[] {9}, System.currentTimeMillis() + 60000);
        TOM4JNIGPlusHelper.requestSaveDataLoad("slot1");
        waitFor(() -> !callsOf("setSaveGameData").isEmpty());
        GamesService.makeConflict("slot1", new byte[] {5}, 1);
        TOM4JNIGPlusHelper.requestSaveDataLoad("slot1");
        waitFor(() -> callsOf("setSaveGameData").size() == 2);
        assertEquals(Arrays.asList("setSaveGameData[[9], 1]", "setSaveGameData[[9], 1]"), callsOf("setSaveGameData"));
        assertTrue(GamesService.openSnapshots.isEmpty());
    }

    @Test
    public void giftAndShareResultsReachTheEngine() {
        TOM4JNIGPlusHelper.sendGift("A gift", "gold");
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(TOM4JNIGPlusHelper.RC_SEND_GIFT, screen.requestCode);
        answer(screen, Activity.RESULT_OK);
        TOM4JNIGPlusHelper.share("Playing\u0000 now");
        idle();
        screen = nextScreen();
        assertEquals("Playing now", screen.intent.getStringExtra(Intent.EXTRA_TEXT));
        answer(screen, Activity.RESULT_CANCELED);

        TOM4JNIGPlusHelper.signOut();
        TOM4JNIGPlusHelper.sendGift("A gift", "gold");
        assertNull(nextScreen());
        assertEquals(Arrays.asList("sendGiftCallback[true]", "sendGiftCallback[false]"), callsOf("sendGiftCallback"));
        assertEquals(Collections.singletonList("updateShareState[-1]"), callsOf("updateShareState"));
    }

    @Test
    public void inboundGiftsAreShownOneByOneAndYesHandsTheCodeOn() {
        GamesService.addGift("Ann", "gold".getBytes());
        GamesService.addGift("Bob", "silver".getBytes());
        TOM4JNIGPlusHelper.getGifts();
        idle();
        assertEquals("gold Ann", shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("silver Bob", shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Collections.singletonList("revcieveGift[silver]"), callsOf("revcieveGift"));
        assertTrue(GamesService.inboundGifts.isEmpty());
    }

    @Test
    public void aResolvableFailureStartsTheSignInScreenOncePerSignIn() {
        TOM4JNIGPlusHelper.signOut();
        GamesService.connectionFailure = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("sign-in"),
                        PendingIntent.FLAG_IMMUTABLE));
        TOM4JNIGPlusHelper.signIn();
        idle();
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(TOM4JNIGPlusHelper.RC_SIGN_IN, screen.requestCode);
        answer(screen, Activity.RESULT_OK);
        idle();
        assertNull(nextScreen());

        TOM4JNIGPlusHelper.signIn();
        idle();
        assertEquals("sign-in", nextScreen().intent.getAction());

        GamesService.connectionFailure = null;
        TOM4JNIGPlusHelper.signIn();
        idle();
        assertTrue(TOM4JNIGPlusHelper.isSignedIn());
    }

    @Test
    public void aFailureWithoutResolutionShowsAnAlert() {
        TOM4JNIGPlusHelper.signOut();
        GamesService.connectionFailure = new ConnectionResult(8, null);
        TOM4JNIGPlusHelper.signIn();
        idle();
        assertEquals("There was an issue with sign in. Please try again later.",
                shadowOf(latestDialog()).getMessage().toString());
        assertNull(nextScreen());
    }
}
