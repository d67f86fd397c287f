// A small stand-in for the MPAndroidChart class Legend, written for this project because the library is not served here, holding only what Component_CardChartView calls.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
