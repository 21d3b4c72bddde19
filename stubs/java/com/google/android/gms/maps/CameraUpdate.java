// Stand-in for Google Play services' CameraUpdate: a change of the camera, made by
// CameraUpdateFactory and applied by GoogleMap.animateCamera.
package com.google.android.gms.maps;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract void apply(GoogleMap map);
}
