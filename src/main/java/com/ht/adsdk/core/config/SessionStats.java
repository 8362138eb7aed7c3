/*
 * Session timestamps and a flag kept as plain statics without locking, beside two AtomicInteger
 * counts whose increments stay exact when threads race.
 */
package com.ht.adsdk.core.config;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 会话全局统计（毫秒时间戳与计数）
 */
public class SessionStats {

    public static long sessionStartTime;
    public static long lastStopTime;
    public static long backgroundTime;
    public static long lastShowTime;
    public static long lastCloseTime;
    public static boolean showing;

    public static final AtomicInteger startedActivityCount = new AtomicInteger();
    public static final AtomicInteger showingCount = new AtomicInteger();

    public static void setShowing(boolean isShowing) {
        showing = isShowing;
    }

    /**
     * The first show's duration counts from the session's start.
     */
    public static void startSession() {
        // lastShowTime is stamped here, not sessionStartTime.
        lastShowTime = System.currentTimeMillis();
    }
}
