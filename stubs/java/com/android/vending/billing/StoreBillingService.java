package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store's billing service (billing: not rebuilt). It answers unpaid: nothing is
 * owned and the catalogue is empty until a run's own call adds to them.
 */
public class StoreBillingService extends IInAppBillingService.Stub {

    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

    private final Context context;
    private final Map<String, String> catalogue = new LinkedHashMap<String, String>();
    private final ArrayList<String> owned = new ArrayList<String>();

    public StoreBillingService(Context context) {
        this.context = context;
    }

    /** A run's own call: the sku is offered at this price. */
    public void addToCatalogue(String sku, String price) {
        catalogue.put(sku, price);
    }

    /** A run's own call: the player owns the sku. */
    public synchronized void addOwned(String sku) {
        owned.add(sku);
    }

    public synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        try {
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (catalogue.containsKey(sku)) {
                    details.add(new JSONObject().put("productId", sku)
                            .put("price", catalogue.get(sku)).toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** The purchase screen's intent carries the sku and the developer payload. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        if (!catalogue.containsKey(sku)) {
            return response(4);
        }
        Intent screen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        Bundle result = response(0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        Bundle result = response(0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
        return result;
    }

    /** The token ends in ":sku"; 8 answers an item that is not owned. */
    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        String sku = purchaseToken.substring(purchaseToken.lastIndexOf(':') + 1);
        return owned.remove(sku) ? 0 : 8;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }
}
