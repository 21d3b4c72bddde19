/*
 * Checks whether the remote place database has changed and posts a notification if it has.
 * onCreate tests connectivity, honouring a saved preference that limits checks to Wi-Fi, and then
 * either stops at once or runs DBUpdate_Async. That task reads the response headers of
 * GString.placeDBLink on a background thread and aborts the request without reading the body. Back
 * on the main thread, the Last-Modified header is compared with the saved lastUpdate preference. A
 * difference posts a notification under ID 0 and saves NOTIFY as true, a match saves NOTIFY as
 * false, and every path ends with the service stopping itself.
 */
package com.rr.angelninbb.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.rr.angelninbb.GString;
import com.rr.angelninbb.MainActivity;
import com.rr.angelninbb.R;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartService extends Service {
    private final int ID = 0;
    private Context mContext;
    /**
     * lastUpdate and curr_time are shared with DBUpdate_Async. curr_time is written in the
     * background step and read in onPostExecute, which AsyncTask runs after it.
     */
    public String lastUpdate = "";
    public String curr_time = "";
    boolean isWiFi = false;
    int indi = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getBaseContext();
        Log.i("onCreate", "I'm in");
        checkIfUpdateAvaible();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The service stops here when no suitable network is up, so no request is made and no
     * notification is shown.
     */
    private void checkIfUpdateAvaible() {
        if (isDataAvailable()) {
            new DBUpdate_Async().execute();
        } else {
            stopSelf();
        }
    }

    private void createNotification() {
        Log.i("createNotification", "I'm in");
        Uri soundUri = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/" + R.raw.notify);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(ContextCompat.getColor(mContext, R.color.primary))
                .setContentTitle("Aktualisierung verfügbar")
                .setContentText("Eine Aktualisierung der Angelplätze ist verfügbar!")
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Eine Aktualisierung der Angelplätze ist verfügbar!"))
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        Intent mIntent = new Intent(mContext, MainActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, mIntent, 0);

        mBuilder.setContentIntent(mPendingIntent);

        Notification mNotification = mBuilder.build();
        mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(mContext);

        // id allows you to update the notification later on.
        mNotificationManager.notify(ID, mNotification);
        stopSelf();
    }

    private boolean isDataAvailable() {
        boolean result;
        // The network preference defaults to false. When it is true, only a connected Wi-Fi
        // network counts; otherwise a connected mobile or Wi-Fi network is enough.
        isWiFi = (boolean) SPreferences.loadPreferences(mContext, "network", false);
        if (isWiFi) {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result = mWifi.isConnected();
        } else {
            ConnectivityManager conxMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result = (mobileNwInfo != null && mobileNwInfo.isConnected()) || (wifiNwInfo != null && wifiNwInfo.isConnected());
        }
        return result;
    }

    /**
     * Header names become case-sensitive keys, so lookups must match the server's spelling
     * exactly. When a name repeats, the last value wins.
     */
    private HashMap<String, String> convertHeadersToHashMap(Header[] headers) {
        HashMap<String, String> result = new HashMap<String, String>(headers.length);
        for (Header header : headers) {
            result.put(header.getName(), header.getValue());
        }
        return result;
    }

    public class DBUpdate_Async extends AsyncTask<String, Void, String> {
        boolean isNotConnect = false;
        HttpClient httpClient;
        HttpGet httpGet;
        HttpResponse response;
        HashMap<String, String> map;

        @Override
        protected String doInBackground(String... urls) {
            httpClient = new DefaultHttpClient();
            httpGet = new HttpGet(GString.placeDBLink);
            try {
                // Both Cache-Control values are sent as separate headers, asking caches along the
                // way not to answer with stored headers.
                httpGet.addHeader("Cache-Control", "no-cache");
                httpGet.addHeader("Cache-Control", "no-store");
                response = httpClient.execute(httpGet);
                Header[] headers = response.getAllHeaders();
                // Aborting after the headers are read releases the connection without downloading
                // the database body.
                httpGet.abort();
                map = convertHeadersToHashMap(headers);
                curr_time = map.get("Last-Modified");
                // A response without Last-Modified is treated like a failed connection, so
                // onPostExecute neither notifies nor changes NOTIFY.
                isNotConnect = curr_time == null;
            } catch (ClientProtocolException e) {
                e.printStackTrace();
                isNotConnect = true;
            } catch (IOException e) {
                e.printStackTrace();
                isNotConnect = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String feed) {

            if (!isNotConnect) {
                // This class only reads lastUpdate. With nothing saved, the stored value is the
                // empty string, which differs from any non-empty header, so the first such check
                // notifies.
                lastUpdate = (String) SPreferences.loadPreferences(mContext, "lastUpdate", "");
                if (lastUpdate == null) {
                    lastUpdate = "";
                }
                if (curr_time == null) {
                    curr_time = "";
                }
                // Any difference counts, not only a newer value: a server reporting an older
                // Last-Modified also triggers the notification.
                if (!curr_time.equals(lastUpdate)) {
                    createNotification();
                    SPreferences.savePreferences(mContext,"NOTIFY",true);
                } else {
                    SPreferences.savePreferences(mContext,"NOTIFY",false);
                }
            }
            // Runs after every check, whether or not the request succeeded.
            stopSelf();
        }

    }

}
