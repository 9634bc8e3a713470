/*
 * Checks that DelayedPoster.postDelayed runs its runnable on the main looper only after a delay,
 * using Robolectric's control of main-looper time.
 */
package com.app.free.studio.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DelayedPosterTest {

    @Test
    public void runsThePostedRunnableOnTheMainLooperAfterItsDelay() {
        final AtomicInteger runs = new AtomicInteger();
        DelayedPoster.postDelayed(new Runnable() {
            @Override
            public void run() {
                runs.incrementAndGet();
            }
        });
        // Running only what is already due leaves the count at 0, so the delay is above zero;
        // moving on 30 ms then runs it exactly once, so the delay is at most 30 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, runs.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(1, runs.get());
    }
}
