// Stand-in for Google Play services' fused-location LocationListener (not Android's): receives
// the positions LocationServices.FusedLocationApi hands on.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
