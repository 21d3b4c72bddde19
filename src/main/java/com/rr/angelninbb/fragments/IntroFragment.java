/*
 * Builds one intro page from the page index it is given: the title and description come from
 * string arrays at that index and the picture from IMAGES, so each array needs an entry for every
 * index IntroAdapter passes. The value argument is LaunchActivity's "setting" extra, handed on
 * through newInstance. On the last page it decides whether the done button stores the intro flag
 * and opens MainActivity or only closes the activity.
 */
package com.rr.angelninbb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rr.angelninbb.LaunchActivity;
import com.rr.angelninbb.MainActivity;
import com.rr.angelninbb.R;
import com.rr.angelninbb.sharedPrefs.SPreferences;

/**
 * One page of the intro. Only the last page (IntroAdapter has 4) shows the done button.
 */
public class IntroFragment extends Fragment {

    private static final String PAGE = "page";
    private static final String VALUE = "value";
    private static final int LAST_PAGE = 3;
    private static final int[] IMAGES = {R.drawable.intro_1, R.drawable.intro_2, R.drawable.intro_3, R.drawable.intro_4};

    int mPage, mValue;
    View mRootView;

    /**
     * The index and value go into the arguments Bundle rather than fields, because Android
     * recreates fragments with their arguments but not their fields. That is why onCreateView
     * reads both back from getArguments.
     */
    public static IntroFragment newInstance(int position, int value) {
        IntroFragment frag = new IntroFragment();
        Bundle b = new Bundle();
        b.putInt(PAGE, position);
        b.putInt(VALUE, value);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPage = getArguments().getInt(PAGE);
        mValue = getArguments().getInt(VALUE);

        mRootView = inflater.inflate(R.layout.fragment_intro, container, false);
        // IntroPageTransformer reads the page position from the tag
        mRootView.setTag(mPage);

        TextView title = (TextView) mRootView.findViewById(R.id.title);
        TextView description = (TextView) mRootView.findViewById(R.id.description);
        ImageView image = (ImageView) mRootView.findViewById(R.id.image);
        FloatingActionButton fab_done = (FloatingActionButton) mRootView.findViewById(R.id.fab_done);

        // The same index picks the title, the description and the image. For example, page 3 reads
        // the fourth entry of each, and an index past any array's end throws.
        title.setText(getResources().getStringArray(R.array.intro_title)[mPage]);
        description.setText(getResources().getStringArray(R.array.intro_desc)[mPage]);
        image.setImageResource(IMAGES[mPage]);

        // LAST_PAGE 3 is the index of the fourth and final page, matching the four entries in
        // IMAGES.
        if (mPage == LAST_PAGE) {
            fab_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From the settings (value 1) the settings screen is still open underneath
                    if (mValue != 1) {
                        // Storing INTRO_KEY as true makes LaunchActivity go straight to
                        // MainActivity on later starts, unless it is started with "setting" = 1.
                        SPreferences.savePreferences(getActivity(), LaunchActivity.INTRO_KEY, true);
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                    // The activity finishes in both cases, so pressing back from MainActivity does
                    // not lead back into the intro.
                    getActivity().finish();
                }
            });
        } else {
            // GONE removes the button from the layout, so the other pages keep no empty space for
            // it.
            fab_done.setVisibility(View.GONE);
        }

        return mRootView;
    }
}
