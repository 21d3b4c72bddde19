/*
 * Shows a weather forecast for a city kept in shared preferences: today's details, a five-day
 * strip, and a pressure chart the user can switch to. onCreate binds the views and calls
 * updateWeatherData. That method fetches JSON on a worker thread and posts the result to the main
 * thread through handler, which stores it in json and passes it to renderWeather. renderWeather
 * fills the texts and icons from the first five "list" entries and sets up the line chart. setData
 * fills the chart with pressure values only when the pressure button switches panels, and it reads
 * the stored json. Swipe-to-refresh, onResume and the city dialog each start a new fetch; changing
 * the city also saves it and restarts the activity.
 */
package com.rr.angelninbb.activity.shortcuts;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.rr.angelninbb.R;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.interfaces.Fetch_Wetter;
import com.rr.angelninbb.interfaces.XValueFormatter;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Wetter_Activity extends AppCompatActivity {

    /**
     * Records which panel is showing: false means the five-day forecast is visible, true means the
     * pressure chart is visible. Only the pressure button's listener flips it.
     */
    boolean isSwitched = false;
    TextView cityField, vTitle, current_temperature_field, luftfeuchtigkeit, luftdruck, maxtemp, mintemp, wind;
    TextView updated_field, day, day1, day2, day3, day4, max, max1, max2, max3, max4, min, min1, min2, min3, min4,aktuell;
    ImageView weatherIcon, image, image1, image2, image3, image4;
    SwipeRefreshLayout mSwipeRefreshLayout;
    LinearLayout ll_weather, ll_pressure;
    ImageButton btn_pressure;
    Toolbar mToolbar;
    /**
     * Set on the main thread to the response of the last fetch that succeeded; null until one
     * does.
     */
    JSONObject json = null;
    /**
     * Created while the activity is built on the main thread, so it is bound to the main looper.
     * Runnables posted from the worker thread in updateWeatherData therefore touch views and json
     * on the main thread.
     */
    Handler handler = new Handler();
    /**
     * Assigned only in renderWeather; setData reads it to decide whether to update existing chart
     * data or create new data.
     */
    private LineChart line_graph;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weather_activity);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // The refresh spinner cycles through these colours, and the accent colour appears twice in
        // the cycle.
        mSwipeRefreshLayout.setColorSchemeColors(getColors(R.color.primary), getColors(R.color.accent), getColors(R.color.primary_dark), getColors(R.color.accent));

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Shows the toolbar's up arrow. This relies on setSupportActionBar having just installed
        // the toolbar, since getSupportActionBar would otherwise have no bar to return.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        cityField = (TextView) findViewById(R.id.city_field);
        updated_field = (TextView) findViewById(R.id.updated_field);
        aktuell = (TextView) findViewById(R.id.aktuell);
        wind = (TextView) findViewById(R.id.wind);
        current_temperature_field = (TextView) findViewById(R.id.current_temperature_field);
        luftfeuchtigkeit = (TextView) findViewById(R.id.luftfeuchtigkeit);
        luftdruck = (TextView) findViewById(R.id.luftdruck);
        maxtemp = (TextView) findViewById(R.id.maxtemp);
        mintemp = (TextView) findViewById(R.id.mintemp);
        vTitle = (TextView) findViewById(R.id.vTitle);
        weatherIcon = (ImageView) findViewById(R.id.weather_icon);
        ll_weather = (LinearLayout) findViewById(R.id.hlv_weather);
        ll_pressure = (LinearLayout) findViewById(R.id.pressure);
        day = (TextView) findViewById(R.id.day);
        day1 = (TextView) findViewById(R.id.day1);
        day2 = (TextView) findViewById(R.id.day2);
        day3 = (TextView) findViewById(R.id.day3);
        day4 = (TextView) findViewById(R.id.day4);
        max = (TextView) findViewById(R.id.max);
        max1 = (TextView) findViewById(R.id.max1);
        max2 = (TextView) findViewById(R.id.max2);
        max3 = (TextView) findViewById(R.id.max3);
        max4 = (TextView) findViewById(R.id.max4);
        min = (TextView) findViewById(R.id.min);
        min1 = (TextView) findViewById(R.id.min1);
        min2 = (TextView) findViewById(R.id.min2);
        min3 = (TextView) findViewById(R.id.min3);
        min4 = (TextView) findViewById(R.id.min4);
        image = (ImageView) findViewById(R.id.image);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);
        btn_pressure = (ImageButton) findViewById(R.id.btn_pressure);
        btn_pressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to pressure hides the forecast and shows the chart, then draws 14 days
                // of pressure from the last stored response. If setData throws a JSONException,
                // only the stack trace is printed and isSwitched still becomes true, so the panel
                // switch happens anyway.
                if (!isSwitched) {
                    vTitle.setText("14-Tage Luftdruck Vorhersage");
                    ll_weather.setVisibility(View.GONE);
                    ll_pressure.setVisibility(View.VISIBLE);
                    try {
                        setData(14, 1200, json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    isSwitched = true;
                } else {
                    vTitle.setText("5-Tage Vorhersage");
                    ll_weather.setVisibility(View.VISIBLE);
                    ll_pressure.setVisibility(View.GONE);
                    isSwitched = false;
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A manual pull reloads the saved city, falling back to "Berlin" when none
                        // has been saved yet.
                        updateWeatherData((String) SPreferences.loadPreferences(getApplicationContext(), "city", "Berlin"));
                    }
                });

        // First fetch for this instance, using the saved city or "Berlin" when none has been
        // saved.
        updateWeatherData((String) SPreferences.loadPreferences(getApplicationContext(), "city", "Berlin"));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.weather_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the change-city item is handled here. The result always comes from super, so this
        // method never claims the event as consumed by itself.
        if (id == R.id.change_city) {
            showInputDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void showInputDialog() {
        // Passed to customView so the inflated edit field sits inside a scroll view.
        boolean wrapInScrollView = true;
        View dialog = View.inflate(getBaseContext(), R.layout.editview_dialog, null);
        final EditText dialogedit = (EditText) dialog.findViewById(R.id.edit);
        new MaterialDialog.Builder(this)
                .customView(dialog, wrapInScrollView)
                .title(R.string.change_city)
                .negativeText(android.R.string.ok)
                .positiveText(android.R.string.cancel)
                .cancelable(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.cancel();
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Passes the raw text from the field; an empty string is saved and used as
                        // the city just like any other value.
                        changeCity(dialogedit.getText().toString());
                        dialog.dismiss();
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Saves the city and then replaces this activity with a fresh instance. The new instance's
     * onCreate and onResume read the saved value and fetch data for the new city.
     */
    public void changeCity(String city) {
        SPreferences.savePreferences(getApplicationContext(), "city", city);
        finish();
        Intent i = new Intent(this, Wetter_Activity.class);
        startActivity(i);
    }

    /**
     * Starts the spinner, then runs the fetch on a new thread so the network work stays off the
     * main thread. Both outcomes are posted back through handler. On failure the spinner is
     * stopped here; on success renderWeather stops it.
     */
    private void updateWeatherData(final String city) {
        mSwipeRefreshLayout.measure(View.MEASURED_SIZE_MASK, View.MEASURED_HEIGHT_STATE_SHIFT);
        mSwipeRefreshLayout.setRefreshing(true);
        new Thread() {
            public void run() {
                final JSONObject result = Fetch_Wetter.getJSON(getApplicationContext(), city);
                // A null result is treated as an unknown place: a snackbar is shown and the
                // pressure button is hidden, so the chart cannot be opened for a city with no
                // data.
                if (result == null) {
                    handler.post(new Runnable() {
                        public void run() {
                            CallSnack.showSnackbarWithViewID(Wetter_Activity.this, findViewById(R.id.main_recycler), R.string.place_not_found, Snackbar.LENGTH_LONG);
                            mSwipeRefreshLayout.setRefreshing(false);
                            btn_pressure.setVisibility(View.GONE);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        public void run() {
                            // Stored before rendering, and on the main thread, so the pressure
                            // button's listener (also on the main thread) always sees the latest
                            // successful response.
                            json = result;
                            btn_pressure.setVisibility(View.VISIBLE);
                            renderWeather(json);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * This expects "list" to hold at least five days, with index 0 as today. Any missing key or
     * short array throws and is reported through Firebase, and the spinner stops. Views set before
     * the failing line show new values; the rest keep their old ones.
     */
    private void renderWeather(final JSONObject json) {
        try {
            cityField.setText(json.getJSONObject("city").getString("name"));

            JSONObject details = json.getJSONArray("list").getJSONObject(0);
            JSONObject weather = details.getJSONArray("weather").getJSONObject(0);

            // Uses the device's default locale and the current time, so the timestamp shows when
            // the screen was rendered, not a time taken from the response.
            DateFormat df = DateFormat.getDateTimeInstance();
            String updatedOn = df.format(new Date());
            updated_field.setText("Zuletzt aktualisiert: " + updatedOn);
            aktuell.setText(weather.getString("description"));

            // The 3.6 factor turns m/s into km/h and the cast drops the fraction. For example,
            // 7.8 * 3.6 = 28.08, shown as 28.
            int windy = (int) (details.getDouble("speed") * 3.6);
            wind.setText("Max. Wind " + windy + " km/h");

            setWeatherIcon(weather.getInt("id"), weatherIcon);

            JSONObject temp = details.getJSONObject("temp");
            current_temperature_field.setText(String.format("%.1f", temp.getDouble("day")) + "\u00b0");
            luftfeuchtigkeit.setText("Luftfeuchtigkeit: " + details.getString("humidity") + "%");
            luftdruck.setText("Luftdruck: " + details.getString("pressure") + " hPa");
            maxtemp.setText("Max. Temperatur: " + String.format("%.1f", temp.getDouble("max")) + "\u00b0");
            mintemp.setText("Min. Temperatur: " + String.format("%.1f", temp.getDouble("min")) + "\u00b0");

            // The "E" pattern gives the short weekday name in the default locale. Each "dt" is in
            // seconds and is multiplied by 1000 to get milliseconds. For example, dt 1500000000
            // becomes 1500000000000 ms and is then formatted as a weekday.
            SimpleDateFormat sdf = new SimpleDateFormat("E");
            day.setText(sdf.format(details.getLong("dt") * 1000L));
            day1.setText(sdf.format(json.getJSONArray("list").getJSONObject(1).getLong("dt") * 1000L));
            day2.setText(sdf.format(json.getJSONArray("list").getJSONObject(2).getLong("dt") * 1000L));
            day3.setText(sdf.format(json.getJSONArray("list").getJSONObject(3).getLong("dt") * 1000L));
            day4.setText(sdf.format(json.getJSONArray("list").getJSONObject(4).getLong("dt") * 1000L));

            // Today's tile reuses the same weather id already used for the large icon above.
            setWeatherIcon(weather.getInt("id"), image);
            setWeatherIcon(json.getJSONArray("list").getJSONObject(1).getJSONArray("weather").getJSONObject(0).getInt("id"), image1);
            setWeatherIcon(json.getJSONArray("list").getJSONObject(2).getJSONArray("weather").getJSONObject(0).getInt("id"), image2);
            setWeatherIcon(json.getJSONArray("list").getJSONObject(3).getJSONArray("weather").getJSONObject(0).getInt("id"), image3);
            setWeatherIcon(json.getJSONArray("list").getJSONObject(4).getJSONArray("weather").getJSONObject(0).getInt("id"), image4);

            // Today's max and min tiles reuse the temp object from entry 0 rather than reading it
            // again. Entries 1 to 4 feed the other tiles in order.
            max.setText(String.format("%.1f", temp.getDouble("max")) + "\u00b0");
            max1.setText(String.format("%.1f", json.getJSONArray("list").getJSONObject(1).getJSONObject("temp").getDouble("max")) + "\u00b0");
            max2.setText(String.format("%.1f", json.getJSONArray("list").getJSONObject(2).getJSONObject("temp").getDouble("max")) + "\u00b0");
            max3.setText(String.format("%.1f", json.getJSONArray("list").getJSONObject(3).getJSONObject("temp").getDouble("max")) + "\u00b0");
            max4.setText(String.format("%.1f", json.getJSONArray("list").getJSONObject(4).getJSONObject("temp").getDouble("max")) + "\u00b0");

            min.setText(String.format("%.1f", temp.getDouble("min")) + "\u00b0");
            min1.setText(String.format("%.1f", json.getJSONArray("list").getJSONObject(1).getJSONObject("temp").getDouble("min")) + "\u00b0");
            min2.setText(String.format("%.1f", json.getJSONArray("list").getJSONObject(2).getJSONObject("temp").getDouble("min")) + "\u00b0");
            min3.setText(String.format("%.1f", json.getJSONArray("list").getJSONObject(3).getJSONObject("temp").getDouble("min")) + "\u00b0");
            min4.setText(String.format("%.1f", json.getJSONArray("list").getJSONObject(4).getJSONObject("temp").getDouble("min")) + "\u00b0");

            // The chart is looked up and configured on every render, but its data points come only
            // from setData when the pressure panel is opened.
            line_graph = (LineChart) findViewById(R.id.graph);

            // Offsets of 25 and 20 pixels on the left and right keep the inside-drawn axis labels
            // clear of the edges, while the top and bottom use the full height.
            line_graph.setViewPortOffsets(25f, 0, 20f, 0);
            line_graph.setBackgroundColor(Color.rgb(255, 255, 255));

            line_graph.setDescription("");

            line_graph.setPinchZoom(false);
            line_graph.setDoubleTapToZoomEnabled(false);
            line_graph.setDrawGridBackground(false);
            // A tap selects the nearest point only if it lies within 300 dp of the touch.
            line_graph.setMaxHighlightDistance(300);

            XAxis x = line_graph.getXAxis();
            // Asks for about 13 x-axis labels without forcing that exact count, so the library may
            // place fewer.
            x.setLabelCount(13, false);
            x.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
            x.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
            x.setDrawGridLines(false);
            x.setAxisLineColor(Color.WHITE);
            // The x-axis label formatter receives the count 14 and this render's json.
            x.setValueFormatter(new XValueFormatter(14,json));

            YAxis y = line_graph.getAxisLeft();
            y.setLabelCount(6, false);
            y.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.accent));
            // Places y labels inside the plot area. This matches the viewport offsets above, which
            // leave no margin for labels outside.
            y.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            y.setDrawGridLines(false);
            y.setAxisLineColor(Color.WHITE);

            // Only the left axis is shown, so the pressure scale appears once.
            line_graph.getAxisRight().setEnabled(false);

            line_graph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                // Weekday names for up to 14 days. The array is refilled on every selection from
                // the json captured by this render, not from the json field.
                final String[] days = new String[14];
                SimpleDateFormat sdf = new SimpleDateFormat("E");

                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    for (int i = 0; i < 14; i++) {
                        try {
                            // An entry that cannot be read leaves its slot unchanged, null on the
                            // first pass, so the toast can show "null" for that day.
                            days[i] = sdf.format(json.getJSONArray("list").getJSONObject(i).getLong("dt") * 1000L);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Entries are created with x equal to their list index (0 to 13) in setData,
                    // so the x value picks the weekday. For example, tapping the fourth point (x =
                    // 3) shows days[3] together with that point's pressure.
                    Toast.makeText(Wetter_Activity.this.getApplicationContext(), "Der Luftdruck f\u00fcr " + days[(int) e.getX()] + ": " + e.getY(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNothingSelected() {
                }
            });

            Legend l = line_graph.getLegend();
            l.setEnabled(false);

            // Animates both axes over 2000 ms when the chart is drawn.
            line_graph.animateXY(2000, 2000);
            line_graph.invalidate();

            mSwipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            // Any parse or view failure is sent to Firebase, and the spinner is stopped so the
            // screen does not stay in a loading state.
            Firebase.createFBReport(e);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds one entry per day from "list" indices 0 to count−1. The x value is the index and the
     * y value is the "pressure" string parsed as a float. If the list has fewer than count
     * entries, or a pressure value is missing or not numeric, an exception is thrown and no chart
     * data is changed. The range parameter is not read.
     */
    private void setData(int count, float range, JSONObject json) throws JSONException {
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < count; i++) {
            // getString returns a number's text form, so a numeric pressure of 1013.25 is read as
            // "1013.25" and parsed back to 1013.25f.
            yVals.add(new Entry(i, Float.parseFloat(json.getJSONArray("list").getJSONObject(i).getString("pressure"))));
        }

        // If a data set already exists, its values are replaced in place and both the data and the
        // chart are notified. This keeps the styling set on the first call and avoids building a
        // second data set.
        if (line_graph.getData() != null && line_graph.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) line_graph.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            line_graph.getData().notifyDataChanged();
            line_graph.notifyDataSetChanged();
        } else {
            LineDataSet set1 = new LineDataSet(yVals, "DataSet 1");
            // Cubic Bézier mode with intensity 0.2 smooths the line between daily points without
            // strong overshoot.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setCubicIntensity(0.2f);
            set1.setDrawCircles(true);
            set1.setLineWidth(1.8f);
            set1.setCircleRadius(4f);
            set1.setCircleColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
            set1.setFillColor(ContextCompat.getColor(getApplicationContext(), R.color.primary));
            set1.setFillAlpha(100);
            set1.setDrawHorizontalHighlightIndicator(false);
            // The fill under the line is drawn down to y = −10, well below any pressure value in
            // hPa. The shaded area therefore always reaches the bottom of the visible range.
            set1.setFillFormatter(new FillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return -10;
                }
            });

            LineData data = new LineData(set1);
            data.setValueTextSize(9f);
            // Point values are not drawn on the chart, so the text size above only matters if
            // drawing values is turned on; a pressure is shown through the toast on tap instead.
            data.setDrawValues(false);
            line_graph.setData(data);
        }
    }

    /**
     * Maps each exact weather id to a drawable, and any id not listed shows the unknown icon. 200
     * to 232 show thunderstorm. The 3xx and 5xx ids show rain, except 511, which shows sleet. 600
     * to 602 show snow and 611 to 622 show sleet. The 7xx ids show fog. 800 shows clear, 801 and
     * 802 partly cloudy, 803 to 805 cloudy, and 905 windy. An unlisted id such as 203 falls to the
     * unknown icon.
     */
    private void setWeatherIcon(int actualId, ImageView weatherIcon) {
        if (actualId == 200) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 201) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 202) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 210) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 211) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 212) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 221) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 230) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 231) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 232) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 300) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 301) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 302) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 310) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 311) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 312) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 313) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 314) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 321) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 500) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 501) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 502) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 503) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 504) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 511) {
            weatherIcon.setImageResource(R.drawable.w_sleet);
        } else if (actualId == 520) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 521) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 522) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 531) {
            weatherIcon.setImageResource(R.drawable.w_rain);
        } else if (actualId == 600) {
            weatherIcon.setImageResource(R.drawable.w_snow);
        } else if (actualId == 601) {
            weatherIcon.setImageResource(R.drawable.w_snow);
        } else if (actualId == 602) {
            weatherIcon.setImageResource(R.drawable.w_snow);
        } else if (actualId == 611) {
            weatherIcon.setImageResource(R.drawable.w_sleet);
        } else if (actualId == 612) {
            weatherIcon.setImageResource(R.drawable.w_sleet);
        } else if (actualId == 615) {
            weatherIcon.setImageResource(R.drawable.w_sleet);
        } else if (actualId == 616) {
            weatherIcon.setImageResource(R.drawable.w_sleet);
        } else if (actualId == 620) {
            weatherIcon.setImageResource(R.drawable.w_sleet);
        } else if (actualId == 621) {
            weatherIcon.setImageResource(R.drawable.w_sleet);
        } else if (actualId == 622) {
            weatherIcon.setImageResource(R.drawable.w_sleet);
        } else if (actualId == 701) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 711) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 721) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 731) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 741) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 751) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 761) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 762) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 771) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 781) {
            weatherIcon.setImageResource(R.drawable.w_fog);
        } else if (actualId == 800) {
            weatherIcon.setImageResource(R.drawable.w_clear);
        } else if (actualId == 801) {
            weatherIcon.setImageResource(R.drawable.w_partly_cloudy);
        } else if (actualId == 802) {
            weatherIcon.setImageResource(R.drawable.w_partly_cloudy);
        } else if (actualId == 803) {
            weatherIcon.setImageResource(R.drawable.w_cloudy);
        } else if (actualId == 804) {
            weatherIcon.setImageResource(R.drawable.w_cloudy);
        } else if (actualId == 805) {
            weatherIcon.setImageResource(R.drawable.w_cloudy);
        } else if (actualId == 905) {
            weatherIcon.setImageResource(R.drawable.w_windy);
        } else {
            weatherIcon.setImageResource(R.drawable.w_unknown);
        }
    }

    /**
     * Fetches data for the given city without saving it or restarting the activity.
     */
    public void changeCityResume(String city) {
        updateWeatherData(city);
    }

    @Override
    public void onResume() {
        // Runs after onCreate and again whenever the activity returns to the foreground, and each
        // of those calls starts a fetch for the saved city.
        super.onResume();
        changeCityResume((String) SPreferences.loadPreferences(getApplicationContext(), "city", "Berlin"));
    }

    private Paint drawLineChart() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(getColors(R.color.primary));
        paint.setAntiAlias(true);
        paint.setShadowLayer(4f, 2f, 2f, 0x81000000);
        paint.setShadowLayer(0f, 0f, 0f, 0);
        return paint;
    }

    /**
     * Resolves a colour resource to an ARGB int through this activity's context, so the resolved
     * value follows the activity's theme.
     */
    private int getColors(int id) {
        return ContextCompat.getColor(this, id);
    }
}
