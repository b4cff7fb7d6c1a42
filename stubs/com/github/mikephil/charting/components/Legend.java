// Replacement of the chart library (small working subset): the chart's legend, switched off by the launcher.
package com.github.mikephil.charting.components;

/**
 * Has no form, orientation or entries, unlike the library's Legend.
 */
public class Legend extends ComponentBase {}
