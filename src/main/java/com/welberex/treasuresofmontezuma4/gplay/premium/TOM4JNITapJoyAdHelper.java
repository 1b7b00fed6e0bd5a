/*
 * Connects the game to the Tapjoy SDK for a rewarded video placement, an offer wall and a virtual
 * currency balance. All entry points are static and share one lazily created instance. While
 * DISABLE is true, connectToTapjoy, isReadyDirectPlayContent and isReadyOfferwallContent return
 * before any SDK call. The other entry points reach the SDK only when both instance and
 * directPlayEvent are non-null, which first happens in onConnectSuccess. That method preloads a
 * video event and registers notifiers that re-fetch the point total after points are earned, a
 * view closes or a video completes. Results reach the game through polled static state: balance,
 * showOfferwallState and spendState, where 0 means pending, 1 success and -1 failure.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.util.Log;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyOffersNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

public class TOM4JNITapJoyAdHelper implements TapjoyNotifier, TJEventCallback {
    private static boolean DISABLE = true;

    private static TOM4JNITapJoyAdHelper instance;
    /**
     * Holds the last total reported to getUpdatePoints. spendCurrency lowers it locally before the
     * server confirms.
     */
    private static int balance = 0;
    
    private static String TAG = "tom4";
    
    private static int showOfferwallState = 0;
    private static int spendState = 0;
    
    /**
     * Creates the instance on the first call. Every call sends a new connect request, and its
     * success or failure callback is routed to the instance.
     */
    public static void connectToTapjoy() {
        if ( DISABLE ) return;
        if ( instance == null ) {
            instance = new TOM4JNITapJoyAdHelper();
        }
         
        Hashtable<String,Object> connectFlags = new Hashtable<String,Object>();
        connectFlags.put("enable_logging", "false");
        
        TapjoyConnect.requestTapjoyConnect(TOM4JNIActivity.getInstance(), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_APP_ID), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_SECRET_KEY), connectFlags, 
            new TapjoyConnectNotifier()
            {
                @Override
                public void connectSuccess() {
                    instance.onConnectSuccess();
                }

                @Override
                public void connectFail() {
                    instance.onConnectFail();
                }
            }
        );
    }
    
    /**
     * Besides holding the preloaded video, this being non-null is the check every entry point uses
     * for a successful connection.
     */
    private TJEvent directPlayEvent = null;
    public boolean earnedPoints;
    
    public void onConnectSuccess() {
        // Preloading lets showContent run without a further request.
        directPlayEvent = new TJEvent(TOM4JNIActivity.getInstance(), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_VIDEO_UNIT), instance);
        directPlayEvent.enablePreload(true);
        directPlayEvent.send();
       
        // Each earned-points notice asks for a fresh total, which arrives in getUpdatePoints.
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier() {
            @Override
            public void earnedTapPoints(int amount) {
               earnedPoints = true;
               TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
            }
        });

        TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier() {
            @Override
            public void viewWillOpen(int viewType) {
                TapjoyLog.i(TAG, getViewName(viewType) + " is about to open");
            }
            
            @Override
            public void viewWillClose(int viewType) {
                TapjoyLog.i(TAG, getViewName(viewType) + " is about to close");
            }
            
            @Override
            public void viewDidOpen(int viewType) {
                TapjoyLog.i(TAG, getViewName(viewType) + " did open");
            }
            
            @Override
            public void viewDidClose(int viewType) {
                TapjoyLog.i(TAG, getViewName(viewType) + " did close");
                TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
            }
        });

        TapjoyConnect.getTapjoyConnectInstance().setVideoNotifier(new TapjoyVideoNotifier() {
            @Override
            public void videoStart() {
                Log.i(TAG, "video has started");
            }
            
            @Override
            public void videoError(int statusCode) {
                Log.i(TAG, "there was an error with the video: " + statusCode);
            }
            
            @Override
            public void videoComplete() {
                Log.i(TAG, "video has completed");
                // The game's reward hook runs when a video completes, before the balance is
                // re-fetched.
                TOM4JNILib.onAdReward();
                TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
            }
        });

        // Initial balance fetch right after connecting.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
    }
    
    public void onConnectFail() {
        Log.e("tom4", "Tapjoy connect call failed");
        // Clearing the event makes the readiness checks treat the helper as unconnected and try to
        // connect again.
        directPlayEvent = null;
    }
    
    /**
     * Maps SDK view-type numbers to labels for log lines only; for example, 2 yields "undefined
     * type: 2".
     */
    public String getViewName(int type) {
        String name;
        switch (type) {
            case 0: {
                name = "offer wall ad";
                break;
            }
            
            case 1: {
                name = "fullscreen ad";
                break;
            }
            
            case 3: {
                name = "video ad";
                break;
            }
            
            case 4: {
                name = "event";
                break;
            }
            
            default: {
                name = "undefined type: " + type;
                break;
            }
        }
        
        return name;
    }
    
    @Override
    public void getUpdatePoints(String currencyName, int pointTotal) {
        Log.i(TAG, "currencyName: " + currencyName);
        Log.i(TAG, "pointTotal: " + pointTotal);
        // Overwrites the local balance, including any deduction spendCurrency made ahead of the
        // server.
        balance = pointTotal;
    }
    
    @Override
    public void getUpdatePointsFailed(String error) {
        Log.e("tom4", "Tapjoy get balance call failed");
    }
    
    @Override
    public void sendEventCompleted(TJEvent event, boolean contentAvailable) {
        Log.i(TAG, "Tapjoy send event " + event.getName() + " completed, contentAvailable: " + contentAvailable);
    }

    @Override
    public void sendEventFail(TJEvent event, TJError error) {
        Log.i(TAG, "Tapjoy send event " + event.getName() + " failed with error: " + error.message);
    }
    
    @Override
    public void contentIsReady(TJEvent event, int status) {
        Log.i(TAG, "Tapjoy direct play content is ready");
        switch (status)
        {
            default:
            {
                break;
            }
        }
    }
    
    @Override
    public void contentDidShow(TJEvent event) {
        Log.i(TAG, "Tapjoy direct play content did show");
    }
    
    @Override
    public void contentDidDisappear(TJEvent event) {
        Log.i(TAG, "Tapjoy direct play content did disappear");
        
        // After a video closes, the balance is refreshed and a new preloaded event replaces the
        // one just shown, ready for the next showDirectPlayContent.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
        
        directPlayEvent = new TJEvent(TOM4JNIActivity.getInstance(), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_VIDEO_UNIT), instance);
        directPlayEvent.enablePreload(true);
        directPlayEvent.send();
    }
    
    @Override
    public void didRequestAction(TJEvent event, TJEventRequest request) {

    }
        
    /**
     * Shows the video only when content is both available and ready; otherwise it only logs.
     */
    public static void showDirectPlayContent() {
        if ( instance == null ) return;
        if ( instance.directPlayEvent == null ) return;
        if ( instance.directPlayEvent.isContentAvailable() ) {
            if ( instance.directPlayEvent.isContentReady() ) {
                Log.d(TAG, "TapJoy show content.");
                instance.directPlayEvent.showContent();
            } else {
                Log.d(TAG, "TapJoy contentent not ready for show.");
            }
        } else {
            Log.d(TAG, "TapJoy no video for show.");
        }
    }

    public static int getOfferwallState() {
        return showOfferwallState;
    }

    /**
     * Sets the state to 0, and the offers callback later sets it to 1 or -1. Without a connection
     * it starts a connect attempt, which returns at once while DISABLE is true, and reports -1
     * right away.
     */
    public static void showOfferwallContent() {
        showOfferwallState = 0;
        if ( instance == null || instance.directPlayEvent == null ) {
            connectToTapjoy();
            showOfferwallState = -1;
            return;
        }
        TapjoyConnect.getTapjoyConnectInstance().showOffers(new TapjoyOffersNotifier() {
            @Override
            public void getOffersResponse() {
                Log.d(TAG, "TapJoy show offer success");
                showOfferwallState = 1;
            }
            @Override
            public void getOffersResponseFailed(String error) {
                Log.e(TAG, "TapJoy getOffersResponseFailed: " + error);
                showOfferwallState = -1;
            }
        });
    }
    
    /**
     * When no content is available, the event is replaced with a newly preloaded one, so a later
     * call can return true.
     */
    public static boolean isReadyDirectPlayContent() {
        if ( DISABLE ) return false;
        if ( instance == null || instance.directPlayEvent == null ) {
            connectToTapjoy();
            return false;
        }
        if ( instance.directPlayEvent.isContentAvailable() ) {
            if ( instance.directPlayEvent.isContentReady() ) {
                Log.d(TAG, "TapJoy ready for show content.");
                return true;
            } else {
                Log.d(TAG, "TapJoy contentent not ready for show.");
                return false;
            }
        } else {
            Log.d(TAG, "TapJoy no video for show.");
            instance.directPlayEvent = new TJEvent(TOM4JNIActivity.getInstance(), TOM4JNILib.getParam(TOM4JNILib.TAPJOY_VIDEO_UNIT), instance);
            instance.directPlayEvent.enablePreload(true);
            instance.directPlayEvent.send();
            return false;
        }
    }

    /**
     * Returns true whenever a connection exists; it does not check whether any offers are
     * available.
     */
    public static boolean isReadyOfferwallContent() {
        if ( DISABLE ) return false;
        if ( instance == null || instance.directPlayEvent == null ) {
            connectToTapjoy();
            return false;
        }
        return true;
    }

    public static int getBalance() {
        return balance;
    }

    /**
     * Worked example: with a balance of 50, spending 20 shows 30 right away. On success the total
     * is re-fetched from the server; on failure spendState becomes -1 and the local 30 stays until
     * the next total arrives.
     */
    public static void spendCurrency(int amount) {
        if ( instance == null || instance.directPlayEvent == null ) {
            spendState = -1;
            return;
        }
        balance -= amount;
        spendState = 0;
        TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amount, new TapjoySpendPointsNotifier() {
            @Override
            public void getSpendPointsResponseFailed(String error) {
                Log.e("tom4", "spendTapPoints fail: " + error);
                spendState = -1;
            }
            @Override
            public void getSpendPointsResponse(String currencyName, int pointTotal) {
                spendState = 1;
                TapjoyConnect.getTapjoyConnectInstance().getTapPoints(instance);
            }
        });
    }
    
    public static int spendCurrencyState() {
        return spendState;
    }
}
