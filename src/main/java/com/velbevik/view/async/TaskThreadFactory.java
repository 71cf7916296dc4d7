/*
 * Thread factory whose threads carry a running number that starts at 1.
 */
package com.velbevik.view.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "BackgroundTask #n".
 */
final class TaskThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        // getAndIncrement is atomic, so threads made at the same time still get distinct numbers.
        return new Thread(runnable, "BackgroundTask #" + count.getAndIncrement());
    }
}
