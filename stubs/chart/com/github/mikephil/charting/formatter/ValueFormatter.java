// A small stand-in for the MPAndroidChart class ValueFormatter, written for this project because the library is not served here, holding only what Component_CardChartView calls.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    /** Turns an axis value into its label; override to supply custom labels. */
    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
