/*
 * Read-only record of one place, keeping the coordinates as a single string and the other details
 * as strings beside a numeric ID.
 */
package com.rr.angelninbb.interfaces;

public class Places {

    private String mlatlng;
    private String mMap_places;
    private String mGewa_nr;
    private String mBemerkung;
    private String mHektar;
    private String mFischarten;
    private String mFussnote;
    private String mVerband;
    private long mID;


    /**
     * The short form sets only the ID, name and coordinates; the six detail getters then return
     * null.
     */
    public Places(long id, String map_places, String latlng) {
        mID = id;
        mMap_places = map_places;
        mlatlng = latlng;
    }

    /**
     * Argument order differs from field order: gewa_nr comes before latlng here, so swapped
     * strings compile without error.
     */
    public Places(long id, String map_places, String gewa_nr, String latlng, String Hektar, String Fischarten, String Bemerkung, String Fussnote, String verband) {
        mID = id;
        mMap_places = map_places;
        mGewa_nr = gewa_nr;
        mlatlng = latlng;
        mHektar = Hektar;
        mFischarten = Fischarten;
        mBemerkung = Bemerkung;
        mFussnote = Fussnote;
        mVerband = verband;
    }

    public long getID() {
        return mID;
    }

    public String getMap_places() {
        return mMap_places;
    }

    public String getGewa_nr() {
        return mGewa_nr;
    }

    public String getLatLng() {
        return mlatlng;
    }

    public String getHektar() {
        return mHektar;
    }

    public String getFischarten() {
        return mFischarten;
    }

    public String getBemerkung() {
        return mBemerkung;
    }

    public String getFussnote() {
        return mFussnote;
    }

    public String getVerband() {
        return mVerband;
    }
}
