/*
 * Holds the app's fixed settings as string constants: name and package, remote links, local
 * database file names and paths, the picture folder, the store link and social media pages. Most
 * remote links pass through link(), which can swap their host for one named in a system property.
 * Because these are static final fields, link() runs only during class initialization.
 */
package com.rr.angelninbb;

import java.io.File;

public class GString {

    // MAIN SETTINGS
    public static final String APPNAME = "Angeln in Brandenburg";
    public static final String PACKAGENAME = BuildConfig.APPLICATION_ID;

    /**
     * With the system property "angelninbb.server" set (e.g. "http://127.0.0.1:8080") a link keeps
     * its path and query but goes to that server; without it the link stays as it is.
     */
    private static String link(String url) {
        // The property is read only while the class initializes, so it must be set before GString
        // is first used; setting it later leaves the links unchanged.
        String server = System.getProperty("angelninbb.server");
        return server == null ? url : server + url.replaceFirst("^\\w+://[^/?]+", "");
    }

    // APP Weather Link
    public static final String OPEN_WEATHER_MAP_API = link("http://api.openweathermap.org/data/2.5/forecast/daily?q=%s&units=metric&lang=de&cnt=14");

    public static final String AD_APILink = link("https://fishing-app.example/app_ad?API_KEY=");

    // APP Places-DB Link
    public static final String appDetailLink = link("https://fishing-app.example/app_detail.php");
    public static final String newEntrieLink = link("https://fishing-app.example/new_entrie_app.php");
    public static final String placeDBLink = link("https://fishing-app.example/app/database/place_database.sqlite");
    public static final String placeDB_Name = "place_database.sqlite";
    public static final String fangDB_Name = "fang_database.db";
    public static final String fishDB_Name = "fish_database.db";

    // DATABASE PATHS -----
    public static final String DB_DIR = "/data/data/" +PACKAGENAME+ "/databases/";

    /**
     * Equals pathDBData + fangDB_Name, with doubled separators.
     */
    public static final String currentDBPath = "//data//" + PACKAGENAME + "//databases//" + fangDB_Name;
    /**
     * Equals pathDBStorage + fangDB_Name and has no leading separator, so it names a file only
     * relative to some base directory.
     */
    public static final String backupDBPath = ".angelninbb//backup_db//" + fangDB_Name;
    public static final String pathDBData = "//data//" + PACKAGENAME + "//databases//";
    public static final String pathDBStorage = ".angelninbb//backup_db//";


    // PICTURE PATH
    public static final String PicSave_PATH = File.separator + ".angelninbb" + File.separator + "fangbuch";

    // APP Rate Links
    public static final String marketLink = "market://details?id=" + PACKAGENAME;

    // SOCIAL MEDIA
    public static final String FACEBOOK = "https://www.facebook.com/pages/Example-Fishing-Page/000000000000000";
    public static final String GOOGLEPLUS = "https://plus.google.com/000000000000000000000";
    public static final String TWITTER = "https://twitter.com/example_fishing";
    public static final String INSTAGRAM = "https://www.instagram.com/example_fishing/";

    // ME SOCIAL MEDIA
    public static final String FACEBOOK_E = "https://www.facebook.com/example.developer";
    public static final String GOOGLEPLUS_E = "https://plus.google.com/u/0/+ExampleDeveloper";
    public static final String TWITTER_E = "https://twitter.com/example_dev";

    // SLACK Webhook
    public static final String WEBHOOK = link("https://hooks.slack.com/services/YOUR_WEBHOOK_PATH");

    // Firebase
    public static final String FIREBASE_CONSOLE = "https://console.firebase.google.com/project/YOUR_PROJECT_ID/monitoring/app/android:com.rr.angelninbb/";
}
