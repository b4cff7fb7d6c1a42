// Replacement of the chart library (small working subset): draws each data set as a line, filled below where asked, inside its content area, with the left axis' labels.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.renderer.DataRenderer;

/**
 * Unlike MPAndroidChart's LineChart, which extends BarLineChartBase and by default also draws a
 * description, a legend and a right axis, this stub extends View, and its description, legend and
 * right axis are only handed out by the getters, never drawn.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final DataRenderer renderer = new DataRenderer();
    private final RectF contentRect = new RectF();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleEnabled = true, touchEnabled = true;
    private LineData data;

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public DataRenderer getRenderer() { return renderer; }
    public RectF getContentRect() { return contentRect; }
    public LineData getData() { return data; }
    /**
     * Only stores the data and redraws; MPAndroidChart's setData also recomputes the axis ranges
     * from the data, while here the range is worked out anew at each draw.
     */
    public void setData(LineData data) { this.data = data; invalidate(); }
    /** the chart has no zoom or touch handling; the flags are kept */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        contentRect.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        contentRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        float min = axisLeft.getAxisMinimum(), max = axisLeft.mAxisMaximum, minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float dataMax = min;
        for (LineDataSet set : data.getDataSets())
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                dataMax = Math.max(dataMax, e.getY());
            }
        if (max <= min) max = dataMax > min ? dataMax : min + 1;
        RectF r = contentRect;
        if (axisLeft.isEnabled()) drawLeftAxis(canvas, min, max);
        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            axisPaint.setColor(xAxis.getAxisLineColor());
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? r.bottom : r.top;
            canvas.drawLine(r.left, y, r.right, y, axisPaint);
        }
        float sx = maxX > minX ? r.width() / (maxX - minX) : 0, sy = r.height() / (max - min);
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntries().isEmpty()) continue;
            Path line = new Path();
            for (Entry e : set.getEntries()) {
                float x = r.left + (e.getX() - minX) * sx, y = r.bottom - (Math.min(e.getY(), max) - min) * sy;
                if (line.isEmpty()) line.moveTo(x, y); else line.lineTo(x, y);
            }
            if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
                Path fill = new Path(line);
                fill.lineTo(r.left + (set.getEntries().get(set.getEntries().size() - 1).getX() - minX) * sx, r.bottom);
                fill.lineTo(r.left + (set.getEntries().get(0).getX() - minX) * sx, r.bottom);
                fill.close();
                canvas.save();
                canvas.clipPath(fill);
                set.getFillDrawable().setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                set.getFillDrawable().draw(canvas);
                canvas.restore();
            }
            Paint p = renderer.getPaintRender();
            p.setColor(set.getColor());
            canvas.drawPath(line, p);
        }
    }

    /** the axis line and its labels, evenly from min to max; the content area starts right of them */
    private void drawLeftAxis(Canvas canvas, float min, float max) {
        axisPaint.setTextSize(axisLeft.getTextSize());
        axisPaint.setColor(axisLeft.getTextColor());
        int n = axisLeft.getLabelCount();
        float w = 0;
        for (int i = 0; i < n; i++) w = Math.max(w, axisPaint.measureText(label(min + (max - min) * i / (n - 1))));
        RectF r = contentRect;
        r.left = getPaddingLeft() + w + axisPaint.getTextSize() / 2;
        float half = axisPaint.getTextSize() / 2;
        r.top += half;
        r.bottom -= half;
        for (int i = 0; i < n; i++) {
            float v = min + (max - min) * i / (n - 1);
            canvas.drawText(label(v), getPaddingLeft(), r.bottom - r.height() * i / (n - 1) + half * 0.7f, axisPaint);
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            axisPaint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(r.left, r.top, r.left, r.bottom, axisPaint);
        }
    }

    private static String label(float v) {
        return v == Math.round(v) ? String.valueOf(Math.round(v)) : String.format(java.util.Locale.US, "%.1f", v);
    }
}
