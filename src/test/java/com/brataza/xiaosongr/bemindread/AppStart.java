/*
 * Runs the whole app once against the local server and prints the outcome instead of asserting;
 * MainActivityTest reuses its awaitMain.
 */
package com.brataza.xiaosongr.bemindread;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stub.ReaderServer;

/**
 * The app's start, with Robolectric as the Android host (README): brings up the article stand-in,
 * launches MainActivity as Android does (create, start, resume), runs the main looper until the
 * article or the error shows, and prints what the screen shows. Not a test: surefire's default run
 * leaves it out; `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Started first because setup() already reaches resume, where the first load needs a
        // listening server; a second start while running does nothing.
        ReaderServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View error = activity.findViewById(R.id.error_layout);
        // Loading has ended either way once init_progress is GONE, and the error layout's
        // visibility then tells which way.
        awaitMain(() -> activity.findViewById(R.id.init_progress).getVisibility() == View.GONE);
        if (error.getVisibility() == View.VISIBLE) {
            System.out.println("Error layout shown, toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        for (int id : new int[] {R.id.title, R.id.author, R.id.body}) {
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
    }

    /** Runs the main looper, where Volley delivers its answers, until the condition holds (10 s at most). */
    static void awaitMain(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before each round of a 20 ms sleep and an idle of queued
        // main-thread work, so a condition that already holds costs nothing; after 500 rounds it
        // returns silently, leaving the caller to inspect the state.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
