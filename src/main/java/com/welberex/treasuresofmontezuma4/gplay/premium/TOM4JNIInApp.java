/*
 * Wraps the Google Play in-app billing service (API version 3) behind static calls and a polled
 * integer state. initServiceConnection binds the service, and the connection callback stores it
 * and moves state from -1 to 0. After that, checkSKUs fetches a price and checkForPurcasedItem
 * reports owned products to native code, both on worker threads. purchaseItem launches the Play
 * purchase screen from the activity, and the activity's result must be handed to
 * processPurchaseIntentResult, which forwards the purchase to native code. Callers poll getState,
 * getError and getUnlockPrice, and all of this state lives in static fields.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONObject;

public class TOM4JNIInApp {

    /**
     * When true, initServiceConnection returns at once, so state stays -1 and checkSKUs does
     * nothing.
     */
    private static boolean DISABLE_INAPP = false;

    private static IInAppBillingService mService = null;

    private static ServiceConnection mServiceConn = null;

    private static String unlockPrice = null;

    /**
     * Values set in this class: -1 before connecting or after a disconnect, 0 after connecting or
     * after a SKU check with no result, 10 while SKUs are checked, 1 after SKU details arrive, 2
     * while owned items are read, 6 after that, 3 while buying, 5 after a purchase result is
     * handled, and 4 on failure, with the cause in error.
     */
    private static int state = -1;

    private static String unlockSKU = null;

    public static int INAPP_INTENT_CODE = 1001;

    /**
     * Read when state is 4: 1 when the user cancelled or billing answered 1, 2 when billing
     * answered 2, and 0 for anything else.
     */
    private static int error = -1;
    private static boolean isServiceBound = false;

    public static void initServiceConnection() {
        if (DISABLE_INAPP) {
            return;
        }

        // Prevents binding twice; closeServiceConnection clears mServiceConn so a later call binds
        // again.
        if (mServiceConn == null) {
            mServiceConn = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d("tom4", "InApp - onServiceDisconnected");

                    state = -1;
                    mService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name,
                        IBinder service) {
                    Log.d("tom4", "InApp - onServiceConnected");

                    mService = IInAppBillingService.Stub.asInterface(service);
                    state = 0;
                }
            };

            Intent serviceIntent = new Intent(
                    "com.android.vending.billing.InAppBillingService.BIND");
            // Setting the package restricts the implicit bind intent to the Play Store app.
            serviceIntent.setPackage("com.android.vending");

            isServiceBound = TOM4JNIActivity.getInstance().bindService(
                    serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

            Log.d("tom4", "InApp - bindServiceConnection "
                    + (isServiceBound ? "succesful" : "fail"));
        }
    }

    public static void closeServiceConnection() {

        if (isServiceBound) {
            Log.d("tom4", "InApp - closeServiceConnection");

            TOM4JNIActivity.getInstance().unbindService(mServiceConn);
            isServiceBound = false;
            mServiceConn = null;
        }
    }

    public static void checkSKUs(String unlock_sku) {
        // Skips the query until the service has connected; state 10 then marks the query as
        // running.
        if (state < 0) {
            return;
        }
        state = 10;
        unlockSKU = unlock_sku;

        Thread tt = new Thread(new Runnable() {
            public void run() {

                if (mService == null) {
                    state = 4;
                    error = 0;
                    return;
                }

                // Copying to a local keeps this call on the same service object even if a
                // disconnect nulls mService mid-query.
                IInAppBillingService s = mService;
                ArrayList<String> skuList = new ArrayList<String>();

                skuList.add(unlockSKU);

                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    Bundle skuDetails = s.getSkuDetails(3, TOM4JNIActivity
                            .getInstance().getPackageName(), "inapp", querySkus);

                    int response = skuDetails.getInt("RESPONSE_CODE");
                    // A response code of 0 means success in the billing API; any other code leaves
                    // state at 10 for the check after the try.
                    if (response == 0) {

                        ArrayList<String> responseList = skuDetails
                                .getStringArrayList("DETAILS_LIST");

                        for (String thisResponse : responseList) {

                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            if (sku.equals(unlockSKU)) {
                                unlockPrice = price;
                            }
                            // Set for every returned item, whether or not its productId matched
                            // unlockSKU.
                            state = 1;

                            Log.d("tom4", "InApp - checkSKUs " + sku + " "
                                    + price);

                        }
                    }

                } catch (Exception e) {
                    Log.e("TOM4", "Fail to check SKUs" + e.toString());
                    e.printStackTrace();
                }
                // inapp checked, if state not changed since start, so no
                // exception and no result...
                // saying that check passed.
                if (state == 10) {
                    state = 0;
                }

            }
        });
        tt.start();
    }

    public static void resetState() {
        // Any state above 3 becomes 1: failure (4), purchase handled (5), owned items checked (6),
        // and also 10 while a SKU check runs. States 0 to 3 are left unchanged.
        if (state > 3) {
            state = 1;
        }

    }

    public static int getState() {
        return state;
    }

    public static int getError() {
        return error;
    }

    public static String getUnlockPrice() {
        return unlockPrice;
    }

    /**
     * Sets state 2 on the calling thread before the worker starts, so a poller sees the check as
     * running straight away.
     */
    public static void checkForPurcasedItem() {
        state = 2;
        new Thread(new Runnable() {
            public void run() {

                if (mService == null) {
                    state = 4;
                    error = 0;
                    return;
                }

                try {
                    Bundle ownedItems = mService.getPurchases(3, TOM4JNIActivity
                            .getInstance().getPackageName(), "inapp", null);

                    int response = ownedItems.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> ownedSkus = ownedItems
                                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST");

                        for (int i = 0; i < ownedSkus.size(); ++i) {

                            // The android.test.purchased product is consumed, using a token built
                            // from the package name, instead of being passed to native code. Every
                            // other owned product id goes to TOM4JNILib.checkPurchasedItem.
                            if (ownedSkus.get(i).compareTo(
                                    "android.test.purchased") == 0) {
                                String purchaseToken = "inapp:"
                                        + TOM4JNIActivity.getInstance()
                                                .getPackageName()
                                        + ":android.test.purchased";
                                int resp = mService.consumePurchase(3,
                                        TOM4JNIActivity.getInstance()
                                                .getPackageName(),
                                        purchaseToken);

                                Log.d("tom4",
                                        "InApp - android.test.purchased consumePurchase "
                                                + resp);

                            } else {
                                Log.d("TOM4", "InApp - checkPurchasedItem: "
                                        + ownedSkus.get(i));
                                TOM4JNILib
                                .checkPurchasedItem(ownedSkus.get(i));
                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e("TOM4", "Fail to check Purchased Items "
                            + e.toString());
                    e.printStackTrace();
                    state = 4;
                    error = 0;
                }
                // Reached after both the try and the catch, so a check that gets this far ends in
                // state 6.
                state = 6;
            }
        }).start();

    }

    /**
     * checkString is passed as the developer payload. It comes back in the purchase data read by
     * processPurchaseIntentResult, which hands it to native code together with the SKU.
     */
    public static void purchaseItem(String unlock_sku, String checkString) {
        if (mService == null) {
            state = 4;
            error = 0;
            return;
        }

        state = 3;

        try {
            Bundle buyIntentBundle = mService.getBuyIntent(3, TOM4JNIActivity
                    .getInstance().getPackageName(), unlock_sku, "inapp",
                    checkString);
            PendingIntent pendingIntent = buyIntentBundle
                    .getParcelable("BUY_INTENT");
            // The result arrives at the activity under request code INAPP_INTENT_CODE (1001).
            TOM4JNIActivity.getInstance().startIntentSenderForResult(
                    pendingIntent.getIntentSender(), INAPP_INTENT_CODE,
                    new Intent(), 0, 0, 0);
        } catch (Exception e) {
            Log.e("TOM4", "Fail to purchase item " + unlock_sku + " "
                    + e.toString());
            e.printStackTrace();
            state = 4;
            error = 0;
            return;
        }

    }

    public static void processPurchaseIntentResult(int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            // A missing RESPONSE_CODE extra defaults to 0, which is treated as success.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

            if (responseCode == 0) {
                try {
                    String purchaseData = data
                            .getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data
                            .getStringExtra("INAPP_DATA_SIGNATURE");

                    // With no purchase data, state still becomes 5 but native code is not told.
                    if (purchaseData != null) {
                        JSONObject jo = new JSONObject(purchaseData);
                        String sku = jo.getString("productId");
                        String checkString = jo.getString("developerPayload");
                        Log.d("TOM4", "purchaseItem sku=" + sku
                                + " checkString=" + checkString);
                        TOM4JNILib.checkPurchaseItem(sku, checkString);
                    }
                    state = 5;
                } catch (Exception e) {
                    Log.e("TOM4", "Fail to process Purchase Intent "
                            + e.toString());
                    e.printStackTrace();
                    state = 4;
                    error = 0;
                }
            } else if (responseCode == 1) {
                // Billing response 1 is the user cancelling, recorded the same way as
                // RESULT_CANCELED below; response 2 is service unavailable.
                state = 4;
                error = 1;
            } else if (responseCode == 2) {
                state = 4;
                error = 2;
            } else {
                state = 4;
                error = 0;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            state = 4;
            error = 1;
        } else {
            state = 4;
            error = 0;
        }
    }

}
