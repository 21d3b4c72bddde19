package com.rr.angelninbb.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rr.angelninbb.R;
import com.rr.angelninbb.interfaces.RoundedImageView;

/**
 * Klasse welche die Gestaltung und den Inhalt des Reiters "about" definiert
 */
public class About extends Fragment
{
    RoundedImageView app_riv, me_riv; //VARIABEL ZUM AUFNEHMEN DER FORMATIERTEN BILDER
    View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.about, container, false); //INFLATER WEIST DER VARIABEL DIE XML AKTIVITÄT ZU

        app_riv = (RoundedImageView) mRootView.findViewById(R.id.app); //WEIST RoundendImageView DER XML ZU
        app_riv.setImageDrawable(getMyDrawable(getActivity(), R.drawable.app)); //WEIST BILD AUS DEM DRAWABLE ORDNER RoundendImageView IN XML ZU
        // The border is 6 wide and white, and both images are set up the same way.
        app_riv.setBorderWidth(6); //DEFINIERT DIE BREITE DER UMRANDUNG VOM WERT 0-N BSP: 6
        app_riv.setBorderColor(ContextCompat.getColor(getActivity(), R.color.white)); //DEFINIERT DIE FARBE DER UMRANDUNG


        me_riv = (RoundedImageView) mRootView.findViewById(R.id.me);
        me_riv.setImageDrawable(getMyDrawable(getActivity(), R.drawable.me));
        me_riv.setBorderWidth(6);
        me_riv.setBorderColor(ContextCompat.getColor(getActivity(), R.color.white));

        return mRootView;
    }

    //ABFRAGE DER ANDROID VERSION UND BESTIMMTEN, WELCHE METHODE GENOMMEN WERDEN SOLL
    public Drawable getMyDrawable(Activity myActivity, int drawable)
    {
        Resources res = myActivity.getResources();
        Context con = myActivity.getBaseContext();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? ContextCompat.getDrawable( con, drawable) : res.getDrawable(drawable);
    }
}
