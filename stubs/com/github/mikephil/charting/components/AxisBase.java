// Replacement of the chart library (small working subset): an axis' line, range and labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {
    private boolean drawAxisLine = true, drawGridLines = true;
    private int axisLineColor = Color.GRAY;
    private float axisMinimum;
    /** upper end of the range; when not above the minimum the data's maximum is used */
    public float mAxisMaximum;
    private int labelCount = 6;

    public boolean isDrawAxisLineEnabled() { return drawAxisLine; }
    public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }
    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { axisLineColor = color; }
    public float getAxisMinimum() { return axisMinimum; }
    public void setAxisMinimum(float min) { axisMinimum = min; }
    public float getAxisMaximum() { return mAxisMaximum; }
    /** a fixed upper end, kept when new data is set */
    public void setAxisMaximum(float max) { mAxisMaximum = max; }
    public int getLabelCount() { return labelCount; }
    /** count labels spread evenly from the minimum to the maximum */
    public void setLabelCount(int count, boolean force) { labelCount = Math.max(count, 2); }
}
