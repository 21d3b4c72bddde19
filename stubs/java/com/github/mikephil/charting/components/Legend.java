// Stand-in for MPAndroidChart's Legend (3.0.0-beta1 API): keeps whether a legend is wanted; the
// stand-in LineChart draws no legend.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
