/*
 * Shows one place's stored details in editable fields and sends the edited values to a server.
 * onStart fills the fields from the intent extras once. The shared preferences LAT, LNG and
 * isCreated carry coordinates across a trip to Map_Activity: onPause writes the coordinate fields,
 * the pin button clears isCreated, and the next onResume copies LAT and LNG back into the fields.
 * The send menu item checks connectivity, then postData_Async finds the local table that holds the
 * ID, Base64-encodes the joined fields and POSTs them, closing the screen only on a 2xx answer.
 */
package com.rr.angelninbb.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rr.angelninbb.GString;
import com.rr.angelninbb.R;
import com.rr.angelninbb.database.Database_Helper_Places;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class Place_Edit_Activity extends AppCompatActivity {

    Toolbar mToolbar;
    /**
     * Snapshots of the field texts taken when send is chosen; the background task reads these
     * strings and fills placeholders into them, never the views.
     */
    String table,gewa_name,gewa_nr,gewa_lat,gewa_lng,gewa_verein,gewa_size,gewa_fisch,gewa_bemerk,gewa_fuss;
    EditText et_gewa_name,et_gewa_nr,et_gewa_lat,et_gewa_lng,et_gewa_verein,et_gewa_size,et_gewa_fisch,et_gewa_bemerk,et_gewa_fuss;
    ImageButton iB_pin;
    /**
     * Set from the "ID" extra, -1 when that extra is missing, and used both for the table lookup
     * and in the sent data.
     */
    long ID = 0;
    ArrayList<String> list;
    /**
     * isBack is set when leaving by the back key or a menu item other than send, and makes onPause
     * delete the stored coordinates instead of saving them.
     */
    boolean isBack = false, isCreate,isWiFi;
    /**
     * Coordinates as first loaded in onStart; the pin button always opens the map at these, not at
     * later edits.
     */
    String lat_copy,lng_copy;

    int indi=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_edit_act);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        et_gewa_name = (EditText) findViewById(R.id.et_gewa_name);
        et_gewa_nr = (EditText) findViewById(R.id.et_gewa_nr);
        et_gewa_lat = (EditText) findViewById(R.id.et_gewa_lat);
        et_gewa_lng = (EditText) findViewById(R.id.et_gewa_lng);
        et_gewa_verein= (EditText) findViewById(R.id.et_gewa_verein);
        et_gewa_size = (EditText) findViewById(R.id.et_gewa_size);
        et_gewa_fisch= (EditText) findViewById(R.id.et_gewa_fisch);
        et_gewa_bemerk = (EditText) findViewById(R.id.et_gewa_bemerk);
        et_gewa_fuss = (EditText) findViewById(R.id.et_gewa_fuss);

        iB_pin = (ImageButton) findViewById(R.id.btn_pin) ;
        // Clearing isCreated marks the next onResume as a return from the map, so only then do the
        // stored LAT and LNG replace the coordinate fields.
        iB_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Place_Edit_Activity.this, Map_Activity.class);
                Bundle b = new Bundle();
                b.putDouble("LAT",Double.parseDouble(lat_copy));
                b.putDouble("LNG",Double.parseDouble(lng_copy));
                i.putExtras(b);
                startActivity(i);
                SPreferences.savePreferences(getApplicationContext(), "isCreated", false);
            }
        });

        isCreate=true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The fields are filled from the extras on the first start only; a later start, e.g. back
        // from the map or another app, keeps the user's edits.
        if (list != null) return;
        //Bundles and ENTRY VALUES
        Bundle b = getIntent().getExtras();
        list = new ArrayList<String>();

        table=b.getString("Tablequery");
        // Falls back to -1 when the extra is absent.
        ID = b.getLong("ID", -1);
        // gewa_data needs at least eight entries, in this order: 0 name, 1 number, 2 "lat,lng", 3
        // size, 4 fisch, 5 bemerk, 6 fuss, 7 verein.
        list=b.getStringArrayList("gewa_data");

        et_gewa_name.setText(list.get(0));

        et_gewa_nr.setText(list.get(1));

        String delimiter = ",";
        String[] latlng = null;
        // An empty coordinate becomes "0,0"; "48.1,11.5" splits into lat "48.1" and lng "11.5".
        if(list.get(2).equals("")) {
             latlng = "0,0".split(delimiter);
        } else {
            latlng = list.get(2).split(delimiter);
        }
        // A value without a comma, e.g. "48.1", gives one part, so both fields fall back to "0".
        if(latlng.length<2) {
            latlng = new String[]{"0", "0"};
        }

        et_gewa_lat.setText(latlng[0]);
        et_gewa_lng.setText(latlng[1]);
        et_gewa_verein.setText(list.get(7));

        et_gewa_size.setText(list.get(3));

        et_gewa_fisch.setText(list.get(4));

        et_gewa_bemerk.setText(list.get(5));

        et_gewa_fuss.setText(list.get(6));

        lat_copy = et_gewa_lat.getText().toString();
        lng_copy = et_gewa_lng.getText().toString();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Stay 0.0 when the preferences hold no number, which the check below treats as no
        // position.
        Double lat=0.0, lng=0.0;
        try {
            lat=Double.parseDouble((String) SPreferences.loadPreferences(getApplicationContext(), "LAT", "0.0"));
            lng=Double.parseDouble((String)SPreferences.loadPreferences(getApplicationContext(),"LNG","0.0"));
        } catch (NumberFormatException e) {
            // onPause stores the fields as typed; an empty or mistyped value counts as no position.
        }
        // Read before the reset below, since the reset overwrites the flag this resume must act
        // on.
        isCreate=(boolean)SPreferences.loadPreferences(getApplicationContext(),"isCreated",true);
        // Reset at once, so only the first resume after the map takes its coordinates.
        SPreferences.savePreferences(getApplicationContext(), "isCreated", true);
        // A coordinate of exactly 0 counts as unset, so a stored 0 never overwrites the fields;
        // deleting the keys stops a later resume from applying them again.
        if(!isCreate && lat != 0. && lng != 0.) {
            et_gewa_lat.setText(""+lat);
            et_gewa_lng.setText(""+lng);
            SPreferences.deletePreferences(getApplicationContext(), "LAT");
            SPreferences.deletePreferences(getApplicationContext(), "LNG");
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // Leaving for another screen keeps the typed coordinates in LAT and LNG; leaving for good
        // removes them so they cannot leak into the next edit.
        if(!isBack){
            SPreferences.savePreferences(getApplicationContext(), "LAT", "" + et_gewa_lat.getText().toString());
            SPreferences.savePreferences(getApplicationContext(), "LNG", "" + et_gewa_lng.getText().toString());
        } else {
            SPreferences.deletePreferences(getApplicationContext(), "LAT");
            SPreferences.deletePreferences(getApplicationContext(), "LNG");
        }
    }

    @Override
    public void onBackPressed(){
        isBack = true;
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.place_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_send) {
            // All fields are read on the UI thread here because the background task may not touch
            // the views.
            gewa_name = et_gewa_name.getText().toString();
            gewa_nr = et_gewa_nr.getText().toString();
            gewa_lat = et_gewa_lat.getText().toString();
            gewa_lng = et_gewa_lng.getText().toString();
            gewa_verein = et_gewa_verein.getText().toString();
            gewa_size = et_gewa_size.getText().toString();
            gewa_fisch = et_gewa_fisch.getText().toString();
            gewa_bemerk = et_gewa_bemerk.getText().toString();
            gewa_fuss = et_gewa_fuss.getText().toString();

            if(isDataAvailable()){
                new postData_Async().execute();
            } else {
                String[] arr = getResources().getStringArray(R.array.arrNetwork);
                isWiFi = (boolean) SPreferences.loadPreferences(getApplicationContext(), "network", false);
                int preSelect = 0;
                // Index 0 of arrNetwork when the app is set to WiFi only, 1 otherwise, so the
                // message names the setting the connectivity check used.
                if(isWiFi) preSelect = 0;
                else if(!isWiFi) preSelect = 1;

                CallSnack.showSnackbarWithView(findViewById(R.id.main_content), "Bitte Überprüfen Sie Ihre Internetverbindung oder die Einstellungen in der App: "+arr[preSelect]+"...", Snackbar.LENGTH_LONG);
            }
        } else {
            // Any other item, such as the up arrow, counts as leaving, so onPause drops the stored
            // coordinates.
            isBack = true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isDataAvailable(){
        boolean isAvailable=false;
        // With the network preference set only a connected WiFi counts; otherwise a connected
        // mobile or WiFi network is enough.
        isWiFi = (boolean) SPreferences.loadPreferences(getApplicationContext(), "network", false);
        if (isWiFi) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isAvailable = mWifi.isConnected();
        } else {
            ConnectivityManager conxMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo
                    (ConnectivityManager.TYPE_WIFI);

            if ((mobileNwInfo != null) && (mobileNwInfo.isConnected())
                    || (wifiNwInfo != null) && (wifiNwInfo.isConnected())) {
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    // Returns the first table containing the given id; falls back to the last table when none matches
    private String dbCount(final String[] myTables, final long id){
        Cursor cursor = null;
        Database_Helper_Places dbh = new Database_Helper_Places(this);
        SQLiteDatabase db = openOrCreateDatabase("place_database.sqlite", MODE_PRIVATE, null);
        dbh.onOpen(db);

        int raw = 0,cnt=0;
        boolean  isRaw = false;
        try {
            // Counts the rows with this _id in each table in turn and stops after the first table
            // with a nonzero count, leaving cnt one past that table.
            while (!isRaw && raw == 0) {

                String sql = "SELECT COUNT(*) FROM " + myTables[cnt] + " WHERE _id = " + id;
                cursor = db.rawQuery(sql, null);
                startManagingCursor(cursor);
                // COUNT(*) yields a single row, so raw ends up as that table's count.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        raw = cursor.getInt(0);
                    } while (cursor.moveToNext());
                }
                cursor.moveToFirst();
                stopManagingCursor(cursor);
                cursor.close();
                cnt++;
            }

        }catch (Exception e) {
            Firebase.createFBReport(e);
        }
        finally {
            stopManagingCursor(cursor);
            if (db != null) {
                db.close();
                dbh.close();
            }
        }
        // Example: ID found in "FO" at index 2 leaves cnt at 3, so myTables[2] = "FO" is returned.
        String table = myTables[cnt-1];
        return table;
    }

    public class postData_Async extends AsyncTask <String, Void,  String>  {
        MaterialDialog pDialog;
        /**
         * Search order for dbCount; the last entry is what it returns when no table holds the ID.
         */
        String[] myTable = {"B","CB","FO","P","SALMO","VVG","Kein_LAVB"};

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The indeterminate dialog cannot be cancelled by the user, which blocks further input
            // until onPostExecute dismisses it.
            pDialog = new MaterialDialog.Builder(Place_Edit_Activity.this)
                    .content("Sende daten...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }

        @Override
        protected String doInBackground(String... urls){

            //Check if fields were empty

            if(gewa_fisch.equals("")){
                // Optional text fields are never sent empty; each empty one gets this placeholder
                // instead.
                gewa_fisch="Keine Informationen vorhanden";
            }
            if(gewa_bemerk.equals("")){
                gewa_bemerk="Keine Informationen vorhanden";
            }
            if(gewa_fuss.equals("")){
                gewa_fuss="Keine Informationen vorhanden";
            }

            // Runs on the background thread, since it queries the local database.
            table = dbCount(myTable, ID);

            // Fields are joined by underscores in a fixed order, with latitude and longitude
            // joined by a comma, e.g. "FO_12_3_Name_48.1,11.5_size_fisch_bemerk_fuss_verein".
            String toBase64 = table+"_"+ID+"_"+gewa_nr+"_"+gewa_name+"_"+gewa_lat+","+gewa_lng+"_"+gewa_size+"_"+gewa_fisch+"_"+gewa_bemerk+"_"+gewa_fuss+"_"+gewa_verein;

            byte[] data = new byte[0];
            try {
                data = toBase64.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // UTF-8 keeps characters such as umlauts intact; Base64.DEFAULT also wraps the output
            // with line breaks, which the form encoding then escapes.
            String encoded = Base64.encodeToString(data, Base64.DEFAULT);

            //Begin  HTTP

            //HttpClient
            HttpClient httpclient = new DefaultHttpClient();

            //HttpPost
            HttpPost httppost = new HttpPost(GString.appDetailLink);
            try {
                //add data
                List nameValuePairs = new ArrayList();
                // The encoded text travels as the single form parameter "edit" to
                // GString.appDetailLink.
                nameValuePairs.add(new BasicNameValuePair("edit",encoded));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity httpEntity = response.getEntity();

                if(httpEntity != null){
                    System.out.println("Not Empty");
                    // The body is only logged; success is judged by the status code alone.
                    String responseBody = EntityUtils.toString(httpEntity);
                    System.out.println(responseBody);
                } else {
                    System.out.println("Empty");
                }
                // Only a 2xx answer means the server took the data; null stands for a failure.
                if (response.getStatusLine().getStatusCode() / 100 == 2) return "ok";

            } catch (ClientProtocolException e) {
                // Network and protocol errors are reported and fall through to null, the same as a
                // non-2xx status.
                Firebase.createFBReport(e);
            } catch (IOException e) {
                Firebase.createFBReport(e);
            }
            // Reached for any status outside 200 to 299, e.g. 404 / 100 = 4, or after an
            // exception.
            return null;
        }

        @Override
        protected void onPostExecute(String feed){
            // Dismissed first so the dialog is gone on both outcomes.
            pDialog.dismiss();
            // On a failure the screen stays open with the user's input, so it can be sent again.
            if (feed == null) {
                CallSnack.showSnackbarWithView(findViewById(R.id.main_content), "Daten konnten nicht übermittelt werden...", Snackbar.LENGTH_LONG);
                return;
            }
            Toast.makeText(getApplicationContext(), "Daten wurden erfolgreich übermittelt...", Toast.LENGTH_LONG).show();
            // Closing only after success means the edit screen is never left with unsent data that
            // the user believes was sent.
            finish();
        }
    }
}
