package com.galnerex.task;

import com.galnerex.caidou.AppTestSupport;

import java.util.function.BooleanSupplier;

/** Waits (idling the main looper) until a server answer has shown, at most 10 s. */
final class TaskTestSupport {

    private TaskTestSupport() {
    }

    static void waitFor(BooleanSupplier shown) {
        for (int i = 0; i < 100 && !shown.getAsBoolean(); i++) {
            AppTestSupport.idleFor(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        AppTestSupport.idleFor(100);
    }
}
