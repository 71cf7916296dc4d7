/*
 * Fixed-size thread pool, with core and maximum size equal and an unbounded queue, so extra
 * submissions wait in line rather than spawning threads.
 */
package com.velbevik.view.component;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class DownloadExecutor extends ThreadPoolExecutor {
    public DownloadExecutor(final int numberOfInitialThreads) {
        super(numberOfInitialThreads, numberOfInitialThreads, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
