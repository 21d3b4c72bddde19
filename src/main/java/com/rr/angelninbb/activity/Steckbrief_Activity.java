/*
 * Shows the details of one fish and, on request, an ad card. onStart reads the "_id" and "ad"
 * extras, queries the fish table in fish_database.db for that id, and fills the text views, the
 * collapsing toolbar title and a drawable picture from the first matching row. When "ad" is true,
 * an AsyncTask fetches the ad JSON, picks a random entry from its "werbung" array and loads that
 * entry's image off the main thread. It also stores the entry's link in the url field, which the
 * ad image's click listener reads. onPostExecute then either shows the bitmap or hides the card.
 */
package com.rr.angelninbb.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.rr.angelninbb.R;
import com.rr.angelninbb.database.Database_Helper_Steckbrief;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.interfaces.Fetch_Ad;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class Steckbrief_Activity extends AppCompatActivity{

    /**
     * Written by the ad task on its background thread and read by the click listener on the UI
     * thread.
     */
    String url;
    /**
     * Receives eight strings per matched row, columns name through fish_size in query order;
     * onStart appends without clearing, so each start adds another set.
     */
    ArrayList<String> list = new ArrayList<>();
    CollapsingToolbarLayout collapsingToolbar;
    Toolbar mToolbar;
    CardView mCardAd;
    ImageView mIvAd;
    /**
     * Copied from the "ad" intent extra in onStart; decides whether the ad card is shown and the
     * ad task started.
     */
    boolean mClickAd = false;


    private ImageView fish_photo;

    /**
     * Holds the _id of each row the query returned, appended on every onStart.
     */
    private ArrayList<Long> idList = new ArrayList<>();

    /**
     * Only sets up layout, orientation and toolbar here; the fish data is loaded in onStart, so it
     * is read again each time the activity becomes visible.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fish_details_act);

        // The portrait_only boolean resource picks the lock; when it is false the screen is forced
        // to landscape rather than left free.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        mCardAd = (CardView) findViewById(R.id.cardAd);
        mIvAd = (ImageView) findViewById(R.id.iv_ad);

        // url is only set once the ad task has run its doInBackground; a tap before then, or
        // after the task found no link, opens nothing.
        mIvAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (url == null) return;
                //Intent for link
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent i = getIntent();
        // A missing "_id" extra gives -1, so the query matches no row, the later getString call
        // throws and the outer catch reports it.
        long ID = i.getLongExtra("_id", -1);
        mClickAd = i.getBooleanExtra("ad", false);

        // The ad task runs in parallel with the database work below, so the card can be visible
        // before its image arrives.
        if (mClickAd == true) {
            mCardAd.setVisibility(View.VISIBLE);
            //Set the Ad for the card
            setEverythinkForAd_Async getAd = new setEverythinkForAd_Async();
            getAd.execute();

        } else {
            mCardAd.setVisibility(View.GONE);
        }

        Database_Helper_Steckbrief dba_ = new Database_Helper_Steckbrief(this);
        SQLiteDatabase db = openOrCreateDatabase("fish_database.db", Context.MODE_PRIVATE, null);

        dba_.onOpen(db);

        try {

            // The id is appended as a number, giving for example "... FROM fish WHERE _id = 42".
            String sql = "SELECT _id, name, lname, stime, msize, koeder, pics, zucht, fish_size " +
                    "FROM fish " + "WHERE _id" + " = " + ID;

            Cursor cursor = db.rawQuery(sql, null);
            // Ties the cursor to the activity lifecycle until its row is shown below, where it
            // and the database are closed.
            startManagingCursor(cursor);
            if (cursor != null) {
                try {
                    // The loop collects every matching row into list and idList, but the views
                    // below show only the first row.
                    if (cursor.moveToFirst()) {
                        do {
                            idList.add(cursor.getLong(0));
                            list.add(cursor.getString(1));
                            list.add(cursor.getString(2));
                            list.add(cursor.getString(3));
                            list.add(cursor.getString(4));
                            list.add(cursor.getString(5));
                            list.add(cursor.getString(6));
                            list.add(cursor.getString(7));
                            list.add(cursor.getString(8));
                        } while (cursor.moveToNext());
                    }
                } catch (SQLException e) {
                    Firebase.createFBReport(e);
                }
            }
            // The loop leaves the cursor past the last row, so it is moved back to the first row
            // before the views are filled.
            cursor.moveToFirst();

            TextView fish_name = (TextView) findViewById(R.id.fisch_details);
            TextView lfish_name = (TextView) findViewById(R.id.fisch_lname);
            TextView stime = (TextView) findViewById(R.id.fisch_stime);
            TextView msize = (TextView) findViewById(R.id.fisch_msize);
            TextView koeder = (TextView) findViewById(R.id.fisch_koeder);
            TextView zucht = (TextView) findViewById(R.id.fisch_zucht);
            TextView fish_size = (TextView) findViewById(R.id.fisch_size);
            fish_photo = (ImageView) findViewById(R.id.fisch_pic);

            fish_name.setText(cursor.getString(1));
            collapsingToolbar.setTitle(cursor.getString(1));
            collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
            collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_800));

            lfish_name.setText(cursor.getString(2));
            stime.setText(cursor.getString(3));
            msize.setText(cursor.getString(4));
            koeder.setText(cursor.getString(5));
            zucht.setText(cursor.getString(7));
            fish_size.setText(cursor.getString(8));

            // The pics column holds a drawable resource name; getIdentifier returns 0 when no
            // drawable has that name.
            String pic = cursor.getString(6);
            resId = getResources().getIdentifier(pic, "drawable", getPackageName());
            fish_photo.setImageResource(resId);
            // Stopped before closing so the activity no longer tries to manage a cursor that is
            // already closed.
            stopManagingCursor(cursor);
            cursor.close();
            db.close();

        } catch (Exception ex) {
                Firebase.createFBReport(ex);
                dba_.close();
        } finally {
            // Runs after both the normal path and the catch, so the helper is closed once more in
            // either case.
            if (db != null) {
                dba_.close();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Database_Helper_Steckbrief dba_ = new Database_Helper_Steckbrief(this);
        SQLiteDatabase db = openOrCreateDatabase("fish_database.db", Context.MODE_PRIVATE, null);
        dba_.onOpen(db);
        db.close();
        dba_.close();

    }

    public void onPause() {
        super.onPause();

    }

    private int resId = 0;

    /**
     * Loads one ad in the background and applies it on the UI thread; execute() is called without
     * arguments, so the String parameters are not used.
     */
    public class setEverythinkForAd_Async extends AsyncTask<String, Void, String> {
        Bitmap theBitmap;
        String img_url;

        JSONObject ad;
        /**
         * Starts false and turns true when the ad JSON is null or missing a key; onPostExecute
         * then hides the card.
         */
        boolean isNull;

        @Override
        protected String doInBackground(String... urls) {

            // Blocking call, kept inside doInBackground so it stays off the main thread.
            ad = Fetch_Ad.getJSON(Steckbrief_Activity.this);

            try {
                if (ad != null) {
                    Random r = new Random();
                    // Index in 0 to length-1 of the "werbung" array; with three ads it is 0, 1 or
                    // 2.
                    int random = r.nextInt(ad.getJSONArray("werbung").length());

                    Random r2 = new Random();
                    int random2 = r2.nextInt(ad.getJSONArray("werbung").length());
                    if (random2 == 0)
                        random2++;

                    while (random == random2) {
                        if (random == 1 && random2 == 1) {
                            break;
                        } else if (random == random2){
                            random2 = r2.nextInt(ad.getJSONArray("werbung").length());
                            if (random2 == 0)
                                random2++;
                        }
                    }

                    // The link and the image come from the same randomly chosen entry, so a tap
                    // opens the page that belongs to the shown picture.
                    url = ad.getJSONArray("werbung").getJSONObject(random).getString("link");
                    img_url = ad.getJSONArray("werbung").getJSONObject(random).getString("image_url");

                } else
                    isNull = true;

            } catch (JSONException e) {
                e.printStackTrace();
                isNull = true;
            }

            // isNull is set when the fetch returned null or its JSON lacked an entry or key; the
            // card is then hidden.
            if (isNull != true) {
                Bitmap myBitmap = null;
                try {
                    // get() blocks until Glide has decoded the image at its original size; on
                    // interruption or load failure myBitmap stays null and that null is what
                    // onPostExecute sets.
                    myBitmap = Glide.with(Steckbrief_Activity.this).load(img_url).
                            asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }

                theBitmap = myBitmap;
            }
            return null;
        }


        @Override
        protected void onPostExecute(final String feed) {

            if (isNull) {
                mCardAd.setVisibility(View.GONE);
            } else
                mIvAd.setImageBitmap(theBitmap);

        }
    }
}
