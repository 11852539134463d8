/*
 * Keeps one app-wide screen orientation constant in a static field, starting at
 * SCREEN_ORIENTATION_SENSOR. It maps stored setting numbers 1–4 to fixed orientations and derives
 * a grid column count from the current value.
 */
package com.selnebex.adminpos.Utils;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class OrientationManager {
    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    public static void setOrientation(int oriente) {
        orientation = oriente;
    }

    public static int getOrientation() {
        return orientation;
    }

    public static void setOrientationFromValue(int value) {
        setOrientation(getOrientationFromValue(value));
    }

    /**
     * The result is 3 for portrait or reverse portrait and 6 for anything else, so the default
     * SENSOR gives 6.
     */
    public static int calculateSpanCount(Context context) {
        int spanCount = 1;
        int currentOrientation = getOrientation();

        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
            spanCount = 3;
        } else {
            // Modo horizontal
            spanCount = 6;
        }

        return spanCount;
    }

    /**
     * For example, 2 gives LANDSCAPE and 4 gives REVERSE_PORTRAIT. Zero, negative numbers and 5 or
     * more all give SENSOR.
     */
    public static int getOrientationFromValue(int value) {
        int nuevaOrientacion = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        if (value == 1) {
            nuevaOrientacion = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (value == 2) {
            nuevaOrientacion = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ;
        }else if (value == 3) {
            nuevaOrientacion = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }else if (value == 4) {
            nuevaOrientacion = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else if (value >= 5) {
            nuevaOrientacion = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        return nuevaOrientacion;
    }
}
