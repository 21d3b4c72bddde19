/*
 * Groups permission name strings, each prefixed with the application id, in a nested class.
 */
package com.rr.angelninbb;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.rr.angelninbb.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.rr.angelninbb.permission.MAPS_RECEIVE";
    }
}
