/*
 * Caches the battery level, status and scale from each broadcast, and flags when any of them
 * differs from the last values seen.
 */
package com.alleto.newelements;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the last level, status and scale from ACTION_BATTERY_CHANGED. hasChanged reports a change
 * once; the widget's poll thread reads it, so every member is synchronized.
 */
public class BatteryReceiver extends BroadcastReceiver {
    private int level = 0;
    private int status = BatteryManager.BATTERY_STATUS_UNKNOWN;
    private int scale = 100;
    private boolean changed = false;

    @Override
    public synchronized void onReceive(Context context, Intent intent) {
        // The current value is the fallback, so a missing extra keeps it and does not count as a
        // change.
        int newLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, level);
        int newStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, status);
        int newScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, scale);
        if (newLevel != level || newStatus != status || newScale != scale) changed = true;
        level = newLevel;
        status = newStatus;
        scale = newScale;
    }

    public synchronized int getLevel() {
        return level;
    }

    public synchronized int getStatus() {
        return status;
    }

    public synchronized int getScale() {
        return scale;
    }

    /**
     * Read-and-clear: after a change, the first call returns true and later calls return false
     * until another broadcast changes a value.
     */
    public synchronized boolean hasChanged() {
        boolean result = changed;
        changed = false;
        return result;
    }
}
