/*
 * Shows one catch-book entry, chosen by the "_id" long extra, and lets the user share, edit or
 * delete it. selectFromDB reads the row into the list field in a fixed slot order: photo at 0,
 * then size, weight, depth, other, place, water, day, time, title at 9, bait, released and boat at
 * 12. onStart and the share dialog both read the list by those slots. onStart also turns the
 * stored photo path into the check file and the myBitmap picture, and the share button tests both
 * to decide whether the image option can be chosen. The delete item removes the row only after the
 * user confirms, then closes the screen.
 */
package com.rr.angelninbb.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rr.angelninbb.R;
import com.rr.angelninbb.adapter.Database_Adapter;
import com.rr.angelninbb.fragments.Fangbuch;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.interfaces.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;


public class Fangbuch_Detail_Act extends AppCompatActivity {

	// Datenbank
	SQLiteDatabase myDB;
	Database_Adapter dba;

	String sql;
	File check, shareFile;

	CollapsingToolbarLayout collapsingToolbar;
	FloatingActionButton fab_social;

	long ID;
	/**
	 * Row values in query column order with _id left out, so slot n holds column n+1; it is empty
	 * when no row matched ID.
	 */
	ArrayList<String> list = new ArrayList<>();
	private ArrayList<Long> idList = new ArrayList<>();
	Cursor cursor;

	private Bitmap myBitmap;
	Toolbar mToolbar;

	Intent i;
	String colpath;

	private ImageView fish_photo;

