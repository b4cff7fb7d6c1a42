// Replacement of the chart library (small working subset): holds the paint the lines are stroked with.
package com.github.mikephil.charting.renderer;

import android.graphics.Paint;

public class DataRenderer {
    private final Paint paintRender = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Takes no animator or view-port handler, unlike the library's abstract DataRenderer.
     */
    public DataRenderer() {
        paintRender.setStyle(Paint.Style.STROKE);
        paintRender.setStrokeWidth(2f);
    }

    public Paint getPaintRender() { return paintRender; }
}
