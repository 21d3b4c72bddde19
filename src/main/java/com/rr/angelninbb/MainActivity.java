/*
 * Hosts the app's navigation drawer and puts one fragment at a time into content_frame as drawer
 * entries and toolbar menu items are chosen. It also runs a startup sequence: a permission check
 * from API 23, notification and backup alarms, a header check for a newer places database, and a
 * changelog dialog after a version change. Below API 23 onCreate runs that sequence itself; from
 * API 23 permissionWrapper or onRequestPermissionsResult runs it. Each copy reaches init, either
 * directly or when DBUpdate_Async finishes. DBUpdate_Async leaves the server's Last-Modified value
 * in curr_time, and downloadDB_Async later saves that same curr_time as lastUpdate, so a download
 * must follow a header check.
 */
package com.rr.angelninbb;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.rr.angelninbb.activity.Preference_Activity;
import com.rr.angelninbb.fragments.About;
import com.rr.angelninbb.fragments.Fangbuch;
import com.rr.angelninbb.fragments.Gewa_Hinzu;
import com.rr.angelninbb.fragments.Nearby_Places;
import com.rr.angelninbb.fragments.Nearby_Places_New;
import com.rr.angelninbb.fragments.Places;
import com.rr.angelninbb.fragments.Steckbrief;
import com.rr.angelninbb.fragments.Wetter;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.receiver.BackupDbReceiver;
import com.rr.angelninbb.receiver.NotificationDbReceiver;
import com.rr.angelninbb.services.StartBackupService;
import com.rr.angelninbb.services.StartService;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

/**
 * One activity whose fragments are created once as fields and reused, so choosing an entry again
 * shows the same fragment object.
 */
@SuppressLint({ "ShowToast", "InflateParams" })
public class MainActivity extends AppCompatActivity {

	// Request codes that onRequestPermissionsResult switches on: 125 for the startup batch, 124
	// for location from the nearby entry, 123 for storage from the settings entry.
	private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 125;
	private final int REQUEST_CODE_ASK_PERMISSIONS_LOCATION = 124;
	private final int REQUEST_CODE_ASK_PERMISSIONS_WRITE = 123;

	// SharedPreferences file and key holding the versionCode for which init last showed the
	// changelog.
	private final String PRIVATE_PREF = "myapp";
	private final String VERSION_KEY = "version_number";

	Toolbar mToolbar;

	// Last table filter and sort column chosen in the options menu, passed unchanged to setTable
	// and setOrder.
	public String Tablequery;
	public String Sortquery;
	// lastUpdate is the stored Last-Modified value of the last successful download; curr_time is
	// the value from the newest header check, and the two are compared in
	// DBUpdate_Async.onPostExecute.
	public String lastUpdate = "";
	public String curr_time = "";
	// Copy of the interval preference, read from preferences again before each use.
	long interval;
	// Progress dialog of downloadDB_Async, kept as a field so onDestroy can dismiss it if the
	// activity goes away during a download.
	MaterialDialog pDialog;

	// Copy of the NOTIFY preference, read in DBUpdate_Async.onPostExecute.
	boolean isNotify;
	// True while the catch book is shown; onBackPressed then anchors its snackbar to main_content
	// instead of content_frame.
	boolean isCatch = false;
	// Copies of the ServiceStopped and BackupServiceStopped preferences; false means the matching
	// alarm is scheduled if its service is not running.
	boolean backupserviceStopped, serviceStopped;
	// isWiFi mirrors the network preference: true means isDataAvailable counts only a Wi-Fi
	// connection.
	boolean isWiFi, isNotPaid;
	// Static reference to the instance most recently created, set in onCreate.
	public static Activity mainActivity;
	// These instances receive the sort order and table filter in onOptionsItemSelected; the
	// fragments placed in content_frame are the separate fields below.
	Steckbrief fds = new Steckbrief();
	Fangbuch cb = new Fangbuch();
	Places p = new Places();

	// Fragments shown in content_frame. selectItem swaps them in with replace, and menu actions
	// refresh one by detaching and re-attaching it, which rebuilds its view.
	Fragment about = new About();
	Fragment places = new Places();
	Fragment n_places = new Nearby_Places();
	Fragment n_places_n = new Nearby_Places_New();
	Fragment gewa_hinzu = new Gewa_Hinzu();
	Fragment weather = new Wetter();
	Fragment fish_profiles = new Steckbrief();
	Fragment catch_book = new Fangbuch();

	// sel_umkreis is the index picked in the radius list, where 3 is the custom entry; umkreis is
	// the radius in km stored under umkreis.
	int sel_umkreis = 0;
	int umkreis = 0;
	// Mirrors VIEW_NEARBY: false selects Nearby_Places_New when online, true selects
	// Nearby_Places.
	boolean switchView = false;
	// Cleared when the view toggle runs and set again 1500 ms later, so taps on action_view within
	// that window are ignored.
	boolean isWaitFinish = true;
	boolean isCustom = false;
	// Persisted as PERMISSION_WRITE and PERMISSION_LOCATION; selectItem reads the persisted
	// values, not these fields.
	boolean isWriteGive, isLocationGive;
	// Identifier last passed to selectItem; the drawer click listener uses it to select a sub-item
	// again.
	int selected = 0;
	// True when the interval preference is 1; set in startAlarmanager.
	boolean daily = false;

	// BEGIN_INCLUDE(drawer_variables)
	private Drawer result = null;
	private AccountHeader headerResult = null;
	// Time of the back press that last showed the exit hint; 0 means none yet.
	private long lastBackPressTime = 0;
	// END_INCLUDE(drawer_variables)
	private int startpos = 1000;
	// Identifier of the last drawer entry handled by selectItem, starting at the preselected
	// sub-item 1000.
	private long lastPos = startpos;
	// Checks Play services each time the activity comes to the front, not only when it is created.
	protected void onResume() {
		super.onResume();
		checkPlayServices();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to every view inflated afterwards.
		setTheme(R.style.AppTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drawer_main);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);

		/**
		 * Bildschirmausrichtung festlegen läd jedoch den Bildschirm neu
		 */

