package com.rr.angelninbb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.rr.angelninbb.adapter.IntroAdapter;
import com.rr.angelninbb.interfaces.IntroPageTransformer;
import com.rr.angelninbb.sharedPrefs.SPreferences;

/**
 * Launcher. Shows the intro on the first start and when the settings start it with the int extra
 * "setting" = 1; every other start goes straight on to MainActivity.
 */
public class LaunchActivity extends AppCompatActivity {

    // Set by IntroFragment once the intro was finished with its done button
    public static final String INTRO_KEY = "introShown";

    ViewPager mViewPager;
    int value = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 1 when started from the settings' intro entry
        value = getIntent().getIntExtra("setting", 0);
        boolean introShown = (boolean) SPreferences.loadPreferences(this, INTRO_KEY, false);

        if (introShown && value != 1) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_launch);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(new IntroAdapter(getSupportFragmentManager(), value));
        mViewPager.setPageTransformer(false, new IntroPageTransformer());
    }
}
