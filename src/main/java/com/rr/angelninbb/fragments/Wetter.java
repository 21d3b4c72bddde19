/*
 * Shows a weather forecast for one city in a fragment, with a pull-to-refresh spinner and a button
 * that switches between a five-day panel and a 14-point air-pressure line chart. The city comes
 * from preferences under the key "city", with "Berlin" as the default, or from changeCity.
 * updateWeatherData fetches the JSON on a background thread and posts the result to the main
 * thread. There it is stored in the shared field json and drawn by renderWeather, which also sets
 * up the chart. The pressure button later feeds the first 14 list entries of that same json into
 * the chart through setData.
 */
package com.rr.angelninbb.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * The view fields are looked up once in onCreateView and are reused by every later render. A fetch
 * is started from onCreateView, from onResume, from pull-to-refresh and from changeCity.
 */
public class Wetter extends Fragment {
    View rootView;
    /**
     * False while the five-day panel is visible and true while the pressure panel is visible. Only
     * the pressure button's listener changes it.
     */
    boolean isSwitched = false;
    TextView aktuell, cityField, updated_field, current_temperature_field, mintemp, maxtemp, vTitle,
            wind, luftfeuchtigkeit, luftdruck;
    ImageView weatherIcon;
    LinearLayout ll_weather, ll_pressure;
    /**
     * Holds the result of the last successful fetch and stays null until the first one. It is
     * written only inside a runnable posted to the main thread, and setData reads it through the
     * button listener.
     */
    JSONObject json = null;
    Handler handler = new Handler();
    private LineChart line_graph;
    /**
     * Five forecast slots: the unsuffixed views show list entry 0, and the suffixes 1 to 4 show
     * list entries 1 to 4. The max, min and image groups below follow the same numbering.
     */
    TextView day, day1, day2, day3,day4;
    ImageView image, image1, image2, image3,image4;
    TextView max, max1, max2, max3,max4;
    TextView min, min1, min2, min3, min4;
    ImageButton btn_pressure;
    SwipeRefreshLayout mSwipeRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.weather, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // getColors resolves each color resource through the activity, so this needs the fragment
        // to be attached, which holds during onCreateView.
        mSwipeRefreshLayout.setColorSchemeColors(
                getColors(R.color.primary),
                getColors(R.color.accent),
                getColors(R.color.primary_dark),
                getColors(R.color.accent));

        //Textviews
        cityField = (TextView) rootView.findViewById(R.id.city_field);
        updated_field = (TextView) rootView.findViewById(R.id.updated_field);
        aktuell = (TextView) rootView.findViewById(R.id.aktuell);
        wind = (TextView) rootView.findViewById(R.id.wind);
        current_temperature_field = (TextView) rootView.findViewById(R.id.current_temperature_field);
        luftfeuchtigkeit = (TextView) rootView.findViewById(R.id.luftfeuchtigkeit);
        luftdruck = (TextView) rootView.findViewById(R.id.luftdruck);
        maxtemp = (TextView) rootView.findViewById(R.id.maxtemp);
        mintemp = (TextView) rootView.findViewById(R.id.mintemp);
        vTitle = (TextView) rootView.findViewById(R.id.vTitle);
        weatherIcon = (ImageView) rootView.findViewById(R.id.weather_icon);

        ll_weather = (LinearLayout) rootView.findViewById(R.id.hlv_weather);
        ll_pressure = (LinearLayout) rootView.findViewById(R.id.pressure);

        day = (TextView) rootView.findViewById(R.id.day);
        day1 = (TextView) rootView.findViewById(R.id.day1);
        day2 = (TextView) rootView.findViewById(R.id.day2);
        day3 = (TextView) rootView.findViewById(R.id.day3);
        day4 = (TextView) rootView.findViewById(R.id.day4);