	/**
	 * Finds the media store URI of an image by matching its absolute path against the DATA column.
	 * When no entry matches but the file exists, it inserts an entry with that path and returns
	 * the URI of the new entry. It returns null when nothing matches and the file is missing.
	 */
	public static Uri getImageContentUri(Context context, File imageFile) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media._ID},
				MediaStore.Images.Media.DATA + "=? ",
				new String[]{filePath}, null);
		Uri uri = null;
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();

			// The matched _id is appended to the base images URI, so id 42 gives that URI followed
			// by "/42".
			uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
		} else if (imageFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			uri = context.getContentResolver()
					.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		}
		if (cursor != null) cursor.close();
		return uri;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_fish_detail_act);

		if (getResources().getBoolean(R.bool.portrait_only)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		ID = 0;
		i = getIntent();
		// The value is -1 when the extra is missing.
		ID = i.getLongExtra("_id", -1);

		mToolbar = findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Toolbar and FAB Item
		collapsingToolbar = findViewById(R.id.collapsing_toolbar);
		fab_social = findViewById(R.id.fab_share);
		fab_social.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Indices 0 to 5 are the six share_array entries and all start checked; index 0,
				// the picture, is unchecked below when there is no image.
				Integer[] preSelectedItems = {0, 1, 2, 3, 4, 5};
				// Holds one slot for each text option 1 to 5, in that fixed order, so the post
				// always lists them the same way; slots for options not chosen stay empty and are
				// skipped.
				final String[] shareText = new String[]{"", "", "", "", ""};
				// A one-element array lets the anonymous callback set the flag.
				final boolean[] isImage = {false};
				// An index of -1 matches no entry, so nothing is disabled unless there is no image
				// file or no picture could be read from it.
				int d = -1;
				// ohne Bilddatei kann kein Bild geteilt werden
				if (check == null || !check.isFile() || myBitmap == null) {
					d = 0;
					preSelectedItems[0] = -1;
				}

				new MaterialDialog.Builder(Fangbuch_Detail_Act.this)
						.title(R.string.share_titel)
						.items(R.array.share_array)
						.itemsDisabledIndices(d)
						.itemsCallbackMultiChoice(preSelectedItems, new MaterialDialog.ListCallbackMultiChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
								if (!text.equals("")) {
									int ts = 0;
									String post = "";
									String[] arr = getResources().getStringArray(R.array.share_array);
									//Für Bild Teilen
									if (Arrays.asList(text).contains(arr[0])) {
										isImage[0] = true;
									}
									//Für Zeitpunkt Teilen
									if (Arrays.asList(text).contains(arr[1])) {
										// Slots 7 and 8 hold the catch day and time.
										shareText[0] = "Gefangen am: " + list.get(7) + " um " + list.get(8);
									}
									//Für Gewicht, Stärke, Größe Teilen
									if (Arrays.asList(text).contains(arr[2])) {
										shareText[1] = "Größe: " + list.get(1) + " cm"
												+ System.getProperty("line.separator")
												+ "Gewicht: " + list.get(2) + " kg"
												+ System.getProperty("line.separator")
												+ "Fangtiefe: " + list.get(3) + " m";
									}
									//Für Köder Teilen
									if (Arrays.asList(text).contains(arr[3])) {
										shareText[2] = "Köder: " + list.get(10);
									}
									//Für Fischhege Teilen
									if (Arrays.asList(text).contains(arr[4])) {
										shareText[3] = "Zurückgesetzt: " + list.get(11) + System.getProperty("line.separator") +
												"Vom Boot aus gefangen: " + list.get(12);
									}
									//Für Fangort Teilen
									if (Arrays.asList(text).contains(arr[5])) {
										shareText[4] = "Fangort: " + list.get(5) + System.getProperty("line.separator") +
												"Gewässer: " + list.get(6);
									}

									// Appends each non-empty slot followed by two line separators,
									// and appends the hashtags on the fifth pass whether or not
									// that slot is empty; with nothing chosen, the post is only
									// the hashtags.
									for (String s : shareText) {
										//Teilext zusammen setzen
										if (!s.equals("")) {
											post += s + System.getProperty("line.separator") + System.getProperty("line.separator");
										}
										//Hashtag ans Ende hängen
										if (ts == shareText.length - 1) {
											post += "#angelninbb #fangbuch #meinfang #AngelninBrandenburg";
										}
										ts++;
									}
									Log.d("SHARE", post);

									//präpariere Intent ets für Teilen
									Intent share;

									//Teile ein Bild
									if (isImage[0]) {
										//prepare Bitmap
										String pathOfBitmap = android.provider.MediaStore.Images.Media.insertImage(getContentResolver(), myBitmap, "SHARE", null);
										// insertImage stores myBitmap in the media store as a new
										// picture and returns its URI as a string, so each image
										// share adds another stored copy.
										Uri bmpUri = Uri.parse(pathOfBitmap);

										share = new Intent(Intent.ACTION_SEND);
										share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										// Singe Image
										share.putExtra(Intent.EXTRA_STREAM, bmpUri);
										share.putExtra(Intent.EXTRA_TEXT, post);
										share.setType("image/*");

										//teile den Text zusätzlich via Zwischenablage
										ClipboardManager clipperM = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

										// The post text is also copied to the clipboard, and the
										// toast tells the user it is there.
										ClipData clipper = ClipData.newPlainText("SHARE IMAGE", post);

										clipperM.setPrimaryClip(clipper);
										Toast.makeText(Fangbuch_Detail_Act.this, "Daten zum Teilen zwischengespeichert...", Toast.LENGTH_LONG).show();

									} else {
										share = ShareCompat.IntentBuilder.from(Fangbuch_Detail_Act.this)
												.setChooserTitle(R.string.share)
												.setType("text/plain")
												.setText(post)
												.getIntent();
									}

									// The chooser opens only when some app can handle the intent;
									// otherwise the confirm does nothing visible.
									if (share.resolveActivity(getPackageManager()) != null)
										startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));

								}
								return true;
							}
						})
						.positiveText("Teilen")
						.negativeText("Abbrechen")
						.show();

			}
		});


	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reloads the row each time the screen becomes visible, so changes saved in the edit
		// screen show on return.
		selectFromDB();

		fish_photo = findViewById(R.id.catched_fish_pic);
		TextView gros = findViewById(R.id.catched_fish_size);
		TextView gewi = findViewById(R.id.catched_fish_gewi);
		TextView fanti = findViewById(R.id.catched_fish_deep);
		TextView andere = findViewById(R.id.catched_fish_skoeder);
		TextView fanort = findViewById(R.id.catched_fo);
		TextView gewae = findViewById(R.id.catched_gewa);
		TextView fangta = findViewById(R.id.catched_date);
		TextView fangze = findViewById(R.id.catched_time);

		TextView koed = findViewById(R.id.catched_fish_koeder);
		TextView zurge = findViewById(R.id.catched_zuru);
		TextView Boot = findViewById(R.id.catched_boot);

		// Slot 0 is the photo path; a missing row and a null column both end up as an empty path,
		// which means no picture.
		if (list.size() == 0) {
			colpath = null;
		} else {
			colpath = list.get(0);
		}

		if (colpath == null) {
			colpath = "";
		}
		// wenn ein Bild hinterlegt wurde
		if (!colpath.equals("")) {
			check = new File(colpath);

			if (!check.isDirectory()) {

				//Ab Android 6: sdcard-Pfad auf das erste Verzeichnis unter /storage/ umbiegen
				if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && colpath.contains("sdcard")) {
					File storageDir = new File("/storage/");
					if (storageDir.isDirectory()) {
						String[] dirList = storageDir.list();
						System.out.println(dirList);
						// The path segment holding "sdcard" ("/mnt/sdcard/a.jpg" gives "mnt",
						// "sdcard", "a.jpg") is swapped for the name under /storage/ that holds
						// the file; with none the stored path stays.
						for (String dir : dirList) {
							String moved = colpath.replaceFirst("/[^/]*sdcard[^/]*/", "/" + dir + "/");
							if (new File(moved).isFile()) { colpath = moved; break; }
						}
						System.out.println(colpath);
					}
				}
				// A null result means the file could not be read: the placeholder is shown and
				// myBitmap stays null, which disables the image option in the share dialog.
				myBitmap = ImageUtils.getInstant().getCompressedBitmap(colpath);
				if (myBitmap == null) {
					fish_photo.setImageResource(R.drawable.add_fish_img);
					Toast.makeText(getBaseContext(), "Das aktuelle Bild wurde nicht mehr gefunden! Haben Sie es vielleicht gelöscht?", Toast.LENGTH_SHORT).show();
				} else fish_photo.setImageBitmap(myBitmap);
			}
		}

		// Slot 9, the geffi column, serves as the title here and on the action bar.
		collapsingToolbar.setTitle(list.get(9));
		// setting toolbartext
		collapsingToolbar.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		collapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getApplicationContext(), R.color.white));


		gros.setText(list.get(1));// gros:  CENTIMETER
		gewi.setText(list.get(2));
		// gewi:
		// GEWICHT
		fanti.setText(list.get(3));
		// fanti : FANGTIEFE
		if (list.get(4).equals(""))
			andere.setVisibility(View.GONE);
		else
			andere.setText(list.get(4));// andere : SONSTIGES

		fanort.setText(list.get(5));
		// fanort: Ort
		gewae.setText(list.get(6));// gewa : Gewässer
		fangta.setText(list.get(7));// fangta : Fangtag
		fangze.setText(list.get(8));// fanze :
		// Fangzeit
		koed.setText(list.get(10));// köder
		zurge.setText(list.get(11));// zurge Hege
		Boot.setText(list.get(12));//Boot

		getSupportActionBar().setTitle(list.get(9));// Fang

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onStart has already loaded the row, so only the list is refreshed; the views
		// keep what onStart set.
		selectFromDB();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Daten aus DB holen
	public void selectFromDB() {
		// Fische/Probleme Liste auslesen
		idList.clear();
		// Both lists are cleared first, so the second call from onResume does not append another
		// copy of the row after onStart's.
		list.clear();
		dba = new Database_Adapter(this);
		dba.open();
		// myDB is replaced on the next line by a handle from openOrCreateDatabase, and the query
		// runs on that handle.
		myDB = dba.mDatabase;

		try {
			myDB = openOrCreateDatabase("fang_database.db", MODE_PRIVATE, null);

			sql = "SELECT _id, photo, gros, gewi, fanti, andere, fanort, gewae, fangta, fangze, geffi, koed, zurge, Boot FROM fang WHERE _id = " + ID;
			cursor = myDB.rawQuery(sql, null);
			startManagingCursor(cursor);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					// Each matching row appends 13 strings, photo first; the readers expect one
					// row, in slots 0 to 12.
					do {
						idList.add(cursor.getLong(0));
						list.add(cursor.getString(1));// photo
						list.add(cursor.getString(2));// gros
						list.add(cursor.getString(3));// gewi
						list.add(cursor.getString(4));// fanti
						list.add(cursor.getString(5));// andere
						list.add(cursor.getString(6));// fanort
						list.add(cursor.getString(7));// gewae
						list.add(cursor.getString(8));// fangta
						list.add(cursor.getString(9));// fangze
						list.add(cursor.getString(10));// geffi
						list.add(cursor.getString(11));// koed
						list.add(cursor.getString(12));//Zurge
						list.add(cursor.getString(13));//Boot
					} while (cursor.moveToNext());
				}
			} catch (SQLException e) {
				// An SQL error is reported, and the list keeps whatever was read before it.
				Firebase.createFBReport(e);
			}
			cursor.moveToFirst();
			stopManagingCursor(cursor);
			cursor.close();
		} catch (Exception e) {
			// Any other failure is reported and both handles are closed before the early return;
			// the finally block still runs afterwards.
			Firebase.createFBReport(e);
			myDB.close();
			dba.close();
			return;
		} finally {
			if (myDB != null) {
				dba.close();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.show_fish_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		final Fragment catch_book = new Fangbuch();

		// on click
		if (item.getItemId() == R.id.action_delete) {
			dba = new Database_Adapter(this);
			dba.open();
			myDB = dba.mDatabase;
			// The delete runs later on this directly opened handle, which stays open while the
			// dialog waits.
			myDB = openOrCreateDatabase("fang_database.db", MODE_PRIVATE, null);

			final String sql = "DELETE FROM fang WHERE _id = " + ID;

			// Dialog anzeigen der nachfragt ob man wirklich einen Eintrag
			// löschen will
			new MaterialDialog.Builder(this)
					.title("Löschen")
					.iconRes(R.drawable.ic_warning_24dp)
					.content("Möchtest Sie den Fang wirklich löschen?")
					.cancelable(false)
					.negativeText("Ja")
					.positiveText("Nein")
					.callback(new MaterialDialog.ButtonCallback() {
						// Button roles are swapped: positive is labelled "Nein" and only cancels,
						// while negative is labelled "Ja" and deletes.
						@Override
						public void onPositive(MaterialDialog dialog) {
							dialog.cancel();
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							Toast.makeText(getApplicationContext(),
									"Eintrag gelöscht!", Toast.LENGTH_LONG)
									.show();
							myDB.execSQL(sql);
							// finish closes the detail screen right after the row is removed, so
							// the deleted entry is not shown again.
							finish();
							// Fangbuch neu laden
							ft.detach(catch_book);
							ft.attach(catch_book);
							ft.commit();
						}
					}).show();

			// wenn der edit button gedrückt wird
			// ID mittels bundle mitgeschickt
		} else if (item.getItemId() == R.id.action_edit) {
			// The edit screen receives the row id under the key "ID", not "_id" as this screen
			// reads it.
			Intent i = new Intent(this, Fang_Edit_Activity.class);
			Bundle b = new Bundle();
			b.putLong("ID", ID);
			i.putExtras(b);
			startActivity(i);
		}

		// Passes the item on to the base class, so Home/Up is still handled.
		return super.onOptionsItemSelected(item);
	}


}
