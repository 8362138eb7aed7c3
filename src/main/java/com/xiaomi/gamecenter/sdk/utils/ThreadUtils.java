/*
 * Hands every caller the same cached thread pool, created once when the class first loads.
 */
package com.xiaomi.gamecenter.sdk.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The one pool shared by the SDK's background work.
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
