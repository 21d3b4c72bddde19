/*
 * Collects one catch record in a form and stores it as a database row, together with a photo. The
 * photo comes from the camera or the gallery. Date and time come from picker dialogs, and fish,
 * back, boat and bait come from list dialogs. Two preference keys tie the steps together:
 * "firststart" and "mPic_picpath". They are written before the camera starts and after a gallery
 * pick, and they are read back in onActivityResult, onResume and the save handler. On save, the
 * photo is moved into a folder on external storage and the row is inserted through
 * Database_Adapter. Back and home clear both keys so the next form starts empty.
 */
package com.rr.angelninbb.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.view.MenuItem;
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
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Fang_hinzu_Activity extends AppCompatActivity {
    public ImageView mImageView;
    Database_Adapter mDBAdapter;
    EditText mET_size, mET_weight, mET_deep, mET_other, mET_place, mET_waters, mET_ofish;
    TextView mTV_date, mTV_time, mTV_fish, mTV_back, mTV_boat, mTV_bait;
    /**
     * Static so the static nested picker fragments can write to them; they point at the same views
     * as mTV_date and mTV_time, so a picked value is exactly what the save handler reads.
     */
    static TextView mDateEdit;
    static TextView mTimeEdit;
    LinearLayout ll_other, ll_other_baits;
    FloatingActionButton fab_photo, fab_save;
    CollapsingToolbarLayout collapsingToolbar;
    String mSize, mWeight, mDeep, mOther, mPlace, mWaters, mDate, mTime, mFish, mBait, mReset, mBoat, mPicpath;

    /**
     * Path of the current photo, mirrored under the "mPic_picpath" preference so it is still known
     * when the camera returns and when the activity resumes.
     */
    public String mPic_picpath = "";
    String mDestPath = "";
    /**
     * These four labels double as the dialog options, and selectImage matches the tapped option by
     * comparing text with them, so they must stay distinct.
     */
    String mTitlepic="Foto auswählen";
    String mTakepic = "Foto machen";
    String mChoosepic = "Foto aus Album auswählen";
    String mBackpic="Zurück";
    Toolbar mToolbar;

    /**
     * Becomes false once the photo button is pressed; onResume reads the stored copy to choose
     * between the placeholder and the saved photo.
     */
    boolean firstStart = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fang_basis);
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
        collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), R.color.grey_800));

        // Pans the window instead of resizing it when the soft keyboard opens, so the focused
        // field stays visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        ll_other = findViewById(R.id.ll_fish_other);
        ll_other_baits = findViewById(R.id.ll_sonstige_baits);
        mET_size = findViewById(R.id.catch_length_prompt);
        mET_weight = findViewById(R.id.catch_weight_prompt);
        mET_deep = findViewById(R.id.catch_depth_prompt);
        mET_other = findViewById(R.id.sonstige_baits_prompt);
        mET_place = findViewById(R.id.catch_location_prompt);
        mET_waters = findViewById(R.id.location_sea_prompt);
        mET_ofish = findViewById(R.id.sonstige_fish_prompt);
        mTV_date = findViewById(R.id.catch_date_prompt);
        mTV_time = findViewById(R.id.catch_time_prompt);
        mTV_fish = findViewById(R.id.tv_showFish);
        mTV_back = findViewById(R.id.tv_back);
        mTV_boat = findViewById(R.id.tv_showBoat);
        mTV_bait = findViewById(R.id.tv_showBait);

        mImageView = findViewById(R.id.pic);
        // Show time/date editor.
        mDateEdit = findViewById(R.id.catch_date_prompt);
        mDateEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);

            }
        });
        mTimeEdit = findViewById(R.id.catch_time_prompt);
        mTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog(v);
            }
        });

        // Take a photo or choose one from the album
        fab_photo = findViewById(R.id.fab_foto);
        fab_photo.setOnClickListener(
                new FloatingActionButton.OnClickListener(){
                    @Override
                        public void onClick(View v){
                        // Stored before the picker opens, so onResume looks for a photo path
                        // rather than showing the placeholder after returning.
                        firstStart = false;
                        SPreferences.savePreferences(getApplicationContext(), "firststart", firstStart);
                        selectImage();
                    }});
        // Save all data
        fab_save = findViewById(R.id.fab);
        fab_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Target folder for kept photos: the external storage root plus
                // GString.PicSave_PATH, created on first use.
                File folder = new File(Environment.getExternalStorageDirectory() + GString.PicSave_PATH);

                if (!folder.exists())
                {
                    folder.mkdirs();//make the folder
                }

                // Reread from preferences because createFileUri and the gallery result store the
                // path there, not only in this field.
                mPic_picpath = (String) SPreferences.loadPreferences(getApplicationContext(), "mPic_picpath", "");
                // A cancelled camera leaves an empty file or none: no photo either.
                if (new File(mPic_picpath).length() == 0) mPic_picpath = "";

                // Keeps only the file name after the last separator; a source ending in
                // /image_x.jpg becomes folder/image_x.jpg. With an empty path the name part is
                // empty.
                mDestPath = folder.toString() + File.separator + mPic_picpath.substring(mPic_picpath.lastIndexOf(File.separator) + 1);
                File f1=new File(mPic_picpath);
                File f2=new File(mDestPath);

                try {

                    // copyFile deletes the source after copying, so the photo is moved; a failure
                    // is only reported and saving still goes on.
                    copyFile(f1,f2);
                }
                catch (IOException e)
                {
                    Firebase.createFBReport(e);
                }

                // The row always gets the destination path, whether or not the copy succeeded.
                mPicpath = mDestPath;
                mSize = mET_size.getText().toString();
                mWeight = mET_weight.getText().toString();
                mDeep = mET_deep.getText().toString();
                mOther =mET_other.getText().toString();
                mPlace = mET_place.getText().toString();
                mWaters =mET_waters.getText().toString();
                mDate = mTV_date.getText().toString();
                mTime = mTV_time.getText().toString();
                mFish = mTV_fish.getText().toString();
                // When the chosen fish text contains "Anderer Fisch", the free-text fish field
                // replaces it.
                if (mFish.contains("Anderer Fisch")) {mFish = mET_ofish.getText().toString(); }
                mBait = mTV_bait.getText().toString();
                mReset = mTV_back.getText().toString();
                mBoat = mTV_boat.getText().toString();

                // The adapter is opened only for this insert and closed after both the success and
                // the failure branch.
                mDBAdapter.open();
                long id = mDBAdapter.insert(mPicpath, mSize, mWeight, mDeep, mOther, mPlace, mWaters, mDate, mTime, mFish, mBait, mReset, mBoat);

                // A negative id counts as a failed insert. On success firstStart is saved as is
                // and the path is cleared, so the next form starts without the old photo.
                if (id >= 0) {

                    Toast.makeText(getApplicationContext(), "Gespeichert...", Toast.LENGTH_LONG).show();
                    SPreferences.savePreferences(getApplicationContext(), "firststart", firstStart);
                    SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", "");
                    finish();
                }
                else {
                    Toast.makeText(getApplicationContext(), "Nicht gespeichert...", Toast.LENGTH_LONG).show();
                }
                mDBAdapter.close();
            }
        });

        // Created last, which is fine because the only use is inside the save click handler, which
        // cannot run before onCreate has returned.
        mDBAdapter = new Database_Adapter(getApplicationContext());

    }

   // fish list dialog for selection
    public void showFish(View v) {
        String[] fish = getResources().getStringArray(R.array.fish);
        // Index 0 turns on the fish-specific handling in showDialog: toggling ll_other and setting
        // the toolbar title.
        showDialog(fish, mTV_fish, 0, ll_other);
    }

    public void showBack(View v) {
        String[] back = getResources().getStringArray(R.array.zuruck);
        // Index 1 has no branch in showDialog, so the selection only sets the text and the null
        // layout is never touched.
        showDialog(back, mTV_back, 1, null);
    }

    // boot list dialog for selection
    public void showBoat(View v) {
        String[] boat = getResources().getStringArray(R.array.boot);
        showDialog(boat, mTV_boat, 1, null);
    }

    // bait list dialog for selection
    public void showBait(View v) {
        String[] bait = getResources().getStringArray(R.array.bait);
        // Index 2 makes showDialog toggle the extra bait field.
        showDialog(bait, mTV_bait, 2, ll_other_baits);
    }

    /**
     * Shows mArray as a list and writes the tapped entry into mTv. mIndex 0 shows mLinearLayout
     * only for position 1 and also sets the toolbar title. mIndex 2 shows it only for positions 12
     * and 13. Any other index just sets the text, so mLinearLayout may be null only then.
     */
    private void showDialog(String [] mArray, final TextView mTv, final int mIndex, final LinearLayout mLinearLayout) {

        android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
        // Not cancelable: the dialog closes only through an item tap or the "Zurück" button.
        alert.setCancelable(false);

        ListView lv = new ListView(this);
        lv.setAdapter(new ArrayAdapter<>(this, R.layout.custom_array_layout, R.id.name, mArray));
        lv.setDivider(null);
        lv.setDividerHeight(0);

        alert.setView(lv);
        alert.setPositiveButton("Zurück", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Created before the item listener is attached, so the listener can dismiss this exact
        // dialog.
        final android.support.v7.app.AlertDialog alertDialog = alert.create();


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                if(mIndex == 0) {
                    if (position == 1) {
                        mLinearLayout.setVisibility(View.VISIBLE);

                    }
                    else {
                        mLinearLayout.setVisibility(View.GONE);

                    }

                    collapsingToolbar.setTitle(mArray[position]);
                }
                else if (mIndex == 2) {
                    // The 13th and 14th entries reveal the extra bait field. Any other entry hides
                    // it again, so changing the choice also hides a field that was shown earlier.
                    if (position == 12 || position == 13) {
                        mLinearLayout.setVisibility(View.VISIBLE);

                    }
                    else {
                        mLinearLayout.setVisibility(View.GONE);
                    }

                }

                mTv.setText(mArray[position]);
                alertDialog.dismiss();

            }
        });

        alertDialog.show();
    }


    private void selectImage() {
        final CharSequence[] options = { mTakepic, mChoosepic, mBackpic };

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Fang_hinzu_Activity.this);
        builder.setTitle(mTitlepic);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Options are told apart by their text, not by the index item.
                if (options[item].equals(mTakepic)) {

                    // Start the camera app; the photo is written to the file path created here
                    // and read back in onActivityResult.
                    Uri outputFileUri = createFileUri();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                    // Request code 1 means camera and 2 means gallery; onActivityResult branches
                    // on these values.
                    startActivityForResult(intent, 1);
                }
                else if (options[item].equals(mChoosepic)) {

                    //A new intent is created to pick a photo from the gallery. After a photo is choosen
                    //by user, this photo will be loaded as bitmap and displayed in the ImageView.
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 2);
                }
                else if (options[item].equals(mBackpic)) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results leave the image unchanged. After a cancelled camera the path
        // stays stored, which the save handler's length check covers.
        if (resultCode == RESULT_OK) {

            // The path of the resulted photo is loaded from the SharedPreferences.

            if (requestCode == 1) {

                try {
                    // The camera writes to the file named in EXTRA_OUTPUT, so the path comes from
                    // preferences rather than from the result intent.
                    mPic_picpath = (String) SPreferences.loadPreferences(getApplicationContext(), "mPic_picpath", "");
                    Bitmap myBitmap = ImageUtils.getInstant().getCompressedBitmap(mPic_picpath);
                    Log.w("path of image gallery: ", mPic_picpath);
                    mImageView.setImageDrawable(null);
                    mImageView.setImageBitmap(myBitmap);

                }
                catch (Exception e) {
                    Firebase.createFBReport(e);
                }

            } else if (requestCode == 2) {

                // The content Uri is turned into a file path by querying its MediaStore DATA
                // column; that path is then stored so onResume and the save handler see it.
                Uri selectedImage = data.getData();

                String[] filePath = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();

                int columnIndex = c.getColumnIndex(filePath[0]);

                mPic_picpath = c.getString(columnIndex);

                SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", mPic_picpath);

                c.close();

                Bitmap thumbnail = ImageUtils.getInstant().getCompressedBitmap(mPic_picpath);

                Log.w("path of image gallery: ", mPic_picpath);

                mImageView.setImageBitmap(thumbnail);
            }
        }
    }
    /**
     * Copies the whole file and then deletes the source, so the picture is moved, not duplicated.
     * A missing source, or one that already is the destination, does nothing and throws nothing.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {

        if(sourceFile.exists() && !sourceFile.getCanonicalPath().equals(destFile.getCanonicalPath()))
        {
        FileChannel source = new FileInputStream(sourceFile).getChannel();
        FileChannel destination = new FileOutputStream(destFile).getChannel();

        if (destination != null && source != null)
        {
            // Copies source.size() bytes from the start of the source into the destination,
            // starting at position 0.
            destination.transferFrom(source, 0, source.size());
        }

        if (source != null) {
            source.close();
        }
        if (destination != null) {
            destination.close();
        }
            // The source is deleted only after both channels are closed.
            sourceFile.delete();
            }
        }


    private Uri createFileUri() {

        // The name is "image_" followed by the yyyyMMdd date, the HH:mm:ss time in parentheses,
        // and ".jpg". Two photos taken within the same second get the same name.
        String storeFilename = "image_"+currentDateFormat()+".jpg";

        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        // The file lives in the public Pictures directory, and its path is stored before the
        // camera starts.
        mPic_picpath = storageDir.getAbsolutePath() + "/"+ storeFilename;
        //Save image path for reading when return to Activity
        SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", mPic_picpath);
        File file = new File(mPic_picpath);
        Uri uri = Uri.fromFile(file);
        return uri;
    }

    //To create unique image names
    private String currentDateFormat(){

        // Each format gets its own new Date(), so the two parts are read at slightly different
        // moments.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String currentTimeStamp =  dateFormat.format(new Date()) + "(" + timeFormat.format(new Date()) + ")";
        return currentTimeStamp;
    }

    public void showTimePickerDialog(View v) {
        DialogFragment newFragment = new Time_Picker_Frag();
        // Uses the framework fragment manager because the pickers extend
        // android.app.DialogFragment.
        newFragment.show(getFragmentManager(), "timePicker");
    }

    public void showDatePickerDialog(View v) {
        DialogFragment newFragment = new Date_Picker_Frag();
        newFragment.show(getFragmentManager(), "datePicker");
    }


    public static class Time_Picker_Frag extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current time as the default values for the picker
            final Calendar c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute,
                    DateFormat.is24HourFormat(getActivity()));
        }

        // on time picker result back to activity - to display selected time
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            // Hour and minute are zero-padded, so 9 and 5 give "09:05".
            mTimeEdit.setText( new StringBuilder().append(formateTime(hourOfDay)).append(":").append((formateTime(minute))));
        }

        /**
         * Adds one leading zero to values below 10: 7 becomes "07", while 12 stays "12".
         */
        private String formateTime (int time) {
            String timeStr;
            if (time < 10) {
                timeStr = "0" + String.valueOf(time);
            } else {
                timeStr = String.valueOf(time);
            }
            return timeStr;
        }

    }


    public static class Date_Picker_Frag extends DialogFragment implements  DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Use the current date as the default date for the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so onDateSet adds 1 before showing it.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        // on date picker result back to activity - to display selected date
        public void onDateSet(DatePicker view, int year, int month, int day) {

            // Shown as day.month.year with padding: day 3 and month index 0 give "03.01." followed
            // by the year.
            mDateEdit.setText( new StringBuilder().append(formateTime(day)).append(".").append(formateTime(month + 1)).append(".").append(formateTime(year)));
        }

        private String formateTime (int time) {
            String timeStr;
            if (time < 10) {
                timeStr = "0" + String.valueOf(time);
            } else {
                timeStr = String.valueOf(time);
            }
            return timeStr;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A missing key reads as false, so that case also goes through the stored-path branch
            // and falls back to the placeholder when no path is stored.
            firstStart = (Boolean)SPreferences.loadPreferences(getApplicationContext(), "firststart", false);

            if (firstStart) {
                mImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_fish_img));
            }
            else {
                mPic_picpath = (String) SPreferences.loadPreferences(getApplicationContext(), "mPic_picpath", "");
                if (!mPic_picpath.isEmpty()) {
                    Bitmap myBitmap = ImageUtils.getInstant().getCompressedBitmap(mPic_picpath);
                    // A path that yields no bitmap, such as an empty file left by a cancelled
                    // camera, also shows the placeholder.
                    if (myBitmap == null) {
                        mImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_fish_img));
                    } else {
                        Log.w("path of image gallery: ", mPic_picpath);
                        mImageView.setImageDrawable(null);
                        mImageView.setImageBitmap(myBitmap);
                    }
                }
                else {
                    mImageView.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.add_fish_img));
                }
            }
        }
        catch (Exception e) {
            // Any exception, including a failed cast of a stored value, is reported and the image
            // is left as it was.
            Firebase.createFBReport(e);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving by back discards the draft: both keys are reset, no row is inserted and no photo
        // is moved.
        SPreferences.savePreferences(getApplicationContext(), "firststart", true);
        SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", "");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button resets the same keys as back before super handles the navigation.
                SPreferences.savePreferences(getApplicationContext(), "firststart", true);
                SPreferences.savePreferences(getApplicationContext(), "mPic_picpath", "");
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