        max = (TextView) rootView.findViewById(R.id.max);
        max1 = (TextView) rootView.findViewById(R.id.max1);
        max2 = (TextView) rootView.findViewById(R.id.max2);
        max3 = (TextView) rootView.findViewById(R.id.max3);
        max4 = (TextView) rootView.findViewById(R.id.max4);

        min = (TextView) rootView.findViewById(R.id.min);
        min1 = (TextView) rootView.findViewById(R.id.min1);
        min2 = (TextView) rootView.findViewById(R.id.min2);
        min3 = (TextView) rootView.findViewById(R.id.min3);
        min4 = (TextView) rootView.findViewById(R.id.min4);

        image = (ImageView) rootView.findViewById(R.id.image);
        image1 = (ImageView) rootView.findViewById(R.id.image1);
        image2 = (ImageView) rootView.findViewById(R.id.image2);
        image3 = (ImageView) rootView.findViewById(R.id.image3);
        image4 = (ImageView) rootView.findViewById(R.id.image4);

        btn_pressure = (ImageButton) rootView.findViewById(R.id.btn_pressure);

        // Each press flips between the two panels and flips isSwitched. Only a switch to the
        // pressure panel rebuilds the chart values.
        btn_pressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSwitched){
                    vTitle.setText("14-Tage Luftdruck Vorhersage");
                    ll_weather.setVisibility(View.GONE);
                    ll_pressure.setVisibility(View.VISIBLE);

                    try {
                        // Reads "pressure" from list entries 0 to 13 of the stored json. If the
                        // list has fewer than 14 entries, getJSONObject throws a JSONException,
                        // which is reported here, and the chart keeps its earlier values.
                        setData(14, 1200, json);
                    } catch (JSONException e) {
                        Firebase.createFBReport(e);
                    }
                    // Set after the try block, so it is set even when setData threw. The next
                    // press therefore always returns to the five-day panel.
                    isSwitched = true;
                } else { //Falls bereits am Luftdruck-Info
                    // Leaving the pressure panel leaves the chart data alone. The next switch back
                    // refills it from whatever json holds at that moment.
                    vTitle.setText("5-Tage Vorhersage");
                    ll_weather.setVisibility(View.VISIBLE);
                    ll_pressure.setVisibility(View.GONE);
                    isSwitched = false;
                }
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always reloads the city saved in preferences, not a city passed
                // earlier to changeCity.
                updateWeatherData((String) SPreferences.loadPreferences(getContext(), "city", "Berlin"));
            }
        });

        // onResume also calls changeCity with the same preference key, so when the fragment is
        // first shown, both this call and onResume start a fetch.
        updateWeatherData((String) SPreferences.loadPreferences(getContext(), "city", "Berlin"));

        // Without this call the fragment's onCreateOptionsMenu is not invoked.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the entries of weather_menu to the host's options menu.
        inflater.inflate(R.menu.weather_menu, menu);
    }

    /**
     * Turns the spinner on, then fetches on a new thread with no cancellation. If several calls
     * overlap, each one posts its own result, and the last result posted is the one left in json
     * and on screen.
     */
    private void updateWeatherData(final String city){

        mSwipeRefreshLayout.measure(View.MEASURED_SIZE_MASK, View.MEASURED_HEIGHT_STATE_SHIFT);
        // The spinner stays on until the failure runnable runs or renderWeather reaches either its
        // end or its catch block.
        mSwipeRefreshLayout.setRefreshing(true);

        new Thread(){
            public void run(){
                // A null result is the only failure signal handled here, and it is reported to the
                // user as "place not found".
                final JSONObject result = Fetch_Wetter.getJSON(getActivity(), city);
                if(result == null){
                    // Views, and json, are only changed on the main thread, so every update goes
                    // through handler.post. The Handler was created with the fragment and uses
                    // that thread's looper.
                    handler.post(new Runnable(){
                        @Override
                        public void run(){
                            // Once the screen was left there is no view for the snackbar.
                            if (getView() != null)
                                CallSnack.showSnackbarWithViewID(getActivity(), getView(), R.string.place_not_found, Snackbar.LENGTH_LONG);
                            mSwipeRefreshLayout.setRefreshing(false);
                            // Hidden after a failed fetch. json still holds whatever an earlier
                            // successful fetch stored.
                            btn_pressure.setVisibility(View.GONE);
                        }
                    });
                } else {
                    handler.post(new Runnable(){
                        @Override
                        public void run(){
                            // Stored before rendering, so the button listener and setData read the
                            // same data that renderWeather is about to draw.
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
     * Reads the city name and list entries 0 to 4 in order. A missing key or fewer than five
     * entries throws inside the try block; views set before the failure show new values and views
     * after it keep their old ones. Both the normal path and the catch block turn off the spinner.
     */
    private void renderWeather(JSONObject json){
        try {
            cityField.setText(json.getJSONObject("city").getString("name"));
            JSONObject details = json.getJSONArray("list").getJSONObject(0);
            JSONObject weather = details.getJSONArray("weather").getJSONObject(0);

            // The "last updated" time is the device's local time at render, formatted with the
            // default locale. It is not a time taken from the response.
            DateFormat df = DateFormat.getDateTimeInstance();
            String updatedOn = df.format(new Date());
            updated_field.setText("Zuletzt aktualisiert: " + updatedOn);

            aktuell.setText(weather.getString("description"));

            // The factor 3.6 turns m/s into km/h and the cast drops the fraction: 4.9 gives 17 km/h.
            int win = (int)(details.getDouble("speed") * 3.6);
            wind.setText("Max. Wind " + win + " km/h");
            setWeatherIcon(weather.getInt("id"), weatherIcon);

            JSONObject temp = details.getJSONObject("temp");
            // String.format without a locale uses the device's default, so 12.34 shows as "12.3°"
            // or, in a German locale, as "12,3°". Humidity and pressure are read as strings and
            // shown exactly as sent.
            current_temperature_field.setText(String.format("%.1f", temp.getDouble("day")) + "\u00b0");
            luftfeuchtigkeit.setText("Luftfeuchtigkeit: " + details.getString("humidity") + "%");
            luftdruck.setText("Luftdruck: " + details.getString("pressure") + " hPa");

            maxtemp.setText("Max. Temperatur: " + String.format("%.1f", temp.getDouble("max")) + "\u00b0");
            mintemp.setText("Min. Temperatur: " + String.format("%.1f", temp.getDouble("min")) + "\u00b0");

            // Wochentage entnehmen und setzen
            SimpleDateFormat sdf = new SimpleDateFormat("E");
            // dt is in seconds and is multiplied by 1000 in long arithmetic to get the
            // milliseconds that format expects, so 1700000000 becomes 1700000000000. The pattern
            // "E" gives the short weekday name in the default locale.
            day.setText(sdf.format(details.getLong("dt") * 1000));
            day1.setText(sdf.format(json.getJSONArray("list").getJSONObject(1).getLong("dt") * 1000));
            day2.setText(sdf.format(json.getJSONArray("list").getJSONObject(2).getLong("dt") * 1000));
            day3.setText(sdf.format(json.getJSONArray("list").getJSONObject(3).getLong("dt") * 1000));
            day4.setText(sdf.format(json.getJSONArray("list").getJSONObject(4).getLong("dt") * 1000));

            // Wettericos entnehmen und setzen
            setWeatherIcon(weather.getInt("id"), image);
            // Slot 0 reuses the weather object already read from entry 0. Slots 1 to 4 each use
            // the id of the first element of their entry's weather array.
            setWeatherIcon(json.getJSONArray("list").getJSONObject(1).getJSONArray("weather").getJSONObject(0).getInt("id"), image1);
            setWeatherIcon(json.getJSONArray("list").getJSONObject(2).getJSONArray("weather").getJSONObject(0).getInt("id"), image2);
            setWeatherIcon(json.getJSONArray("list").getJSONObject(3).getJSONArray("weather").getJSONObject(0).getInt("id"), image3);
            setWeatherIcon(json.getJSONArray("list").getJSONObject(4).getJSONArray("weather").getJSONObject(0).getInt("id"), image4);

            //Temperaturen entnehmen und setzen
            max.setText(String.format("%.1f", temp.getDouble("max")) + "\u00b0");
            // Slots 1 to 4 read the max and min of each entry's temp object, while slot 0 reuses
            // the temp object of entry 0 read above.
            max1.setText(String.format("%.1f",  json.getJSONArray("list").getJSONObject(1).getJSONObject("temp").getDouble("max")) + "\u00b0");
            max2.setText(String.format("%.1f",  json.getJSONArray("list").getJSONObject(2).getJSONObject("temp").getDouble("max")) + "\u00b0");
            max3.setText(String.format("%.1f",  json.getJSONArray("list").getJSONObject(3).getJSONObject("temp").getDouble("max")) + "\u00b0");
            max4.setText(String.format("%.1f",  json.getJSONArray("list").getJSONObject(4).getJSONObject("temp").getDouble("max")) + "\u00b0");
            min.setText(String.format("%.1f",  temp.getDouble("min")) + "\u00b0");
            min1.setText(String.format("%.1f",  json.getJSONArray("list").getJSONObject(1).getJSONObject("temp").getDouble("min")) + "\u00b0");
            min2.setText(String.format("%.1f",  json.getJSONArray("list").getJSONObject(2).getJSONObject("temp").getDouble("min")) + "\u00b0");
            min3.setText(String.format("%.1f",  json.getJSONArray("list").getJSONObject(3).getJSONObject("temp").getDouble("min")) + "\u00b0");
            min4.setText(String.format("%.1f",  json.getJSONArray("list").getJSONObject(4).getJSONObject("temp").getDouble("min")) + "\u00b0");

            //LINECHART
            line_graph = (LineChart) rootView.findViewById(R.id.graph);
            // line_graph is first assigned on the line above, and setData reads it without a null
            // check. So a render must have reached that point before the pressure panel is opened.
            line_graph.setViewPortOffsets(25f, 0f, 20f, 0f);
            line_graph.setBackgroundColor(Color.rgb(255, 255, 255));
            line_graph.setDescription("");
            line_graph.setPinchZoom(false);
            line_graph.setDoubleTapToZoomEnabled(false);
            line_graph.setDrawGridBackground(false);
            line_graph.setMaxHighlightDistance(300);

            XAxis x = line_graph.getXAxis();
            // Asks for 13 x labels across the 14 pressure points. The label text comes from an
            // XValueFormatter built with the count 14 and this render's json, so the formatter is
            // replaced on every render.
            x.setLabelCount(13, false);
            x.setTextColor(ContextCompat.getColor(getActivity(), R.color.accent));
            x.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
            x.setDrawGridLines(false);
            x.setAxisLineColor(Color.WHITE);
            x.setValueFormatter(new XValueFormatter(14, json));

            YAxis y = line_graph.getAxisLeft();
            // Six pressure labels drawn inside the plot on the left axis, without grid lines.
            y.setLabelCount(6, false);
            y.setTextColor(ContextCompat.getColor(getActivity(), R.color.accent));
            y.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
            y.setDrawGridLines(false);
            y.setAxisLineColor(Color.WHITE);

            // Only the left axis is shown, so pressure values appear on one side.
            line_graph.getAxisRight().setEnabled(false);

            // On a tap, the listener rebuilds all 14 weekday names and shows a toast with the day
            // and pressure of the tapped point. Here json is this method's parameter, captured
            // when the listener is created, not the field, so later fetches only reach the
            // listener through a new render.
            line_graph.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                // The listener owns this array and reuses it on every tap. Any entry whose list
                // index is missing throws; its slot stays null and the toast shows "null" for that
                // day.
                final String[] days = new String[14];
                SimpleDateFormat sdf = new SimpleDateFormat("E");

                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    for (int i = 0; i < 14; i++) {
                        try {
                            days[i] = sdf.format(json.getJSONArray("list").getJSONObject(i).getLong("dt") * 1000);
                        } catch (JSONException e1) {
                            Firebase.createFBReport(e1);
                        }
                    }
                    // setData gives point i the x value i, so casting getX to int yields the day
                    // index. For example, a tap on x = 3.0 with y = 1013.0 reports days[3] with
                    // 1013.0.
                    Toast.makeText(getActivity(), "Der Luftdruck f\u00fcr " + days[(int) e.getX()] + ": " + e.getY(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNothingSelected() {

                }
            });

            Legend l = line_graph.getLegend();
            // The legend is turned off because the chart has only the one pressure series.
            l.setEnabled(false);
            // Replays a 2000 ms animation on both axes after every successful render, including a
            // pull-to-refresh.
            line_graph.animateXY(2000, 2000);
            line_graph.invalidate();
            mSwipeRefreshLayout.setRefreshing(false);
        }catch (Exception e){
            Firebase.createFBReport(e);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds one entry per index from 0 to count - 1, with x equal to the index and y equal to the
     * "pressure" string parsed as a float, so "1013.25" gives 1013.25f. The first call creates and
     * styles the data set. Later calls only replace its values.
     */
    private void setData(int count, float range, JSONObject json) throws JSONException {

        ArrayList<Entry> yVals = new ArrayList<>();

        for(int i = 0; i < count; i++){
            yVals.add(new Entry(i, Float.parseFloat(json.getJSONArray("list").getJSONObject(i).getString("pressure"))));
        }
        LineDataSet set1;
        // When a data set already exists, its values are swapped in place. Both the data and the
        // chart are notified so the chart recomputes its ranges from the new values.
        if (line_graph.getData() != null && line_graph.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet)line_graph.getData().getDataSetByIndex(0);
            set1.setValues(yVals);
            line_graph.getData().notifyDataChanged();
            line_graph.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(yVals, "DataSet 1");
            // A cubic curve with intensity 0.2 smooths the line between the daily points.
            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setCubicIntensity(0.2f);
            set1.setDrawCircles(true);
            set1.setLineWidth(1.8f);
            set1.setCircleRadius(4f);
            set1.setCircleColor(ContextCompat.getColor(getContext(),R.color.primary));
            set1.setHighLightColor(Color.rgb(244, 117, 117));
            set1.setColor(ContextCompat.getColor(getContext(), R.color.primary));
            set1.setFillColor(ContextCompat.getColor(getContext(),R.color.primary));
            set1.setFillAlpha(100);
            set1.setDrawHorizontalHighlightIndicator(false);
            // The fill under the line is drawn down to y = -10, a fixed level independent of the
            // data.
            set1.setFillFormatter(new FillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return -10;
                }
            });

            LineData data = new LineData(set1);
            data.setValueTextSize(9f);
            // No numbers are drawn on the points, so a value is only readable through the tap
            // toast.
            data.setDrawValues(false);
            line_graph.setData(data);
        }
    }

    /**
     * Matches the id exactly against a fixed list and sets one drawable. The listed ids from 200
     * to 232 give thunderstorm. The listed ids from 300 to 321 and from 500 to 531 give rain,
     * except 511, which gives sleet. Ids 600 to 602 give snow, 611 to 622 give sleet and 701 to
     * 781 give fog. Id 800 gives clear, 801 and 802 give partly cloudy, 803 to 805 give cloudy and
     * 905 gives windy.
     */
    private void setWeatherIcon(int actualId, ImageView weatherIcon) {
        if (actualId == 200) {
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);
        } else if (actualId == 201){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 202){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 210){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 211){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 212){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 221){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 230){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 231){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 232){
            weatherIcon.setImageResource(R.drawable.w_thunderstorm);

        } else if (actualId == 300){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 301){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 302){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 310){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 311){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 312){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 313){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 314){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 321){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 500){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 501){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 502){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 503){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 504){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 511){
            weatherIcon.setImageResource(R.drawable.w_sleet);

        } else if (actualId == 520){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 521){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 522){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 531){
            weatherIcon.setImageResource(R.drawable.w_rain);

        } else if (actualId == 600){
            weatherIcon.setImageResource(R.drawable.w_snow);

        } else if (actualId == 601){
            weatherIcon.setImageResource(R.drawable.w_snow);

        } else if (actualId == 602){
            weatherIcon.setImageResource(R.drawable.w_snow);

        } else if (actualId == 611){
            weatherIcon.setImageResource(R.drawable.w_sleet);

        } else if (actualId == 612){
            weatherIcon.setImageResource(R.drawable.w_sleet);

        } else if (actualId == 615){
            weatherIcon.setImageResource(R.drawable.w_sleet);

        } else if (actualId == 616){
            weatherIcon.setImageResource(R.drawable.w_sleet);

        } else if (actualId == 620){
            weatherIcon.setImageResource(R.drawable.w_sleet);

        } else if (actualId == 621){
            weatherIcon.setImageResource(R.drawable.w_sleet);

        } else if (actualId == 622){
            weatherIcon.setImageResource(R.drawable.w_sleet);

        } else if (actualId == 701){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 711){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 721){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 731){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 741){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 751){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 761){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 762){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 771){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 781){
            weatherIcon.setImageResource(R.drawable.w_fog);

        } else if (actualId == 800){
            weatherIcon.setImageResource(R.drawable.w_clear);

        } else if (actualId == 801){
            weatherIcon.setImageResource(R.drawable.w_partly_cloudy);

        } else if (actualId == 802){
            weatherIcon.setImageResource(R.drawable.w_partly_cloudy);

        } else if (actualId == 803){
            weatherIcon.setImageResource(R.drawable.w_cloudy);

        } else if (actualId == 804){
            weatherIcon.setImageResource(R.drawable.w_cloudy);

        } else if (actualId == 805){
            weatherIcon.setImageResource(R.drawable.w_cloudy);

        } else if (actualId == 905){
            weatherIcon.setImageResource(R.drawable.w_windy);

        } else{
            // Any id not listed above ends here, for example 203 or 0, and gets the unknown icon.
            weatherIcon.setImageResource(R.drawable.w_unknown);

        }

    }

    /**
     * Starts a fetch for the given city but does not save it to preferences. A later refresh or
     * onResume reloads the saved city instead.
     */
    public void changeCity(String city){
        updateWeatherData(city);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Every resume reloads the saved city, so returning to the fragment always starts a new
        // fetch.
        changeCity((String) SPreferences.loadPreferences(getContext(), "city", "Berlin"));
    }

    /**
     * Builds a round-jointed stroke paint, 6 px wide, in the primary color. The second
     * setShadowLayer call, with radius 0, removes the shadow set just before, so the returned
     * paint draws without a shadow.
     */
    private Paint drawLineChart(){
        Paint linechart = new Paint();
        linechart.setStyle(Paint.Style.STROKE);
        linechart.setStrokeWidth(6f);
        linechart.setStrokeJoin(Paint.Join.ROUND);
        linechart.setStrokeCap(Paint.Cap.ROUND);
        linechart.setColor(getColors(R.color.primary));
        linechart.setAntiAlias(true);
        linechart.setShadowLayer(4, 2, 2 , 0x81000000);
        linechart.setShadowLayer(0,0,0,0);

        return linechart;
    }

    /**
     * Resolves a color resource through the host activity, so it may only be called while the
     * fragment is attached.
     */
    private int getColors(int id){
        int color = ContextCompat.getColor(getActivity(), id);
        return color;
    }
}
