package com.rr.angelninbb.interfaces;

import android.content.Context;

import com.rr.angelninbb.GString;
import com.rr.angelninbb.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Loads the daily forecast for a city from the weather API. It blocks, so callers run it off the
 * main thread.
 */
public class Fetch_Wetter {

    /**
     * Returns null when the request fails or the answer's "cod" is not 200 (e.g. city not found).
     */
    public static JSONObject getJSON(Context context, String city) {
        try {
            URL url = new URL(String.format(GString.OPEN_WEATHER_MAP_API, URLEncoder.encode(city, "UTF-8"))
                    + "&APPID=" + context.getString(R.string.open_weather_maps_app_id));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                JSONObject data = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                // "cod" comes as the string "200" or as a number.
                return data.optInt("cod") == 200 ? data : null;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
