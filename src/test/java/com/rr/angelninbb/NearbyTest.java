package com.rr.angelninbb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.rr.angelninbb.fragments.Nearby_Places_New;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NearbyTest extends AppTestBase {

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
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
        throw new NoSuchFieldException(name);
    }

    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @SuppressWarnings("unchecked")
    static List<Marker> markers(Object googleMap) throws Exception {
        return (List<Marker>) field(googleMap, "markers");
    }

    /** The nearby map's markers once its search is done (own position plus waters). */
    static List<Marker> nearbyMarkers(MainActivity main) throws Exception {
        until(() -> shown(main) instanceof Nearby_Places_New && field(shown(main), "googleMap") != null
                && !markers(field(shown(main), "googleMap")).isEmpty() && ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return markers(field(shown(main), "googleMap"));
    }

    static String snackbar(Activity a) {
        View v = a.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** A finger touching the map view at x,y and lifting at x+dx,y+dy. */
    static void touch(View map, float x, float y, float dx, float dy) {
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0)
            for (int i = 1; i <= 4; i++)
                map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    static void tapMarker(View map, Object googleMap, Marker m) throws Exception {
        LatLngBounds b = ((com.google.android.gms.maps.GoogleMap) googleMap).getProjection().getVisibleRegion().latLngBounds;
        touch(map, (float) ((m.getPosition().longitude - b.southwest.longitude) / (b.northeast.longitude - b.southwest.longitude) * map.getWidth()),
                (float) ((b.northeast.latitude - m.getPosition().latitude) / (b.northeast.latitude - b.southwest.latitude) * map.getHeight()), 0, 0);
    }

    @Test
    public void nearbyMapShowsWatersAndNavigatesToTappedOne() throws Exception {
        gps(true);
        MainActivity main = startMain();
        drawer(main, 2);
        List<Marker> markers = nearbyMarkers(main);
        assertEquals(9, markers.size());
        assertEquals("Aktueller Standort", markers.get(0).getTitle());
        Marker heiliger = null;
        for (Marker m : markers)
            if (m.getTitle().equals("Heiliger See")) heiliger = m;
        View root = shown(main).getView();
        tapMarker(root.findViewById(R.id.mapView), field(shown(main), "googleMap"), heiliger);
        assertEquals("Heiliger See", ((TextView) root.findViewById(R.id.place_name)).getText().toString());
        assertEquals("P 01-07", ((TextView) root.findViewById(R.id.place_num)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.gewa_verband)).getText().toString().startsWith("Dieses Gewässer gehört keinem Verein"));
        assertTrue(((TextView) root.findViewById(R.id.gewa_size)).getText().toString().startsWith("Dieses Gewässer ist entweder zu klein"));
        assertTrue(((TextView) root.findViewById(R.id.place_fart)).getText().toString().startsWith("Bitte um Mithilfe"));
        assertEquals("Nachtangeln verboten", ((TextView) root.findViewById(R.id.place_bem)).getText().toString());
        View nav = root.findViewById(R.id.fab_nav);
        assertEquals(View.VISIBLE, nav.getVisibility());
        nav.performClick();
        Intent geo = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        assertTrue(geo.getDataString().startsWith("geo:") && geo.getDataString().contains("52.412"));
    }

    @Test
    public void gpsOffAsksToSwitchItOn() {
        gps(false);
        MainActivity main = startMain();
        drawer(main, 2);
        assertEquals("Bitte aktiviere dein GPS!", snackbar(main));
    }
}
