/*
 * Robolectric test of the Commons screen: it resets the static flag yb0.a to false, builds the
 * activity through setup, and checks that the flag is set by then.
 */
package com.org.jvp7.accumulator_pdfcreator;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import c.d.a.a.yb0;

@RunWith(RobolectricTestRunner.class)
public class CommonsTest {
    @Test
    public void setsTheAdsFlagAndFinishes() {
        yb0.a = false;
        Commons commons = Robolectric.buildActivity(Commons.class).setup().get();
        assertTrue(yb0.a);
        // Idling the main looper runs the posted tasks, after which the activity must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(commons.isFinishing());
    }
}
