/*
 * Lets the user pick a map point. The start point comes from the "LAT" and "LNG" extras; it is
 * marked on the map and the camera zooms to it once onMapReady runs. A place search marks the
 * chosen place and moves the camera there. Panning updates latlng to the visible centre, and the
 * button saves that centre as the "LAT" and "LNG" preferences and closes. Back instead stores
 * "isCreated" as true and leaves without saving the point.
 */
package com.rr.angelninbb.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocompleteFragment;
import com.google.android.gms.location.places.ui.PlaceSelectionListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rr.angelninbb.R;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.sharedPrefs.SPreferences;

public class Map_Activity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Request code passed to the Play services error dialog.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;
    MapFragment mapView;
    GoogleMap mGoogleMap;
    LatLngBounds bounds;
    FloatingActionButton mFab;
    /**
     * Camera target: the start point in onMapReady, then any place chosen in the search.
     */
    LatLng cameraLatLng = null;
    /**
     * One options object is reused; each addMarker call sets its position and title first, so the
     * start point and every searched place become separate markers.
     */
    MarkerOptions markerOptions = new MarkerOptions();
    /**
     * Collects every marked position; bounds is rebuilt from it after each new marker.
     */
    LatLngBounds.Builder builder = new LatLngBounds.Builder();

    Double gewa_lat = 0.0;
    Double gewa_lng = 0.0;
    /**
     * Point saved by the button; it starts as the extras point and follows the visible centre once
     * the camera moves.
     */
    LatLng latlng;
    /**
     * Only chooses the title of the start marker.
     */
    boolean isMyLatLng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);

        mapView = (MapFragment) getFragmentManager().findFragmentById(R.id.mapView);
        mapView.getMapAsync(this);
        mFab = (FloatingActionButton) findViewById(R.id.fab_check);

        Bundle b = getIntent().getExtras();

        // getDouble and getBoolean return 0.0 and false for missing keys, so without extras the
        // map starts at 0,0.
        gewa_lat = b.getDouble("LAT");
        gewa_lng = b.getDouble("LNG");
        isMyLatLng = b.getBoolean("mylatlng");
        latlng = new LatLng(gewa_lat, gewa_lng);

        // Kartenmittelpunkt speichern und schließen
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // latlng holds the start point until the camera move listener sets it to the
                // visible centre; it is not the marker position.
                SPreferences.savePreferences(getApplicationContext(), "LAT", "" + latlng.latitude);
                SPreferences.savePreferences(getApplicationContext(), "LNG", "" + latlng.longitude);
                finish();
            }
        });

        PlaceAutocompleteFragment autocompleteFragment = (PlaceAutocompleteFragment)
                getFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(1010)
                .build();
        autocompleteFragment.setFilter(typeFilter);

        // Uses mGoogleMap, which is set in onMapReady, so a place can be shown only after the map
        // has loaded.
        autocompleteFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                Firebase.createFBLogCat(Log.INFO, "Place", "Place Selected: " + place.getName());
                // The choice moves the camera but does not set latlng directly; latlng follows as
                // the camera move callbacks report the new centre.
                cameraLatLng = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
                Marker marker = mGoogleMap.addMarker(markerOptions.position(cameraLatLng).title("" + place.getName()));
                marker.showInfoWindow();
                builder.include(markerOptions.getPosition());
                bounds = builder.build();

                // Zoom 14 matches the starting view in onMapReady.
                float cameraZoom = 14;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cameraLatLng, cameraZoom);
                mGoogleMap.animateCamera(cameraUpdate);
            }

            @Override
            public void onError(Status status) {
                Firebase.createFBLogCat(Log.ERROR, "Place Error", "onError: Status = " + status.toString());
                Toast.makeText(getApplicationContext(), "Place selection failed: " + status.getStatusMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkPlayServices();
    }

    @Override
    public void onBackPressed() {
        // Back marks isCreated but, unlike the button, does not save latlng.
        SPreferences.savePreferences(getApplicationContext(), "isCreated", true);
        super.onBackPressed();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if (googleMap==null) { // GOOGLE PLAY SERVICES EINGEBUNDEN, WIE UNTERBINDEN? FEHLER ENTFERNEN?
            if (googleMap==null)
                CallSnack.showSnackbarWithView(findViewById(R.id.main_content),
                        "Die Map konnte nicht erstellt werden :(", Snackbar.LENGTH_LONG);
        }

        mGoogleMap = googleMap;

        //CALLBACK für die Karte, ist ähnlich zum AlertDialog
        mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Reads the visible centre on every step of a move, so latlng ends wherever the
                // view stops.
                latlng = googleMap.getProjection().getVisibleRegion().latLngBounds.getCenter();
                System.out.println(latlng);
            }
        });


        cameraLatLng = new LatLng(gewa_lat, gewa_lng);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        Marker marker;
        // true titles the marker as the current location, false as the current water location.
        if (isMyLatLng) {
            marker = googleMap.addMarker(markerOptions.position(cameraLatLng)
                    .title("Aktueller Standort")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin_black))); // create marker
        } else {
            marker = googleMap.addMarker(markerOptions.position(cameraLatLng)
                    .title("Aktueller Gewässerstandort")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin_black))); // create marker

        }

        // Opens the info window so the title shows without a tap.
        marker.showInfoWindow(); // Show marker and set and show infowindow
        //add marker and its position to the builder for zooming
        builder.include(markerOptions.getPosition());
        googleMap.getUiSettings().setCompassEnabled(true);
        // Zoom buttons and the map toolbar are hidden; the compass and the my-location button are
        // enabled.
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        bounds = builder.build();

        float cameraZoom = 14;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cameraLatLng, cameraZoom);
        googleMap.animateCamera(cameraUpdate);
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A recoverable error shows the Play services dialog, and
        // any other error shows a snackbar.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                CallSnack.showSnackbarWithView(findViewById(R.id.main_content),
                        "Dieses Gerät ist nicht kompatibel.", Snackbar.LENGTH_LONG);
            }
            return false;
        }
        return true;
    }
}
