/*
 * Checks that EventBusManager delivers an event posted from a worker thread on the main looper
 * only. A listener registered twice must get it once, with its type and both data fields intact,
 * and nothing may arrive after unRegister.
 */
package com.ixnevel.corelib.core;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EventBusManagerTest {

    @Test
    public void eventFromAWorkerReachesListenersOnTheMainThreadUntilUnregistered() throws Exception {
        List<EventBusManager.MessageEvent> got = new ArrayList<>();
        List<Boolean> onMain = new ArrayList<>();
        EventBusManager.SubscriberListener listener = event -> {
            got.add(event);
            onMain.add(Looper.myLooper() == Looper.getMainLooper());
        };
        EventBusManager bus = EventBusManager.getInstance();
        bus.register(listener);
        bus.register(listener);
        Object data = new Object();
        Thread worker = new Thread(() -> bus.post(new EventBusManager.MessageEvent(34, data, "m1")));
        worker.start();
        // join ensures the post has happened, so the empty list here shows that delivery waits for
        // the main looper.
        worker.join();
        assertTrue(got.isEmpty());
        ShadowLooper.idleMainLooper();
        // registered twice, delivered once
        assertEquals(1, got.size());
        assertEquals(34, got.get(0).eventType);
        assertSame(data, got.get(0).data);
        assertEquals("m1", got.get(0).data2);
        assertTrue(onMain.get(0));

        // After unRegister, a further post and idle must leave the count at one.
        bus.unRegister(listener);
        bus.post(new EventBusManager.MessageEvent(2));
        ShadowLooper.idleMainLooper();
        assertEquals(1, got.size());
    }
}
