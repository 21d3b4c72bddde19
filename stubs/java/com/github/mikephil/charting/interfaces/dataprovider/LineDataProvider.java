// Stand-in for MPAndroidChart's LineDataProvider (3.0.0-beta1 API): the chart handed to a
// FillFormatter. The app's formatters read nothing from it, so it has no members.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
