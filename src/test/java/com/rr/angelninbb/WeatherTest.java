/*
 * Robolectric tests for the weather screen, both as the Wetter fragment opened by drawer id 5 in
 * MainActivity and as Wetter_Activity opened from the app shortcut. Helpers read text views, build
 * expected weekday and degree strings, wait for a city to load and change the city through the
 * menu dialog. The assertions compare fixed readings, so they hold only while the weather data the
 * app fetches in tests stays the same. Further tests refresh by calling the swipe listener
 * directly, switch to the 14-day pressure chart and tap a point, and handle an unknown city. They
 * also check the private icon mapping by reflection and the chart's weekday labels.
 */
package com.rr.angelninbb;

import android.app.Activity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.rr.angelninbb.activity.shortcuts.Wetter_Activity;
import com.rr.angelninbb.fragments.Wetter;
import com.rr.angelninbb.interfaces.Fetch_Wetter;
import com.rr.angelninbb.interfaces.XValueFormatter;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import android.support.v4.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.TextStyle;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeatherTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Today's UTC date plus plusDays, named in the default locale's short form; e.g. on a Monday,
     * weekday(3) is Thursday's short name, so the app's labels must count from the same UTC date.
     */
    private static String weekday(int plusDays) {
        return LocalDate.now(ZoneOffset.UTC).plusDays(plusDays).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault());
    }

    /**
     * String.format uses the default locale, so 10 gives "10.0°" under an English locale and
     * "10,0°" under a German one; the app's text must be formatted the same way.
     */
    private static String deg(double v) {
        return String.format("%.1f", v) + "\u00b0";
    }

    /** Waits for the city, then lets the second fetch (onCreateView and onResume both fetch) land. */
    private static void shows(final Activity a, final String city) throws InterruptedException {
        until(() -> city.equals(text(a, R.id.city_field)));
        // The sleep gives real time to work the main looper does not run, and idle() follows so
        // what that work posted is handled before any assert.
        Thread.sleep(300);
        idle();
    }

    private static void changeCity(Activity a, String city) {
        // The menu item opens the change-city dialog; the city is typed into its custom view and
        // sent with the NEGATIVE action button.
        shadowOf(a).clickMenuItem(R.id.change_city);
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.getCustomView().findViewById(R.id.edit)).setText(city);
        d.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
    }

    /** Berlin's forecast from the stand-in: today 10.0 (min 6.0, max 12.0), 4.9 m/s, 55 %, 1005 hPa. */
    private static void assertBerlin(Activity a) {
        assertEquals("Klarer Himmel", text(a, R.id.aktuell));
        assertEquals(deg(10), text(a, R.id.current_temperature_field));
        assertEquals("Luftfeuchtigkeit: 55%", text(a, R.id.luftfeuchtigkeit));
        assertEquals("Luftdruck: 1005.0 hPa", text(a, R.id.luftdruck));
        // 4.9 m/s times 3.6 is 17.64 km/h, and the expected 17 means the fraction is dropped
        // rather than rounded to 18.
        assertEquals("Max. Wind 17 km/h", text(a, R.id.wind));
        assertEquals("Max. Temperatur: " + deg(12), text(a, R.id.maxtemp));
        assertEquals("Min. Temperatur: " + deg(6), text(a, R.id.mintemp));
        int[] days = {R.id.day, R.id.day1, R.id.day2, R.id.day3, R.id.day4};
        int[] images = {R.id.image, R.id.image1, R.id.image2, R.id.image3, R.id.image4};
        int[] icons = {R.drawable.w_clear, R.drawable.w_cloudy, R.drawable.w_snow, R.drawable.w_partly_cloudy, R.drawable.w_thunderstorm};
        // Covers the five days from today to four days ahead: each label must be that weekday and
        // each image must come from the paired drawable.
        for (int i = 0; i < 5; i++) {
            assertEquals(weekday(i), text(a, days[i]));
            assertEquals(icons[i], shadowOf(((ImageView) a.findViewById(images[i])).getDrawable()).getCreatedFromResId());
        }
        // Day 3's maximum (16) and day 4's minimum (6) are checked in one assert by joining both
        // strings.
        assertEquals(deg(16) + deg(6), text(a, R.id.max3) + text(a, R.id.min4));
    }

    @Test
    public void weatherScreenShowsForecastRefreshesAndChartsPressure() throws Exception {
        MainActivity main = startMain();
        drawer(main, 5);
        shows(main, "Berlin");
        assertBerlin(main);

        // Stored first, so the refresh reads Potsdam from preferences.
        SPreferences.savePreferences(app(), "city", "Potsdam");
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling onRefresh
        // on it starts the same refresh a pull would.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        shows(main, "Potsdam");

        // btn_pressure toggles: this click shows the 14-day pressure chart and hides the forecast
        // list, and the second click below switches back.
        main.findViewById(R.id.btn_pressure).performClick();
        assertEquals("14-Tage Luftdruck Vorhersage", text(main, R.id.vTitle));
        assertEquals(View.GONE, main.findViewById(R.id.hlv_weather).getVisibility());
        LineChart chart = (LineChart) main.findViewById(R.id.graph);
        // One entry per day in the first data set.
        assertEquals(14, chart.getData().getDataSetByIndex(0).getValues().size());
        // A fixed 1345 px width makes each day's x position known, so the tap below lands on day
        // 3.
        chart.layout(0, 0, 1345, 400);
        // Day 3 sits at 25 + 3/13 of the 1300 px between the offsets.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 325, 200, 0));
        // The toast names the tapped day, three days from today, and its pressure value.
        assertEquals("Der Luftdruck f\u00fcr " + weekday(3) + ": 1024.75", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btn_pressure).performClick();
        assertEquals("5-Tage Vorhersage", text(main, R.id.vTitle));
        assertEquals(View.VISIBLE, main.findViewById(R.id.hlv_weather).getVisibility());
    }

    @Test
    public void changeCityLoadsKnownCityAndReportsUnknownOne() throws Exception {
        MainActivity main = startMain();
        drawer(main, 5);
        shows(main, "Berlin");

        // A known city is shown and also saved as the city preference.
        changeCity(main, "Cottbus");
        shows(main, "Cottbus");
        assertEquals("Cottbus", SPreferences.loadPreferences(app(), "city", ""));

        changeCity(main, "Atlantis");
        // For an unknown city the pressure button is hidden and a snackbar shows place_not_found;
        // the wait is on the button because the answer arrives later.
        until(() -> main.findViewById(R.id.btn_pressure).getVisibility() == View.GONE);
        TextView snack = (TextView) main.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.place_not_found), snack.getText().toString());
    }

    @Test
    public void failedFetchLandingAfterTheScreenWasLeftIsIgnored() throws Exception {
        MainActivity main = startMain();
        drawer(main, 5);
        shows(main, "Berlin");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout);
        // The unknown city makes the refresh fail, and drawer id 4 leaves the weather screen
        // before that failure is handled; the refresh indicator must then stop without an
        // exception.
        SPreferences.savePreferences(app(), "city", "Atlantis");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        drawer(main, 4); // fish list, before the answer is back
        until(() -> !swipe.isRefreshing());
    }

    @Test
    public void shortcutScreenShowsForecastAndChangesCity() throws Exception {
        afterFirstStart();
        // The shortcut intent is built from res/xml/shortcuts: the parser moves to the first
        // intent element and reads its android action, targetPackage and targetClass, so the test
        // opens what the shortcut opens.
        XmlResourceParser xml = app().getResources().getXml(R.xml.shortcuts);
        while (!"intent".equals(xml.getName())) xml.next();
        String ns = "http://schemas.android.com/apk/res/android";
        Intent shortcut = new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
        Wetter_Activity w = Robolectric.buildActivity(Wetter_Activity.class, shortcut).setup().get();
        shows(w, "Berlin");
        assertBerlin(w);

        // Changing the city here finishes Wetter_Activity and starts it again; the new activity is
        // built from that intent and must show the new city.
        changeCity(w, "Brandenburg an der Havel");
        assertTrue(w.isFinishing());
        Wetter_Activity again = Robolectric.buildActivity(Wetter_Activity.class, shadowOf(w).getNextStartedActivity()).setup().get();
        shows(again, "Brandenburg an der Havel");
    }

    @Test
    public void iconFollowsConditionId() throws Exception {
        // setWeatherIcon is private, so it is called by reflection on a fresh Wetter each time,
        // drawing into one shared ImageView whose latest drawable is checked.
        Method set = Wetter.class.getDeclaredMethod("setWeatherIcon", int.class, ImageView.class);
        set.setAccessible(true);
        // Pairs of condition id and expected drawable; 203 expects w_unknown while 232 expects
        // w_thunderstorm, so the hundreds digit alone does not fix the icon.
        int[][] cases = {{232, R.drawable.w_thunderstorm}, {321, R.drawable.w_rain}, {511, R.drawable.w_sleet},
                {531, R.drawable.w_rain}, {622, R.drawable.w_sleet}, {781, R.drawable.w_fog},
                {805, R.drawable.w_cloudy}, {905, R.drawable.w_windy}, {203, R.drawable.w_unknown}};
        ImageView view = new ImageView(app());
        for (int[] c : cases) {
            set.invoke(new Wetter(), c[0], view);
            assertEquals("id " + c[0], c[1], shadowOf(view.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void chartLabelsAreTheFourteenWeekdaysFromToday() throws Exception {
        // Built for 14 days from the Frankfurt (Oder) JSON; label i must be the weekday i days
        // after today, and the axis argument is null, so getFormattedValue must not need it.
        XValueFormatter labels = new XValueFormatter(14, Fetch_Wetter.getJSON(app(), "Frankfurt (Oder)"));
        for (int i = 0; i < 14; i++)
            assertEquals(weekday(i), labels.getFormattedValue(i, null));
    }
}
