/*
 * Lets the user edit one saved catch record from the fang table, chosen by the ID intent extra.
 * onCreate sets up the layout and toolbars; onStart then reads the row once, wires the fields,
 * choice dialogs and buttons, and fills the form. The photo button hands off to the camera or the
 * gallery, and the chosen path lives in the shared preference mPic_picpath, so onActivityResult,
 * the save button and onDestroy all work on the same value. Saving moves a new picture into the
 * app's picture folder, writes every field back with one UPDATE and finishes the activity.
 */
package com.rr.angelninbb.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rr.angelninbb.GString;
import com.rr.angelninbb.R;
import com.rr.angelninbb.adapter.Database_Adapter;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.interfaces.ImageUtils;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Fang_Edit_Activity extends AppCompatActivity {
    public ImageView mImageView;
    Database_Adapter mDBAdapter;
    SQLiteDatabase mDB;
    /**
     * Gets the 13 text columns of the row in query order, from photo through Boot.
     */
    ArrayList<String> mList = new ArrayList<>();
    long mID;
    /**
     * Loaded from the fish, bait, zuruck and boot arrays in onStart.
     */
    String[] mArr_fish, mArr_reset, mArr_bait, mArr_boat;
    FloatingActionButton fab_photo, fab_save;
    Toolbar mToolbar;
    CollapsingToolbarLayout collapsingToolbar;
    LinearLayout ll_other, ll_other_baits;
    EditText mET_size, mET_weight, mET_deep, mET_other, mET_place, mET_waters, mET_ofish;
    /**
     * mPic_picpath mirrors the preference of the same name and holds the new photo's path, or is
     * empty when there is none; mDestPath is where save moves that photo.
     */
    String mPic_picpath = "", mDestPath = "";
    /**
     * Static so the static picker fragments below can write the chosen date and time into them
     * without an activity instance.
     */
    static TextView mDateEdit,mTimeEdit;
    /**
     * The first four strings are the photo dialog's labels; selectImage compares the tapped item
     * against them with equals to pick the action, so changing one label changes both the text and
     * the match.
     */
    String mTitlepic = "Foto auswählen", mTakepic = "Foto machen", mChoosepic = "Foto aus Album auswählen", mBackpic = "Zurück", mPicpath, mSize, mWeight, mDeep, mOther, mPlace, mWaters, mDate, mTime, mFish, mBait, mReset, mBoat;
    TextView mTV_fish, mTV_time, mTV_back, mTV_bait, mTV_date, mTV_boat;
    /**
     * The photo path exactly as stored in the row, written back unchanged when no new photo is
     * saved.
     */
    String mColpath;
    private File mFile;
    private Bitmap mBitmap, mBitmap1;
    private OutputStream mOutFile = null;
    /**
     * Gets one _id per read row; once it is non-empty, later onStart calls return early.
     */
    private ArrayList<Long> mIdList = new ArrayList<Long>();
    Uri photoPath;

    @Override
    protected void onStart() {
        super.onStart();
        // The form is filled once; coming back from the camera or gallery keeps what was typed.
        if (!mIdList.isEmpty()) return;
        // Bundle.getLong returns 0 when the extra is missing, so a missing ID asks for row 0.
        mID = 0;
        Bundle extras = getIntent().getExtras();
        mID = extras.getLong("ID");

        mDBAdapter = new Database_Adapter(this);
        mDBAdapter.open();
        mDB = mDBAdapter.mDatabase;

        try {
            // mID is a long, so joining it into the SQL text can only add digits.
            mDB = openOrCreateDatabase("fang_database.db", SQLiteDatabase.OPEN_READWRITE, null);
            String sql = "SELECT _id, photo, gros, gewi, fanti, andere, fanort, gewae, fangta, fangze, geffi, koed, zurge, Boot FROM fang WHERE _id = " + mID;
            Cursor cursor = mDB.rawQuery(sql, null);
            // Lets the activity manage the cursor's lifecycle, so it is not closed here.
            startManagingCursor(cursor);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            // Each row adds its id to mIdList and its 13 values to mList, which
                            // keeps the guard in onStart working.
                            mIdList.add(cursor.getLong(0));
                            mList.add(cursor.getString(1));
                            mList.add(cursor.getString(2));
                            mList.add(cursor.getString(3));
                            mList.add(cursor.getString(4));
                            mList.add(cursor.getString(5));
                            mList.add(cursor.getString(6));
                            mList.add(cursor.getString(7));
                            mList.add(cursor.getString(8));
                            mList.add(cursor.getString(9));
                            mList.add(cursor.getString(10));
                            mList.add(cursor.getString(11));
                            mList.add(cursor.getString(12));
                            mList.add(cursor.getString(13));
                        } while (cursor.moveToNext());
                    }
                } catch (SQLException e) {
                    Firebase.createFBReport(e);
                }
            }
            // The loop leaves the cursor past the last row, so this returns it to the first row
            // for the getString calls below. With no row for the id those calls throw, and the
            // outer catch reports the error and closes the databases, leaving the form empty.
            cursor.moveToFirst();


            mET_size = (EditText) findViewById(R.id.catch_length_prompt);
            mET_weight = (EditText) findViewById(R.id.catch_weight_prompt);
            mET_deep = (EditText) findViewById(R.id.catch_depth_prompt);
            mET_other = (EditText) findViewById(R.id.sonstige_baits_prompt);
            mET_place = (EditText) findViewById(R.id.catch_location_prompt);
            mET_waters = (EditText) findViewById(R.id.location_sea_prompt);
            mET_ofish = (EditText) findViewById(R.id.sonstige_fish_prompt);
            mTV_date = (TextView) findViewById(R.id.catch_date_prompt);
            mTV_time = (TextView) findViewById(R.id.catch_time_prompt);


            mTV_fish = (TextView) findViewById(R.id.tv_showFish);
            mTV_back = (TextView) findViewById(R.id.tv_back);
            mTV_boat = (TextView) findViewById(R.id.tv_showBoat);
            mTV_bait = (TextView) findViewById(R.id.tv_showBait);
            mImageView = (ImageView) findViewById(R.id.pic);

            // Same view as mTV_date; it is also kept in the static field so Date_Picker_Frag can
            // set it.
            mDateEdit = (TextView) findViewById(R.id.catch_date_prompt);
            mDateEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePickerDialog(v);
                }
            });

            mTimeEdit = (TextView) findViewById(R.id.catch_time_prompt);
            mTimeEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTimePickerDialog(v);
                }
            });

            ll_other = (LinearLayout) findViewById(R.id.ll_fish_other);
            ll_other_baits = (LinearLayout) findViewById(R.id.ll_sonstige_baits);


            //___________________________________________________FAB Foto
            fab_photo = (FloatingActionButton) findViewById(R.id.fab_foto);
            fab_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectImage();
                }
            });



            //___________________________________________________FAB Save
            fab_save = (FloatingActionButton) findViewById(R.id.fab);
            fab_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    File folder = new File(Environment.getExternalStorageDirectory() + GString.PicSave_PATH);

                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    // Rereads the path from preferences, not the field, because the camera result
                    // handler and createFileUri only store it there reliably.
                    mPic_picpath = (String) SPreferences.loadPreferences(getApplicationContext(), "mPic_picpath", "");
                    // A cancelled camera leaves an empty file or none: no new photo either.
                    if (new File(mPic_picpath).length() == 0) mPic_picpath = "";
                    // Keeps just the file name and puts it under the folder: a path ending in
                    // /a.jpg becomes folder/a.jpg. An empty path has no separator, so lastIndexOf
                    // gives -1 and the whole empty string is kept, making the target the bare
                    // folder.
                    mDestPath = (folder.toString() + File.separator + mPic_picpath.substring(mPic_picpath.lastIndexOf(File.separator) + 1));
                    File f1 = new File(mPic_picpath);
                    File f2 = new File(mDestPath);

                    try {
                        // copyFile deletes the source after copying, so this is a move. A missing
                        // source, or a picture already in the folder, leaves both files untouched.
                        copyFile(f1, f2);
                    } catch (IOException io) {
                        io.printStackTrace();
                        // The copy failed, so the catch keeps its photo.
                        mPic_picpath = "";
                    }

                    // mDestPath is used only when a new photo exists; otherwise the row keeps the
                    // path it already had in mColpath.
                    mPicpath = mDestPath;

                    if (mPic_picpath.equals("")) {
                        mPicpath = mColpath;
                    }

                    mSize = mET_size.getText().toString();
                    mWeight = mET_weight.getText().toString();
                    mDeep = mET_deep.getText().toString();
                    mOther = mET_other.getText().toString();
                    mPlace = mET_place.getText().toString();
                    mWaters = mET_waters.getText().toString();
                    mDate = mTV_date.getText().toString();
                    mTime = mTV_time.getText().toString();
                    mFish = mTV_fish.getText().toString();
                    // When the other-fish choice is shown, the typed name is saved instead of the
                    // list label.
                    if (mFish.contains("Anderer Fisch")) {
                        mFish = mET_ofish.getText().toString();
                    }
                    mBait = mTV_bait.getText().toString();
                    mReset = mTV_back.getText().toString();
                    mBoat = mTV_boat.getText().toString();
                    mDBAdapter.open();
                    mDB = mDBAdapter.mDatabase;
                    mDB = openOrCreateDatabase("fang_database.db", SQLiteDatabase.OPEN_READWRITE, null);
                    // The 13 values are bound in the same column order as the SELECT; only the id
                    // is part of the SQL text.
                    String sql = "UPDATE fang SET photo=?, gros=?, gewi=?, fanti=?, andere=?, fanort=?, gewae=?, fangta=?, fangze=?, geffi=?, koed=?, zurge=?, Boot=? WHERE _id = "+mID;
                    mDB.execSQL(sql, new Object[]{mPicpath, mSize, mWeight, mDeep, mOther, mPlace, mWaters, mDate, mTime, mFish, mBait, mReset, mBoat});
                    mDB.close();

                    Toast.makeText(getApplicationContext(), "Gespeichert...", Toast.LENGTH_LONG).show();
                    // Clears the stored photo path so the next edit starts without a picked
                    // picture.
                    SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", "");
                    finish();
                    mDBAdapter.close();
                }
            });

            mDBAdapter = new Database_Adapter(getApplicationContext());
            mArr_fish = getResources().getStringArray(R.array.fish);
            mArr_bait = getResources().getStringArray(R.array.bait);
            mArr_reset = getResources().getStringArray(R.array.zuruck);
            mArr_boat = getResources().getStringArray(R.array.boot);

            // mColpath keeps the stored value as it is; the remapping below only changes the copy
            // used to display the picture.
            String colpath = mColpath = cursor.getString(1);
            if (colpath != null) {
                // On Android 6 and later, a path containing "sdcard" may point to an old mount
                // location, so each entry under /storage/ is tried in its place.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && colpath.contains("sdcard")) {
                    File file = new File("/storage/");


                    if (file.isDirectory()) {
                        String[] dirList = file.list();
                        System.out.println(dirList);

                        // swap the "sdcard" path segment for the entry under /storage/ that holds
                        // the file; with none the stored path stays
                        for (String dir : dirList) {
                            // Replaces the first path segment containing "sdcard": with entry
                            // emulated, /storage/sdcard0/Fotos/a.jpg becomes
                            // /storage/emulated/Fotos/a.jpg. The first candidate that exists as a
                            // file wins.
                            String moved = colpath.replaceFirst("/[^/]*sdcard[^/]*/", "/" + dir + "/");
                            if (new File(moved).isFile()) { colpath = moved; break; }
                        }


                        System.out.println(colpath);
                    }
                }

                // convertBitmap returns null when decoding fails, which is the only case that
                // shows the missing-picture toast.
                mBitmap1 = convertBitmap(colpath);
                if (mBitmap1 == null) {

                    Toast.makeText(getBaseContext(), "Das aktuelle Bild wurde nicht mehr gefunden! Haben Sie es vielleicht gelöscht?", Toast.LENGTH_SHORT).show();

                } else {

                    mImageView.setImageBitmap(mBitmap1);
                }
            }


            mET_size.setText(cursor.getString(2));
            mET_weight.setText(cursor.getString(3));
            mET_deep.setText(cursor.getString(4));
            mET_other.setText(cursor.getString(5));
            mET_place.setText(cursor.getString(6));
            mET_waters.setText(cursor.getString(7));
            mDateEdit.setText(cursor.getString(8));
            mTimeEdit.setText(cursor.getString(9));
            // Column 10 is the fish name, which also titles both toolbars; collapsingToolbar and
            // mToolbar come from onCreate, which runs before onStart.
            collapsingToolbar.setTitle(cursor.getString(10));
            // ll_other is not opened here, so a record saved with a typed fish name simply shows
            // that name.
            mTV_fish.setText(cursor.getString(10));
            mTV_bait.setText(cursor.getString(11));
            // Opens the other-baits input only for the exact saved label "Sonstige".
            if (cursor.getString(11).equals("Sonstige")) {
                ll_other_baits.setVisibility(View.VISIBLE);
            }
            mTV_back.setText(cursor.getString(12));
            mTV_boat.setText(cursor.getString(13));
            mToolbar.setTitle(cursor.getString(10));


        } catch (Exception e) {
            Firebase.createFBReport(e);
            mDB.close();
            mDBAdapter.close();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An edit left without saving leaves its picked photo to no later form.
        if (isFinishing()) SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", "");
    }

    public Uri getURI(String path) {
        File f = new File(path);
        Uri uri = Uri.fromFile(f);
        return uri;
    }

    public void showFish(View view) {
        final String[] fish = getResources().getStringArray(R.array.fish);
        // Index 0 makes list position 1 open the other-fish input and puts the choice into the
        // collapsing toolbar title.
        showDialog(fish, mTV_fish, 0, ll_other);

    }

    public void showBack(View view) {
        final String[] back = getResources().getStringArray(R.array.zuruck);
        // Index 1 means no layout is toggled, so a null LinearLayout is fine here.
        showDialog(back, mTV_back, 1, null);
    }

    public void showBoat(View view) {
        final String[] boat = getResources().getStringArray(R.array.boot);
        showDialog(boat, mTV_boat, 1, null);
    }

    public void showBait(View view) {
        final String[] bait = getResources().getStringArray(R.array.bait);
        // Index 2 opens the other-baits input for list positions 12 and 13.
        showDialog(bait, mTV_bait, 2, ll_other_baits);

    }

    /**
     * Shows mArray as a list. Tapping an item writes it into mTV and, depending on mIndex, shows
     * or hides mLL; indexes other than 0 and 2 only set the text.
     */
    private void showDialog(final String[] mArray, final TextView mTV, final int mIndex, final LinearLayout mLL) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog closes only through the Zurück button or an item tap.
        alert.setCancelable(false);
        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter(this, R.layout.custom_array_layout, R.id.name, mArray));
        lv.setDivider(null);
        lv.setDividerHeight(0);
        alert.setView(lv);

        alert.setPositiveButton("Zurück", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created before the item listener is set, so the listener can dismiss it.
        final AlertDialog alertDialog = alert.create();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mIndex == 0) {
                    if (position == 1)
                        mLL.setVisibility(View.VISIBLE);
                    else
                        mLL.setVisibility(View.GONE);

                    collapsingToolbar.setTitle(mArray[position]);
                } else if (mIndex == 2) {
                    if (position == 12 || position == 13)
                        mLL.setVisibility(View.VISIBLE);
                    else
                        mLL.setVisibility(View.GONE);
                }
                mTV.setText(mArray[position]);
                alertDialog.dismiss();
            }

        });
        alertDialog.show();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and toolbars are set up here because onStart uses mToolbar and collapsingToolbar
        // to set titles.
        setContentView(R.layout.fang_basis);

        //___________________________________________________Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //___________________________________________________ExpandedAppBar
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }


    private void selectImage() {
        final CharSequence[] options = {mTakepic, mChoosepic, mBackpic};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(mTitlepic);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {


                if (options[item].equals(mTakepic)) {
                    // createFileUri stores the target path in preferences before the camera
                    // starts; the result handler reads it back from there because it does not use
                    // the returned intent's data.
                    Uri outputFileUri = createFileUri();
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    startActivityForResult(cameraIntent, 1);

                } else if (options[item].equals(mChoosepic)) {

                    // Request code 2 marks a gallery pick, request code 1 a camera shot.
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickPhoto, 2);

                } else if (options[item].equals(mBackpic)) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera leaves the stored path pointing to an empty or absent file, which the
        // save button detects by its length.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                try {
                    // Only previews the picture; the path is already in preferences from
                    // createFileUri.
                    mPic_picpath = (String) SPreferences.loadPreferences(getApplicationContext(), "mPic_picpath", "");

                    Bitmap myBitmap = null;

                    myBitmap = ImageUtils.getInstant().getCompressedBitmap(mPic_picpath);
                    Log.w("path of image gallery: ", mPic_picpath);
                    mImageView.setImageDrawable(null);
                    mImageView.setImageBitmap(myBitmap);

                } catch (Exception e) {
                    Firebase.createFBReport(e);
                }


            } else if (requestCode == 2) {

                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                // Turns the content URI into a file path through the DATA column. On save, that
                // file is moved out of the gallery's folder into the app folder.
                mPic_picpath = c.getString(columnIndex);
                c.close();
                Bitmap thumbnail = ImageUtils.getInstant().getCompressedBitmap(mPic_picpath);

                // Stored so the save button finds the gallery path the same way it finds a camera
                // path.
                SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", mPic_picpath);
                Log.w("path of image gallery: ", mPic_picpath);
                mImageView.setImageBitmap(thumbnail);

            }
        }
    }


    private void copyFile(File sourceFile, File destFile) throws IOException {
        // The canonical path comparison skips copying a file onto itself; opening the
        // FileOutputStream would truncate it to zero first.
        if (sourceFile.exists() && !sourceFile.getCanonicalPath().equals(destFile.getCanonicalPath())) {
            FileChannel source = new FileInputStream(sourceFile).getChannel();
            FileChannel destination = new FileOutputStream(destFile).getChannel();
            if (destination != null && source != null) {
                // Copies the whole source in one transfer, from offset 0 for source.size() bytes.
                destination.transferFrom(source, 0, source.size());
            }
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
            // Deleting the source makes the copy a move.
            sourceFile.delete();
        }
    }




    private Uri createFileUri() {
        // Gives names like image_yyyyMMdd(HH:mm:ss).jpg in the public Pictures folder, so the name
        // is unique per second.
        String storeFilename = "image_" + currentDateFormat() + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        mPic_picpath = storageDir.getAbsolutePath() + "/" + storeFilename;
        SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", mPic_picpath);
        File file = new File(mPic_picpath);
        Uri uri = Uri.fromFile(file);
        return uri;
    }


    private String currentDateFormat() {
        // Date and time come from two separate Date objects joined as date(time).
        SimpleDateFormat currentTimeStampFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat currentTimeStampFormat1 = new SimpleDateFormat("HH:mm:ss");
        String currentTimeStamp = currentTimeStampFormat.format(new Date()) + "(" + currentTimeStampFormat1.format(new Date()) + ")";
        return currentTimeStamp;

    }



    public void showTimePickerDialog(View v) {
        // Time_Picker_Frag writes its result straight into the static mTimeEdit.
        DialogFragment newFragment = new Time_Picker_Frag();
        newFragment.show(getFragmentManager(), "timePicker");
    }

    public static class Time_Picker_Frag extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The picker opens at the current time, not at the time already in the field.
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Shows a 12-hour or 24-hour clock to match the device setting.
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            // Zero-pads both parts: hour 7 and minute 5 give 07:05.
            mTimeEdit.setText(formateTime(hour) + ":" + formateTime(minute));
        }

        /**
         * Adds a leading zero below 10, so 7 gives 07 and 12 stays 12.
         */
        private String formateTime(int time) {
            String StrTime;
            if (time < 10) {
                StrTime = "0" + String.valueOf(time);
            } else {
                StrTime = String.valueOf(time);
            }
            return StrTime;
        }
    }

    public void showDatePickerDialog(View v) {
        // Date_Picker_Frag writes its result straight into the static mDateEdit.
        DialogFragment newFragment = new Date_Picker_Frag();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    public static class Date_Picker_Frag extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as default date in the date picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months start at 0, so the month is raised by one first: day 5 of month
            // index 2 gives 05.03. followed by the year. The four-digit year passes through the
            // padding unchanged.
            mDateEdit.setText(formateTime(day) + "." + formateTime(++month) + "." + formateTime(
                    year));
        }
        private String formateTime(int time) {
            String StrTime;
            if (time < 10) {
                StrTime = "0" + String.valueOf(time);
            } else {
                StrTime = String.valueOf(time);
            }
            return StrTime;
        }
    }

    /**
     * Returns null instead of throwing when the picture can't be decoded, after reporting the
     * error; onStart uses that null to show its missing-picture toast.
     */
    public Bitmap convertBitmap(String Path) {
        Bitmap myBitmap = null;
        try {
            myBitmap = ImageUtils.getInstant().getCompressedBitmap(Path);

        } catch (Exception e) {
            Firebase.createFBReport(e);
        }
        return myBitmap;
    }

}
