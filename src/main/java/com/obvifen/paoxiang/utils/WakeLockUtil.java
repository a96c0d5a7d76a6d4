/*
 * Holds one partial wake lock per instance, created in the constructor. Because the lock is not
 * reference counted, acquire and release may be called any number of times and in any order.
 */
package com.obvifen.paoxiang.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU running (screen may go off) while a track is recorded.
 */
public class WakeLockUtil {
    private PowerManager.WakeLock wakeLock;

    public WakeLockUtil(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "paoxiang:track_record");
        // one acquire is undone by one release, however often acquire is called
        wakeLock.setReferenceCounted(false);
    }

    public void acquireWakeLock() {
        wakeLock.acquire();
    }

    public void releaseWakeLock() {
        // The isHeld check means release is only called while the lock is held, so an extra
        // release, or one before any acquire, does nothing.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
