// Stand-in for Google Play services' CameraUpdateFactory: camera moves to a point and zoom, or
// to the zoom that fits a rectangle into the given size less padding (Web-Mercator-like
// 360 / (256 * 2^zoom) degrees per pixel on both axes).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                map.moveTo(latLng, zoom);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width,
                                               final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            void apply(GoogleMap map) {
                double degPerPx = Math.max(
                        (bounds.northeast.longitude - bounds.southwest.longitude) / Math.max(1, width - 2 * padding),
                        (bounds.northeast.latitude - bounds.southwest.latitude) / Math.max(1, height - 2 * padding));
                float zoom = degPerPx > 0
                        ? (float) (Math.log(360 / (256 * degPerPx)) / Math.log(2))
                        : GoogleMap.MAX_ZOOM;
                map.moveTo(bounds.getCenter(), zoom);
            }
        };
    }
}
