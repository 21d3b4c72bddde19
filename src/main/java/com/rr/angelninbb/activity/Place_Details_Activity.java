/*
 * Shows one record from the local SQLite place database. The intent picks a table and row id;
 * selectQuery reads that row's columns into a flat string list, fills the text views and the
 * collapsing toolbar title, and parses the coordinates. onMapReady then places a marker at those
 * coordinates and zooms to it. When the intent asks for it, a background task picks an entry from
 * a fetched JSON ad list, loads its image and stores its link for the image's click listener. The
 * database must be reopened before every selectQuery call because selectQuery closes it when done,
 * and the options menu hands the row data to an edit screen or opens the point in a map app.
 */
package com.rr.angelninbb.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rr.angelninbb.R;
import com.rr.angelninbb.database.Database_Helper_Places;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.interfaces.Fetch_Ad;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so the map fragment can call onMapReady once the map exists.
 */
public class Place_Details_Activity extends AppCompatActivity implements OnMapReadyCallback {

    // Link of the shown ad
    String url, name = null;
    /**
     * Row id from the "_id" extra, read as an int and widened to long; -1 when the extra is
     * missing, which matches no row.
     */
    long ID;
    String sql;
    TextView place_nr;
    /**
     * The latlng column split at commas: index 0 is latitude, index 1 is longitude.
     */
    String[] latlng;
    Cursor cursor;
    SQLiteDatabase db;
    MapFragment mapView;
    /**
     * Static, so one value is shared by every instance of this activity and outlives it; onStart
     * overwrites it from the "table" extra, with null if that extra is absent.
     */
    public static String Tablequery;
    /**
     * Flat list of row values, eight strings per result row in query column order after _id: 0
     * map_places, 1 gewa_nr, 2 latlng, 3 hektar, 4 fischarten, 5 bemerkung, 6 fussnote, 7 verband.
     */
    ArrayList<String> list = new ArrayList<String>();
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar mToolbar;
    Database_Helper_Places dba_;
    /**
     * lat stays null until selectQuery parses it, and onMapReady replaces a null with 0.0.
     */
    Double lng = 0.0, lat;
    /**
     * nearby makes selectQuery search all seven tables instead of one; mClickAd decides whether
     * the ad card is shown and filled.
     */
    boolean nearby = false, mClickAd = false;
    private ArrayList<Long> idList = new ArrayList<>();
    /**
     * Marker title used when the coordinates are exactly 0,0, the value that stands for no known
     * position.
     */
    private String titleInfo = "Zu diesem Gewässer gibt es keine Kartenanischt";
    CardView mCardAd;
    ImageView mIvAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.place_details_act);

        // The resource boolean locks the screen to portrait when true and to landscape otherwise.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mapView = (MapFragment) getFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through onMapReady, which reads the lat and lng that selectQuery
        // set.
        mapView.getMapAsync(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        mCardAd = (CardView) findViewById(R.id.cardAd);
        mIvAd = (ImageView) findViewById(R.id.iv_ad);
        mIvAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the ad task has set the link, or after it found none, a tap opens nothing.
                if (url == null) return;
                // Use the parse method of Uri class to convert string into uri
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();

        Intent i = getIntent();
        // A caller that stored the id as a long extra would get the default -1 here, because
        // getIntExtra does not return long values.
        ID = i.getIntExtra("_id", -1);
        // If reading an extra fails, the failure is reported and every field not yet reached keeps
        // its earlier value.
        try {
            nearby = i.getBooleanExtra("nearby", false);

            Tablequery = i.getStringExtra("table");

            mClickAd = i.getBooleanExtra("ad", false);

        } catch (Exception e) {
            Firebase.createFBReport(e);
        }

        // The ad task runs in the background while the place row is read synchronously below; the
        // card stays visible until the task hides it on failure.
        if (mClickAd) {
            mCardAd.setVisibility(View.VISIBLE);
            // Set the everything of the ad
            new setEverythinkForAd_Async().execute();
        } else mCardAd.setVisibility(View.GONE);


        // selectQuery closes db and the helper in its finally block, so both must be opened again
        // before each call.
        dba_ = new Database_Helper_Places(this);
        db = openOrCreateDatabase("place_database.sqlite", SQLiteDatabase.OPEN_READWRITE, null);
        dba_.onOpen(db);
        selectQuery();
    }

    /**
     * Picks one ad from the fetched JSON, writes its link into the activity's url field and loads
     * its image; doInBackground runs off the UI thread, onPostExecute on it.
     */
    public class setEverythinkForAd_Async extends AsyncTask<String, Void, String> {

        Bitmap theBitmap;
        /**
         * Set when the JSON, its fields or the image could not be obtained; tells onPostExecute to
         * hide the ad card.
         */
        boolean isNull;
        String img_url;
        JSONObject ad;

        @Override
        protected String doInBackground(String... urls) {
            // A null result counts as no ad, which leads to the card being hidden.
            ad = Fetch_Ad.getJSON(Place_Details_Activity.this);
            try {
                if (ad != null) {
                    Random r = new Random();
                    // Every index of the ad list is equally likely.
                    int random = r.nextInt(ad.getJSONArray("werbung").length());
                    Random r2 = new Random();
                    int random2 = r2.nextInt(ad.getJSONArray("werbung").length());
                    if (random2 == 0) random2 += 1;
                    // If we have the same ad twice
                    while(random == random2) {
                        if(random == 1 && random2 == 1) break; // Exit if both have 1
                        if(random == random2) {
                            random2 = r2.nextInt(ad.getJSONArray("werbung").length());
                            if (random2 == 0) random2 += 1;
                        }
                    }
                    // Only the entry at index random supplies the link and the image address; a
                    // missing "link" or "image_url" key throws JSONException, which also marks the
                    // task as failed.
                    url = ad.getJSONArray("werbung").getJSONObject(random).getString("link");
                    img_url = ad.getJSONArray("werbung").getJSONObject(random).getString("image_url");
                } else {
                    isNull = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                isNull = true;
            }

            if (!isNull) {
                try {
                    // get() blocks this background thread until the image is decoded at its
                    // original size; interruption or a load failure marks the ad as failed.
                    theBitmap = Glide.
                            with(Place_Details_Activity.this).
                            load(img_url).
                            asBitmap().
                            into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).
                            get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    isNull = true;
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    isNull = true;
                }
            }
            // The return value is not used; onPostExecute reads the task's fields instead.
            return null;
        }

        @Override
        protected void onPostExecute(String feed) {
            // COULD NOT FETCH JSON_OBJECT, ITS FIELDS OR THE IMAGE
            if (isNull) mCardAd.setVisibility(View.GONE);

            // Show the loaded ad image
            else mIvAd.setImageBitmap(theBitmap);
        }
    }

    // Select ID and fill ArrayLIST with the data
    public void selectQuery() {

        // Both lists are emptied first because selectQuery runs again on every onResume and would
        // otherwise append the same row a second time.
        idList.clear();
        list.clear();

        try {

            // If NearBy is false, do normal query
            if (!nearby) {
                // The table name from the intent is quoted as an identifier, and the numeric ID is
                // appended as is. A null table name makes quoteIdentifier throw, which the outer
                // catch reports, leaving the views unfilled.
                sql = "SELECT " + "_id" + ", " +
                        "map_places" + ", " +
                        "gewa_nr" + ", " +
                        "latlng" + ", " +
                        "hektar" + ", " +
                        "fischarten" + ", " +
                        "bemerkung" + ", " +
                        "fussnote" + ", " +
                        "verband"
                        + " FROM " + quoteIdentifier(Tablequery) + " WHERE _id" + " = " + ID;

            } else if (nearby) {
                // Reads the same columns for this id from all seven tables. UNION drops rows
                // identical in every column, so a place stored identically in two tables appears
                // once, while differing copies yield several rows.
                sql = "SELECT " + "_id" + ", " +
                        "map_places" + ", " +
                        "gewa_nr" + ", " +
                        "latlng" + ", " +
                        "hektar" + ", " +
                        "fischarten" + ", " +
                        "bemerkung" + ", " +
                        "fussnote" + ", " +
                        "verband" + " FROM " + "B" + " where _id" +
                        " = " + ID +
                        " UNION " +

                        "SELECT " + "_id" + ", " +
                        "map_places" + ", " +
                        "gewa_nr" + ", " +
                        "latlng" + ", " +
                        "hektar" + ", " +
                        "fischarten" + ", " +
                        "bemerkung" + ", " +
                        "fussnote" + ", " +
                        "verband" + " FROM " + "CB" + " where _id" +
                        " = " + ID +
                        " UNION " +

                        "SELECT " + "_id" + ", " +
                        "map_places" + ", " +
                        "gewa_nr" + ", " +
                        "latlng" + ", " +
                        "hektar" + ", " +
                        "fischarten" + ", " +
                        "bemerkung" + ", " +
                        "fussnote" + ", " +
                        "verband" + " FROM " + "FO" + " where _id" +
                        " = " + ID +
                        " UNION " +

                        "SELECT " + "_id" + ", " +
                        "map_places" + ", " +
                        "gewa_nr" + ", " +
                        "latlng" + ", " +
                        "hektar" + ", " +
                        "fischarten" + ", " +
                        "bemerkung" + ", " +
                        "fussnote" + ", " +
                        "verband" + " FROM " + "P" + " where _id" +
                        " = " + ID +
                        " UNION " +

                        "SELECT " + "_id" + ", " +
                        "map_places" + ", " +
                        "gewa_nr" + ", " +
                        "latlng" + ", " +
                        "hektar" + ", " +
                        "fischarten" + ", " +
                        "bemerkung" + ", " +
                        "fussnote" + ", " +
                        "verband" + " FROM " + "SALMO" + " where _id" +
                        " = " + ID +
                        " UNION " +

                        "SELECT " + "_id" + ", " +
                        "map_places" + ", " +
                        "gewa_nr" + ", " +
                        "latlng" + ", " +
                        "hektar" + ", " +
                        "fischarten" + ", " +
                        "bemerkung" + ", " +
                        "fussnote" + ", " +
                        "verband" + " FROM " + "VVG" + " where _id" +
                        " = " + ID +
                        " UNION " +

                        "SELECT " + "_id" + ", " +
                        "map_places" + ", " +
                        "gewa_nr" + ", " +
                        "latlng" + ", " +
                        "hektar" + ", " +
                        "fischarten" + ", " +
                        "bemerkung" + ", " +
                        "fussnote" + ", " +
                        "verband" + " FROM " + "Kein_LAVB" + " where _id" +
                        " = " + ID;

            }

            // No bind arguments are passed, so the assembled string is run as it stands.
            cursor = db.rawQuery(sql, null);
            // The activity manages this cursor until the finally block below releases it.
            startManagingCursor(cursor);


            try {

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Each row adds its _id to idList and eight column strings to list;
                            // the first row fills list indices 0 to 7 and a second row would
                            // continue at 8. A SQL NULL column arrives from getString as null.
                            idList.add(cursor.getLong(0));
                            list.add(cursor.getString(1));
                            list.add(cursor.getString(2));
                            list.add(cursor.getString(3));
                            list.add(cursor.getString(4));
                            list.add(cursor.getString(5));
                            list.add(cursor.getString(6));
                            list.add(cursor.getString(7));
                            list.add(cursor.getString(8));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (SQLException e) {
                Firebase.createFBReport(e);
            }

            cursor.moveToFirst();

            TextView place_name = (TextView) findViewById(R.id.place_name);
            place_nr = (TextView) findViewById(R.id.place_num);
            TextView place_ver = (TextView) findViewById(R.id.gewa_verband);
            TextView place_size = (TextView) findViewById(R.id.gewa_size);
            TextView place_fart = (TextView) findViewById(R.id.place_fart);
            TextView place_bem = (TextView) findViewById(R.id.place_bem);
            TextView place_fuss = (TextView) findViewById(R.id.place_fuss);

            // Only the first row's values, indices 0 to 7, are displayed. With no matching row,
            // list.get(0) throws IndexOutOfBoundsException, which the outer catch reports.
            name = list.get(0);
            place_name.setText(name);
            place_nr.setText(list.get(1));
            collapsingToolbar.setTitle(list.get(0));
            collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
            collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_800));

            // An empty verband value gets a fixed explanatory text only for tables B, P and SALMO;
            // any other table, or no table name, shows the empty value as is. A null value makes
            // equals throw, and the catch skips the rest of the display.
            if (list.get(7).equals("")) {

                if (Tablequery != null) {

                    if (Tablequery.equals("B")) {
                        place_ver.setText("Dieses Gewässer gehört keinem Verein, ist aber ein Gewässer " +
                                "wofür man einen gültigen Angelschein benötigt.");

                    } else if (Tablequery.equals("P")) {
                        place_ver.setText("Dieses Gewässer gehört keinem Verein, ist aber ein Gewässer " +
                                "wofür man einen gültigen Angelschein benötigt.");

                    } else if (Tablequery.equals("SALMO")) {
                        place_ver.setText("Dieses Gewässer gehört keinem Verein, ist aber ein Gewässer " +
                                "wofür man einen gültigen Angelschein benötigt.");

                    } else {
                        place_ver.setText(list.get(7));
                    }

                } else {
                    place_ver.setText(list.get(7));
                }

            } else {
                place_ver.setText(list.get(7));
            }


            // Same rule for an empty hektar value: B, P and SALMO get the fixed text, other tables
            // show the empty string.
            if (list.get(3).equals("")) {

                if (Tablequery != null) {

                    if (Tablequery.equals("B")) {
                        place_size.setText("Dieses Gewässer ist entweder zu klein oder es wurden keine " +
                                "Daten vom DAFV erfasst.");

                    } else if (Tablequery.equals("P")) {
                        place_size.setText("Dieses Gewässer ist entweder zu klein oder es wurden keine " +
                                "Daten vom DAFV erfasst.");

                    } else if (Tablequery.equals("SALMO")) {
                        place_size.setText("Dieses Gewässer ist entweder zu klein oder es wurden keine " +
                                "Daten vom DAFV erfasst.");

                    } else {
                        place_size.setText(list.get(3));
                    }

                } else {
                    place_size.setText(list.get(3));
                }

            } else {
                place_size.setText(list.get(3));
            }


            if (list.get(4).equals("")) {
                place_fart.setText("Bitte um Mithilfe da keine Daten für den Fischbestand herrausgegeben" +
                        " " +
                        "werden.");
            } else {
                place_fart.setText(list.get(4));
            }

            if (list.get(5).equals("")) {
                place_bem.setText("Keine Bemerkung vorhanden.");

            } else {
                // Every hyphen is removed, e.g. "a-b - c" becomes "ab  c".
                String str = list.get(5).replace("-", "");
                place_bem.setText(str);
            }

            if (list.get(6).equals("")) {
                place_fuss.setText("Keine Fussnote vorhanden.");
            } else {
                String str = list.get(6).replace("-", "");
                place_fuss.setText(str);
            }


            // Default position 0,0, which onMapReady treats as no position and labels with
            // titleInfo.
            latlng = "0,0".split(",");

            // Get Position of the gewaesser
            if (cursor != null && cursor.getCount() > 0) {

                if (list.get(2).equals("")) {
                    latlng = "0,0".split(",");
                } else {
                    // Expects "latitude,longitude", e.g. "52.5,13.4" gives lat 52.5 and lng 13.4.
                    // A value without a comma leaves one element, so lat is set but reading index
                    // 1 throws, and lng keeps its earlier value.
                    latlng = list.get(2).split(",");
                }
            }
            // Set the location

            lat = Double.parseDouble(latlng[0]);
            lng = Double.parseDouble(latlng[1]);

        } catch (Exception e) {
            // Any failure while reading or displaying lands here; it is reported and the helper
            // closed, and the finally block still runs afterwards.
            Firebase.createFBReport(e);
            // Close connection to Database when problems occures
            dba_.close();
        } finally {
            // Runs on success and failure alike, so db is closed after every call and the next
            // caller must reopen it.
            if (cursor != null) {
                stopManagingCursor(cursor);
                cursor.close();
            }
            if (db != null) {
                db.close();
                dba_.close();
            }
        }
    }


    /**
     * Wraps the name in double quotes and doubles any inner quote, e.g. B becomes "B" and a"b
     * becomes "a""b", so SQLite reads the whole text as one table name. A null name throws
     * NullPointerException.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reopened for the same reason as in onStart; at first launch onStart and onResume both
        // run, so the row is read twice.
        dba_ = new Database_Helper_Places(this);
        db = openOrCreateDatabase("place_database.sqlite", SQLiteDatabase.OPEN_READWRITE, null);
        dba_.onOpen(db);
        selectQuery();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.place_detail_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // The edit screen receives the table name, the id and the whole flat value list,
            // including any extra rows from a nearby query.
            Intent i = new Intent(this, Place_Edit_Activity.class);
            Bundle b = new Bundle();
            b.putString("Tablequery", Tablequery);
            b.putLong("ID", ID);
            b.putStringArrayList("gewa_data", list);
            i.putExtras(b);
            startActivity(i);

        } else if (item.getItemId() == R.id.action_navi) {
            try {
                // The point is both the location and the query, labelled with the place name; e.g.
                // lat 52.5, lng 13.4 and name See give geo:52.5,13.4?q=52.5,13.4(See).
                Intent nav = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:" + lat + "," + lng + '?' + "q=" + lat
                                + "," + lng + '(' + name + ')'));
                startActivity(nav);
            } catch (ActivityNotFoundException anf) {
                // No app on the device can handle the geo URI
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory signal on to the map fragment.
        mapView.onLowMemory();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Handle null location values
        if (lat == null || lng == null) {
            // lat is still null here when selectQuery failed before parsing coordinates; 0,0 then
            // marks the position as unknown.
            lat = 0.0;
            lng = 0.0;
        }

        LatLng cameraLatLng = new LatLng(lat, lng);
        LatLng nullLatLng = new LatLng(0.0, 0.0);

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // LatLng equality compares both coordinates, so only exactly 0,0 takes this branch: its
        // marker carries titleInfo and opens its info window at once. Any other point gets an
        // untitled marker.
        if (cameraLatLng.equals(nullLatLng)) {
            googleMap.addMarker(new MarkerOptions().
                    position(cameraLatLng).
                    title(titleInfo).
                    icon(BitmapDescriptorFactory.
                            fromResource(R.drawable.maps_pin))).showInfoWindow();
        } else {
            googleMap.addMarker(new MarkerOptions().
                    position(cameraLatLng).
                    icon(BitmapDescriptorFactory.
                            fromResource(R.drawable.maps_pin)));
        }

        googleMap.getUiSettings().setCompassEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Without fine or coarse location permission the my-location layer is turned off; the
        // camera zooms to the place either way.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.
                checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(false);
        }
        MapsInitializer.initialize(this);

        // The camera animates to the marker position at zoom 14, including to 0,0 when no position
        // is known.
        float cameraZoom = 14.0f;
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(cameraLatLng, cameraZoom);
        googleMap.animateCamera(cameraUpdate);
    }
}
