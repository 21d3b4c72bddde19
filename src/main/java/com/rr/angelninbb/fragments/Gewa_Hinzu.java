package com.rr.angelninbb.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rr.angelninbb.GString;
import com.rr.angelninbb.R;
import com.rr.angelninbb.activity.Map_Activity;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Form for a new place entry. On send, the fields are joined into one string, Base64-encoded and
 * posted to a server. Coordinates can come from a map screen via shared preferences.
 */
public class Gewa_Hinzu extends Fragment
{
    View mRootView;
    Toolbar mToolbar;
    /**
     * isCreate is false after the user has opened the map from this form. onResume then takes over
     * the chosen coordinates.
     */
    boolean isWiFi, isMylatlng, isCreate;
    String gewa_name,gewa_nummer,gewa_lat,gewa_lng,gewa_verband,gewa_groesse,gewa_fischart,gewa_bemerkung, gewa_fussnote;
    EditText et_name,et_nummer,et_lat,et_lng,et_verband,et_groesse,et_fischart,et_bemerkung,et_fussnote;
    ImageButton iB_pin;
    /**
     * The own position is kept as strings from the preferences "MYLAT"/"MYLNG" and only parsed
     * when the pin button is pressed.
     */
    String lat_copy, lng_copy;
    int indi = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.place_edit_act, container, false); //INFLATER WEIST DER VARIABEL DIE XML AKTIVITÄT ZU

        mToolbar = (Toolbar)mRootView.findViewById(R.id.toolbar);               //WEIST 'TOOLBAR' DER XML ZU
        mToolbar.setVisibility(View.GONE);

        et_name = (EditText)mRootView.findViewById(R.id.et_gewa_name);
        et_nummer = (EditText)mRootView.findViewById(R.id.et_gewa_nr);
        et_lat = (EditText)mRootView.findViewById(R.id.et_gewa_lat);
        et_lng = (EditText)mRootView.findViewById(R.id.et_gewa_lng);
        et_verband = (EditText)mRootView.findViewById(R.id.et_gewa_verein);
        et_groesse = (EditText)mRootView.findViewById(R.id.et_gewa_size);
        et_fischart = (EditText)mRootView.findViewById(R.id.et_gewa_fisch);
        et_bemerkung = (EditText)mRootView.findViewById(R.id.et_gewa_bemerk);
        et_fussnote = (EditText)mRootView.findViewById(R.id.et_gewa_fuss);

        iB_pin = (ImageButton)mRootView.findViewById(R.id.btn_pin);              //WEIST DEN ImageButton DER XML ZU
        iB_pin.setOnClickListener(new View.OnClickListener()                     //VERWALTUNG DES ImageButton
        {
            @Override
            public void onClick (View view)
            {
                Intent i = new Intent(getActivity(), Map_Activity.class);            //WECHSEL ZU 'Map_Activity'

                Bundle b = new Bundle();
                // The "0.0" default parses to 0.0, so without a stored position the map receives
                // 0,0 together with mylatlng = false.
                b.putDouble("LAT", Double.parseDouble(lat_copy));
                b.putDouble("LNG", Double.parseDouble(lng_copy));
                b.putBoolean("mylatlng", isMylatlng);
                i.putExtras(b);
                startActivity(i);
                // Stored before returning to this form, so that onResume knows the user comes back
                // from the map.
                SPreferences.savePreferences(getContext(),"isCreated", false); //MERKT SICH, DASS DIE KARTE AUFGERUFEN WURDE
            }
        });


        isCreate = true;

        //LADEN DER EIGENEN POSITION -------------------------------------------------------------------------------------------
        lat_copy = (String) SPreferences.loadPreferences(getContext(),"MYLAT", "0.0");
        lng_copy = (String) SPreferences.loadPreferences(getContext(),"MYLNG", "0.0");

        // The test compares text, not numbers. A position counts as known only if neither string
        // is exactly "0.0", so a real coordinate of 0.0 also counts as unknown.
        if(!lat_copy.equals("0.0") && !lng_copy.equals("0.0"))
            isMylatlng = true;
        //---------------------------------------------------------------------------------------------------------------------

        setHasOptionsMenu(true);                                                //AKTIVIEREN DER ICONS IN DER TOOLBAR (MENU)

        return mRootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Double lat = 0.0, lng = 0.0;
        try
        {
            lat = Double.parseDouble((String) SPreferences.loadPreferences(getContext(),"LAT", "0.0"));
            lng =  Double.parseDouble((String) SPreferences.loadPreferences(getContext(),"LNG", "0.0"));
        }
        catch (NumberFormatException e)
        {
            // The correction form stores its fields as typed; an empty or mistyped value counts as
            // no position.
        }
        // The default true means coordinates are not taken over until the map has been opened
        // once. The flag is reset at once, so only the first resume after the map takes them.
        isCreate =  (Boolean) SPreferences.loadPreferences(getContext(),"isCreated", true);
        SPreferences.savePreferences(getContext(),"isCreated", true);


        //KOMMT DER NUTZER VON DER KARTE ZURÜCK, WERDEN DIE GEWÄHLTEN KOORDINATEN ÜBERNOMMEN UND AUS DEN SHAREDPREFERENCES GELÖSCHT
        if (!isCreate)
        {
            // 0 in either coordinate is treated as "nothing chosen" and empties both fields.
            // LAT/LNG are deleted once used, so one map choice is applied only once.
            if(lat != 0 && lng != 0)
            {

                // Double.toString formatting is used, e.g. 52.5 becomes "52.5".
                et_lat.setText( "" + lat);
                et_lng.setText( "" + lng);
                SPreferences.deletePreferences(getContext(),"LAT");
                SPreferences.deletePreferences(getContext(),"LNG");
            }
            else
            {
                et_lat.setText("");
                et_lng.setText("");
            }

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)//AUSLESEN DER MENÜDATEN AUS, 'place_edit_menu.xml' UND AUSGABE
    {
        inflater.inflate(R.menu.place_edit_menu, menu);             //DEFINIEREN, WELCHE XML MENÜVIEW AUSGEBEN WERDEN SOLL
    }
    @Override
    public boolean onOptionsItemSelected (MenuItem item)    //ÜBERPRÜFT OB EIN MENÜPUNKT AUSGEWÄHLT WURDE
    {
        if(item.getItemId() == R.id.action_send)             //SENDE SYMBOL WURDE GEDRÜCKT
        {
            gewa_name       = et_name.getText().toString();
            gewa_nummer     = et_nummer.getText().toString();
            gewa_lat        = et_lat.getText().toString();
            gewa_lng        = et_lng.getText().toString();
            gewa_verband    = et_verband.getText().toString();
            gewa_groesse    = et_groesse.getText().toString();
            gewa_fischart   = et_fischart.getText().toString();
            gewa_bemerkung  = et_bemerkung.getText().toString();
            gewa_fussnote   = et_fussnote.getText().toString();

            // The name is the only required field. With an empty name, sending does nothing and
            // shows no message.
            if (!gewa_name.equals(""))
            {
                if (isDataAvailable()) //ÜBERPRÜFT OB MOBILE DATEN ODER WIFI AKTIVIERT UND ERREICHBAR IST
                {
                    new postData_Async().execute(); //STARTET AUF BACKGROUND DIE METHODE ZUM SENDEN DER DATEN AN DEN SERVER
                }
                else
                {
                    String[] arr = getResources().getStringArray(R.array.arrNetwork); //AUSLESEN DER SPINNER OPTION STRING
                    isWiFi = (Boolean) SPreferences.loadPreferences(getContext(),"network", false); //WIFI => TRUE || MOBILE DATEN => FALSE
                    // Index 0 of arrNetwork is read for Wi-Fi and 1 for mobile data, so the array
                    // needs at least two entries.
                    int preSelect = (isWiFi) ? 0 : 1; //ÜBERPRÜFT WELCHE EINSTELLUNG FÜR DIE NETZWERKABFRAGE GILT

                    CallSnack.showSnackbarWithView(mRootView.findViewById(R.id.main_content),
                            "Bitte Überprüfen Sie Ihre Internetverbindung oder die Einstellungen in der App: "+arr[preSelect]+"...", Snackbar.LENGTH_LONG);
                }
            }
        }
        // The superclass is called for every item, including after send has been handled.
        return super.onOptionsItemSelected(item);
    }

    private boolean isDataAvailable()   //WIRD AUFGERUFEN UM ZU ÜBERPRÜFEN, OB MOBILE DATEN ODER WIFI AKTIVIERT UND ERREICHBARIST
    {
        // true means Wi-Fi only. false accepts either mobile data or Wi-Fi.
        isWiFi = (Boolean) SPreferences.loadPreferences(getContext(),"network", false); //WIFI => TRUE || MOBILE DATEN => FALSE

        if (isWiFi)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return mWifi.isConnected();
        }
        else
        {
            ConnectivityManager conxMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            return (mobileNwInfo != null && mobileNwInfo.isConnected()) || (wifiNwInfo != null && wifiNwInfo.isConnected());
        }
    }

    public class postData_Async extends AsyncTask< String, Void, String >

    {
        MaterialDialog pDialog;
        String[] myTable = {"B","CB","FO", "P", "SALMO", "VVG","Kein_LAVB"};

        @Override
        protected void onPreExecute()
        {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            super.onPreExecute();
            //ERZEUGE WARTENACHRICHT FÜR NUTZER -> WARTEN BIS DATEN ÜBERTRAGEN SIND
            pDialog = new MaterialDialog.Builder(getActivity())
                    .content("Sende daten...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }

        @Override
        protected String doInBackground(String... urls)
        {
            // Empty optional fields get placeholder text. Number, name, coordinates, size and
            // verband are sent as typed, even when empty.
            if (gewa_fischart.equals("")){
                gewa_fischart = "Keine Informationen vorhanden";
            }
            if (gewa_bemerkung.equals("")){
                gewa_bemerkung = "Keine Informationen vorhanden";
            }
            if (gewa_fussnote.equals("")){
                gewa_fussnote = "Keine Informationen vorhanden";
            }
            //DIE FELDER WERDEN MIT '_' GETRENNT ZUSAMMENGEFÜGT UND BASE64-KODIERT GESENDET
            String toBase64 = gewa_nummer + "_" + gewa_name + "_" + gewa_lat + "," + gewa_lng + "_" + gewa_groesse + "_" + gewa_fischart + "_" + gewa_bemerkung + "_" + gewa_fussnote + "_" + gewa_verband;

            // Payload layout: nummer_name_lat,lng_groesse_fischart_bemerkung_fussnote_verband. An
            // "_" typed into any field cannot be told apart from a separator. If the UTF-8
            // conversion threw, data would stay empty and an empty string would be sent, but the
            // Java platform always supports UTF-8.
            byte[] data = new byte[0];
            try
            {
                data = toBase64.getBytes("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                Firebase.createFBReport(e);
            }
            // Base64.DEFAULT wraps lines at 76 characters and ends with a newline. For example, 30
            // bytes become 40 characters plus "\n". The form encoding below escapes these line
            // breaks.
            String encoded = Base64.encodeToString(data, Base64.DEFAULT);

            HttpClient httpclient = new DefaultHttpClient();
            final HttpPost httppost = new HttpPost(GString.newEntrieLink);
            try {
                //Add your data
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                // The whole entry travels in the single form field "edit".
                nameValuePairs.add(new BasicNameValuePair("edit",  encoded));

                //Encoding POST data

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // This runs on the AsyncTask worker thread; Android rejects network calls on the
                // main thread. The response body is only printed.
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                if (entity != null){
                    System.out.println("Not Empty");
                    String json = EntityUtils.toString(entity);
                    System.out.println(json);
                }else{
                    System.out.println("Empty");
                }
                // Only a 2xx answer means the server took the entry.
                if (response.getStatusLine().getStatusCode() / 100 == 2) return "ok";

            } catch (ClientProtocolException e) {
                Firebase.createFBReport(e);
            } catch (IOException e) {
                Firebase.createFBReport(e);
            }

            // null tells onPostExecute that the entry was not sent.
            return null;

        }



        @Override
        protected void onPostExecute (String feed)
        {
            // onPostExecute runs on the UI thread, so the dialog and the views can be touched
            // here.
            pDialog.dismiss();  //BEENDET DEN DIALOG MIT DER WIRD-GESENDET-NACHRICHT

            // On a failure the fields keep the entry, so it can be sent again.
            if (feed == null)
            {
                CallSnack.showSnackbarWithView(mRootView.findViewById(R.id.main_content),
                        "Daten konnten nicht übermittelt werden...", Snackbar.LENGTH_LONG);
                return;
            }

            //GIBT DEM NUTZER AUS, DASS DIE DATEN ÜBERTRAGEN WURDEN
            CallSnack.showSnackbarWithView(mRootView.findViewById(R.id.main_content),
                    "Daten wurden erfolgreich übermittelt...", Snackbar.LENGTH_LONG);

            // Clearing the name means another press of send does nothing until a new name is
            // entered.
            et_name.getText().clear();
            et_nummer.getText().clear();
            et_lat.getText().clear();
            et_lng.getText().clear();
            et_verband.getText().clear();
            et_groesse.getText().clear();
            et_fischart.getText().clear();
            et_bemerkung.getText().clear();
            et_fussnote.getText().clear();
        }

    }
}
