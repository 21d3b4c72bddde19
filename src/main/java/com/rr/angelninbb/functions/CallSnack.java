/*
 * Shows Snackbar messages with white text. Each of the four static helpers builds a Snackbar,
 * finds the text view inside its layout by R.id.snackbar_text, recolours it and shows it. The
 * helpers differ only in how the anchor view and the text are supplied: a view ID looked up in an
 * activity, a view with a literal string, a view with a string resource, or a view with a literal
 * prefix plus a resource.
 */
package com.rr.angelninbb.functions;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.rr.angelninbb.R;

public class CallSnack {

    public static void showSnackbarWithID(Activity mActivity, int mViewID, int stringID, int snackLenght) {
        // The ID must name a view in the activity's current layout, since that view is the anchor
        // the Snackbar is attached from.
        Snackbar snack = Snackbar.make(mActivity.findViewById(mViewID), mActivity.getResources().getString(stringID), snackLenght);
        View view = snack.getView();
        TextView tv = (TextView) view.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        snack.show();
    }

    public static void showSnackbarWithView(View mView, String message, int snackLenght) {
        Snackbar snackbar = Snackbar.make(mView, message, snackLenght);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public static void showSnackbarWithViewID(Activity mActivity, View mView, int stringID, int snackLenght) {
        Snackbar snackbar = Snackbar.make(mView, mActivity.getResources().getString(stringID), snackLenght);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public static void showSnackbarWithViewIDMessadge(Activity mActivity, View mView, String message, int stringID, int snackLenght) {
        // The message and the resource text are joined with no separator, so "5" and " saved" give
        // "5 saved"; any space must be part of one of them.
        Snackbar snackbar = Snackbar.make(mView, message + mActivity.getResources().getString(stringID), snackLenght);
        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

}
