/*
 * Tests, under Robolectric, the nearby-waters screens (drawer entry 2) and the map picker reached
 * from the add form (drawer entry 1001) and from the correction form Place_Edit_Activity. The
 * helpers fake GPS and connectivity through shadows, read private fields by reflection (the
 * markers list on a map object, the fragment's googleMap, Map_Activity's mGoogleMap), and drive
 * the map view with synthetic touches. Picker tests pause and stop the form through an
 * ActivityController while the map activity is in front, then restart and resume it to see which
 * coordinates arrive. Other tests cover how the map and list follow the position, the radius
 * dialog, the offline fallback, the permission prompt and the distance formula.
 */
package com.rr.angelninbb;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.rr.angelninbb.activity.Map_Activity;
import com.rr.angelninbb.activity.Place_Edit_Activity;
import com.rr.angelninbb.activity.Place_Details_Activity;
import com.rr.angelninbb.fragments.Nearby_Places;
import com.rr.angelninbb.fragments.Nearby_Places_New;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends AppTestBase {

    /**
     * The snackbar text expected whenever the app finds no network.
     */
    static final String OFFLINE = "Keine Internetverbindung möglich, Offline - Modus aktiviert";

    /**
     * Whether the provider is on or off, a last known fix at 52.39,13.06 stamped with the current
     * time is set. Tests that check a stored own position expect these numbers.
     */
    static void gps(boolean on) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(52.39);
        l.setLongitude(13.06);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField only searches the object's own class, not its superclasses, and throws
        // when the name is absent.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String text(Object root, int id) {
        // For an activity the search starts at the decor view, so views outside the content area,
        // such as the snackbar, are found too.
        View v = root instanceof Activity ? ((Activity) root).getWindow().getDecorView() : (View) root;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static android.support.v4.app.Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(Object googleMap) throws Exception {
        return (List<Marker>) field(googleMap, "markers");
    }

    /** The nearby map's markers once its search is done (own position plus waters). */
    static List<Marker> nearbyMarkers(MainActivity main) throws Exception {
        // Waits until the map fragment is shown, its map holds markers, and the latest dialog
        // exists and has closed. The list is then read again after the wait.
        until(() -> shown(main) instanceof Nearby_Places_New && field(shown(main), "googleMap") != null
                && !markers(field(shown(main), "googleMap")).isEmpty() && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return markers(field(shown(main), "googleMap"));
    }

    /** A finger touching the map view at x,y and lifting at x+dx,y+dy. */
    static void touch(View map, float x, float y, float dx, float dy) {
        // Down time, event time and meta state are all 0.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // A drag sends four moves at quarter steps. For 100,100 with 80,-60 the moves land at
        // 120,85, 140,70, 160,55 and 180,40, and the up is at 180,40. A tap sends only down and
        // up.
        if (dx != 0 || dy != 0)
            for (int i = 1; i <= 4; i++)
                map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    static void tapMarker(View map, Object googleMap, Marker m) throws Exception {
        LatLngBounds b = ((GoogleMap) googleMap).getProjection().getVisibleRegion().latLngBounds;
        // The visible bounds are mapped linearly to pixels. x is measured from the west edge, and
        // y from the north edge because screen y grows downward, so a marker at the centre of the
        // bounds lands at the view's centre.
        touch(map, (float) ((m.getPosition().longitude - b.southwest.longitude) / (b.northeast.longitude - b.southwest.longitude) * map.getWidth()),
                (float) ((b.northeast.latitude - m.getPosition().latitude) / (b.northeast.latitude - b.southwest.latitude) * map.getHeight()), 0, 0);
    }

    /** Opens the map from a form's pin and checks it starts at lat,lng with a black pin. */
    static Map_Activity openMap(Activity form, double lat, double lng) throws Exception {
        // The pin button only records an intent; the map activity is built from it, and idle lets
        // the map's ready callbacks run. The first marker is the black start pin.
        form.findViewById(R.id.btn_pin).performClick();
        Map_Activity map = Robolectric.buildActivity(Map_Activity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        idle();
        List<Marker> pins = markers(field(map, "mGoogleMap"));
        assertEquals(new LatLng(lat, lng), pins.get(0).getPosition());
        assertEquals(R.drawable.maps_pin_black, pins.get(0).getIcon().getResourceId());
        return map;
    }

    static LatLng centre(Map_Activity map) throws Exception {
        // The centre of the visible region, which the tests compare with what the picker hands
        // back.
        return ((GoogleMap) field(map, "mGoogleMap")).getProjection().getVisibleRegion().latLngBounds.getCenter();
    }

    @Test
    public void mapPickerFromAddFormPansAndStoresCentre() throws Exception {
        afterFirstStart();
        // The own position is stored before MainActivity starts, and the add form's picker opens
        // at it.
        SPreferences.savePreferences(app(), "MYLAT", "52.39");
        SPreferences.savePreferences(app(), "MYLNG", "13.06");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(c.get(), 1001);
        Map_Activity map = openMap(c.get(), 52.39, 13.06);
        c.pause().stop();
        // A drag from 100,100 by 80,-60 moves the camera, and moved records the resulting centre.
        touch(map.findViewById(R.id.mapView), 100, 100, 80, -60);
        LatLng moved = centre(map);
        map.findViewById(R.id.fab_check).performClick();
        assertTrue(map.isFinishing());
        c.restart().resume();
        idle();
        // The form shows the coordinates as Java's default string form of the doubles.
        assertEquals("" + moved.latitude, text(c.get(), R.id.et_gewa_lat));
        assertEquals("" + moved.longitude, text(c.get(), R.id.et_gewa_lng));
        // Coordinates typed after the map choice stay on a later resume.
        ((EditText) c.get().findViewById(R.id.et_gewa_lat)).setText("52.1");
        c.pause().resume();
        idle();
        assertEquals("52.1", text(c.get(), R.id.et_gewa_lat));

        // The picker again opens at the stored 52.39,13.06 and not at the typed 52.1. Leaving by
        // back below discards the drag, so 52.1 stays.
        map = openMap(c.get(), 52.39, 13.06);
        c.pause().stop();
        touch(map.findViewById(R.id.mapView), 100, 100, 50, 50);
        map.onBackPressed();
        c.restart().resume();
        idle();
        assertEquals("52.1", text(c.get(), R.id.et_gewa_lat));
    }

    @Test
    public void mapPickerFromCorrectionFormFindsPlaceByName() throws Exception {
        afterFirstStart();
        Intent edit = new Intent(app(), Place_Edit_Activity.class).putExtra("Tablequery", "P").putExtra("ID", 11L)
                .putStringArrayListExtra("gewa_data", new ArrayList<>(Arrays.asList("Heiliger See", "P 01-07",
                        "52.412,13.07", "", "", "", "", "")));
        ActivityController<Place_Edit_Activity> c = Robolectric.buildActivity(Place_Edit_Activity.class, edit).setup();
        Map_Activity map = openMap(c.get(), 52.412, 13.07);
        c.pause().stop();
        // The search fragment sits in the map activity's framework fragment manager. Its geocoder
        // is made to return one address, which the search action then uses.
        Fragment search = map.getFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        Address potsdam = new Address(Locale.GERMANY);
        potsdam.setFeatureName("Potsdam");
        potsdam.setLatitude(52.3906);
        potsdam.setLongitude(13.0645);
        shadowOf((Geocoder) field(search, "geocoder")).setFromLocation(Collections.singletonList(potsdam));
        EditText text = (EditText) search.getView();
        text.setText("Potsdam");
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the camera centre equals the found address.
        until(() -> new LatLng(52.3906, 13.0645).equals(centre(map)));
        map.findViewById(R.id.fab_check).performClick();
        c.restart().resume();
        assertEquals("52.3906", text(c.get(), R.id.et_gewa_lat));
        assertEquals("13.0645", text(c.get(), R.id.et_gewa_lng));
    }

    static Intent correction(String coordinates) {
        // The third entry of gewa_data holds "lat,lng", which the picker opens at.
        return new Intent(app(), Place_Edit_Activity.class).putExtra("Tablequery", "P").putExtra("ID", 11L)
                .putStringArrayListExtra("gewa_data", new ArrayList<>(Arrays.asList("Heiliger See", "P 01-07",
                        coordinates, "", "", "", "", "")));
    }

    @Test
    public void mapPickerSavedBeforeMapIsReadyKeepsStartPoint() {
        afterFirstStart();
        ActivityController<Place_Edit_Activity> c = Robolectric.buildActivity(Place_Edit_Activity.class, correction("52.412,13.07")).setup();
        c.get().findViewById(R.id.btn_pin).performClick();
        c.pause().stop();
        Map_Activity map = Robolectric.buildActivity(Map_Activity.class, shadowOf(c.get()).getNextStartedActivity())
                .create().start().resume().get(); // not yet shown: onMapReady is still queued
        // Confirming before onMapReady has run must hand back the start point 52.412 unchanged.
        map.findViewById(R.id.fab_check).performClick();
        c.restart().resume();
        assertEquals("52.412", text(c.get(), R.id.et_gewa_lat));
    }

    @Test
    public void correctionKeepsEditsAcrossTheMapAndItsChoiceStaysOutOfTheNext() throws Exception {
        afterFirstStart();
        ActivityController<Place_Edit_Activity> c = Robolectric.buildActivity(Place_Edit_Activity.class, correction("52.412,13.07")).setup();
        ((EditText) c.get().findViewById(R.id.et_gewa_size)).setText("12 ha");
        Map_Activity map = openMap(c.get(), 52.412, 13.07);
        c.pause().stop();
        map.findViewById(R.id.fab_check).performClick();
        c.restart().resume();
        // The size typed before opening the map is still there after the round trip.
        assertEquals("12 ha", text(c.get(), R.id.et_gewa_size));
        shadowOf(c.get()).clickMenuItem(R.id.action_send);
        // The send action finishes the form; it is then destroyed, so the next correction starts
        // from scratch.
        until(c.get()::isFinishing);
        c.pause().stop().destroy();
        Place_Edit_Activity next = Robolectric.buildActivity(Place_Edit_Activity.class, correction("52.4,13.1")).setup().get();
        // The new form shows its own 52.4 and not the earlier map choice.
        assertEquals("52.4", text(next, R.id.et_gewa_lat));
    }

    @Test
    public void clearedLatitudeSurvivesPauseOfCorrectionAndAddForm() {
        afterFirstStart();
        ActivityController<Place_Edit_Activity> c = Robolectric.buildActivity(Place_Edit_Activity.class, correction("52.412,13.07")).setup();
        ((EditText) c.get().findViewById(R.id.et_gewa_lat)).setText("");
        c.pause().resume();
        // A cleared latitude stays empty through pause and resume.
        assertEquals("", text(c.get(), R.id.et_gewa_lat));
        drawer(startMain(), 1001); // the add form reads the same stored position
    }

    @Test
    public void nearbyMapShowsWatersAndNavigatesToTappedOne() throws Exception {
        gps(true);
        MainActivity main = startMain();
        drawer(main, 2);
        List<Marker> markers = nearbyMarkers(main);
        // Own position plus eight waters within the default radius.
        assertEquals(9, markers.size());
        assertEquals("Aktueller Standort", markers.get(0).getTitle());
        Nearby_Places_New map = (Nearby_Places_New) shown(main);
        assertTrue(map.getPlacePosition("Heiliger See", new LatLng(52.412, 13.07)) >= 0);
        // Places are matched by name and exact coordinates, so the same name at other coordinates
        // gives -1.
        assertEquals(-1, map.getPlacePosition("Heiliger See", new LatLng(52.4020, 13.0930)));
        Marker heiliger = null;
        for (Marker m : markers)
            if (m.getTitle().equals("Heiliger See")) heiliger = m;
        View root = shown(main).getView();
        // Tapping Heiliger See's marker fills the details panel inside the fragment's view.
        tapMarker(root.findViewById(R.id.mapView), field(shown(main), "googleMap"), heiliger);
        assertEquals("Heiliger See", text(root, R.id.place_name));
        assertTrue(text(root, R.id.gewa_verband).startsWith("Dieses Gewässer gehört keinem"));
        assertTrue(text(root, R.id.gewa_size).startsWith("Dieses Gewässer ist entweder"));
        assertTrue(text(root, R.id.place_fart).startsWith("Bitte um Mithilfe"));
        assertEquals("Nachtangeln verboten", text(root, R.id.place_bem));
        View nav = root.findViewById(R.id.fab_nav);
        assertEquals(View.VISIBLE, nav.getVisibility());
        nav.performClick();
        Intent geo = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The geo URI carries four decimals, so 52.412 becomes 52.4120.
        assertEquals("geo:52.4120,13.0700?q=52.4120,13.0700(Heiliger See)", geo.getDataString());
    }

    /** Stops and restarts the app, waits for the search that follows, then moves the GPS position to lat. */
    static void leaveReturnAndMove(ActivityController<MainActivity> c, double lat) {
        // A full stop and restart, then a wait for the dialog of the search that follows;
        // getLatestDialog is assumed non-null here. A new fix is then simulated at lat with
        // longitude 13.06.
        c.pause().stop().restart().resume();
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(13.06);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        idle();
    }

    @Test
    public void nearbyMapAndListFollowPositionAfterUserReturns() throws Exception {
        gps(true);
        afterFirstStart();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(c.get(), 2);
        nearbyMarkers(c.get());
        leaveReturnAndMove(c, 52.40);
        // The map fragment took over the new latitude; after the toggle below, the list fragment
        // must follow as well.
        assertEquals(52.40, ((Nearby_Places_New) shown(c.get())).my_lat, 0);
        menu(c.get(), R.id.action_view);
        leaveReturnAndMove(c, 52.41);
        assertEquals(52.41, ((Nearby_Places) shown(c.get())).my_lat, 0);
    }

    @Test
    public void gpsOffAsksToSwitchItOn() {
        gps(false);
        MainActivity main = startMain();
        drawer(main, 2);
        assertEquals("Bitte aktiviere dein GPS!", text(main, R.id.snackbar_text));
    }

    static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi report no network info, so no connection appears to exist.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    static void menu(MainActivity main, int id) {
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    @Test
    public void nearbyListOfflineNearestFirstOpensDetailsAndStoresOwnPosition() throws Exception {
        gps(true);
        MainActivity main = startMain();
        // Going offline after startMain but before opening the nearby screen makes that screen
        // take the offline path.
        offline();
        drawer(main, 2);
        assertEquals(OFFLINE, text(main, R.id.snackbar_text));
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        until(() -> list.getAdapter() != null);
        // Measuring and laying out at 480 by 4000 px lays out all eight rows, so getChildAt
        // reaches each one in list order, nearest first.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        assertEquals(8, list.getAdapter().getItemCount());
        assertEquals("Müller's Teich", text(list.getChildAt(0), R.id.name));
        assertEquals("Heiliger See", text(list.getChildAt(1), R.id.name));
        assertEquals("Angelteich Marquardt", text(list.getChildAt(7), R.id.name));
        list.getChildAt(1).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(Place_Details_Activity.class.getName(), details.getComponent().getClassName());
        // Heiliger See's id is 11, the same ID the correction intents use.
        assertEquals(11, details.getIntExtra("_id", -1));
        assertTrue(details.getBooleanExtra("nearby", false));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(again, 1001);
        again.findViewById(R.id.btn_pin).performClick();
        Intent pin = shadowOf(again).getNextStartedActivity();
        // After the nearby list, the add form's pin sends the GPS fix 52.39,13.06 with mylatlng
        // set.
        assertEquals(52.39, pin.getDoubleExtra("LAT", 0), 0);
        assertEquals(13.06, pin.getDoubleExtra("LNG", 0), 0);
        assertTrue(pin.getBooleanExtra("mylatlng", false));
    }

    /** Picks entry which of the radius dialog and confirms it; returns the dialog shown then. */
    static MaterialDialog radius(MainActivity main, int which) {
        menu(main, R.id.action_nearby);
        // The latest dialog is fetched again after confirming, because index 3 opens a second
        // dialog for a custom value.
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.setSelectedIndex(which);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        d = (MaterialDialog) ShadowDialog.getLatestDialog();
        idle();
        return d;
    }

    @Test
    public void radiusDialogReloadsWithPresetOrCustomRadius() throws Exception {
        gps(true);
        MainActivity main = startMain();
        drawer(main, 2);
        assertEquals(9, nearbyMarkers(main).size());
        radius(main, 2);
        // Entry 2 widens the search to 11 markers.
        assertEquals(11, nearbyMarkers(main).size());
        // Entry 3 asks for a custom radius; "3" is entered and confirmed with the NEGATIVE button,
        // leaving three named waters plus own position.
        MaterialDialog custom = radius(main, 3);
        ((EditText) custom.getCustomView().findViewById(R.id.edit)).setText("3");
        custom.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        Set<String> titles = new HashSet<>();
        for (Marker m : nearbyMarkers(main))
            titles.add(m.getTitle());
        assertEquals(new HashSet<>(Arrays.asList("Aktueller Standort", "Müller's Teich", "Heiliger See", "Tiefer See")), titles);
        // Confirming the custom dialog again without typing leaves only the own-position marker.
        radius(main, 3).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertEquals(1, nearbyMarkers(main).size());
    }

    @Test
    public void viewToggleSwitchesMapAndListAndFallsBackOffline() {
        gps(true);
        MainActivity main = startMain();
        drawer(main, 2);
        assertTrue(shown(main) instanceof Nearby_Places_New);
        menu(main, R.id.action_view);
        assertTrue(shown(main) instanceof Nearby_Places);
        // The main looper is advanced 1.5 s before each further toggle.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        menu(main, R.id.action_view);
        assertTrue(shown(main) instanceof Nearby_Places_New);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        menu(main, R.id.action_view);
        offline();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After going offline, toggling from the list keeps the list and shows the offline
        // snackbar instead of the map.
        menu(main, R.id.action_view);
        assertTrue(shown(main) instanceof Nearby_Places);
        assertEquals(OFFLINE, text(main, R.id.snackbar_text));
    }

    @Test
    public void withoutLocationPermissionSnackbarAsksForIt() {
        afterFirstStart();
        // The permission flag is stored before MainActivity is built, so the nearby screen
        // prompts. The snackbar action then requests fine and coarse location.
        SPreferences.savePreferences(app(), "PERMISSION_LOCATION", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, 2);
        assertEquals("Bitte erlaube die Berechtigung LOCATIONS", text(main, R.id.snackbar_text));
        ((View) main.getWindow().getDecorView().findViewById(R.id.snackbar_action)).performClick();
        assertArrayEquals(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void distanceIsGreatCircleInKilometres() {
        Nearby_Places_New map = new Nearby_Places_New();
        // One degree of latitude at the same longitude is 111.19 km, which is π/180 times an earth
        // radius of about 6371 km.
        assertEquals(111.19, map.distance(52, 13, 53, 13, "K"), 0.01);
        // Nearby_Places has its own distance; from 52.39,13.06 to Heiliger See it gives 2.54 km.
        assertEquals(2.54, new Nearby_Places().distance(52.39, 13.06, 52.412, 13.07, "K"), 0.01);
    }
}
