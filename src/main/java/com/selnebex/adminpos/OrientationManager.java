/*
 * Keeps one process-wide screen orientation in a static field and maps integer codes 1 to 4 to
 * ActivityInfo orientation constants. calculateSpanCount then turns the stored orientation into a
 * grid column count, 3 for portrait and 6 for the rest, so the orientation must be set before the
 * count is read.
 */
package com.selnebex.adminpos;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class OrientationManager {

    /**
     * Static, so a value set from any caller is seen by every later caller in the process; it
     * starts as sensor-driven.
     */
    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR; // Valor predeterminado

    // Método para establecer la orientación
    public static void setOrientation(int orient) {
        orientation = orient;
    }

    // Método para obtener la orientación
    public static int getOrientation() {
        return orientation;
    }

    /**
     * Example: value 2 stores SCREEN_ORIENTATION_LANDSCAPE, while 0 or 7 store
     * SCREEN_ORIENTATION_SENSOR.
     */
    public static void setOrientationFromValue(int value) {
        setOrientation(getOrientationFromValue(value));
    }


    public static int calculateSpanCount(Context context) {

        // Starting at 6 means any orientation not named in the switch also yields 6 columns.
        int spanCount = 6;
        int orientation = getOrientation(); // Obtiene la orientación actual
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                spanCount = 3; // Para orientación vertical
                break;
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                spanCount = 6;  // Para orientación horizontal
                break;
        }

        return spanCount;
    }


    /**
     * Codes outside 1 to 4, including zero and negatives, map to sensor orientation.
     */
    public static int getOrientationFromValue(int value) {
        if (value == 1) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (value == 2) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if (value == 3) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (value == 4) {
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR; // Default si no es válido
    }

}
