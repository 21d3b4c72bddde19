package com.rr.angelninbb.interfaces;

import android.content.Context;

import com.rr.angelninbb.GString;
import com.rr.angelninbb.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Loads the ads {"werbung":[{"link":…,"image_url":…},…]} from the app's server. It blocks, so
 * callers run it off the main thread.
 */
public class Fetch_Ad {

    /**
     * Returns null when the request or the parsing fails.
     */
    public static JSONObject getJSON(Context context) {
        try {
            URL url = new URL(GString.AD_APILink + context.getString(R.string.ad_api_key));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
