// Replacement of the chart library (small working subset): its colour constants.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public final class ColorTemplate {
    private ColorTemplate() {}

    /** the Holo blue, #33B5E5 */
    public static int getHoloBlue() { return Color.rgb(51, 181, 229); }
}
