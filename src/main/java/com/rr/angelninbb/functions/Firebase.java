/*
 * Forwards diagnostics to Firebase Crash Reporting. Log lines and logcat entries pass straight
 * through, while a reported throwable first triggers a webhook post and is then handed to
 * FirebaseCrash.report. The webhook message is a JSON object with a channel and a fixed text. It
 * is sent on an AsyncTask as the form field "payload" in a POST to GString.WEBHOOK, so reporting
 * returns before the request completes.
 */
package com.rr.angelninbb.functions;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.crash.FirebaseCrash;
import com.rr.angelninbb.GString;

import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Firebase {

    public static void createFBLog(String msg) {
        FirebaseCrash.log(msg);
    }

    public static void createFBReport(Throwable throwable) {
        // The webhook post is only queued here; the crash report goes out whether or not that post
        // later succeeds.
        createSlackHook();
        FirebaseCrash.report(throwable);
    }

    public static void createFBLogCat(int logType, String TAG, String msg) {
        FirebaseCrash.logcat(logType, TAG, msg);
    }

    private static void createSlackHook() {
        try {
            JSONObject errorObject = new JSONObject();
            errorObject.put("channel", "#firebase_crashes");
            errorObject.put("text", "Ein Fehler ist aufgetreten <https://console.firebase.google.com/project/example-project/monitoring/app/android:com.rr.angelninbb/|Mehr Informationen zum Fehler> bei der App Angeln in Brandenburg");
            // A JSONException can only come from put; when one happens nothing is posted, and the
            // report in createFBReport still runs.
            new postFBError().execute(errorObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each instance builds its own client and POST request when constructed, so every execute call
     * from createSlackHook uses a fresh pair.
     */
    private static class postFBError extends AsyncTask<String, Void, String> {

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(GString.WEBHOOK);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            try {

                Firebase.createFBLogCat(Log.INFO, "TEST", urls[0]);

                List nameValuePairs = new ArrayList();

                nameValuePairs.add(new BasicNameValuePair("payload", urls[0]));

                // The JSON text is URL-encoded as a single form field named payload rather than
                // sent as a JSON body.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = httpclient.execute(httppost);

                HttpEntity httpEntity = response.getEntity();

                if (httpEntity != null) {
                    System.out.println("Not Empty");

                    String responseBody = EntityUtils.toString(httpEntity);
                    System.out.println(responseBody);
                } else {
                    System.out.println("Empty");
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String feed) {

        }

    }

}
