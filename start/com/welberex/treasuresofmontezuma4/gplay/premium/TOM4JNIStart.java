package com.welberex.treasuresofmontezuma4.gplay.premium;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the host's part only. Robolectric starts TOM4JNIApplication; this creates, starts and
 * resumes TOM4JNIActivity with the engine stand-in and the stand-in store's billing service bound,
 * then prints the engine calls it saw and the views on screen. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class TOM4JNIStart {

    @Test
    public void start() {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "StoreBillingService"),
                new StoreBillingService(RuntimeEnvironment.getApplication()));

        TOM4JNIActivity activity = Robolectric.buildActivity(TOM4JNIActivity.class)
                .create().start().resume().visible().get();

        System.out.println("Engine calls:");
        for (String call : ShadowTOM4JNILib.calls) {
            System.out.println("  " + call);
        }
        System.out.println("Views on screen:");
        print((ViewGroup) activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(ViewGroup group, String indent) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                System.out.println(indent + child.getClass().getSimpleName() + " "
                        + child.getWidth() + "x" + child.getHeight());
                if (child instanceof ViewGroup) {
                    print((ViewGroup) child, indent + "  ");
                }
            }
        }
    }
}
