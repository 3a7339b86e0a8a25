package com.pelnenix.util;

import android.graphics.Color;

public class RGBColor {

    /**
     * @return true when the color's perceived brightness is below half of full scale
     */
    public static boolean isDark(int color) {
        return 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
            < 255 / 2.0;
    }
}
