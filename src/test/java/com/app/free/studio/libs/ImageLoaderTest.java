/*
 * Checks ImageLoader's queue with an anonymous subclass that records each processed item and its
 * thread. Twenty items fill the queue and a twenty-first pushes the oldest out. After start, the
 * remaining twenty must come out in order, the first on a thread named ImageLoad.
 */
package com.app.free.studio.libs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void processesInOrderOnItsThreadAndHandsBackTheOldest() throws Exception {
        final List<Object> done = new ArrayList<Object>();
        final List<String> threads = new ArrayList<String>();
        // Counts down once per processed item, so the test waits until all twenty are done or five
        // seconds pass; the wait's result is not checked, so a short run fails at the list
        // comparison.
        final CountDownLatch latch = new CountDownLatch(20);
        ImageLoader loader = new ImageLoader() {
            @Override
            protected void process(Object item) {
                done.add(item);
                threads.add(Thread.currentThread().getName());
                latch.countDown();
            }
        };
        // 21 items on a queue of 20: the 21st hands back the oldest, which is never processed.
        for (int i = 0; i < 20; i++) assertEquals(null, loader.enqueue(i));
        assertEquals(0, loader.enqueue(20));
        loader.start();
        latch.await(5, TimeUnit.SECONDS);
        loader.shutdown();
        List<Object> expected = new ArrayList<Object>();
        for (int i = 1; i <= 20; i++) expected.add(i);
        assertEquals(expected, done);
        assertEquals("ImageLoad", threads.get(0));
    }
}
