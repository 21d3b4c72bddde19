/*
 * Shows places from a local SQLite database that lie within a chosen radius of the device, nearest
 * first. When the fragment starts with GPS enabled, it connects a Google Play services client and
 * asks for periodic fused location updates. A background task runs once on connect and then on
 * later location changes. The task reads id, name and "lat,lng" rows from seven unioned tables and
 * measures each row's distance in kilometres from my_lat/my_lng. It keeps the rows inside dist,
 * sorts them and hands the names and ids to a RecyclerView adapter.
 */
package com.rr.angelninbb.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.rr.angelninbb.R;
import com.rr.angelninbb.adapter.Place_Adapter_Recycler;
import com.rr.angelninbb.database.Database_Helper_Places;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.functions.DB_Check;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.interfaces.Nearby;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Nearby_Places extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code passed to the Play services error dialog so the activity can tell its result
     * apart.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 1000;

    /**
     * Update intervals are in milliseconds: 120000 (two minutes) normally and 60000 (one minute)
     * at the fastest.
     */
    private static int UPDATE_INTERVAL = 2 * 60 * 1000;
    private static int FATEST_INTERVAL = 1 * 60 * 1000;
    /**
     * Minimum movement in metres before the fused provider delivers a new update.
     */
    private static int DISPLACEMENT = 10;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private GoogleApiClient mGoogleApiClient;
    private Location mLastLocation;
    private LocationRequest mLocationRequest;
    /**
     * Written by displayLocation and read by the background task; both start at 0 until a location
     * is known.
     */
    public double my_lat;
    public double my_lng = 0;
    /**
     * Becomes true the first time togglePeriodicLocationUpdates starts updates, which lets
     * onConnected and onResume restart them instead of toggling them off.
     */
    private boolean mRequestingLocationUpdates = false;
    Database_Helper_Places dbh;
    Cursor cursor;
    SQLiteDatabase db;
    public String sql;
    /**
     * change_counter counts location callbacks between list refreshes; counter is raised per
     * matching place and reset after each run.
     */
    int counter = 0, change_counter = 0;
    /**
     * Search radius in kilometres, since distance is called with unit "K"; the default 10 is
     * replaced from preferences in onCreateView.
     */
    int dist = 10;
    /**
     * Saved in onPause and restored in onResume so the list keeps its scroll position.
     */
    int lastFirstVisiblePosition = 0;
    /**
     * Fragment-level lists given to the adapter; the task clears and refills them on each run.
     */
    ArrayList<String> l_Place = new ArrayList<>();
    ArrayList<Integer> l_ID = new ArrayList<>();
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.places, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        setHasOptionsMenu(true);

        // Reads the radius stored under key "umkreis", with 10 as the fallback, and casts it to
        // int.
        dist = (int) SPreferences.loadPreferences(getContext(), "umkreis", 10);

        // Without Play services the client and request stay null, so onStart never connects and no
        // list is built.
        if (checkPlayServices()) {

            // Building the GoogleApi client
            buildGoogleApiClient();
            createLocationRequest();
        }

        return rootView;
    }

            @Override
    public void onStart() {
        super.onStart();

                final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                // The client connects only when the GPS provider is on; otherwise the user gets a
                // snackbar and the list stays empty.
                if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    CallSnack.showSnackbarWithView(getView(),"Bitte aktiviere dein GPS!", Snackbar.LENGTH_LONG);
                } else {
                    if (mGoogleApiClient != null) {
                        mGoogleApiClient.connect();
                    }
                }
            }

    @Override
    public void onStop() {
        super.onStop();

        if (mGoogleApiClient != null) {
            try {
                // Disconnect only a connected client; failures go to the crash report instead of
                // ending the app.
                if (mGoogleApiClient.isConnected())
                {
                    mGoogleApiClient.disconnect();
                }
            } catch (Exception unlucky) {
                Firebase.createFBReport(unlucky);}
            }
        }

    @Override
    public void onResume() {
        super.onResume();

        try {
            checkPlayServices();
            // Updates resume here only if they were started before, which means after the first
            // onConnected.
            if (mGoogleApiClient.isConnected()
                    && mRequestingLocationUpdates) {
                startLocationUpdates();
            }

            // Opens the same "place_database.sqlite" file that the background task reads, runs the
            // helper's onOpen on it, then closes both.
            dbh = new Database_Helper_Places(getActivity().getBaseContext());
            SQLiteDatabase db = getActivity().getBaseContext().openOrCreateDatabase("place_database.sqlite", Context.MODE_PRIVATE, null);
            dbh.onOpen(db);

            db.close();
            dbh.close();
        }  catch (Exception unlucky) {
            Firebase.createFBReport(unlucky);}

        ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
        // Resets the saved position once it has been applied; onPause records a fresh one next
        // time.
        lastFirstVisiblePosition=0;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mGoogleApiClient != null) {
            try {
                if (mGoogleApiClient.isConnected())
                {
                    // Stopping updates while paused keeps location callbacks from reaching a
                    // fragment that is not visible.
                    stopLocationUpdates(); }
            } catch (Exception unlucky) {
                Firebase.createFBReport(unlucky);}
        }

        // Remembers the first fully visible row so onResume can scroll back to it.
        lastFirstVisiblePosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Clearing first stops menu items from piling up when the fragment's menu is inflated
        // again.
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.nearby_place_menu, menu);
    }

    // Toggling the periodic location updates
    private void togglePeriodicLocationUpdates() {
        // The flag flips before the call, so a second toggle stops the updates the first one
        // started.
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;

            startLocationUpdates();
        } else {
            mRequestingLocationUpdates = false;

            stopLocationUpdates();
        }
    }

    /**
     * Creating google api client object
     * */
    protected synchronized void buildGoogleApiClient() {
        // The fragment itself receives the connection callbacks and connection failures for the
        // location API.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API)
                .build();
    }

    /**
     * Creating location request object
     * */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FATEST_INTERVAL);
        // High accuracy together with the 10 m displacement means small moves do not produce
        // updates.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(DISPLACEMENT);
    }

    /**
     * Method to verify google play services on the device
     * */
    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A recoverable error shows the Play services dialog, and
        // any other error shows a snackbar.
        int resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(),
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                CallSnack.showSnackbarWithView(getView(),"Dieses Gerät ist nicht kompatibel.", Snackbar.LENGTH_LONG);
            }
            return false;
        }
        return true;
    }

    /**
     * Starting the location updates
     * */
    protected void startLocationUpdates() {

        try {
            // Throws SecurityException when location permission is missing; that case is reported
            // and no updates arrive.
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);

        } catch (SecurityException se) {
            Firebase.createFBReport(se);
        }

    }

    /**
     * Stopping location updates
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * Google api callback methods
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // A failed connection is only logged; no list is built in that case.
        Log.i("MAPS_API", "Connection failed: ConnectionResult.getErrorCode() = "
                + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle arg0) {

        // Once connected with google api, get the location. A later connection (after onStop or a
        // suspension) starts the updates again instead of toggling them off.
        if (mRequestingLocationUpdates)
            startLocationUpdates();
        else
            togglePeriodicLocationUpdates();
        // Builds the first list right away from the last known location instead of waiting for
        // updates.
        new Nearby_Async().execute();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnecting leads back to onConnected, which restarts updates because the flag is
        // already set.
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Assign the new location
        mLastLocation = location;
        displayLocation();

        // The check comes before the increment, so the first refresh happens on the 11th callback
        // (count 0 rising to 10). After that the count restarts at 1, giving a refresh every 10th
        // callback.
        if (change_counter == 10) {
            new Nearby_Async().execute();
            change_counter = 0;
        }
        change_counter++;
    }

        /**
     * Fetches the last known location and stores it in the preferences
     * */
    private void displayLocation() {
        try {
            // Replaces the location handed to onLocationChanged with the fused provider's last
            // location. If that is null, my_lat/my_lng keep their previous values, starting at
            // 0,0.
            mLastLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
        } catch (SecurityException se) {
            Firebase.createFBReport(se);
        }

        if (mLastLocation != null) {
            my_lat = mLastLocation.getLatitude();
            my_lng = mLastLocation.getLongitude();

            //MYLAT und MYLNG zu Preferences speichern
            SPreferences.savePreferences(getContext(), "MYLAT", my_lat+"");
            // Coordinates are stored as strings built by concatenation, so readers must parse them
            // back.
            SPreferences.savePreferences(getContext(), "MYLNG", my_lng+"");
        }
    }

    /**
     * Spherical law of cosines: acos gives the central angle, which is turned into degrees, times
     * 60 nautical miles per degree, times 1.1515 for statute miles. "K" gives kilometres, "N"
     * nautical miles, and any other unit miles. Example: one degree of latitude gives 60 × 1.1515
     * = 69.09 mi, × 1.609344 ≈ 111.19 km.
     */
    public double distance(double lat1, double lon1, double lat2, double lon2, String unit) {

        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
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

    /*:: This function converts decimal degrees to radians :*/
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /*:: This function converts radians to decimal degrees :*/
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Changes the radius used by the next task run; the list on screen is not rebuilt here.
     */
    public void setDist(int dist) {
        this.dist = dist;
    }

    /**
     * Lists the places within the radius. onPreExecute shows a blocking progress dialog,
     * doInBackground queries and filters off the UI thread, and onPostExecute sorts and binds on
     * the UI thread.
     */
    public class Nearby_Async extends AsyncTask<String, Void, String> {
        MaterialDialog pDialog;
        /**
         * Holds the distance of the row being checked in the filtering loop.
         */
        double mDistance = 0.0;
        ArrayList<String> place_list = new ArrayList<String>();
        ArrayList<String> latlng_list = new ArrayList<String>();
        ArrayList<Double> l_dist = new ArrayList<Double>();
        private ArrayList<Integer> idList = new ArrayList<>();
        /**
         * A new task instance is created for every run, so items starts empty each time and needs
         * no clearing.
         */
        private ArrayList<Nearby> items = new ArrayList<Nearby>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            l_dist.clear();
            l_Place.clear();
            l_ID.clear();
            idList.clear();
            place_list.clear();
            latlng_list.clear();

            // A non-cancelable spinner stays open until onPostExecute dismisses it.
            pDialog = new MaterialDialog.Builder(getActivity())
                    .content("Angelplätze in der Nähe werden gesucht...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }

        @Override
        protected String doInBackground(String... string) {
            dbh = new Database_Helper_Places(getActivity());
            db = getActivity().openOrCreateDatabase("place_database.sqlite", Context.MODE_PRIVATE, null);

            // The query runs only when table "Kein_LAVB" exists; otherwise items stays empty and
            // an empty list is shown.
            if (DB_Check.isTableExists("Kein_LAVB", db)) {

                dbh.onOpen(db);
                try {
                    // UNION drops rows that match in all three columns, so a place listed
                    // identically in two tables appears once.
                    sql = "SELECT _id, map_places, latlng FROM B UNION SELECT _id, map_places, latlng FROM CB UNION SELECT _id, map_places, latlng FROM FO UNION SELECT _id, map_places, latlng FROM P UNION SELECT _id, map_places, latlng FROM SALMO UNION SELECT _id, map_places, latlng FROM VVG UNION SELECT _id, map_places, latlng FROM Kein_LAVB";

                    cursor = db.rawQuery(sql, null);
                    getActivity().startManagingCursor(cursor);

                    try {
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                do {
                                    // The three lists are filled in step, so one index refers to
                                    // the same row in each.
                                    idList.add(cursor.getInt(0));
                                    place_list.add(cursor.getString(1));
                                    latlng_list.add(cursor.getString(2));
                                } while (cursor.moveToNext());
                            }
                        }
                    } catch (SQLException ex) {
                        Firebase.createFBReport(ex);
                    }

                    cursor.moveToFirst();
                } catch (Exception unlucky) {
                    Firebase.createFBReport(unlucky);
                    dbh.close();
                    if (cursor!= null) {
                        getActivity().stopManagingCursor(cursor);
                    }
                } finally {
                    // The finally block always stops managing and closes the cursor, even after
                    // the catch above has already stopped managing it.
                    if (cursor!= null) {
                        getActivity().stopManagingCursor(cursor);
                        cursor.close();
                    }
                    if (db != null) {
                        dbh.close();
                    }
                }

                // Refreshes my_lat/my_lng just before measuring so distances use the newest known
                // position.
                displayLocation();

                for (int i = 0; i < latlng_list.size(); i++) {
                    String[] latlng;

                    // A value without a comma (for example an empty string) is treated as 0,0,
                    // which lies far away unless the radius is huge.
                    if (latlng_list.get(i).split(",").length == 1) {
                        latlng = "0,0".split(",");
                    } else {

                        latlng = latlng_list.get(i).split(",");
                    }

                    mDistance = distance(my_lat, my_lng, Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]), "K");

                    // With dist = 10, a place 7.3 km away is kept and one 12 km away is dropped.
                    if (mDistance <= dist) {
                        items.add(new Nearby(idList.get(i), mDistance, place_list.get(i)));
                        counter++;
                    }
                }

                latlng_list.clear();
                counter = 0;
            }
            db.close();

            return null;
        }

        @Override
        protected void onPostExecute(String feed) {
            pDialog.dismiss();

            int length = items.size();
            // Sorts ascending by distance through CustomComparator, so the nearest place comes
            // first.
            Collections.sort(items, new CustomComparator());

            System.out.println(items);

            l_dist.clear();
            l_Place.clear();
            l_ID.clear();

            for(int i=0; i<length; i++)
            {
                l_dist.add(i, items.get(i).getmDistance());
                l_ID.add(i, items.get(i).getmID());
                l_Place.add(i, items.get(i).getmPlace());
            }

            // If any name is null, the ids and names are cleared together so the adapter gets two
            // empty lists of equal length.
            if (l_Place.contains(null))
            {
                l_ID.clear();
                l_Place.clear();
            }

            mAdapter = new Place_Adapter_Recycler(getActivity(), l_Place, l_ID, true);
            mRecyclerView.setAdapter(mAdapter);

        }
    }

    /**
     * Orders Nearby items by ascending distance using Double.compare.
     */
    public class CustomComparator implements Comparator<Nearby> {
        @Override
        public int compare(Nearby o1, Nearby o2) {
            return Double.compare(o1.getmDistance(), o2.getmDistance());
        }
    }

}
