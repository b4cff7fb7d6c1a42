// Replacement of the chart library (small working subset): the lines of a chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets;

    /**
     * Fixed-size list; the library's LineData can add data sets.
     */
    public LineData(LineDataSet... sets) { dataSets = Arrays.asList(sets); }

    public List<LineDataSet> getDataSets() { return dataSets; }
}
