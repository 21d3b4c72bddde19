/*
 * Holds an ID, a distance and a place name, all read-only. If any argument is zero or null, the
 * constructor stores none of them and the fields stay 0, 0.0 and null.
 */
package com.rr.angelninbb.interfaces;

public class Nearby {
    private int mID;
    private double mDistance;
    private String mPlace;

    public Nearby(int mID, double mDistance, String mPlace) {
        if (mID != 0 && mDistance != 0 && mPlace != null) {
            this.mID = mID;
            this.mDistance = mDistance;
            this.mPlace = mPlace;
        }
    }

    public Integer getmID() {
        return mID;
    }

    public double getmDistance() {
        return mDistance;
    }

    public String getmPlace() {
        return mPlace;
    }
}
