/*
 * Tests the in-app billing helper against StoreBillingService, which is registered for the billing
 * bind intent. The states read back are 0 once bound, 1 after a SKU check, 3 while the purchase
 * screen is open, 4 on failure with an error code, 5 after a purchase and 6 after the owned-items
 * check. Results reach the engine as recorded calls.
 */
package com.welberex.treasuresofmontezuma4.gplay.premium;

import static com.welberex.treasuresofmontezuma4.gplay.premium.ShadowTOM4JNILib.callsOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class InAppTest extends TOM4JNITestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StoreBillingService store = new StoreBillingService(app);

    /** Serves the stand-in store for the billing intent that TOM4JNIInApp binds, then starts. */
    private TOM4JNIActivity startWithStore() {
        // The billing action together with the vending package must match the helper's bind
        // intent, or bindService finds no service.
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billing,
                new ComponentName("com.android.vending", "StoreBillingService"), store);
        TOM4JNIActivity activity = startActivity();
        idle();
        // State 0 confirms the service is bound before any call is made.
        assertEquals(0, TOM4JNIInApp.getState());
        return activity;
    }

    private static void result(TOM4JNIActivity activity, int resultCode, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    @Test
    public void checkSkusReadsThePriceAndOnDestroyUnbinds() throws Exception {
        store.addToCatalogue("unlock_full", "$4.99");
        startWithStore();
        TOM4JNIInApp.checkSKUs("unlock_full");
        waitFor(() -> TOM4JNIInApp.getState() == 1);
        assertEquals(1, TOM4JNIInApp.getState());
        assertEquals("$4.99", TOM4JNIInApp.getUnlockPrice());

        controller.destroy();
        controller = null;
        // Destroying the activity unbinds the single billing connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void ownedItemsGoToTheEngineAndTheTestItemIsConsumed() throws Exception {
        store.addOwned("unlock_full");
        store.addOwned("android.test.purchased");
        startWithStore();
        TOM4JNIInApp.checkForPurcasedItem();
        waitFor(() -> TOM4JNIInApp.getState() == 6);
        assertEquals(6, TOM4JNIInApp.getState());
        // Only unlock_full reaches the engine. The test item android.test.purchased is consumed
        // rather than reported, while unlock_full stays owned.
        assertEquals(Collections.singletonList("checkPurchasedItem[unlock_full]"), callsOf("checkPurchasedItem"));
        assertFalse(store.isOwned("android.test.purchased"));
        assertTrue(store.isOwned("unlock_full"));
    }

    @Test
    public void aPurchaseStartsTheStoreScreenAndItsResultReachesTheEngine() {
        store.addToCatalogue("unlock_full", "$4.99");
        TOM4JNIActivity activity = startWithStore();
        TOM4JNIInApp.purchaseItem("unlock_full", "check-1");
        // State 3 is set at once, before the purchase screen returns a result.
        assertEquals(3, TOM4JNIInApp.getState());
        ShadowActivity.IntentForResult screen = shadowOf(activity).peekNextStartedActivityForResult();
        // The screen uses INAPP_INTENT_CODE so its result is routed back to the billing helper.
        assertEquals(TOM4JNIInApp.INAPP_INTENT_CODE, screen.requestCode);
        assertEquals(StoreBillingService.PURCHASE_ACTION, screen.intent.getAction());

        // productId and developerPayload from the purchase data go to checkPurchaseItem as the
        // item and the payload.
        result(activity, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA",
                "{\"productId\":\"unlock_full\",\"developerPayload\":\"check-1\"}"));
        assertEquals(5, TOM4JNIInApp.getState());
        assertEquals(Collections.singletonList("checkPurchaseItem[unlock_full, check-1]"), callsOf("checkPurchaseItem"));
    }

    @Test
    public void cancelsAndStoreErrorsGiveStateFourWithTheirErrors() {
        store.addToCatalogue("unlock_full", "$4.99");
        TOM4JNIActivity activity = startWithStore();
        // Each row is activity result, RESPONSE_CODE and expected error. A cancel gives error 1,
        // OK with response 1 gives 1, OK with 2 gives 2, and OK with 7 gives 0; every row ends in
        // state 4.
        int[][] cases = {{Activity.RESULT_CANCELED, 0, 1}, {Activity.RESULT_OK, 1, 1}, {Activity.RESULT_OK, 2, 2},
                {Activity.RESULT_OK, 7, 0}};
        for (int[] c : cases) {
            TOM4JNIInApp.purchaseItem("unlock_full", "check-1");
            result(activity, c[0], new Intent().putExtra("RESPONSE_CODE", c[1]));
            assertEquals(Arrays.toString(c), Arrays.asList(4, c[2]),
                    Arrays.asList(TOM4JNIInApp.getState(), TOM4JNIInApp.getError()));
        }
        // resetState returns the state to 1. None of the failures reached checkPurchaseItem.
        TOM4JNIInApp.resetState();
        assertEquals(1, TOM4JNIInApp.getState());
        assertTrue(callsOf("checkPurchaseItem").isEmpty());
    }

    @Test
    public void withNoBillingServiceEveryCallEndsInStateFourErrorZero() throws Exception {
        startActivity();
        idle();
        // With no billing service bound, a purchase fails at once with state 4 and error 0. The
        // owned-items check fails later, hence the waitFor.
        TOM4JNIInApp.purchaseItem("unlock_full", "check-1");
        assertEquals(Arrays.asList(4, 0), Arrays.asList(TOM4JNIInApp.getState(), TOM4JNIInApp.getError()));
        TOM4JNIInApp.resetState();
        TOM4JNIInApp.checkForPurcasedItem();
        waitFor(() -> TOM4JNIInApp.getState() == 4);
        assertEquals(Arrays.asList(4, 0), Arrays.asList(TOM4JNIInApp.getState(), TOM4JNIInApp.getError()));
    }
}