        if(this.getResources().getBoolean(R.bool.portrait_only)){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
		// BEGIN_INCLUDE(inflate_drawerlayout)
		
		mainActivity = this;
		// END_INCLUDE(inflate_drawerlayout)
		// BEGIN_INCLUDE(create_account_headers)

		// Create the AccountHeader
		 headerResult = new AccountHeaderBuilder().withActivity(this)
		 .withHeaderBackground(R.drawable.header)
		 .build();
		// END_INCLUDE(create_account_headers)

		// BEGIN_INCLUDE(create_drawer)

		// Create the Drawer
		 result = new DrawerBuilder()
		 .withActivity(this)
		 .withActionBarDrawerToggleAnimated(true)
		.withToolbar(mToolbar)
		// Set the AccountHeader we created earlier for the header
		.withAccountHeader(headerResult)
		// Add the items we want to use with our Drawer
		.addDrawerItems(
		 new ExpandableDrawerItem().withName(R.string.menu2).withIcon(GoogleMaterial.Icon.gmd_explore).withIsExpanded(true).withSelectable(false).withSubItems(
				 new SecondaryDrawerItem().withName(R.string.menu2_1).withLevel(2).withIcon(GoogleMaterial.Icon.gmd_explore).withIdentifier(1000),
				 new SecondaryDrawerItem().withName(R.string.menu2_2).withLevel(2).withIcon(GoogleMaterial.Icon.gmd_add_location).withIdentifier(1001)),
		 new PrimaryDrawerItem().withName(R.string.menu1).withIcon(GoogleMaterial.Icon.gmd_my_location).withIdentifier(2),
		 new PrimaryDrawerItem().withName(R.string.menu5).withIcon(GoogleMaterial.Icon.gmd_assignment).withIdentifier(3),
		 new PrimaryDrawerItem().withName(R.string.menu4).withIcon(GoogleMaterial.Icon.gmd_today).withIdentifier(4),
		 new PrimaryDrawerItem().withName(R.string.menu3).withIcon(GoogleMaterial.Icon.gmd_cloud).withIdentifier(5),
		 new DividerDrawerItem(),
		 new SecondaryDrawerItem().withName(R.string.menu6).withIcon(GoogleMaterial.Icon.gmd_settings).withIdentifier(6),
		 new SecondaryDrawerItem().withName(R.string.menu7).withIcon(GoogleMaterial.Icon.gmd_info_outline).withIdentifier(7)
		 )
		 .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
			 // A click at position 1 is not passed to selectItem; if sub-item 1000 or 1001 was the
			 // current page, setSelection with true selects it again and fires this listener for
			 // it. Other Nameable entries set the toolbar title, except identifier 8, and go to
			 // selectItem. Returning false leaves the click unconsumed.
			 @Override
			 public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
				 // do something with the clicked item :D
				 if (drawerItem != null && drawerItem instanceof Nameable) {
					 if (position != 1){
						 if(drawerItem.getIdentifier() != 8){
							 getSupportActionBar().setTitle(((Nameable) drawerItem).getName().getText(MainActivity.this));
						 }
						 selectItem(drawerItem.getIdentifier());
					 } else {
						 if(selected == 1000 || selected == 1001){
							 result.setSelection(selected, true);
						 }
					 }
				 }
				 return false;
			 }
		 }).withOnDrawerListener(new Drawer.OnDrawerListener() {
			 @Override
			 public void onDrawerOpened(View drawerView) {
				 System.out.println("open");
				 // Rebuilds the options menu each time the drawer opens or closes.
				 MainActivity.this.invalidateOptionsMenu();
			 }

			 @Override
			 public void onDrawerClosed(View drawerView) {
				 MainActivity.this.invalidateOptionsMenu();
				 System.out.println("close");
			 }

			 @Override
			 public void onDrawerSlide(View slideOffset, float slideOffset1) {

			 }
		 })
		 .withFireOnInitialOnClick(true)
		.withSavedInstance(savedInstanceState)
		 .withSelectedItem(startpos)
		 .build();
		// END_INCLUDE(create_drawer)

		/**
		 * Wenn größergleich API23, dann nach Berechtigungen schauen
		 * (Marshmallow eingeführt Überprüfung der Berechtigungen durch Benutzer)
		 * Wenn nicht vorhanden, dann mit Alarmanager und Testung Activity starten
		 */

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// From API 23 the startup sequence waits for the permission check here, or for
			// onRequestPermissionsResult if a request is made.
			permissionWrapper();
		} else {
			// Below API 23 permissions are granted at install, so both are recorded as given.
			isLocationGive = true;
			isWriteGive = true;
			SPreferences.savePreferences(MainActivity.this, "PERMISSION_WRITE", isWriteGive);
			SPreferences.savePreferences(MainActivity.this, "PERMISSION_LOCATION", isLocationGive);
			/**
			 * Nur mit Datenverbindung Alarmanager und Datenbankprüfung starten
			 */
			if (isDataAvailable()) {

				// 0 means notifications are off, 1 means daily at 10:00. Any other value is handed
				// to startAlarmanager as an interval in seconds.
				interval = (int) SPreferences.loadPreferences(MainActivity.this, "interval", 0);
				// BackupServiceStopped defaults to true, so the backup alarm is only scheduled
				// once that preference holds false.
				serviceStopped = (boolean) SPreferences.loadPreferences(MainActivity.this, "ServiceStopped", false);
				backupserviceStopped = (boolean) SPreferences.loadPreferences(MainActivity.this, "BackupServiceStopped", true);

				if (interval != 0) {
					/**
					 * Wenn Alarmanager noch nicht gestartet dann,
					 * starte Alarmanager und Testung Activity der Datenbank
					 */
					if (serviceStopped == false) {
						// Scheduling is skipped while StartService is already running.
						if(!isMyServiceRunning(StartService.class)){
							startAlarmanager();
						}
					}

					// The header check runs only when notifications are on and a connection
					// exists. It calls init when it finishes, so init is not called here.
					new DBUpdate_Async().execute();
				} else {
					// With notifications off no header check runs, and init is called at once.
					init();
				}

				if (backupserviceStopped == false) {
					if(!isMyServiceRunning(StartBackupService.class)){
						startBackupAlarmanager();
					}
				}
			}else {
				// Without a usable connection no alarm is scheduled and only init runs.
				init();
			}
		}
	}

	/**
	 * StartBackupService für Backup der Datenbank
	 */
	private void startBackupAlarmanager() {
		// Broadcast to BackupDbReceiver with request code 0 and no flags. It is a different intent
		// from the notification alarm because the receiver class differs.
		Intent i = new Intent(this, BackupDbReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);

		Calendar calendar = Calendar.getInstance();
		Calendar now = Calendar.getInstance();

		// Next 03:00: at 14:30 today's 03:00 has passed, so a day is added and the alarm is
		// tomorrow at 03:00; at 02:00 it stays today.
		calendar.set(Calendar.HOUR_OF_DAY, 3);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		if (calendar.before(now)) {
			calendar.add(Calendar.DATE, 1);
		}
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The call depends on API level: set below KitKat, setExact up to Lollipop, and
		// setExactAndAllowWhileIdle from Marshmallow, which can also fire in Doze. Each call
		// schedules a single alarm.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		} else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
		// Records that the backup alarm is scheduled.
		SPreferences.savePreferences(MainActivity.this, "BackupServiceStopped", false);
	}

	/**
	 * StartService für Benachrichtigung
	 */
	private void startAlarmanager() {
		Intent i = new Intent(this, NotificationDbReceiver.class);
		// StartService is named only so it can be stopped when notifications are off.
		Intent start = new Intent(this, StartService.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);
		// The current preference decides, not the value left in the field.
		interval = (int) SPreferences.loadPreferences(this, "interval", 0);
		if(interval == 1){
			daily = true;
		} else {
			daily = false;
		}

		if (interval != 0) {
			if(daily){
				Calendar calendar = Calendar.getInstance();
				Calendar now = Calendar.getInstance();
				// Next 10:00, rolled over the same way as the backup alarm: at 11:15 it becomes
				// tomorrow at 10:00.
				calendar.set(Calendar.HOUR_OF_DAY, 10);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				if (calendar.before(now)) {
					calendar.add(Calendar.DATE, 1);
				}

				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				} else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				}

			} else {
				// The stored interval is in seconds; the alarm fires that long from now.
				AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					// Example: interval 900 gives now plus 900000 ms, which is 15 minutes. The
					// 1000L literal keeps the product a long.
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000L, sender);
				} else if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000L, sender);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000L, sender);
				}
			}

			// ServiceStopped false tells later starts that the notification alarm should stay
			// scheduled.
			SPreferences.savePreferences(MainActivity.this, "ServiceStopped", false);
		} else {
			// Interval 0 turns notifications off: the flag is stored and any running StartService
			// is stopped.
			SPreferences.savePreferences(MainActivity.this, "ServiceStopped", true);
			stopService(start);
		}

	}

	// Not cancelable, so the user must pick a button. Ja is registered as the negative button and
	// starts downloadDB_Async; Nein, the positive button, only closes the dialog.
	private void showUpdateDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.ic_cloud_download_24dp);
		alert.setTitle("Aktualisierung verfügbar");
		alert.setMessage("Eine Aktualisierung der Angelplätze ist verfügbar möchtest du diese herunterladen?");
		alert.setCancelable(false);

		alert.setNegativeButton("Ja", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				new downloadDB_Async().execute();
			}
		});
		alert.setPositiveButton("Nein", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alert.show();
	}

	@Override
	public void onBackPressed() {

		FragmentManager fm = getSupportFragmentManager();

		// Close the drawer; a second back press within 4 seconds closes the application.
		result.closeDrawer();
		// Example: the hint was shown at 10000 ms and back is pressed at 12000; 10000 is not below
		// 8000, so default back handling runs. A press at 15000 would show the hint again. A press
		// that shows the hint also pops the top back-stack entry.
		if (lastBackPressTime < System.currentTimeMillis() - 4000) {
			if (isCatch) {
				CallSnack.showSnackbarWithViewID(MainActivity.this, findViewById(R.id.main_content), R.string.backpress, Snackbar.LENGTH_LONG);
			} else {
				CallSnack.showSnackbarWithViewID(MainActivity.this, findViewById(R.id.content_frame), R.string.backpress, Snackbar.LENGTH_LONG);
			}
			lastBackPressTime = System.currentTimeMillis();
			fm.popBackStack();

		} else {
			super.onBackPressed();
		}
	}

	// Shows the changelog once per app version. A missing saved version reads as 0, so a first
	// install shows it. The new version is saved at once, before the dialog is answered, so a
	// second init in the same start shows nothing. If the package lookup fails, the current
	// version stays 0 and nothing is shown.
	private void init() {
		SharedPreferences sharedPref = this.getSharedPreferences(PRIVATE_PREF, Context.MODE_PRIVATE);
		int savedVersionNumber = sharedPref.getInt(VERSION_KEY, 0);
		int currentVersionNumber = 0;

		// Get PackageManager to get current version
		try {
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			currentVersionNumber = pi.versionCode;
		} catch (Exception e) {
			Firebase.createFBReport(e);
		}

		if (currentVersionNumber > savedVersionNumber) {
			// No dialog is shown while the activity is finishing, but the version is still saved,
			// so that version's changelog is skipped.
			if(!isFinishing()) {
				showWhatsNewDialog();
			}
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt(VERSION_KEY, currentVersionNumber);
			editor.commit();
		}
	}

	// The changelog page is loaded from the app's assets. Links tapped inside it load in the same
	// WebView.
	private void showWhatsNewDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setIcon(R.drawable.ic_info_outline_24dp);
		alert.setCancelable(false);
		alert.setTitle("Changelog " + getResources().getString(R.string.change_vers));

		WebView wv = new WebView(this);
		wv.loadUrl("file:///android_asset/changelog.html");
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);

				return true;
			}
		});

		alert.setView(wv);
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Confirming sets NOTIFY and starts a new header check, which can then offer the
				// database update. That check calls init again, and init finds the version already
				// saved.
				dialog.dismiss();
				SPreferences.savePreferences(getApplicationContext(), "NOTIFY", true);
				new DBUpdate_Async().execute();
			}
		});

		alert.show();
	}

	// Click handler shared by the social link views, matched by view id. Each branch opens its
	// address with ACTION_VIEW and passes ActivityNotFoundException to Firebase.createFBReport
	// when no app can handle it.
	public void social_click (View v) {

		int id = v.getId();
		if (id == R.id.g_plus) {

			Intent gplus = new Intent(Intent.ACTION_VIEW);
			gplus.setData(Uri.parse("https://plus.google.com/100000000000000000000"));
			try {
				startActivity(gplus);
			}catch(ActivityNotFoundException ex) {
				Firebase.createFBReport(ex);
			}
		}
		else if (id == R.id.face) {
			Intent fb = new Intent(Intent.ACTION_VIEW);
			fb.setData(Uri.parse("https://www.facebook.com/pages/Example-Fishing-Spots/100000000000000"));
			try {
				startActivity(fb);
			}catch(ActivityNotFoundException ex) {
				Firebase.createFBReport(ex);
			}
		}
		else if (id == R.id.tw) {
			Intent tw = new Intent(Intent.ACTION_VIEW);
			tw.setData(Uri.parse("https://twitter.com/example_fishing"));
			try {
				startActivity(tw);
			}catch(ActivityNotFoundException ex) {
				Firebase.createFBReport(ex);
			}
		}
		else if (id == R.id.insta) {
			Intent insta = new Intent(Intent.ACTION_VIEW);
			insta.setData(Uri.parse("https://www.instagram.com/examplefishing/"));
			try {
				startActivity(insta);
			}catch(ActivityNotFoundException ex) {
				Firebase.createFBReport(ex);
			}
		}
		else if (id == R.id.g_plus_me) {
			Intent gplus = new Intent(Intent.ACTION_VIEW);
			gplus.setData(Uri.parse("https://plus.google.com/u/0/+ExampleDeveloper"));
			try {
				startActivity(gplus);
			}catch(ActivityNotFoundException ex) {
				Firebase.createFBReport(ex);
			}
		}
		else if (id == R.id.face_me) {
			Intent fb = new Intent(Intent.ACTION_VIEW);
			fb.setData(Uri.parse("https://www.facebook.com/example.developer"));
			try {
				startActivity(fb);
			}catch(ActivityNotFoundException ex) {
				Firebase.createFBReport(ex);
			}
		}
		else if (id == R.id.tw_me) {
			Intent tw = new Intent(Intent.ACTION_VIEW);
			tw.setData(Uri.parse("https://twitter.com/exampledev"));
			try {
				startActivity(tw);
			}catch(ActivityNotFoundException ex) {
				Firebase.createFBReport(ex);
			}
		}

	}

	// A single transaction is begun here and committed only by the branch that uses it. Sort and
	// filter items pass a value to fds, cb or p, then detach and re-attach the matching displayed
	// fragment in one commit, which rebuilds its view.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		int menuid = item.getItemId();
		if (menuid == R.id.sort_falpha) {
			Sortquery = "name";
			fds.setOrder(getApplicationContext(), Sortquery);

			ft.detach(fish_profiles);
			ft.attach(fish_profiles);
			ft.commit();
		} else if (menuid == R.id.sort_schonzeit) {
			Sortquery = "stime";
			fds.setOrder(getApplicationContext(), Sortquery);

			ft.detach(fish_profiles);
			ft.attach(fish_profiles);
			ft.commit();
		} else if (menuid == R.id.sort_calpha) {
			Sortquery = "geffi";
			cb.setOrder(Sortquery);

			ft.detach(catch_book);
			ft.attach(catch_book);
			ft.commit();
		} else if (menuid == R.id.sort_cdate) {
			Sortquery = "fangta";
			cb.setOrder(Sortquery);

			ft.detach(catch_book);
			ft.attach(catch_book);
			ft.commit();
		} else if (menuid == R.id.sort_csize) {
			Sortquery = "gros";
			cb.setOrder(Sortquery);

			ft.detach(catch_book);
			ft.attach(catch_book);
			ft.commit();
		} else if (menuid == R.id.sort_clast) {
			// The only sort value with a direction: descending by _id.
			Sortquery = "_id DESC";
			cb.setOrder(Sortquery);

			ft.detach(catch_book);
			ft.attach(catch_book);
			ft.commit();
		} else if (menuid == R.id.sort_palpha) {
			Sortquery = "map_places";
			p.setOrder(getApplicationContext(), Sortquery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.sort_pid) {
			Sortquery = "gewa_nr";
			p.setOrder(getApplicationContext(), Sortquery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.place_all) {
			// Table filter values, including all, are passed as plain strings to p.setTable.
			Tablequery = "all";
			p.setTable(Tablequery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.place_b) {
			Tablequery = "B";
			p.setTable(Tablequery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.place_cb) {
			Tablequery = "CB";
			p.setTable(Tablequery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.place_fo) {
			Tablequery = "FO";
			p.setTable(Tablequery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.place_p) {
			Tablequery = "P";
			p.setTable(Tablequery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.place_salmo) {
			Tablequery = "SALMO";
			p.setTable(Tablequery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.place_vvg) {
			Tablequery = "VVG";
			p.setTable(Tablequery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.place_andere) {
			Tablequery = "Kein_LAVB";
			p.setTable(Tablequery);

			ft.detach(places);
			ft.attach(places);
			ft.commit();
		} else if (menuid == R.id.change_city) {
			// INDEX 0 asks for a city as text, and changeCity applies it.
			showInputDialog(R.string.change_city, R.string.hint_city, 0);
		} else if (menuid == R.id.action_nearby) {
			// Example: a stored radius of 25 is not a preset, so the fourth entry shows 25 km in
			// brackets; 10, 20 or 40 leave it without a number.
			String benutzerd;
			int dist = (int) SPreferences.loadPreferences(getApplicationContext(),
					"umkreis", 10);
			if (dist != 10 && dist != 20 && dist != 40) {
				benutzerd = "Benutzerdefiniert Umkreis (" + String.valueOf(dist) + " km)";
			} else {
				benutzerd = "Benutzerdefiniert Umkreis";
			}
			String[] n_arr = new String[] { "10 km", "20 km", "40 km", benutzerd };

			// The stored index preselects a radio entry; the default 0 is 10 km.
			sel_umkreis = (int) SPreferences.loadPreferences(MainActivity.this, "sel_umkreis", 0);
			new MaterialDialog.Builder(MainActivity.this)
					.title("Umkreis erweitern")
					.items(n_arr)
					.itemsCallbackSingleChoice(sel_umkreis, new MaterialDialog.ListCallbackSingleChoice() {
						@Override
						public boolean onSelection(MaterialDialog dialog, View view,
												   int which, CharSequence text) {
							// Presets store the index and radius at once. The custom entry stores
							// nothing here; it opens the numeric input dialog, which saves index 3
							// and the typed value.
							if (which == 0) {
								umkreis = 10;
								SPreferences.savePreferences(getApplicationContext(), "sel_umkreis", which);
								SPreferences.savePreferences(getApplicationContext(), "umkreis", umkreis);
								isCustom = false;
							} else if (which == 1) {
								umkreis = 20;
								SPreferences.savePreferences(getApplicationContext(), "sel_umkreis", which);
								SPreferences.savePreferences(getApplicationContext(), "umkreis", umkreis);
								isCustom = false;
							} else if (which == 2) {
								umkreis = 40;
								SPreferences.savePreferences(getApplicationContext(), "sel_umkreis", which);
								SPreferences.savePreferences(getApplicationContext(), "umkreis", umkreis);
								isCustom = false;
							} else if (which == 3) {
								isCustom = true;
								showInputDialog(R.string.title_distance, R.string.hint_distance, 1);
							}
							// Returning true accepts the selection.
							return true;
						}
					})
					.positiveText(android.R.string.ok)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							super.onPositive(dialog);
							// OK refreshes whichever nearby fragment VIEW_NEARBY selects, using
							// the transaction begun for this menu call.
							switchView = (boolean) SPreferences.loadPreferences(getApplicationContext(), "VIEW_NEARBY", false);
							if (!switchView) {
								ft.detach(n_places_n);
								ft.attach(n_places_n);
								ft.commit();
							} else {
								ft.detach(n_places);
								ft.attach(n_places);
								ft.commit();
							}
						}
					})
					.show();
		} else if (menuid == R.id.action_view) {

			// Toggles VIEW_NEARBY. If it is true and online, it becomes false and shows
			// Nearby_Places_New. If it is true and offline, it stays true and shows Nearby_Places
			// with an offline snackbar. If it is false, it becomes true and shows Nearby_Places.
			switchView = (boolean) SPreferences.loadPreferences(getApplicationContext(), "VIEW_NEARBY", false);

			if(isWaitFinish) {
				isWaitFinish = false;
				if (switchView) {
					if(isDataAvailable()) {
						SPreferences.savePreferences(getApplicationContext(),
								"VIEW_NEARBY", false);
						ft.replace(R.id.content_frame, n_places_n);
						ft.commitAllowingStateLoss();
					} else {
						ft.replace(R.id.content_frame, n_places);
						ft.commitAllowingStateLoss();
						CallSnack.showSnackbarWithView(findViewById(R.id.content_frame), "Keine Internetverbindung möglich, Offline - Modus aktiviert", Snackbar.LENGTH_LONG);
					}
				} else {
					SPreferences.savePreferences(getApplicationContext(),
							"VIEW_NEARBY", true);
					ft.replace(R.id.content_frame, n_places);
					ft.commitAllowingStateLoss();
				}

				// Re-enables the toggle after 1500 ms.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						isWaitFinish = true;
					}
				}, 1500);
			}
		}
		// Every item also goes to super, whether or not a branch above handled it.
		return super.onOptionsItemSelected(item);
	}

	// INDEX 0 shows a text field for a city, 1 a number field for a radius. The negative button
	// carries the OK label and applies the input; the positive button, labelled Cancel, only
	// closes the dialog.
	private void showInputDialog(int title, int hint, final int INDEX) {
		boolean wrapInScrollView = true;
		View dialog = View.inflate(getBaseContext(), R.layout.editview_dialog,
				null);

		final EditText dialogedit = (EditText) dialog.findViewById(R.id.edit);
		dialogedit.setHint(hint);
		if(INDEX == 0) {
			dialogedit.setInputType(InputType.TYPE_CLASS_TEXT);
		} else if (INDEX == 1){
			dialogedit.setInputType(InputType.TYPE_CLASS_NUMBER);
		}

		new MaterialDialog.Builder(this)
				.customView(dialog, wrapInScrollView)
				.title(title)
				.negativeText(android.R.string.ok)
				.positiveText(android.R.string.cancel)
				.cancelable(false)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dialog.cancel();
						dialog.dismiss();
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						if (INDEX == 0) {
							changeCity(dialogedit.getText().toString());
						} else if (INDEX == 1){
							FragmentManager fm = getSupportFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();

							String text = dialogedit.getText().toString();
							if(text.equals("")) {
								umkreis = 0;
							} else {
								// Empty input stores radius 0. Input above 2147483647 is too
								// large for an int and stores the largest radius.
								try {
									umkreis = Integer.parseInt(text);
								} catch (NumberFormatException e) {
									umkreis = Integer.MAX_VALUE;
								}
							}

							// Index 3 preselects the custom entry next time. For example, input 50
							// stores a radius of 50 km.
							SPreferences.savePreferences(getApplicationContext(), "sel_umkreis", 3);
							SPreferences.savePreferences(getApplicationContext(), "umkreis", umkreis);

							// Refreshes the nearby fragment that VIEW_NEARBY selects, as the
							// preset path does.
							switchView = (boolean) SPreferences.loadPreferences(getApplicationContext(), "VIEW_NEARBY", false);
							if (!switchView) {
								ft.detach(n_places_n);
								ft.attach(n_places_n);
								ft.commit();
							} else {
								ft.detach(n_places);
								ft.attach(n_places);
								ft.commit();
							}
						}
						dialog.dismiss();
						dialog.cancel();
					}
				})
				.show();
	}

	// Saves the city, then detaches and re-attaches the weather fragment so its view is rebuilt;
	// an empty string is saved as given.
	public void changeCity(String city) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		SPreferences.savePreferences(getApplicationContext(), "city", city);
		ft.detach(weather);
		ft.attach(weather);
		ft.commit();
	}

	// The drawer adds its selection state to the bundle before super saves it; withSavedInstance
	// in onCreate reads it back.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// add the values which need to be saved from the drawer to the bundle
		super.onSaveInstanceState(result.saveInstanceState(outState));
	}

	// Takes a drawer identifier, not a list position. Each branch puts at most one fragment into
	// content_frame. The transaction is committed even when nothing was added, allowing state loss
	// so a call after state saving does not throw. An unknown identifier commits an empty
	// transaction but still updates selected.
	private void selectItem(long position) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if(position == 1000){
			isCatch = false;
			ft.replace(R.id.content_frame, places);
			lastPos = position;
		} else if(position == 1001){
			isCatch = false;
			ft.replace(R.id.content_frame, gewa_hinzu);
			lastPos = position;
		} else if(position == 2){
			// result is null until the drawer's build() in onCreate has returned, so before then
			// this branch only records lastPos.
			if(result != null) {
				// Collapses the expandable group when a top-level entry is opened.
				result.getAdapter().collapse();
				// The persisted flag decides. If it is false, a snackbar offers to request both
				// location permissions under code 124.
				isLocationGive = (boolean) SPreferences.loadPreferences(MainActivity.this, "PERMISSION_LOCATION", false);
				if (isLocationGive) {

					switchView = (boolean) SPreferences.loadPreferences(getApplicationContext(), "VIEW_NEARBY", false);
					if (!switchView) {
						if(isDataAvailable()) {
							ft.replace(R.id.content_frame, n_places_n);
						} else {
							ft.replace(R.id.content_frame, n_places);
							CallSnack.showSnackbarWithView(findViewById(R.id.content_frame), "Keine Internetverbindung möglich, Offline - Modus aktiviert", Snackbar.LENGTH_LONG);
						}
					} else {
						ft.replace(R.id.content_frame, n_places);
					}
				} else {
					showDeniedSnackbar(R.id.content_frame, "Bitte erlaube die Berechtigung LOCATIONS", new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"}, REQUEST_CODE_ASK_PERMISSIONS_LOCATION);
				}
			}
			lastPos = position;
		} else if(position == 3){
			if(result != null) {
				result.getAdapter().collapse();
				isCatch = true;
				ft.replace(R.id.content_frame, catch_book);
			}
			lastPos = position;
		} else if(position == 4){
			if(result != null) {
				result.getAdapter().collapse();
				isCatch = false;
				ft.replace(R.id.content_frame, fish_profiles);
			}
			lastPos = position;
		} else if(position == 5){
			if(result != null) {
				result.getAdapter().collapse();
				isCatch = false;
				ft.replace(R.id.content_frame, weather);
			}
			lastPos = position;
		} else if(position == 6){
			if(result != null) {
				result.getAdapter().collapse();
				isWriteGive = (boolean) SPreferences.loadPreferences(MainActivity.this, "PERMISSION_WRITE", false);
				if(isWriteGive) {
					isCatch = false;
					Intent i = new Intent(MainActivity.this, Preference_Activity.class);
					startActivity(i);
					// Settings replace this activity: it finishes after starting
					// Preference_Activity.
					finish();
				} else {
					showDeniedSnackbar(R.id.content_frame, "Bitte erlaube die Berechtigung SPEICHERN", new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, REQUEST_CODE_ASK_PERMISSIONS_WRITE);
				}
			}
			lastPos = position;
		} else if(position == 7){
			if(result != null) {
				result.getAdapter().collapse();
				isCatch = false;
				ft.replace(R.id.content_frame, about);
			}
			lastPos = position;
		}
		ft.commitAllowingStateLoss();
		// The cast is exact, since the largest identifier here is 1001.
		selected = (int) position;
	}

	// Sends a GET to the database link with no-cache and no-store and reads only the response
	// headers. A missing Last-Modified header, a ClientProtocolException or an IOException sets
	// isNotConnect.
	public class DBUpdate_Async extends AsyncTask<String, Void, String> {
		HttpClient httpClient;
		HttpGet httpGet;
		HttpResponse response;
		HashMap<String, String> map;
		boolean isNotConnect = false;

		@Override
		protected String doInBackground(String... urls) {
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet(
					GString.placeDBLink);
			try {
				// specific header for caching
				httpGet.addHeader("Cache-Control", "no-cache");
				// addHeader keeps both values, so the request carries two Cache-Control headers.
				httpGet.addHeader("Cache-Control", "no-store");
				// get the response header
				response = httpClient.execute(httpGet);
				Header[] headers = response.getAllHeaders();
				// only the headers are needed: the body is left unread and its connection closed
				httpGet.abort();
				// convert the response header to a map
				map = convertHeadersToHashMap(headers);
				// The map lookup is case-sensitive, so only a header named exactly Last-Modified
				// counts.
				curr_time = map.get("Last-Modified");
				if(curr_time == null) {
					isNotConnect = true;
				} else {
					isNotConnect = false;
				}
			} catch (ClientProtocolException e) {
				isNotConnect = true;
			} catch (IOException e) {
				isNotConnect = true;
			}
			return null;
		}

		protected void onPostExecute(String feed) {

			// compare the server's "Last-Modified" with the one stored at the last download
			if(!isNotConnect) {
				// Example: on a first run lastUpdate is empty, which never equals a date, so an
				// update counts as pending. The dialog shows only if NOTIFY is true, and NOTIFY is
				// cleared either way, so each time the changelog dialog sets NOTIFY, at most one
				// update offer follows.
				lastUpdate = (String) SPreferences.loadPreferences(getApplicationContext(), "lastUpdate", "");
				if (lastUpdate == null) {
					lastUpdate = "";
				}

				if (!curr_time.equals(lastUpdate)) {

					isNotify = (boolean) SPreferences.loadPreferences(getApplicationContext(), "NOTIFY", false);
					if (isNotify) {
						showUpdateDialog();
					}
					SPreferences.savePreferences(getApplicationContext(),
							"NOTIFY", false);
				}
			} else {
				// On failure a server-error dialog appears unless don't-ask-again was ticked
				// earlier. Only ticking is saved; unticking does not clear the stored flag.
				boolean isAsk = (boolean) SPreferences.loadPreferences(getApplicationContext(), "STATUS_DONT_ASK_AGAIN", false);
				if (!isAsk) {
					new MaterialDialog.Builder(MainActivity.this)
							.title(R.string.server_error)
							.content(R.string.server_error_content)
							.negativeText(R.string.zur_webseite)
							.positiveText(R.string.close)
							.cancelable(false)
							.callback(new MaterialDialog.ButtonCallback() {
								@Override
								public void onPositive(MaterialDialog dialog) {
									dialog.cancel();
									dialog.dismiss();
								}

								@Override
								public void onNegative(MaterialDialog dialog) {
									Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://status.fishing-spots.example"));
									startActivity(i);
								}
							})
							.checkBoxPromptRes(R.string.dont_ask_again, false, new CompoundButton.OnCheckedChangeListener() {
								@Override
								public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
									if(b) {
										SPreferences.savePreferences(getApplicationContext(), "STATUS_DONT_ASK_AGAIN", b);
									}
								}
							})
							.show();
				}
			}

			// init runs after every check, whether it succeeded or failed.
			init();
		}
	}

	// Downloads the places database and writes it over the local file named DB_NAME, then starts a
	// fresh MainActivity and finishes this one.
	public class downloadDB_Async extends AsyncTask<String, Void, String> {

		String DB_NAME = "place_database.sqlite";
		boolean isFailed = false;

		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate, non-cancelable progress dialog, stored in pDialog.
			pDialog = new MaterialDialog.Builder(MainActivity.this)
			.content("Akualisierung wird heruntergeladen und installiert...")
			.progress(true, 0)
			.cancelable(false)
			.show();
		}

		@Override
		protected String doInBackground(String... urls) {
			try {

				int current = 0;
				URL url = new URL(
						GString.placeDBLink);
				URLConnection ucon = url.openConnection();

				// The streams are closed also when reading or writing fails.
				try (InputStream is = ucon.getInputStream();
				     BufferedInputStream bis = new BufferedInputStream(is)) {

					// The whole body is buffered in memory, one byte at a time, before the file is
					// opened. A read failure therefore leaves the existing database file
					// unchanged.
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					// FileOutputStream truncates the database file and writes the new bytes over
					// it.
					try (OutputStream myOutput = new FileOutputStream(getDatabasePath(DB_NAME))) {
						myOutput.write(baf.toByteArray());
						myOutput.flush();
					}
				}

				// Saved only after the file is written; an exception skips this line, so the next
				// check still sees the update as pending. The value is the curr_time of the last
				// header check.
				SPreferences.savePreferences(getApplicationContext(), "lastUpdate", curr_time);

			} catch (Exception e) {
				Log.e("DOWNLOAD", "downloadDatabase Error: ", e);
				isFailed = true;
			}
			return null;
		}

		/**
		 * A failed download is reported and the activity stays. The restart is skipped while the
		 * activity is finishing.
		 */
		protected void onPostExecute(String feed) {
			if(!isFinishing()) {
				dismissProgressDialog();
				if (isFailed) {
					CallSnack.showSnackbarWithView(findViewById(R.id.content_frame), "Aktualisierung fehlgeschlagen!", Snackbar.LENGTH_LONG);
					return;
				}

				// A new instance runs onCreate again against the replaced database.
				Intent i = new Intent(MainActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}
	}
	// pDialog is null until a download has started, hence the null check.
	private void dismissProgressDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}


	// Header names become keys exactly as sent; if a name appears twice, the later value wins. The
	// map is sized to the header count.
	private HashMap<String, String> convertHeadersToHashMap(Header[] headers) {
		HashMap<String, String> result = new HashMap<String, String>(
				headers.length);
		for (Header header : headers) {
			result.put(header.getName(), header.getValue());
		}
		return result;
	}

	/**
	 * Prüfe ob eine Verbindung existiert und Einstellung überprüfen ob mobile
	 * Daten/Wlan erlaubt sind
	 */
	private boolean isDataAvailable() {
		boolean dataStatus = false;
		// The network preference defaults to the current isWiFi value, which starts false. If
		// true, only a connected Wi-Fi network counts. If false, a connected mobile or Wi-Fi
		// network counts, and a network type with no info counts as not connected.
		isWiFi = (boolean) SPreferences.loadPreferences(MainActivity.this, "network", isWiFi);
		if (isWiFi) {
			ConnectivityManager connectivityManager = (ConnectivityManager)MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			dataStatus = mWifi.isConnected();
		}else {
			ConnectivityManager conxMgr = (ConnectivityManager) MainActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			dataStatus = (mobileNwInfo != null && mobileNwInfo.isConnected()) || (wifiNwInfo != null && wifiNwInfo.isConnected());
		}

		return dataStatus;
	}
	
	/*
	 * Method zur Berechtigungen
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void permissionWrapper() {
		
		// permissionsList collects the permissions not yet granted. permissionsNeeded gets a name
		// for each one where addPermission returned false. Example: storage is granted and neither
		// location permission was ever asked for, so both lists hold 2 entries and the message
		// with count 2 is shown before the request.
		List<String> permissionsNeeded = new ArrayList<String>();

		String perm1 = this.getResources().getString(R.string.permission1);
		String perm2 = this.getResources().getString(R.string.permission2);
		String perm3 = this.getResources().getString(R.string.permission3);

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, "android.permission.WRITE_EXTERNAL_STORAGE"))
			permissionsNeeded.add(perm1);
		if (!addPermission(permissionsList, "android.permission.ACCESS_COARSE_LOCATION"))
			permissionsNeeded.add(perm2);
		if (!addPermission(permissionsList, "android.permission.ACCESS_FINE_LOCATION"))
			permissionsNeeded.add(perm3);

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "Du musst " + permissionsList.size() + " Berechtigungen freigeben, um die App im vollem Umfang zu nutzen.";
				showMessageOKCancel(message,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
							}
						});
				// Returns so the request is made only from the dialog's OK. Abbrechen requests
				// nothing, and the startup sequence does not run in that case.
				return;
			}
			// Reached when a rationale is due for every missing permission; the request is made at
			// once, without the message.
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
		} else {
			// With everything granted, this runs the same startup sequence that onCreate runs
			// below API 23.
			if (isDataAvailable()) {

				interval = (int) SPreferences.loadPreferences(MainActivity.this, "interval", 0);
				serviceStopped = (boolean) SPreferences.loadPreferences(MainActivity.this, "ServiceStopped", false);
				backupserviceStopped = (boolean) SPreferences.loadPreferences(MainActivity.this, "BackupServiceStopped", true);

				if (interval != 0) {
					/**
					 * Wenn Alarmanager noch nicht gestartet dann,
					 * starte Alarmanager und Testung Activity der Datenbank
					 */
					if (serviceStopped == false) {
						if(!isMyServiceRunning(StartService.class)){
							startAlarmanager();
						}
					}
					new DBUpdate_Async().execute();
				} else {
					init();
				}

				if (backupserviceStopped == false) {
					if(!isMyServiceRunning(StartBackupService.class)){
						startBackupAlarmanager();
					}
				}
			}else {
				init();
			}
		}
	}

	// Adds a missing permission to the list. Returns true when the permission is granted or a
	// rationale should be shown. Returns false when it is missing and no rationale is due, which
	// is the case before the first request and after don't ask again.
	@TargetApi(Build.VERSION_CODES.M)
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	// OK runs okListener; Abbrechen only closes the dialog.
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Abbrechen", null)
				.create()
				.show();
	}

	// perms starts with all three permissions as granted and is then overwritten by the results,
	// so a permission outside this request counts as granted. Example: a location request where
	// FINE is denied stores -1 for FINE, and the location branch fails.
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		Map<String, Integer> perms = new HashMap<String, Integer>();
		perms.put("android.permission.WRITE_EXTERNAL_STORAGE", PackageManager.PERMISSION_GRANTED);
		perms.put("android.permission.ACCESS_FINE_LOCATION", PackageManager.PERMISSION_GRANTED);
		perms.put("android.permission.ACCESS_COARSE_LOCATION", PackageManager.PERMISSION_GRANTED);
		for (int i = 0; i < permissions.length; i++)
			perms.put(permissions[i], grantResults[i]);
		switch (requestCode) {
		case REQUEST_CODE_ASK_PERMISSIONS_WRITE:
			if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				isWriteGive = true;
				SPreferences.savePreferences(MainActivity.this, "PERMISSION_WRITE", isWriteGive);
				// Opens the settings entry again now that storage is allowed.
				selectItem(6);
			} else {
				Toast.makeText(getApplicationContext(), "Einige Berechtigungen wurden erteielt.", Toast.LENGTH_SHORT).show();
				isWriteGive = false;
				SPreferences.savePreferences(MainActivity.this, "PERMISSION_WRITE", isWriteGive);
			}
			break;
		case REQUEST_CODE_ASK_PERMISSIONS_LOCATION:
			if (perms.get("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && perms.get("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
				isLocationGive = true;
				SPreferences.savePreferences(MainActivity.this, "PERMISSION_LOCATION", isLocationGive);
				// Opens the nearby entry again now that location is allowed.
				selectItem(2);
			} else {
				Toast.makeText(getApplicationContext(), "Einige Berechtigungen wurden erteielt.", Toast.LENGTH_SHORT).show();
				isLocationGive = false;
				SPreferences.savePreferences(MainActivity.this, "PERMISSION_LOCATION", isLocationGive);
			}
			break;
		// The startup batch saves both flags whatever the outcome, then runs the startup sequence.
		// Here init is also called directly when interval is non-zero; DBUpdate_Async calls it
		// again later, and the version saved by the first call stops a second changelog.
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
			if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				isWriteGive = true;
			} else {
				Toast.makeText(getApplicationContext(), "Einige Berechtigungen wurden erteielt.", Toast.LENGTH_SHORT).show();
				isWriteGive = false;
			}
			if (perms.get("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED && perms.get("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
				isLocationGive = true;
			} else {
				Toast.makeText(getApplicationContext(), "Einige Berechtigungen wurden erteielt.", Toast.LENGTH_SHORT).show();
				isLocationGive = false;
			}
			SPreferences.savePreferences(MainActivity.this, "PERMISSION_WRITE", isWriteGive);
			SPreferences.savePreferences(MainActivity.this, "PERMISSION_LOCATION", isLocationGive);

			if (isDataAvailable()) {

				interval = (int) SPreferences.loadPreferences(MainActivity.this, "interval", 0);
				serviceStopped = (boolean) SPreferences.loadPreferences(MainActivity.this, "ServiceStopped", false);
				backupserviceStopped = (boolean) SPreferences.loadPreferences(MainActivity.this, "BackupServiceStopped", true);

				if (interval != 0) {
					/**
					 * Wenn Alarmanager noch nicht gestartet dann,
					 * starte Alarmanager und Testung Activity der Datenbank
					 */
					if (serviceStopped == false) {
						if(!isMyServiceRunning(StartService.class)){
							startAlarmanager();
						}
					}
					new DBUpdate_Async().execute();
				}

				if (backupserviceStopped == false) {
					if(!isMyServiceRunning(StartBackupService.class)){
						startBackupAlarmanager();
					}
				}
				init();
			}else {
				init();
			}
			break;
		default:
			// Other request codes go to the default handling.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private void showDeniedSnackbar(int view, String message, final String[] permissions, final int permission_code) {
		Snackbar snackbar = Snackbar.make(findViewById(view), message, Snackbar.LENGTH_LONG).setActionTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primary)).setAction("ÄNDERN", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.this.requestPermissions(permissions, permission_code);
			}
		});
		TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		tv.setTextColor(Color.WHITE);
		snackbar.show();
	}

	// If Play services is missing or out of date, shows a snackbar and the library's error dialog
	// with request code 10.
	public void checkPlayServices() {
		// Checking if google play availability
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			CallSnack.showSnackbarWithView(findViewById(R.id.content_frame), "Google Play Services ist nicht aktuell!!!", Snackbar.LENGTH_LONG);
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this, requestCode);
			dialog.show();
		}
	}

	// Compares the class name with each service that ActivityManager reports. From API 26
	// getRunningServices lists only the caller's own services, which covers both services checked
	// here.
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
