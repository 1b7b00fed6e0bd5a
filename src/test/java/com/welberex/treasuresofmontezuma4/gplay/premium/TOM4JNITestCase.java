package com.welberex.treasuresofmontezuma4.gplay.premium;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.games.GamesService;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game screen as Android does, and clears the engine and service stand-ins after. */
@RunWith(RobolectricTestRunner.class)
public abstract class TOM4JNITestCase {

    ActivityController<TOM4JNIActivity> controller;

    TOM4JNIActivity startActivity() {
        controller = Robolectric.buildActivity(TOM4JNIActivity.class).setup();
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on other threads goes on), 5 s at most. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        ShadowTOM4JNILib.reset();
        FlurryAgent.events.clear();
        FlurryAgent.sessions.clear();
        GamesService.reset();
    }
}
