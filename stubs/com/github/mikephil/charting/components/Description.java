// Replacement of the chart library (small working subset): the chart's description text, switched off by the launcher.
package com.github.mikephil.charting.components;

/**
 * Has no text, unlike the library's Description.
 */
public class Description extends ComponentBase {}
