/*
 * Tests, under Robolectric, the fish profile screen that drawer entry 4 of MainActivity opens. It
 * covers the alphabetical list, sorting by closed season with a red or green light per row, that
 * sort surviving a restart, text search, the profile activity opened by a tap, and
 * Steckbrief_Adapter's light for each kind of closed season. The helpers read rows straight from
 * the ListView's adapter, and isRed both checks and reports a row's light. startMain, drawer, idle
 * and app come from the base class.
 */
package com.rr.angelninbb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rr.angelninbb.activity.Steckbrief_Activity;
import com.rr.angelninbb.adapter.Steckbrief_Adapter;
import com.rr.angelninbb.fragments.Steckbrief;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fish profiles: the list with its sort, lights and search, a fish's profile, the closed-season rule. */
public class FishTest extends AppTestBase {

    /**
     * Looked up on each call, so after a restart the lookup runs against the new activity.
     */
    private static ListView list(MainActivity main) {
        return (ListView) main.findViewById(R.id.listView2);
    }

    private static List<String> names(ListView lv) {
        List<String> names = new ArrayList<>();
        // Items are read in adapter order and cast to String, so the adapter must hold plain
        // names.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) names.add((String) lv.getAdapter().getItem(i));
        return names;
    }

    private static ColorFilter tint(int colour) {
        // isRed compares each row's filter with these using equals, so the colour and the SRC_ATOP
        // mode must match what the adapter sets.
        return new PorterDuffColorFilter(app().getResources().getColor(colour), PorterDuff.Mode.SRC_ATOP);
    }

    /** The row's light: red or green, nothing else. */
    private static boolean isRed(ListView lv, int position) {
        // A null convertView makes the adapter inflate a fresh row, so the light can be read
        // without laying the list out.
        ColorFilter light = ((ImageView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.ampel)).getColorFilter();
        // Every call also checks that the row carries one of the two tints, even when the caller
        // ignores the result.
        assertTrue(light.equals(tint(R.color.red_500)) || light.equals(tint(R.color.green_500)));
        return light.equals(tint(R.color.red_500));
    }

    @Test
    public void fishListSortsByClosedSeasonKeepsItAndSearches() {
        MainActivity main = startMain();
        drawer(main, 4);
        // Unsorted, the eight fish come in alphabetical order.
        assertEquals(Arrays.asList("Aal", "Barsch", "Hecht", "Karpfen", "Quappe", "Schleie", "Wels", "Zander"),
                names(list(main)));

        shadowOf(main).clickMenuItem(R.id.sort_schonzeit);
        idle();
        // The return value is ignored; the loop only runs isRed's built-in check on all eight
        // rows.
        for (int i = 0; i < 8; i++) isRed(list(main), i);  // each fish has a light
        assertEquals(true, isRed(list(main), 0));   // Aal, closed all year
        assertEquals(false, isRed(list(main), 1));  // Barsch, never closed

        // A restart: a new process has the static sort back at its default, the stored one wins.
        Steckbrief.Sortquery = "name";
        // A fresh activity after the static reset; a red first row shows that the closed-season
        // sort came back from storage.
        main = startMain();
        drawer(main, 4);
        assertEquals(true, isRed(list(main), 0));

        MenuItem search = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) MenuItemCompat.getActionView(search)).setQuery("sch", false);
        idle();
        // Schleie matches "sch" despite its capital S, so the filter ignores case.
        assertEquals(Arrays.asList("Barsch", "Schleie"), names(list(main)));
    }

    @Test
    public void tappingAFishShowsItsProfile() {
        MainActivity main = startMain();
        drawer(main, 4);
        ListView lv = list(main);
        // Position 2 of the alphabetical list is Hecht.
        lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
        // The tap only records the intent, so the profile activity is built from it by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Steckbrief_Activity profile = Robolectric.buildActivity(Steckbrief_Activity.class, intent).setup().get();

        assertEquals("Hecht", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        int[] ids = {R.id.fisch_details, R.id.fisch_lname, R.id.fisch_stime, R.id.fisch_msize, R.id.fisch_koeder,
                R.id.fisch_zucht, R.id.fisch_size};
        String[] texts = {"Hecht", "Esox lucius", "1. Februar bis 30. April", "45 cm",
                "Köderfisch, Blinker, Wobbler, Gummifisch", "Laichzeit Februar bis April auf überschwemmten Wiesen",
                "bis 130 cm, 25 kg"};
        // ids and texts are parallel arrays, one expected text per view.
        for (int i = 0; i < ids.length; i++)
            assertEquals(texts[i], ((TextView) profile.findViewById(ids[i])).getText().toString());
        assertEquals(R.drawable.hecht, shadowOf(((ImageView) profile.findViewById(R.id.fisch_pic)).getDrawable())
                .getCreatedFromResId());
    }

    /**
     * The light for the four kinds of closed season. The adapter reads today from new Date(), which
     * no test clock reaches, so the seasons are placed around the real today: each row's light is
     * the same on every day of the year.
     */
    @Test
    public void lightIsRedOnlyWhenTodayLiesInTheClosedSeason() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("d.MM.yyyy");
        Calendar t = Calendar.getInstance();
        // Today's day and month are moved into 1970, so every row compares within fixed years; for
        // example, 5 March gives 5.03.1970.
        t.setTime(f.parse(new SimpleDateFormat("d.MM").format(new Date()) + ".1970"));
        // The month after m wraps around: m = 12 gives 12 % 12 + 1 = 1, and m = 3 gives 4.
        int m = t.get(Calendar.MONTH) + 1, next = m % 12 + 1;
        Calendar after = (Calendar) t.clone(), before = (Calendar) t.clone();
        after.add(Calendar.DAY_OF_MONTH, 1);
        before.add(Calendar.YEAR, 1);
        // For 5.03.1970, after is 6.03.1970 and before is 4.03.1971, so that season covers every
        // day but today.
        before.add(Calendar.DAY_OF_MONTH, -1);

        // Each row holds start, end and expected light; the light word doubles as the row's name.
        String[][] rows = {
                {"01.91.1970", "01.91.1970", "green"},                                  // never closed
                {"91.01.1970", "91.01.1970", "red"},                                    // closed all year
                {day(1, m, 1970), day(last(m), m, 1970), "red"},                // this month
                {day(1, next, 1970), day(last(next), next, 1970), "green"},     // next month only
                {day(1, m, 1970), "1.01.1971", "red"},                          // over New Year, today before it
                {"31.12.1970", day(last(m), m, 1971), "red"},                   // over New Year, today after it
                {f.format(after.getTime()), f.format(before.getTime()), "green"},       // all days but today
        };
        List<String> names = new ArrayList<>(), anfang = new ArrayList<>(), ende = new ArrayList<>();
        for (String[] row : rows) {
            names.add(row[2]);
            anfang.add(row[0]);
            ende.add(row[1]);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView lv = new ListView(activity);
        // Names, starts and ends go in as parallel lists, one entry per row.
        lv.setAdapter(new Steckbrief_Adapter(activity, names, anfang, ende, "stime"));
        for (int i = 0; i < rows.length; i++)
            assertEquals(anfang.get(i) + "–" + ende.get(i), rows[i][2].equals("red"), isRed(lv, i));
    }

    private static String day(int day, int month, int year) {
        // The day is unpadded and the month padded, matching the d.MM.yyyy pattern: day(1, 3,
        // 1970) gives "1.03.1970".
        return day + String.format(".%02d.", month) + year;
    }

    private static int last(int month) {
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1. For example, last(2) gives 28 because 1970
        // is not a leap year.
        c.set(1970, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
