// Stand-in for Google Play services' PlaceAutocompleteFragment: a platform Fragment whose view is
// a text field. The IME action (or Enter) looks the typed text up with Android's Geocoder on a
// background thread (from API 33 through its listener form) and tells the PlaceSelectionListener
// on the main thread.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PlaceAutocompleteFragment extends Fragment {

    private PlaceSelectionListener listener;
    private AutocompleteFilter filter;
    private Geocoder geocoder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        geocoder = new Geocoder(getActivity().getApplicationContext());
        EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        input.setHint("Search");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                    return true;
                search(v.getText().toString().trim());
                return true;
            }
        });
        return input;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * The filter is only kept and the Geocoder lookup never reads it, unlike the real fragment,
     * which narrows its suggestions to the filter's place type.
     */
    public void setFilter(AutocompleteFilter filter) {
        this.filter = filter;
    }

    private void search(final String text) {
        if (text.isEmpty() || listener == null)
            return;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                Place place = null;
                String error = "No place found for \"" + text + "\"";
                try {
                    List<Address> found = lookUp(text);
                    if (found != null && !found.isEmpty() && found.get(0).hasLatitude()) {
                        Address a = found.get(0);
                        String name = a.getFeatureName() != null ? a.getFeatureName() : text;
                        place = new Place(name, new LatLng(a.getLatitude(), a.getLongitude()));
                    }
                } catch (Exception e) {
                    error = "Geocoder failed: " + e.getMessage();
                }
                final Place result = place;
                final String message = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null)
                            listener.onPlaceSelected(result);
                        else
                            listener.onError(new Status(message));
                    }
                });
            }
        }.start();
    }

    private List<Address> lookUp(String text) throws Exception {
        if (Build.VERSION.SDK_INT < 33)
            return geocoder.getFromLocationName(text, 1);
        final List<Address> found = new ArrayList<>();
        final String[] error = {null};
        final CountDownLatch done = new CountDownLatch(1);
        geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                found.addAll(addresses);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                error[0] = String.valueOf(message);
                done.countDown();
            }
        });
        if (!done.await(30, TimeUnit.SECONDS) || error[0] != null)
            throw new IOException(error[0] != null ? error[0] : "timed out");
        return found;
    }
}
