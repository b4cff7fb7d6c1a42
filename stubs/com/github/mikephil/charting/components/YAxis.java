// Replacement of the chart library (small working subset): a vertical axis.
package com.github.mikephil.charting.components;

/**
 * No AxisDependency here, unlike the library's YAxis.
 */
public class YAxis extends AxisBase {}
