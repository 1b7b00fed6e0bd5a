/*
 * Connects the game to Google Play Games, Google+ and Drive app-folder storage through one
 * GoogleApiClient held by a single static instance, and exposes static entry points for sign-in,
 * achievements, leaderboards, cloud saves, sharing and gifts. Connection failures are resolved
 * only after signIn has set the manual flag, and the sign-in activity's answer comes back through
 * processResult, which reconnects. Each successful connect loads the achievements and then the
 * player's all-time public leaderboard score, and reports both to TOM4JNILib on the UI thread.
 * Cloud saves run in AsyncTasks that block on snapshot calls and hand their results to TOM4JNILib
 * in onPostExecute, and incoming gifts are offered one dialog at a time.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.games.request.GameRequestBuffer;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

public class TOM4JNIGPlusHelper implements GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener, ResultCallback<Achievements.LoadAchievementsResult>
{
    /**
     * Single object that receives every connection and achievement callback; the static methods
     * read and write its fields, so all callers share one client and one set of flags.
     */
    static private TOM4JNIGPlusHelper instance = new TOM4JNIGPlusHelper();

    //Consts
    private static final int DEFAULT_LIFETIME = 7;

    /**
     * Number of conflict-resolution rounds after which a result that is still in conflict is given
     * up; see processSnapshotOpenResult.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 3;

    //Request codes we use when invoking an external activity
    public static final int RC_UNUSED = 5001;
    /**
     * Request codes passed to startActivityForResult; processResult branches on them, so the four
     * values must stay distinct.
     */
    public static final int RC_SIGN_IN = 9001;
    public static final int RC_SEND_GIFT = 6001;
    public static final int RC_SHARE = 7001;

    //Debug
    private static String TAG = "tom4 gplus";

    //Internals
    private boolean mResolvingConnectionFailure = false;

    //Flag for SignIn manager
    private boolean manualConnect;
    /**
     * Counts sign-in prompts launched for SIGN_IN_REQUIRED; while it is above zero,
     * resolveConnectionFailure launches no further resolution, and only signIn resets it to 0.
     */
    private int mSignInCounter = 0;

    // Client used to interact with Google APIs.
    private GoogleApiClient mGoogleApiClient;

    /**
     * Achievement buffer handed from onResult to the UI-thread runnable, which reads it, closes it
     * and sets it back to null.
     */
    private static AchievementBuffer aBuffer;

    /**
     * Latest raw leaderboard score, written by the load callback and read by the UI-thread
     * runnable it posts; 0 when no score came back.
     */
    private static long score;

    /**
     * Text prepared by share and read later by the runnable it posts to the UI thread.
     */
    private static String shareText;

    /**
     * Gift dialog currently on screen, or null; kept so clearGiftDialog can cancel it from
     * outside.
     */
    private static AlertDialog giftDialog = null;

    /**
     * Launcher icon decoded on the first sendGift and reused for every later gift.
     */
    private Bitmap mGiftIcon = null;

    // Initializes Google Play games API client object.
    public static void init()
    {
        // Builds the client with the Plus, Games and Drive APIs and their login, games and
        // app-folder scopes, using the activity from TOM4JNIActivity.getInstance() and registering
        // the singleton for both connection callbacks.
        instance.mGoogleApiClient = new GoogleApiClient.Builder(TOM4JNIActivity.getInstance())
                .addConnectionCallbacks(instance)
                .addOnConnectionFailedListener(instance)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_APPFOLDER)
                .build();

        // A fresh client has no resolution in progress; the connect starts at once, and a failure
        // here is only logged unless manualConnect has been set.
        instance.mResolvingConnectionFailure = false;
        instance.mGoogleApiClient.connect();
    }

    /**
     * False before init has created a client, and also while the client is still connecting or
     * after a disconnect.
     */
    public static boolean isSignedIn()
    {
        return instance.mGoogleApiClient != null && instance.mGoogleApiClient.isConnected();
    }

    /**
     * Setting manualConnect lets onConnectionFailed launch the resolution UI, and resetting
     * mSignInCounter allows one more sign-in prompt. Without a client it falls back to init, which
     * connects without setting manualConnect.
     */
    public static void signIn()
    {
        Log.d(TAG,"manualConnect(): ");

        if (instance.mGoogleApiClient != null) {
            instance.manualConnect = true;
            instance.mResolvingConnectionFailure = false;
            instance.mSignInCounter = 0;
            instance.mGoogleApiClient.connect();
        }
        else {
            init();
        }
    }

    /**
     * Games.signOut runs before the disconnect because it uses the client; the client is kept, so
     * signIn can reconnect it later. Any exception is only logged.
     */
    public static void signOut()
    {
        Log.d(TAG,"signOut(): ");
        if (instance.mGoogleApiClient != null) {
            try {
                Games.signOut(instance.mGoogleApiClient);
                instance.mGoogleApiClient.disconnect();
            }
            catch (Exception e)
            {
                Log.e(TAG, "Games.signOut fail: " + e.toString());
            }
        }
    }

    /**
     * Opens the Play Games achievements screen under RC_UNUSED; does nothing when not signed in.
     */
    public static void showAchievement()
    {
        try {
            if (isSignedIn()) {
                Log.d(TAG, "showAchievement(): ");
                TOM4JNIActivity.getInstance().startActivityForResult(Games.Achievements.getAchievementsIntent(instance.mGoogleApiClient), RC_UNUSED);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "showAchievement error: " + e);
        }
    }

    /**
     * Submits the score without waiting for or checking the result; calls made while signed out
     * are dropped, not queued.
     */
    public static void reportLeaderboard(String leaderboardID, long score)
    {
        try {
            if (isSignedIn()) {
                Log.d(TAG, "reportLeaderboard(): " + leaderboardID + " " + score);
                Games.Leaderboards.submitScore(instance.mGoogleApiClient, leaderboardID, score);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "reportLeaderboard error: " + e);
        }
    }

    /**
     * Unlocks only at a progress of 100 or more; a value such as 99.5 sends nothing, since partial
     * progress is never reported.
     */
    public static void reportAchievement(String achievementID, double progress)
    {
        try {
            if (isSignedIn()) {
                Log.d(TAG, "reportAchievement(): " + achievementID + " " + progress);

                if (progress >= 100) {
                    Games.Achievements.unlock(instance.mGoogleApiClient, achievementID);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "reportAchievement error: " + e);
        }
    }

    /**
     * Same as showAchievement but for the list of all leaderboards; its answer also returns under
     * RC_UNUSED.
     */
    public static void showLeaderboards()
    {
        try {
        if (isSignedIn()) {
            Log.d(TAG, "showLeaderboards(): ");
            TOM4JNIActivity.getInstance().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(instance.mGoogleApiClient), RC_UNUSED);
        }
        }
        catch (Exception e)
        {
            Log.e(TAG, "showLeaderboards error: " + e);
        }
    }

    /**
     * mResolvingConnectionFailure blocks a second resolution while one is pending, and is cleared
     * again when resolveConnectionFailure reports that none was started.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG,"onConnectionFailed(): " + connectionResult.getErrorCode() + " " + connectionResult.toString());
        if (manualConnect) {
            if (mResolvingConnectionFailure) {
                Log.d(TAG, "onConnectionFailed(): already resolving");
            } else {
                mResolvingConnectionFailure = true;
                if (!resolveConnectionFailure(TOM4JNIActivity.getInstance(), mGoogleApiClient, connectionResult, RC_SIGN_IN)) {
                    mResolvingConnectionFailure = false;
                }
            }
        }
    }

    /**
     * Every successful connect, reconnects included, reloads achievements with this object's
     * onResult as callback; false lets the library answer from cached data.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d (TAG,"onConnected(): connected to Google APIs " + connectionHint);
        Games.Achievements.load(mGoogleApiClient, false).setResultCallback(instance);
    }

    /**
     * Asks for a new connection straight away whenever the connection is suspended; the cause code
     * is only logged.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG,"onConnectionSuspended(): attempting to connect " + i);
        mGoogleApiClient.connect();
    }

    /**
     * Returns true only when a resolution activity was actually started; callers use false to
     * clear their resolving flag.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient googleApiClient, ConnectionResult result, int requestCode)
    {
        boolean ret = false;
        if (result.hasResolution()) {
            // Allows one prompt per signIn: once a SIGN_IN_REQUIRED prompt has been launched the
            // counter stays above zero, and any later resolvable failure just clears the resolving
            // flag.
            if (instance.mSignInCounter > 0)
            {
                Log.d(TAG, "Repeat SignIn");
                instance.mResolvingConnectionFailure = false;
            }
            else
            {
                try {
                    Log.d(TAG, "startResolutionForResult " + result.getErrorCode());
                    if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED)
                    {
                        instance.mSignInCounter++;
                    }
                    result.startResolutionForResult(activity, requestCode);
                    // Launching the sign-in UI also clears pending interstitial ad requests.
                    TOM4JNIInterstitialAdHelper.clearAllRequest();
                    ret = true;
                }
                catch (IntentSender.SendIntentException e) {
                    Log.d(TAG, "reconnect");
                    instance.mResolvingConnectionFailure = false;
                    // If the resolution intent can no longer be sent, a plain reconnect is tried
                    // instead; its failure comes back to onConnectionFailed.
                    googleApiClient.connect();
                }
            }
        } else {
            Log.d(TAG,"not resolvable");
            int errorCode = result.getErrorCode();
            // Unresolvable errors get the Play services error dialog for the code, and a generic
            // alert when no dialog exists for it.
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(errorCode, activity, requestCode);
            if (dialog != null) {
                dialog.show();
            }
            else {
                showAlert(activity, "There was an issue with sign in. Please try again later.");
            }
        }
        return ret;
    }

    /**
     * Shows a message with a single OK button that only closes it; any failure to show it is
     * logged.
     */
    public static void showAlert(Activity activity, String message)
    {
        try {
            (new AlertDialog.Builder(activity)).setMessage(message)
                    .setNeutralButton(android.R.string.ok, null).create().show();
        }
        catch (Exception e)
        {
            Log.e(TAG, "showAlert error: " + e);
        }
    }

    /**
     * For RC_SIGN_IN, RESULT_OK clears the resolving flag and reconnects, so a successful connect
     * reaches onConnected; any other code except RESULT_CANCELED shows a sign-in alert, while a
     * cancel stays silent.
     */
    public static void processResult(int requestCode
            , int resultCode, Intent data)
    {
        if (requestCode == RC_SIGN_IN) {

            if (resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "resolveConnectionFailure ok");
                instance.mResolvingConnectionFailure = false;

                if (instance.mGoogleApiClient != null) {
                    instance.mGoogleApiClient.connect();
                }
            } else {
                // The switch only logs which result code came back; the alert below is shown for
                // listed and unlisted codes alike.
                switch(resultCode) {
                    case Activity.RESULT_CANCELED :
                        Log.d(TAG, "resolveConnectionFailure canceled");
                        break;
                    case GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED :
                        Log.d(TAG, "resolveConnectionFailure RESULT_RECONNECT_REQUIRED");
                        break;
                    case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED :
                        Log.d(TAG, "resolveConnectionFailure RESULT_SIGN_IN_FAILED");
                        break;
                    case GamesActivityResultCodes.RESULT_LICENSE_FAILED :
                        Log.d(TAG, "resolveConnectionFailure RESULT_LICENSE_FAILED");
                        break;
                    case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED :
                        Log.d(TAG, "resolveConnectionFailure MISCONFIGURED");
                        break;
                    case GamesActivityResultCodes.RESULT_NETWORK_FAILURE :
                        Log.d(TAG, "resolveConnectionFailure RESULT_NETWORK_FAILURE");
                        break;
                    case GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED :
                        Log.d(TAG, "resolveConnectionFailure RESULT_SEND_REQUEST_FAILED");
                        break;
                    case GamesActivityResultCodes.RESULT_INVALID_ROOM :
                        Log.d(TAG, "resolveConnectionFailure RESULT_INVALID_ROOM");
                        break;
                }

                if (resultCode != Activity.RESULT_CANCELED) {
                    showAlert(TOM4JNIActivity.getInstance(),"There was an issue with sign in. Please try again later.");
                }
            }
        }
        else if (requestCode == RC_UNUSED)
        {
            // RESULT_RECONNECT_REQUIRED is answered by disconnecting the client; a later signIn or
            // activityStart connects again.
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                if (instance.mGoogleApiClient != null)
                    instance.mGoogleApiClient.disconnect();
            }
            Log.d(TAG, "AchievementsIntent " + resultCode);
        }
        else if (requestCode == RC_SEND_GIFT)
        {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                if (instance.mGoogleApiClient != null)
                    instance.mGoogleApiClient.disconnect();
            }
            Log.d(TAG, "GiftIntent " + resultCode);
            // Native code learns of success only on RESULT_OK; a reconnect-required result is
            // reported as failure after the disconnect above.
            TOM4JNILib.sendGiftCallback(resultCode == Activity.RESULT_OK);
        }
        else if (requestCode == RC_SHARE)
        {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                if (instance.mGoogleApiClient != null)
                    instance.mGoogleApiClient.disconnect();
            }
            Log.d(TAG, "Share Intent " + resultCode);

            // Share state is 1 for RESULT_OK and -1 for everything else, including a cancel.
            switch(resultCode) {
                case Activity.RESULT_OK:
                    TOM4JNILib.updateShareState(1);
                    break;
                default:
                    TOM4JNILib.updateShareState(-1);
                    break;
            }
        }
    }

    /**
     * Reconnects an existing client with the resolving flag cleared; before init there is no
     * client and nothing happens.
     */
    public static void activityStart()
    {
        if (instance.mGoogleApiClient != null) {
            instance.mResolvingConnectionFailure = false;
            instance.mGoogleApiClient.connect();
        }
    }

    /**
     * Disconnects without signing out, unlike signOut; the client is kept for activityStart.
     */
    public static void activityStop()
    {
        if (instance.mGoogleApiClient != null) {
            instance.mGoogleApiClient.disconnect();
        }
    }

    /**
     * Handles the achievement load started in onConnected, then chains a load of the current
     * player's all-time public score for the leaderboard whose id TOM4JNILib supplies.
     */
    @Override
    public void onResult(Achievements.LoadAchievementsResult loadAchievementsResult) {
        aBuffer = loadAchievementsResult.getAchievements();

        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports each achievement as unlocked or not; hidden and revealed ones both count
                // as not unlocked.
                for (Achievement ach : aBuffer) {
                    TOM4JNILib.checkAchievement(ach.getAchievementId(), ach.getState() == Achievement.STATE_UNLOCKED);
                }
                // The buffer is closed here, after the loop, not in onResult, because the loop
                // runs later on the UI thread.
                aBuffer.close();
                aBuffer = null;
            }});

        PendingResult<Leaderboards.LoadPlayerScoreResult> res = Games.Leaderboards.loadCurrentPlayerLeaderboardScore(mGoogleApiClient, TOM4JNILib.getParam(TOM4JNILib.LEADERBOARD_ID), LeaderboardVariant.TIME_SPAN_ALL_TIME, LeaderboardVariant.COLLECTION_PUBLIC);
        res.setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
            @Override
            public void onResult(Leaderboards.LoadPlayerScoreResult loadPlayerScoreResult) {
                // A missing result or no score on the board yields 0, for example for a player who
                // never submitted one.
                if (loadPlayerScoreResult != null && loadPlayerScoreResult.getScore() != null) {
                    score = loadPlayerScoreResult.getScore().getRawScore();
                } else {
                    score = 0;
                }

                // The score reaches native code on the UI thread, like the achievement reports.
                TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TOM4JNILib.checkLeaderboard(TOM4JNILib.getParam(TOM4JNILib.LEADERBOARD_ID), score);
                    }});
            }
        });
    }

    /**
     * Runs on a background task because await blocks; native code always gets a call, with an
     * empty array and length 0 if opening, resolving or reading failed.
     */
    public static void requestSaveDataLoad(String filename) {
        AsyncTask<String, Void, byte[]> task = new AsyncTask<String, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(String... params) {
                byte data[] = null;
                Snapshots.OpenSnapshotResult open = null;
                try {
                    // true creates the snapshot when none exists under this name, so a first load
                    // finds a new snapshot instead of failing.
                    open = Games.Snapshots.open(instance.mGoogleApiClient, params[0], true).await();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Fail to open snapshot: " + e.toString());
                }

                if (open != null) {
                    // Conflicts are settled before reading, starting with a retry count of 0.
                    Snapshot resolvedSnapshot = processSnapshotOpenResult(open, 0);
                    if (resolvedSnapshot != null) {
                        try {
                            data = resolvedSnapshot.getSnapshotContents().readFully();
                        } catch (Exception e) {
                            Log.e(TAG, "Error while reading Snapshot.", e);
                        }
                        // Reading changes nothing, so the snapshot is discarded rather than
                        // committed, which still closes it.
                        Games.Snapshots.discardAndClose(instance.mGoogleApiClient, resolvedSnapshot);
                    }
                }
                return data;
            }

            @Override
            protected void onPostExecute(byte[] data) {
                if (data == null) {
                    TOM4JNILib.setSaveGameData(new byte[0], 0);
                }
                else {
                    TOM4JNILib.setSaveGameData(data, data.length);
                }
            }
        };
        task.execute(filename);
    }

    /**
     * Reports 1 to native code only when the commit returns STATUS_OK, and 0 for every other
     * outcome, including an open or write failure.
     */
    public static void requestSaveDataSave(String filename, byte[] data) {
        AsyncTask<TOM4JNIGameSaveData, Void, Integer> task = new AsyncTask<TOM4JNIGameSaveData, Void, Integer>() {
            @Override
            protected Integer doInBackground(TOM4JNIGameSaveData... params) {
                Snapshots.OpenSnapshotResult open = null;
                int res = 0;
                try {
                    open = Games.Snapshots.open(instance.mGoogleApiClient, params[0].name, true).await();
                }
                catch (Exception e)
                {
                    Log.e(TAG, "Fail to open snapshot: " + e.toString());
                }

                if (open != null) {
                    Snapshot snapshot = processSnapshotOpenResult(open, 0);
                    if (snapshot != null) {
                        try {
                            snapshot.getSnapshotContents().writeBytes(params[0].data);
                            // EMPTY_CHANGE commits the new bytes and leaves the snapshot's
                            // metadata as it is.
                            int status = Games.Snapshots.commitAndClose(instance.mGoogleApiClient, snapshot, SnapshotMetadataChange.EMPTY_CHANGE).await().getStatus().getStatusCode();
                            res = status == GamesStatusCodes.STATUS_OK ? 1 : 0;
                        } catch (Exception e) {
                            Log.e(TAG, "Error while writing Snapshot.", e);
                        }
                    }
                }
                return res;
            }

            @Override
            protected void onPostExecute(Integer res) {
                TOM4JNILib.reportSaveGameData(res);
            }
        };
        // Name and bytes travel to doInBackground in one holder; the array is passed as is, so the
        // caller should not change it until the task ends.
        TOM4JNIGameSaveData obj = new TOM4JNIGameSaveData();
        obj.name = filename;
        obj.data = data;
        task.execute(obj);
    }

    /**
     * Turns an open result into a usable snapshot, or null; must run off the UI thread because
     * conflict resolution blocks on await.
     */
    public static Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result, int retryCount) {

        // Counted before use, so the first call sees 1. If every resolution still returns a
        // conflict, the calls see 1, 2 and 3; at 3 the test below fails and null is returned, so
        // at most three resolveConflict calls are made.
        retryCount++;

        int status = result.getStatus().getStatusCode();

        Log.i(TAG, "Save Result status: " + status);

        Snapshot resolvedSnapshot = null;
        if (status == GamesStatusCodes.STATUS_OK)
        {
            return result.getSnapshot();
        }
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
        {
            // Unavailable contents still return the snapshot; a failed read or write on it is
            // caught and logged by the callers.
            return result.getSnapshot();
        }
        else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
        {
            Log.i(TAG, "Resolve Game Save conflict.");
            Snapshot snapshot = result.getSnapshot();
            Snapshot conflictSnapshot = result.getConflictingSnapshot();

            // The newer snapshot by last-modified time wins, and on equal timestamps the one from
            // the open result is kept; for example 1000 against 2000 selects the conflicting one.
            resolvedSnapshot = snapshot;

            // Resolve between conflicts by selecting the newest of the conflicting snapshots.

            if (snapshot.getMetadata().getLastModifiedTimestamp() <
                    conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                resolvedSnapshot = conflictSnapshot;
            }

            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
                    instance.mGoogleApiClient, result.getConflictId(), resolvedSnapshot)
                    .await();

            // Recursion runs while fewer than three rounds are done, or whenever the new status is
            // not a conflict, so an OK result from resolveConflict is returned through the first
            // branch.
            if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES
                    || resolveResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                // Recursively attempt again
                return processSnapshotOpenResult(resolveResult, retryCount);
            }
            else {
                Log.e(TAG, "Could not resolve snapshot conflicts");
            }

        }
        // Any other status, and a conflict still present after the last round, ends here with
        // null.
        Log.e(TAG, "Open snapshot fail: " + status);
        return null;
    }

    /**
     * Drops every NUL character, so "a\0b" becomes "ab", then opens a Google+ share dialog with
     * the text on the UI thread; the answer arrives in processResult under RC_SHARE.
     */
    public static void share(String someText)
    {
        shareText = "";
        for (int ii=0;ii<someText.length();ii++)
        {
            if (someText.charAt(ii) > 0)
            {
                shareText += someText.charAt(ii) ;
            }
        }

        TOM4JNIActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {

            Log.d(TAG, "Share: " + shareText);

            PlusShare.Builder builder = new PlusShare.Builder(TOM4JNIActivity.getInstance().getApplicationContext());

            builder.setType("text/plain");
            builder.setText(shareText);

            TOM4JNIActivity.getInstance().startActivityForResult(builder.getIntent(), RC_SHARE);
                }
            });
    }

    /**
     * The code string's bytes in the platform default charset become the gift payload, which
     * getRequestsString decodes the same way. Signed out, native code is told of failure at once
     * and no screen is shown.
     */
    public static void sendGift(String message, String code)
    {
        if (isSignedIn())
        {
            if (instance.mGiftIcon == null) {
                instance.mGiftIcon = BitmapFactory.decodeResource(TOM4JNIActivity.getInstance().getResources(), R.drawable.ic_launcher);
            }
            Log.d(TAG, "sendGift: " + message + " icon " + instance.mGiftIcon);
            Intent intent = Games.Requests.getSendIntent(instance.mGoogleApiClient, GameRequest.TYPE_GIFT, code.getBytes(), DEFAULT_LIFETIME, instance.mGiftIcon, message);
            TOM4JNIActivity.getInstance().startActivityForResult(intent, RC_SEND_GIFT);
        }
        else {
            TOM4JNILib.sendGiftCallback(false);
        }
    }

    /**
     * Loads incoming gift requests, soonest-expiring first; does nothing when signed out. Each
     * answer in the dialog calls this again, so pending gifts are offered one after another.
     */
    public static void getGifts()
    {
        if (isSignedIn()) {
            try {
                PendingResult<Requests.LoadRequestsResult> result =
                 Games.Requests.loadRequests(instance.mGoogleApiClient,
                 Requests.REQUEST_DIRECTION_INBOUND,
                 GameRequest.TYPE_GIFT, Requests.SORT_BY_EXPIRING_TIME);
              result.setResultCallback(instance.mLoadRequestsCallback);
            }
                catch (Exception e)
            {
                Log.e(TAG, "Fail to request gifts. "+e.toString());
            }
            }
    }

    private final ResultCallback<Requests.LoadRequestsResult> mLoadRequestsCallback =
        new ResultCallback<Requests.LoadRequestsResult>() {
        @Override
        public void onResult(final Requests.LoadRequestsResult result) {
            // The loop exits after the first item, so at most one dialog is open at a time; an
            // empty buffer shows nothing.
            GameRequestBuffer requestBuffer = result.getRequests(GameRequest.TYPE_GIFT);

            // Only the first pending gift is shown; the rest follow after it is answered.
            for (GameRequest request : requestBuffer) {
                handleRequests(request);
                break;
            }
        }
    };

    /**
     * Builds a two-button gift dialog after clearing pending interstitial ad requests, and stores
     * it in giftDialog so clearGiftDialog can close it.
     */
    private void handleRequests(GameRequest request)
    {
        if (request != null) {
            TOM4JNIInterstitialAdHelper.clearAllRequest();
            final GameRequest theRequests = request;
            AlertDialog.Builder builder = new AlertDialog.Builder(TOM4JNIActivity.getInstance());
            builder.setMessage(getRequestsString(request))
                    .setPositiveButton(TOM4JNILib.getMTFStringFixed("gift_recieve_yes_button"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The accept runs asynchronously; giftDialog is cleared and the next
                            // gift requested without waiting for its result.
                            acceptRequests(theRequests);
                            giftDialog = null;
                            getGifts();
                        }
                    })
                    .setNegativeButton(TOM4JNILib.getMTFStringFixed("gift_recieve_no_button"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dismissRequests(theRequests);
                            giftDialog = null;
                            getGifts();
                        }
                    });
            giftDialog = builder.create();
            // Touching outside does not close it; the back key still can, and then no accept,
            // dismiss or reload happens.
            giftDialog.setCanceledOnTouchOutside(false);
            giftDialog.show();
        }
    }

    /**
     * Cancels the stored gift dialog; no accept or dismiss call is made for its request.
     */
    public static void clearGiftDialog()
    {
        if (giftDialog != null){
            try {
                giftDialog.cancel();
            }
            catch (Exception e)
            {
                Log.e(TAG,"Fail to cancel gift dialog. " + e.toString());
            }

            giftDialog = null;
        }
    }

    /**
     * Decodes the gift payload with the default charset and asks native code for the confirmation
     * text with the sender's display name; NUL characters are stripped as in share.
     */
    private String getRequestsString(GameRequest request)
    {
        String code = new String(request.getData());

        String fullUnicode = TOM4JNILib.getRecieveGiftConfirmation(code, request.getSender().getDisplayName());
        String eng = "";
        for (int ii=0;ii<fullUnicode.length();ii++)
        {
            if (fullUnicode.charAt(ii) > 0)
            {
                eng += fullUnicode.charAt(ii) ;
            }
        }

        return eng;
    }

    /**
     * The accept is sent only while signed in.
     */
    private void acceptRequests(final GameRequest theRequests)
    {
        if (isSignedIn())
        {
        Games.Requests.acceptRequest(mGoogleApiClient, theRequests.getRequestId())
                .setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
                    @Override
                    public void onResult(final Requests.UpdateRequestsResult result) {
                        // The gift is granted on the native side only when the accept succeeds;
                        // if the user is signed out by then, nothing is accepted or granted.
                        if (result.getRequestOutcome(theRequests.getRequestId()) == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS) {
                            String strCode = new String(theRequests.getData());
                            TOM4JNILib.revcieveGift(strCode);
                        }
                    }
                });
        }
        }

    /**
     * Works like acceptRequests but only logs a successful dismissal; no native callback is made
     * either way.
     */
    private void dismissRequests(final GameRequest theRequests)
    {
        if (isSignedIn())
        {
            Games.Requests.dismissRequest(mGoogleApiClient, theRequests.getRequestId())
                    .setResultCallback(new ResultCallback<Requests.UpdateRequestsResult>() {
                        @Override
                        public void onResult(final Requests.UpdateRequestsResult result) {
                            if (result.getRequestOutcome(theRequests.getRequestId()) == Requests.REQUEST_UPDATE_OUTCOME_SUCCESS) {
                                Log.d(TAG, "DISMISS: request " + theRequests.getRequestId());
                            }
                        }
                    });
        }
    }

}
