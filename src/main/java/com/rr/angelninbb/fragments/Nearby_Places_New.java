/*
 * Shows nearby places from a local database as markers on a Google map, and details of a tapped
 * one in a bottom sheet. Once the location client connects, it starts periodic location updates
 * and runs Nearby_Async. That task reads every place from place_database.sqlite, measures each
 * one's distance from the last known position and keeps those inside the umkreis radius. Its
 * onPostExecute draws the user's position and the kept places and fits the camera around them, and
 * later searches follow roughly every tenth location update. Tapping a place marker looks it up in
 * placesList, fills the sheet and shows a button that hands the place's coordinates to another app
 * through a geo intent.
 */
package com.rr.angelninbb.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rr.angelninbb.R;
import com.rr.angelninbb.database.Database_Helper_Places;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.functions.DB_Check;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.interfaces.Nearby;
import com.rr.angelninbb.interfaces.Places;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.util.ArrayList;

/**
 * Acts as its own connection callback, failure listener, location listener and map-ready callback,
 * so the fused location provider and the map deliver their events straight to the methods below.
 */
public class Nearby_Places_New extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    /**
     * Last known position in degrees, 0.0 until displayLocation gets a fix. The search measures
     * distances from it and also stores it as the first coordinate pair, so without a fix the
     * own-position marker sits at 0,0.
     */
    public double my_lat, my_lng = 0.0;
    /**
     * Name of the place whose marker was last tapped; it becomes the label in the geo URI built by
     * the navigation button.
     */
    public String placeName;

    //Google APi Client
    private GoogleApiClient mGoogleApiClient;

    //Request alle 2min
    private static int UPDATE_INTERVAL = 120000;  // 2min
    private static int FATEST_INTERVAL = 60000; // 1min
    private static int DISPLACEMENT = 10; // 10 meter

    //Google objekte
    private Location mLastLocation;
    GoogleMap googleMap;
    MapFragment mapView;

    /**
     * Scratch result of splitting one place's latlng string during a search; a string without a
     * comma is replaced by the two parts of "0,0".
     */
    String[] latlng = null;
    /**
     * Coordinates of the tapped place as two strings, set by the marker click listener and read by
     * the navigation button.
     */
    String[] sellatlng = null;

    /**
     * Names and ids of the places inside the radius, copied from the task's items in
     * onPostExecute. l_Place index i-1 gives the title of marker i, because index 0 of the
     * coordinate lists is the user's own position.
     */
    ArrayList<String> l_Place = new ArrayList<>();
    ArrayList<Integer> l_ID = new ArrayList<>();
    /**
     * Markers drawn by the last search; they are removed and the list emptied before the next
     * search draws.
     */
    private ArrayList<Marker> mMarker = new ArrayList<>();

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * True while periodic updates are wanted. onPause stops the updates but leaves this flag set,
     * so onResume and onMapReady restart them when the client is connected.
     */
    private boolean mRequestingLocationUpdates = false;
    private LocationRequest mLocationRequest;

    /**
     * counter counts places found inside the radius during one search and is reset to 0 after it;
     * change_counter counts location updates since the last search that updates triggered.
     */
    int counter = 0, change_counter = 0;
    /**
     * Search radius in kilometres, since distances are computed with unit "K"; starts at 10 and is
     * replaced by the umkreis preference in onCreateView or by setDist.
     */
    int dist = 10;
    /**
     * Outcome of the last search: false when no place was inside the radius, in which case a
     * marker tap only shows a snackbar.
     */
    boolean isPlaceThere = true;
    int lastFirstVisiblePosition = 0;

    View rootView;

    /**
     * Every row read from the database in the last search, near or far. Marker clicks look places
     * up here by name and position.
     */
    private ArrayList<Places> placesList = new ArrayList<>();
    /**
     * Query, database, cursor and helper are fields shared by the search task; each search
     * reassigns them, and onResume also reassigns dbh.
     */
    public String sql;
    SQLiteDatabase db;
    Cursor cursor;
    Database_Helper_Places dbh;

    /**
     * Slide-in and slide-out animations applied to both the bottom sheet and the navigation button
     * when a place is shown or hidden.
     */
    Animation slidein;
    Animation slideout;
    View bottomSheet;
    FloatingActionButton fab_nav;
    BottomSheetBehavior behavior;

    /**
     * Detail views in the bottom sheet, filled by the marker click listener with the tapped
     * place's fields or a fixed text when a field is empty.
     */
    TextView place_name, place_nr, place_ver, place_size, place_fart,
            place_bem, place_fuss;

    /**
     * Inflates the map layout, wires the bottom sheet and navigation button, loads the radius and,
     * when Play services are available, prepares the location client and request. The client
     * itself is connected later, in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A view from an earlier onCreateView may still hang in its old parent; it is detached
        // there before a new view is inflated and returned.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.nearby_map, container, false);

        } catch (InflateException e) {
            System.out.println(e.getStackTrace());
        }
        // The map is a framework MapFragment found through the activity's fragment manager, not
        // this fragment's child manager, and the reference is kept across view re-creations.
        if (mapView == null) {
            mapView = ((MapFragment) getActivity().getFragmentManager()
                    .findFragmentById(R.id.mapView));
        }
        // onMapReady, on this fragment, installs the marker and info window listeners once the map
        // exists.
        mapView.getMapAsync(this);

        place_name = (TextView) rootView.findViewById(R.id.place_name);
        place_nr = (TextView) rootView.findViewById(R.id.place_num);
        place_ver = (TextView) rootView.findViewById(R.id.gewa_verband);
        place_size = (TextView) rootView.findViewById(R.id.gewa_size);
        place_fart = (TextView) rootView.findViewById(R.id.place_fart);
        place_bem = (TextView) rootView.findViewById(R.id.place_bem);
        place_fuss = (TextView) rootView.findViewById(R.id.place_fuss);

        CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.coordinator_layout);
        slideout = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        slidein = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        bottomSheet = coordinatorLayout.findViewById(R.id.bottom_sheet);
        fab_nav = (FloatingActionButton) rootView.findViewById(R.id.fab_nav);

        // Hidden until a place marker is tapped; that tap also sets sellatlng, which the click
        // handler below reads.
        fab_nav.hide();
        fab_nav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent nav = new Intent(Intent.ACTION_VIEW);
                // Builds a geo URI from the tapped place. For example, sellatlng {"52.1","13.4"}
                // and placeName "See" give "geo:52.1,13.4?q=52.1,13.4(See)". sellatlng is
                // only set by a marker click, and the button stays hidden until then.
                nav.setData(Uri.parse("geo:" + sellatlng[0] + "," + sellatlng[1] + "?q=" +
                        sellatlng[0] + "," + sellatlng[1] + "("
                        + placeName + ")"));
                try {
                    startActivity(nav);
                } catch (ActivityNotFoundException ex) {
                    Firebase.createFBReport(ex);
                }
            }
        });

        // A peek height of 0 keeps the sheet out of sight; the marker click raises it to 200 to
        // show the details.
        behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setPeekHeight(0);

        // When the user collapses the sheet, the sheet and button slide out over 1.5 s. Only when
        // that animation ends are the peek height reset to 0 and the button removed.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                Log.d("bottomsheet-", newState + "");
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    Log.d("bottomsheet-", "STATE_EXPANDED");
                } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    slideout.setDuration(1500);
                    bottomSheet.startAnimation(slideout);
                    fab_nav.startAnimation(slideout);
                    slideout.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            behavior.setPeekHeight(0);
                            fab_nav.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    Log.d("bottomsheet-", "STATE_COLLAPSED");
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        // Reads the umkreis preference with 10 as default and casts it to int for use as the
        // radius in kilometres.
        dist = (int) SPreferences.loadPreferences(getContext(), "umkreis", 10);
        System.out.println(dist);

        // If Play services are missing or need an update, the client and request stay null;
        // onStart, onStop, onPause and startLocationUpdates check for null before using them.
        if (checkPlayServices()) {
            buildGoogleApiClient();
            createLocationRequest();
        }

        return rootView;
    }

    /**
     * Connects the client only when the GPS provider is on. Otherwise the user is asked to enable
     * GPS, and no search runs until a later onStart finds it on.
     */
    @Override
    public void onStart() {
        super.onStart();

        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            CallSnack.showSnackbarWithView(getView(), "Bitte aktiviere dein GPS!", Snackbar.LENGTH_LONG);
        } else {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // A connected client is disconnected even if GPS was switched off since onStart. Any
        // exception from the client is reported rather than thrown.
        if (mGoogleApiClient != null) {
            try {
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            } catch (Exception e) {
                Firebase.createFBReport(e);
            }
        }
    }


    /**
     * Re-checks Play services and restarts updates that onPause stopped. It also opens
     * place_database.sqlite and hands it to the helper's onOpen before closing both. Any exception
     * here is only printed.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            checkPlayServices();

            if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates)
                startLocationUpdates();

            dbh = new Database_Helper_Places(getActivity().getBaseContext());
            SQLiteDatabase db = getActivity().getBaseContext().openOrCreateDatabase("place_database.sqlite", Context.MODE_PRIVATE, null);

            dbh.onOpen(db);
            db.close();
            dbh.close();

        } catch (Exception e) {
            System.out.println(e.getStackTrace());
        }

        lastFirstVisiblePosition = 0;

    }

    /**
     * Only removes the location listener; the client stays connected until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mGoogleApiClient != null) {
            try {
                if (mGoogleApiClient.isConnected()) {
                    stopLocationUpdates();
                }
            } catch (Exception e) {
                Firebase.createFBReport(e);
            }
        }
    }

    /**
     * Clearing first drops items other menus put there, so only this fragment's menu shows.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.nearby_place_new_menu, menu);

    }

    /**
     * Each call flips the state. onConnected calls it only while updates are off, so the first
     * connection starts them.
     */
    private void togglePeriodicLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            startLocationUpdates();
        } else {
            mRequestingLocationUpdates = false;
            stopLocationUpdates();
        }
    }

    /**
     * Registers this fragment for connection callbacks and failures and asks only for the location
     * services API; connect() is called separately in onStart.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /**
     * Asks for high-accuracy fixes about every 2 minutes, accepts them as often as once a minute,
     * and only when the device has moved at least 10 metres since the last one.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);

    }

    /**
     * Returns true only when Play services report success. A user-recoverable problem opens the
     * Play services dialog with request code 1000, and any other problem shows a snackbar; both
     * cases return false.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                CallSnack.showSnackbarWithView(getView(), "Dieses Gerät ist nicht kompatibel.", Snackbar.LENGTH_LONG);
                return false;
            }
            return false;
        }
        return true;
    }

    /**
     * Subscribes this fragment to the fused provider. A SecurityException, thrown when location
     * permission is missing, is reported instead of propagating.
     */
    protected void startLocationUpdates() {
        try {
            if (mGoogleApiClient != null && mLocationRequest != null) {
                LocationServices.FusedLocationApi.requestLocationUpdates(
                        mGoogleApiClient, mLocationRequest, this);
            }
        } catch (SecurityException se) {
            Firebase.createFBReport(se);
        }
    }

    /**
     * Unsubscribes this fragment. The null check mirrors startLocationUpdates, so nothing happens
     * when Play services were unavailable.
     */
    public void stopLocationUpdates() {
        if (mGoogleApiClient != null && mLocationRequest != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    /**
     * Only logs the error code; no resolution is attempted, so the map gets neither location nor
     * search.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.i("MAPS_API",
                "Connection failed: ConnectionResult.getErrorCode() = "
                        + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Every connection starts the updates (again, after onStop or a suspension) and a fresh
        // search.
        if (mRequestingLocationUpdates)
            startLocationUpdates();
        else
            togglePeriodicLocationUpdates();
        new Nearby_Async().execute();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnecting leads to another onConnected, which starts the updates again and re-runs
        // the search.
        mGoogleApiClient.connect();
    }

    /**
     * Each update refreshes the position. Calls 1 to 10 raise change_counter from 0 to 10, so the
     * first search from updates runs on call 11. It resets there, and from then on a search runs
     * on every tenth update, about every 20 minutes at the 2-minute interval.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;

        displayLocation();

        if (change_counter == 10) {
            new Nearby_Async().execute();
            change_counter = 0;
        }

        change_counter++;
    }

    /**
     * Reads the fused provider's last known location, which replaces the location passed to
     * onLocationChanged. With a fix, the coordinates go into my_lat and my_lng and are saved as
     * strings under MYLAT and MYLNG. Without one, the previous coordinates stay, and a
     * SecurityException leaves mLastLocation unchanged.
     */
    private void displayLocation() {

        try {
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
        } catch (SecurityException se) {
            Firebase.createFBReport(se);
        }

        if (mLastLocation != null) {
            my_lat = mLastLocation.getLatitude();
            my_lng = mLastLocation.getLongitude();

            SPreferences.savePreferences(getContext(), "MYLAT", my_lat + "");
            SPreferences.savePreferences(getContext(), "MYLNG", my_lng + "");
        }
    }

    /**
     * Stores the map, installs the listeners that open and close the detail sheet, and restarts
     * location updates if the client is already connected and they are wanted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = null;
        this.googleMap = googleMap;
        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                // Details are shown only after a search that found places, only when rows exist,
                // and not for the own-position marker, which is recognized by its title.
                if (isPlaceThere == true) {

                    if (placesList.size() != 0) {
                        if (!(marker.getTitle().equals("Aktueller Standort")) ){
                            Log.d("MARKER TITLE:", "" + marker.getTitle());
                            // Searches all rows for the same name and the exact coordinates the
                            // marker was placed at, so two places sharing a name are told apart.
                            int pos = getPlacePosition(marker.getTitle(), marker.getPosition());
                            placeName = placesList.get(pos).getMap_places();
                            place_name.setText(placesList.get(pos).getMap_places());
                            place_nr.setText(placesList.get(pos).getGewa_nr());

                            // Each empty field gets a fixed explanatory text instead of an empty
                            // view.
                            if (placesList.get(pos).getVerband().equals(""))
                                place_ver.setText("Dieses Gewässer gehört keinem Verein, ist aber ein Gewässer wofür " +
                                        "man einen gültigen Angelschein benötigt.");
                            else
                                place_ver.setText(placesList.get(pos).getVerband());

                            if (placesList.get(pos).getHektar().equals(""))
                                place_size.setText("Dieses Gewässer ist entweder zu klein oder es wurden keine Daten vom DAFV" +
                                        " erfasst.");
                            else
                                place_size.setText(placesList.get(pos).getHektar());

                            if (placesList.get(pos).getFischarten().equals(""))
                                place_fart.setText("Bitte um Mithilfe da keine Daten für den Fischbestand herrausgegeben " +
                                        "werden.");
                            else
                                place_fart.setText(placesList.get(pos).getFischarten());

                            if (placesList.get(pos).getBemerkung().equals(""))
                                place_bem.setText("Keine Bemerkung vorhanden.");
                            else {
                                // Hyphens are removed from remarks and footnotes before display.
                                String str = placesList.get(pos).getBemerkung().replace("-", "");
                                place_bem.setText(str);
                            }

                            if (placesList.get(pos).getFussnote().equals(""))
                                place_fuss.setText("Keine Fussnote vorhanden.");
                            else {
                                String str = placesList.get(pos).getFussnote().replace("-", "");
                                place_fuss.setText(str);
                            }

                            // A latlng without a comma becomes 0,0, the same fallback the search
                            // uses, so the navigation button always gets two parts.
                            if (placesList.get(pos).getLatLng().split(",").length == 1)
                                sellatlng = "0,0".split(",");
                            else
                                sellatlng = placesList.get(pos).getLatLng().split(",");

                            // Raising the peek height from 0 to 200 makes the sheet visible; it
                            // and the button slide in over one second.
                            behavior.setPeekHeight(200);
                            slidein.setDuration(1000);
                            bottomSheet.startAnimation(slidein);
                            fab_nav.show();
                            fab_nav.startAnimation(slidein);
                        }
                    }
                } else
                    CallSnack.showSnackbarWithView(getView(), "Keine Gewässer in der Nähe", Snackbar.LENGTH_LONG);


                // Returning false lets the map also run its default marker handling, which moves
                // the camera to the marker and opens its info window.
                return false;
            }
        });

        // Closing a marker's info window slides the sheet and button out. After the 1.5 s
        // animation it hides them the same way as collapsing the sheet does.
        this.googleMap.setOnInfoWindowCloseListener(new GoogleMap.OnInfoWindowCloseListener() {
            @Override
            public void onInfoWindowClose(Marker marker) {
                slideout.setDuration(1500);
                bottomSheet.startAnimation(slideout);
                fab_nav.startAnimation(slideout);
                slideout.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        behavior.setPeekHeight(0);
                        fab_nav.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });

        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates)
            startLocationUpdates();

    }

    /**
     * Passes the low-memory signal on to the map fragment.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Returns the placesList index whose name equals title and whose latlng, split at the comma
     * and parsed, equals latLng, or -1 if none does. For example, title "See" at 52.1,13.4 matches
     * a row with map_places "See" and latlng "52.1,13.4". Rows whose coordinates cannot be parsed
     * are logged and skipped.
     */
    public int getPlacePosition(String title, LatLng latLng) {
        for (int i = 0; i < placesList.size(); i++) {
            try {
                String[] arr = placesList.get(i).getLatLng().split(",");
                LatLng latLng1 = new LatLng(Double.parseDouble(arr[0]), Double.parseDouble(arr[1]));

                if (placesList.get(i).getMap_places().equals(title) && latLng1.equals(latLng))
                    return i;
            } catch (Exception e) {
                // The log shows the index and whether at least the name matched.
                Log.e("", "Counter:" + i + title.equals(placesList.get(i).getMap_places()));
            }
        }
        return -1;
    }

    //Berechnung der Distanz zwischen zwei Punkten
    public double distance(double lat1, double lon1, double lat2,
                           double lon2, String unit) {
        // Computes the great-circle distance by the spherical law of cosines. The central angle in
        // degrees times 60 nautical miles per degree times 1.1515 gives statute miles; "K" turns
        // these into kilometres, "N" into nautical miles, and any other unit returns miles. For
        // example, points one degree of latitude apart on one meridian give 69.09 miles or 111.19
        // km. This local dist is unrelated to the radius field.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit.equals("K")) {
            dist = dist * 1.609344;
        } else if (unit.equals("N")) {
            dist = dist * 0.8684;
        }
        return (dist);
    }

    //Zur Berechnung von Distanzen
    private double deg2rad(double deg) {
        // Degrees to radians, so 180 gives π.
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Sets the radius in kilometres for following searches, until onCreateView reloads the saved
     * preference.
     */
    public void setDist(int d) {
        dist = d;
    }

    //AsynchronTask
    // Asyncronous handling
    public class Nearby_Async extends AsyncTask<String, Void, String> {

        /**
         * Per-run state of one search. items holds the places inside the radius. In the coordinate
         * lists, index 0 is the own position and index i+1 the i-th kept place.
         */
        double mDistance = 0.0;
        ArrayList<Double> l_dist = new ArrayList<>();
        private ArrayList<Nearby> items = new ArrayList<>();
        ArrayList<Double> lat_list = new ArrayList<>();
        ArrayList<Double> lng_list = new ArrayList<>();

        LatLng cameraLatLng = null;
        LatLng nullLatLng =  new LatLng(0, 0);

        /**
         * Collects every drawn position so the camera can be fitted around all of them.
         */
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        LatLngBounds bounds;
        /**
         * One MarkerOptions is reused for all markers; each addMarker call sets position, title
         * and icon again, and builder reads the position it last received.
         */
        MarkerOptions markerOptions = new MarkerOptions();
        MaterialDialog pDialog;

        /**
         * Runs on the UI thread before the query. It empties the fragment's shared lists so
         * nothing from the previous search survives. It also shows a progress dialog that the user
         * cannot cancel; onPostExecute dismisses it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            l_dist.clear();
            l_Place.clear();
            l_ID.clear();
            placesList.clear();

            lat_list.clear();
            lng_list.clear();
//          Creating Progress dialog
            pDialog = new MaterialDialog.Builder(getActivity())
                    .content("Angelplätze in der Nähe werden gesucht...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();

        }

        /**
         * Runs off the UI thread: reads every place, takes the current position and keeps the
         * places within dist kilometres. If DB_Check.isTableExists does not report Kein_LAVB,
         * nothing is read and lat_list stays empty.
         */
        @Override
        protected String doInBackground(String... urls) {
            dbh = new Database_Helper_Places(getActivity());
            db = getActivity().openOrCreateDatabase("place_database.sqlite", Context.MODE_PRIVATE,
                    null);

            if (DB_Check.isTableExists("Kein_LAVB", db)) {

                dbh.onOpen(db);
                //Cursor der Datenbank wird Managed und ListArray wird gefüllt
                try {

                    // UNION merges the seven tables, which share the nine columns, and drops rows
                    // identical in all of them. Column order matches the Places constructor
                    // arguments below.
                    sql = "SELECT _id, map_places, gewa_nr, latlng, hektar, fischarten, bemerkung, fussnote, verband FROM B UNION SELECT _id, map_places, " +
                            "gewa_nr, latlng, hektar, fischarten, bemerkung, fussnote, verband FROM CB UNION SELECT _id, map_places, gewa_nr, " +
                            "latlng, hektar, fischarten, bemerkung, fussnote, verband FROM FO UNION SELECT _id, map_places, gewa_nr, latlng, " +
                            "hektar, fischarten, bemerkung, fussnote, verband FROM P UNION SELECT _id, map_places, gewa_nr, latlng, hektar, " +
                            "fischarten, bemerkung, fussnote, verband FROM SALMO UNION SELECT _id, map_places, gewa_nr, latlng, hektar, fischarten, " +
                            "bemerkung, fussnote, verband FROM VVG UNION SELECT _id, map_places, gewa_nr, latlng, hektar, fischarten, " +
                            "bemerkung, fussnote, verband FROM Kein_LAVB";

                    cursor = db.rawQuery(sql, null);
                    // The activity manages the cursor while rows are read. The finally block
                    // always stops managing it and closes it.
                    getActivity().startManagingCursor(cursor);

                    try {
                        if (cursor != null) {
                            // Each row becomes a Places object in the field placesList; an
                            // SQLException mid-way keeps the rows read so far.
                            if (cursor.moveToFirst()) {
                                do {
                                    placesList.add(new Places(cursor.getInt(0),
                                            cursor.getString(1), cursor.getString(2),
                                            cursor.getString(3), cursor.getString(4),
                                            cursor.getString(5), cursor.getString(6),
                                            cursor.getString(7), cursor.getString(8)));
                                } while (cursor.moveToNext());
                            }
                        }
                    } catch (SQLException e) {
                        Firebase.createFBReport(e);
                    }
                    cursor.moveToFirst();
                } catch (Exception e) {
                    Firebase.createFBReport(e);
                    dbh.close();
                    if (cursor != null) {
                        getActivity().stopManagingCursor(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        getActivity().stopManagingCursor(cursor);
                        cursor.close();
                    }
                    if (db != null) {
                        dbh.close();
                    }
                }
                // Refreshes the position right before measuring and stores it as the first
                // coordinate pair, which onPostExecute draws as the own-position marker.
                displayLocation();
                lat_list.add(my_lat);
                lng_list.add(my_lng);

                for(int i = 0; i < placesList.size(); i++) {
                    // A latlng without a comma counts as 0,0 and is then measured like any other
                    // place.
                    if (placesList.get(i).getLatLng().split(",").length == 1)
                        latlng = "0,0".split(",");
                    else
                        latlng = placesList.get(i).getLatLng().split(",");

                    mDistance = distance(my_lat, my_lng,
                            Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]), "K");

                    // With dist 10, a place 7.3 km away is kept and one 12 km away is dropped;
                    // exactly 10 km is kept.
                    if (mDistance <= dist) {
                        items.add(new Nearby((int) placesList.get(i).getID(),
                                mDistance, placesList.get(i).getMap_places()));

                        // Kept coordinates are appended in the same order as items, so lat_list
                        // index i+1 stays aligned with item i.
                        lat_list.add(Double.parseDouble(latlng[0]));
                        lng_list.add(Double.parseDouble(latlng[1]));

                        counter++;
                    }
                }

                // Records for the marker click listener whether anything was found, then resets
                // counter for the next search.
                if (counter == 0)
                    isPlaceThere = false;
                else
                    isPlaceThere = true;

                counter = 0;
            }
            db.close();

            return null;
        }

        /**
         * Runs on the UI thread and redraws the markers, then moves the camera so all of them fit.
         */
        @Override
        protected void onPostExecute(final String feed) {

            pDialog.dismiss();
            // A search can end before the map is ready. Its markers are then drawn once it is.
            if (googleMap == null) {
                mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        googleMap = map;
                        onPostExecute(feed);
                    }
                });
                return;
            }
            // Initializes the maps library so that BitmapDescriptorFactory can build the marker
            // icons below.
            MapsInitializer.initialize(getContext());

            int length = items.size();

            System.out.println(items);

            // Removes everything from the previous search before drawing; the fragment's marker
            // list is emptied too.
            googleMap.clear();
            if (!mMarker.isEmpty()) {
                for (Marker marker : mMarker) {
                    marker.remove();
                }

                mMarker.clear();

            }

            // Copies the kept places into the fragment's lists in item order, so l_Place.get(i -
            // 1) below names the place at lat_list index i.
            for(int i = 0;i<length;i++){
                l_dist.add(i, items.get(i).getmDistance());
                l_ID.add(i, items.get(i).getmID());
                l_Place.add(i,items.get(i).getmPlace());
            }

            // If any name is null, the name and id lists are emptied, and the loop below then
            // draws only the own position.
            if (l_Place.contains(null)) {
                l_ID.clear();
                l_Place.clear();
            }

            if (!lat_list.isEmpty()) {
                for (int i = 0; i < lat_list.size(); i++) {

                    // With no place names, only the own position at index 0 is drawn with the
                    // black pin and its info window opened, and the loop stops.
                    if (l_Place.size() == 0) {
                        cameraLatLng = new LatLng(lat_list.get(i), lng_list.get(i));
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                        Marker marker = googleMap.addMarker(markerOptions.position(cameraLatLng)
                                .title("Aktueller Standort")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin_black)));
                        marker.showInfoWindow();
                        mMarker.add(marker);
                        builder.include(markerOptions.getPosition());

                        break;
                    }

                    cameraLatLng = new LatLng(lat_list.get(i), lng_list.get(i));
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    Marker marker;

                    // Index 0 is the user, drawn with the black pin. Each later index i is drawn
                    // with the plain pin and titled l_Place.get(i - 1). For example, lat_list
                    // [own, A, B] with l_Place [A, B] gives the markers own, A and B.
                    if (i == 0) {
                        marker = googleMap.addMarker(markerOptions.position(cameraLatLng)
                                .title("Aktueller Standort")
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin_black)));
                        marker.showInfoWindow();

                    } else {
                        marker = googleMap.addMarker(markerOptions.position(cameraLatLng)
                                .title(l_Place.get(i - 1))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin)));
                    }

                    mMarker.add(marker);
                    builder.include(markerOptions.getPosition());
                }
            } else {
                // lat_list is empty only when the search read nothing; a single marker at 0,0 then
                // says that no waters are nearby.
                cameraLatLng = nullLatLng;

                Marker marker = googleMap.addMarker(markerOptions.position(cameraLatLng)
                        .title("Keine Gewässer in der Nähe")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.maps_pin)));

                marker.showInfoWindow();
                builder.include(markerOptions.getPosition());

            }

            // Compass, zoom controls and my-location button are on; the map toolbar, which would
            // offer links to an external maps app for a tapped marker, is off.
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(false);

            // Fits the camera to the bounds of all drawn positions, using the display's pixel
            // size. If only one position was drawn, the bounds are that single point.
            bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            // Padding is a tenth of the screen width, so a 1080 px wide screen leaves 108 px
            // around the markers.
            int padding = (int) (width * 0.10);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    bounds, width, height, padding);
            googleMap.animateCamera(cameraUpdate);
        }
    }

}
