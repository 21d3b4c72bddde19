/*
 * Labels chart x-axis positions with abbreviated weekday names, computed once from the dt
 * timestamps of a JSON list.
 */
package com.rr.angelninbb.interfaces;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class XValueFormatter implements AxisValueFormatter {

    final String[] days = new String[14];
    SimpleDateFormat sdf = new SimpleDateFormat("E");

    public XValueFormatter(int count, JSONObject json) throws JSONException {

        for (int i = 0; i < count; i++) {
            // dt is read as seconds and multiplied by 1000 for SimpleDateFormat. count must not
            // exceed the 14 slots or the list length, or this loop throws.
            days[i] = sdf.format(json.getJSONArray("list").getJSONObject(i).getLong("dt") * 1000);
        }

    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // The float is truncated to an index, so 2.7 gets the label in days[2].
        return "" + days[(int) value];

    }

    @Override
    public int getDecimalDigits() {
        return 1;
    }
}
