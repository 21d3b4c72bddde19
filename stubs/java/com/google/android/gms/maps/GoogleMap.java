// Stand-in for Google Play services' GoogleMap: keeps the markers, the camera (target and zoom),
// the map type, the UI settings and the listeners; the stand-in MapFragment draws it and passes
// on taps and drags. Screen and map meet at Web-Mercator-like 360 / (256 * 2^zoom) degrees per
// pixel around the camera target, the same on both axes.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowCloseListener {
        void onInfoWindowClose(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    final List<Marker> markers = new ArrayList<>();
    Marker infoWindowMarker;
    LatLng target = new LatLng(0, 0);
    float zoom = MIN_ZOOM;
    int mapType = MAP_TYPE_NORMAL;
    boolean myLocationEnabled;
    /** The stand-in MapFragment's view while it exists; its size frames the visible region. */
    View view;
    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private OnInfoWindowCloseListener infoWindowCloseListener;
    private OnCameraMoveListener cameraMoveListener;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null)
            throw new IllegalArgumentException("a marker needs a position");
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    /** Called by Marker.showInfoWindow: only one info window is open at a time. */
    public void showInfoWindow(Marker marker) {
        if (markers.contains(marker)) {
            infoWindowMarker = marker;
            redraw();
        }
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        if (infoWindowMarker == marker)
            infoWindowMarker = null;
        markers.remove(marker);
        redraw();
    }

    public void clear() {
        markers.clear();
        infoWindowMarker = null;
        redraw();
    }

    public void animateCamera(CameraUpdate update) {
        update.apply(this);
    }

    public Projection getProjection() {
        double d = degreesPerPixel();
        double halfW = view == null ? 0 : view.getWidth() / 2.0 * d;
        double halfH = view == null ? 0 : view.getHeight() / 2.0 * d;
        return new Projection(new LatLngBounds(
                new LatLng(target.latitude - halfH, target.longitude - halfW),
                new LatLng(target.latitude + halfH, target.longitude + halfW)));
    }

    public void setMapType(int type) {
        mapType = type;
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnInfoWindowCloseListener(OnInfoWindowCloseListener listener) {
        infoWindowCloseListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    void moveTo(LatLng newTarget, float newZoom) {
        target = newTarget;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        redraw();
        if (cameraMoveListener != null)
            cameraMoveListener.onCameraMove();
    }

    double degreesPerPixel() {
        return 360 / (256 * Math.pow(2, zoom));
    }

    PointF toScreen(LatLng p) {
        double d = degreesPerPixel();
        return new PointF((float) (view.getWidth() / 2.0 + (p.longitude - target.longitude) / d),
                (float) (view.getHeight() / 2.0 - (p.latitude - target.latitude) / d));
    }

    /** A drag by (dx, dy) pixels moves the map with the finger. */
    void panBy(float dx, float dy) {
        double d = degreesPerPixel();
        moveTo(new LatLng(target.latitude + dy * d, target.longitude - dx * d), zoom);
    }

    /**
     * A tap within radius pixels of a marker goes to the marker-click listener; unless that
     * consumes it, the camera centres on the marker and its info window opens. A tap elsewhere
     * closes the open info window.
     */
    void tap(float x, float y, float radius) {
        Marker hit = null;
        for (Marker m : markers) {
            PointF p = toScreen(m.getPosition());
            float dist = (float) Math.hypot(p.x - x, p.y - y);
            if (dist <= radius) {
                radius = dist;
                hit = m;
            }
        }
        if (hit == null) {
            Marker closed = infoWindowMarker;
            infoWindowMarker = null;
            redraw();
            if (closed != null && infoWindowCloseListener != null)
                infoWindowCloseListener.onInfoWindowClose(closed);
        } else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
            moveTo(hit.getPosition(), zoom);
            showInfoWindow(hit);
        }
    }

    private void redraw() {
        if (view != null)
            view.invalidate();
    }

    public static final class Projection {
        private final VisibleRegion visibleRegion;

        Projection(LatLngBounds bounds) {
            visibleRegion = new VisibleRegion(bounds);
        }

        public VisibleRegion getVisibleRegion() {
            return visibleRegion;
        }
    }

    public static final class VisibleRegion {
        public final LatLngBounds latLngBounds;

        VisibleRegion(LatLngBounds latLngBounds) {
            this.latLngBounds = latLngBounds;
        }
    }

    /** The map's control settings; the stand-in draws no controls, so it only keeps them. */
    public static final class UiSettings {
        boolean compassEnabled, zoomControlsEnabled, myLocationButtonEnabled, mapToolbarEnabled;

        public void setCompassEnabled(boolean enabled) {
            compassEnabled = enabled;
        }

        public void setZoomControlsEnabled(boolean enabled) {
            zoomControlsEnabled = enabled;
        }

        public void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }

        public void setMapToolbarEnabled(boolean enabled) {
            mapToolbarEnabled = enabled;
        }
    }
}
