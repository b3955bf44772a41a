/*
 * Takes a one-off snapshot of the battery from the sticky ACTION_BATTERY_CHANGED broadcast.
 * Registering with a null receiver returns that intent without listening for later changes.
 */
package com.cyralin.novel.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * The battery's level (percent), charging state (BatteryManager.BATTERY_STATUS_*) and temperature
 * (degrees Celsius), from the last battery broadcast; all 0 when there was none.
 */
public class BatteryInfo {

    private int level;
    private int state;
    private float temperature;

    public static BatteryInfo fromContext(Context context) {
        BatteryInfo info = new BatteryInfo();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // The level is scaled to percent with integer division, e.g. level 90 of scale 200
            // gives 45, and 1 of 3 gives 33. A scale of 0 or less yields 0 instead of dividing by
            // zero.
            info.level = scale > 0 ? battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale : 0;
            info.state = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            // The extra is in tenths of a degree, e.g. 315 becomes 31.5.
            info.temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
        }
        return info;
    }

    public int getLevel() {
        return level;
    }

    public int getState() {
        return state;
    }

    public float getTemperature() {
        return temperature;
    }
}
