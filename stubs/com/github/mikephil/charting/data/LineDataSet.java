// Replacement of the chart library (small working subset): the points of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    /**
     * The library also has STEPPED, CUBIC_BEZIER and HORIZONTAL_BEZIER.
     */
    public enum Mode { LINEAR }

    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private Drawable fillDrawable;
    private boolean drawFilled, drawValues = true, drawCircles = true, drawCircleHole = true, drawHighlightIndicators = true;
    private int color = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> entries, String label) {
        // Copies the list, unlike the library, which keeps the caller's list itself.
        this.entries = new ArrayList<>(entries);
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public String getLabel() { return label; }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public void setFillDrawable(Drawable d) { fillDrawable = d; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }
    /** values, circles and highlight are not drawn by this subset; the flags are kept */
    public void setDrawValues(boolean enabled) { drawValues = enabled; }
    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }
    public void setDrawCircleHole(boolean enabled) { drawCircleHole = enabled; }
    public void setDrawHighlightIndicators(boolean enabled) { drawHighlightIndicators = enabled; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
}
