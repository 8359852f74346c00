package com.ralmetro.fingerprint.setting.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class Util {

    /**
     * Whether the display no longer runs at the device's own resolution: its current density
     * differs from the device's stable density.
     */
    public static boolean isResolutionChanged() {
        return Resources.getSystem().getDisplayMetrics().densityDpi
                != DisplayMetrics.DENSITY_DEVICE_STABLE;
    }
}
