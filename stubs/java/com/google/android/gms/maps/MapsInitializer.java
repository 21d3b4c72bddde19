// Stand-in for Google Play services' MapsInitializer: the stand-in maps need no set-up, as they
// draw their markers from the app's own resources.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }
}
