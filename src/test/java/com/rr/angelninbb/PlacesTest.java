/*
 * Drives the places list in MainActivity: its default name order, the number sort and how it
 * carries over a restart, the association filters in the menu, and the search box with its
 * empty-list view. It also opens the details screen, by tapping a row or by an intent with a table
 * and an _id, and checks the texts, map marker, navigation intent and edit intent shown there. The
 * helpers share one pattern: act, let the looper run through idle, then lay out the RecyclerView
 * and read its rows. Places keeps its table choice in a static field, so each test first sets it
 * back to all.
 */
package com.rr.angelninbb;

import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.rr.angelninbb.activity.Place_Details_Activity;
import com.rr.angelninbb.activity.Place_Edit_Activity;
import com.rr.angelninbb.fragments.Places;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlacesTest extends AppTestBase {

    /**
     * Expected size text when a water has no size and sits in table P; the CB case below expects
     * an empty string instead, so this text depends on the table.
     */
    private static final String SIZE_TEXT = "Dieses Gewässer ist entweder zu klein oder es wurden keine Daten vom DAFV erfasst.";
    /**
     * Expected association text for a water with none given; the tests expect it in tables B and P
     * but not in FO, where the field stays empty.
     */
    private static final String VERBAND_TEXT = "Dieses Gewässer gehört keinem Verein, ist aber ein Gewässer wofür man einen gültigen Angelschein benötigt.";

    @Before
    public void allWaters() {
        Places.setTable("all");   // static: the table choice of an earlier test would stay
    }

    /**
     * Measures and lays out the list at a fixed 480 by 4000 pixels so that it creates its row
     * views; the height must leave room for all 21 rows at once, since shown reads only the rows
     * that are attached.
     */
    private static RecyclerView list(MainActivity main) {
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    /**
     * Collects the text of the view with this id from each laid-out row, in screen order; a row
     * that is not laid out is not counted.
     */
    private static List<String> shown(MainActivity main, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView rv = list(main);
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * Hands the selection straight to onOptionsItemSelected with a fake item that has only the id,
     * then idles so the list has changed before anyone reads it.
     */
    private static void menu(MainActivity main, int id) {
        main.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /**
     * Clicks the row at this adapter position, which must be laid out or the holder is null, then
     * builds the details activity from the intent that MainActivity started.
     */
    private static Place_Details_Activity tapRow(MainActivity main, int position) {
        list(main).findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        Place_Details_Activity d = Robolectric.buildActivity(Place_Details_Activity.class, next).setup().get();
        idle();
        return d;
    }

    private static String text(Place_Details_Activity d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void placesListSortsFiltersAndShowsAssociations() {
        MainActivity main = startMain();
        List<String> names = shown(main, R.id.name);
        // The all table holds 21 waters; the name order is checked against a copy sorted by
        // String's natural order.
        assertEquals(21, names.size());
        List<String> sorted = new ArrayList<>(names);
        Collections.sort(sorted);
        assertEquals(sorted, names);

        // After sort_pid the 21 rows are in number order, with B 01-02 at index 0 and VVG 03-01 at
        // index 20.
        menu(main, R.id.sort_pid);
        List<String> nums = shown(main, R.id.gewa_num);
        assertEquals("B 01-02", nums.get(0));
        assertEquals("VVG 03-01", nums.get(20));
        main.finish();
        Places.Sortquery = "map_places";   // a restart starts with fresh static fields
        main = startMain();
        // The new MainActivity must show the same number order as before finish, even though
        // Sortquery was just reset.
        assertEquals(nums, shown(main, R.id.gewa_num));

        // The three arrays match by index: the menu entry, the number prefix every shown row must
        // have, and the expected row count, e.g. place_p shows 4 rows, each starting with "P ".
        // The counts add up to 21, the size of the full list.
        int[] entries = {R.id.place_b, R.id.place_cb, R.id.place_fo, R.id.place_p, R.id.place_salmo, R.id.place_vvg, R.id.place_andere};
        String[] prefixes = {"B ", "CB ", "FO ", "P ", "SALMO ", "VVG ", "KL "};
        int[] counts = {3, 3, 3, 4, 3, 3, 2};
        for (int i = 0; i < entries.length; i++) {
            menu(main, entries[i]);
            List<String> shown = shown(main, R.id.gewa_num);
            assertEquals(counts[i], shown.size());
            for (String num : shown) assertTrue(num, num.startsWith(prefixes[i]));
        }
        // Switching back to all and to name order must give exactly the first listing.
        menu(main, R.id.place_all);
        menu(main, R.id.sort_palpha);
        assertEquals(names, shown(main, R.id.name));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // With submit set to false the query still filters the list; the apostrophe in the query
        // must match exactly one water.
        search.setQuery("Müller's", false);
        idle();
        assertEquals(Collections.singletonList("Müller's Teich"), shown(main, R.id.name));
        assertEquals(View.GONE, main.findViewById(R.id.ll_no_entry).getVisibility());
        // No water matches Ostsee, so the list is empty and ll_no_entry shows.
        search.setQuery("Ostsee", false);
        idle();
        assertEquals(0, shown(main, R.id.name).size());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_entry).getVisibility());
    }

    @Test
    public void searchClosesItsCursorAndDatabase() throws Exception {
        MainActivity main = startMain();
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search))).setQuery("See", false);
        idle();
        // Reads the Places fragment's private cursor field c by reflection; after a search both
        // the cursor and its database must be closed.
        Field f = Places.class.getDeclaredField("c");
        f.setAccessible(true);
        SQLiteCursor c = (SQLiteCursor) f.get(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        assertTrue(c.isClosed());
        assertFalse(c.getDatabase().isOpen());
    }

    @Test
    public void detailsFromAllAndFromAssociationShowWaterMapNavigationAndEdit() throws Exception {
        MainActivity main = startMain();
        Place_Details_Activity d = tapRow(main, 1);   // Beetzsee
        CollapsingToolbarLayout bar = (CollapsingToolbarLayout) d.findViewById(R.id.collapsing_toolbar);
        assertEquals("Beetzsee", bar.getTitle().toString());
        assertEquals("B 01-02", text(d, R.id.place_num));
        assertEquals("Landesanglerverband Brandenburg e.V.", text(d, R.id.gewa_verband));
        assertEquals("1120 ha", text(d, R.id.gewa_size));
        assertEquals("Hecht, Zander, Barsch, Aal, Blei, Plötze, Schleie", text(d, R.id.place_fart));
        assertEquals("Nachtangeln nur vom Ufer", text(d, R.id.place_bem));
        assertEquals("Keine Fussnote vorhanden.", text(d, R.id.place_fuss));

        // A one-element array lets the anonymous callback hand the map out; onMapReady is expected
        // to have run by the time idle returns.
        final GoogleMap[] map = new GoogleMap[1];
        ((MapFragment) d.getFragmentManager().findFragmentById(R.id.mapView)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        // Reads GoogleMap's markers field by reflection; the last marker added must sit at the
        // water's coordinates 52.438, 12.553.
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        List<?> markers = (List<?>) f.get(map[0]);
        assertEquals(new LatLng(52.438, 12.553), ((Marker) markers.get(markers.size() - 1)).getPosition());

        // The navigation intent is a geo URI with the coordinates twice and the water's name in
        // parentheses as the label.
        shadowOf(d).clickMenuItem(R.id.action_navi);
        Intent nav = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("geo:52.438,12.553?q=52.438,12.553(Beetzsee)", nav.getData().toString());
        shadowOf(d).clickMenuItem(R.id.action_edit);
        assertEquals(Place_Edit_Activity.class.getName(),
                shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        // The B filter changes which row sits at position 1, so the tap now opens Breitlingsee.
        menu(main, R.id.place_b);
        d = tapRow(main, 1);   // Breitlingsee, no association given
        assertEquals("Breitlingsee", ((CollapsingToolbarLayout) d.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("B 01-05", text(d, R.id.place_num));
        assertEquals(VERBAND_TEXT, text(d, R.id.gewa_verband));
    }

    /**
     * Opens the details screen without the list; the intent carries only the table name and the
     * row _id.
     */
    private static Place_Details_Activity details(String table, int id) {
        Intent i = new Intent(app(), Place_Details_Activity.class).putExtra("table", table).putExtra("_id", id);
        Place_Details_Activity d = Robolectric.buildActivity(Place_Details_Activity.class, i).setup().get();
        idle();
        return d;
    }

    @Test
    public void emptyFieldsShowFixedTextsByAssociation() {
        afterFirstStart();
        Place_Details_Activity p = details("P", 11);   // Heiliger See: no size, species, association
        assertEquals(VERBAND_TEXT, text(p, R.id.gewa_verband));
        assertEquals(SIZE_TEXT, text(p, R.id.gewa_size));
        // Text shown for table P when no fish species are stored.
        assertEquals("Bitte um Mithilfe da keine Daten für den Fischbestand herrausgegeben werden.", text(p, R.id.place_fart));
        Place_Details_Activity cb = details("CB", 5);   // Gräbendorfer See: no size, remark, footnote
        // In table CB a missing size gives an empty string rather than SIZE_TEXT, while a missing
        // remark and footnote get fixed texts.
        assertEquals("", text(cb, R.id.gewa_size));
        assertEquals("Keine Bemerkung vorhanden.", text(cb, R.id.place_bem));
        assertEquals("Keine Fussnote vorhanden.", text(cb, R.id.place_fuss));
        Place_Details_Activity fo = details("FO", 8);   // Helenesee: no association
        // In table FO a missing association stays empty, unlike in tables B and P.
        assertEquals("", text(fo, R.id.gewa_verband));
    }
}
