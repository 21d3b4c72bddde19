/*
 * Runs the app's settings screen. It loads the preference XML, shows summaries built from values
 * stored through SPreferences, and attaches listeners that write those values back. The listeners
 * cover the automatic backup switch, copying the catch database to and from external storage, the
 * update interval, the network choice, a manual download of the place database, feedback, rating
 * and the intro. The fields interval, preSelect, preSelect2, isWiFi and isManuell are shared
 * between onCreate, the listeners and the helper methods. Stored intervals are in seconds, except
 * 1, which means daily; they are multiplied by 1000 before being compared with millisecond
 * constants.
 */
package com.rr.angelninbb.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.rr.angelninbb.GString;
import com.rr.angelninbb.LaunchActivity;
import com.rr.angelninbb.MainActivity;
import com.rr.angelninbb.R;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.receiver.BackupDbReceiver;
import com.rr.angelninbb.receiver.NotificationDbReceiver;
import com.rr.angelninbb.services.StartBackupService;
import com.rr.angelninbb.services.StartService;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;

public class Preference_Activity extends PreferenceActivity {

	/**
	 * Progress dialog shown while the download task runs; dismissProgressDialog closes it after
	 * the download or when the activity is destroyed.
	 */
	MaterialDialog pDialog;
	/**
	 * arr holds the interval labels, whose indices 0–4 match stored values 0, 900, 1800, 3600 and
	 * 1. arr2 holds the network labels: index 0 stores network=true and index 1 stores
	 * network=false.
	 */
	String[] arr,arr2;
	/**
	 * isManuell is set just before a manual download so that isDataAvailable accepts any
	 * connection; isDataAvailable then resets it. When schduledRestart is true, onResume
	 * relaunches the app.
	 */
	boolean daily,isWiFi,isManuell,schduledRestart;
	/**
	 * interval holds milliseconds after conversion, except the daily marker 1. preSelect indexes
	 * arr and preSelect2 indexes arr2.
	 */
	int interval,indi,preSelect2,preSelect;
	SharedPreferences sp;
	/**
	 * Mirrors the stored autobackupKey value and is updated by the switch listener.
	 */
	boolean toogleOn=false;
    /**
     * Resolves a theme attribute to its resource id, following references. For 0, or for an
     * attribute that does not resolve, the result is 0, because a new TypedValue starts with
     * resourceId 0.
     */
    private static int getResIdFromAttribute(final Activity activity, final int attr) {
        if(attr == 0)
            return 0;
        final TypedValue typedvalueattr = new TypedValue();
        activity.getTheme().resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    /**
     * The flag is cleared before relaunching so that the relaunch happens only once.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing launch activity forward and removes the
     * activities above it.
     */
    @Override
    public void onResume(){
        super.onResume();
        if(schduledRestart){
            schduledRestart=false;
            Intent i = getPackageManager().getLaunchIntentForPackage( getPackageName() );
            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            startActivity( i );
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The layout supplies the toolbar and the settings_frame view that every snackbar in this
        // class is attached to.
        setContentView( R.layout.activity_settings );
		final Toolbar toolbar = (Toolbar) findViewById( R.id.toolbar );
		addPreferencesFromResource(R.xml.settings);
        // The switch listener writes autobackupKey directly into these same preferences.
        sp = this.getPreferenceManager().getSharedPreferences();
        toolbar.setClickable( true );
        toolbar.setNavigationIcon(getResIdFromAttribute(this, R.attr.homeAsUpIndicator));
        toolbar.setTitle( R.string.menu6 );
        toolbar.setNavigationOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up navigation works like onBackPressed: it opens MainActivity and finishes this
                // screen.
                Intent i = new Intent(Preference_Activity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

		Preference feed = findPreference("feedKey");

		final SwitchPreference autobackup = (SwitchPreference) findPreference("autobackupKey");
		final Preference backup = findPreference("backupKey");
		final Preference restore = findPreference("restoreKey");

		final Preference dbNotifi = findPreference("updateKey");
		final Preference dbAktMan = findPreference("updateManuellKey");
		final Preference networkState = findPreference("networkKey");
		Preference rate = findPreference("rateKey");
		Preference intro = findPreference("introKey");

		// For example, a stored 900 becomes 900000 ms, which selects label 1; a stored 1 stays 1
		// and selects the daily label 4.
		interval = (int) SPreferences.loadPreferences(getApplicationContext(), "interval", 0);
		if (interval!=1)
		interval = interval * 1000;

		isWiFi = (boolean) SPreferences.loadPreferences(getApplicationContext(),"network", false);
        toogleOn = (boolean) SPreferences.loadPreferences(getApplicationContext(),"autobackupKey", false);

		arr = getResources().getStringArray(R.array.arrInterval);
		if (interval==0){
			preSelect = 0;
		}else if (interval==900000){
			preSelect = 1;
		}else if (interval==1800000){
			preSelect = 2;
		}else if (interval==3600000){
			preSelect = 3;
		}else if (interval==1){
			preSelect = 4;
		}
		dbNotifi.setSummary(arr[preSelect]);

		arr2 = getResources().getStringArray(R.array.arrNetwork);
		if (isWiFi) {
			preSelect2 = 0;
		} else {
			preSelect2 = 1;
		}
		networkState.setSummary(arr2[preSelect2]);

        // The same intent is used to stop the backup service whenever automatic backup is off.
        final Intent serviceIntent = new Intent( this, StartBackupService.class );

        // Brings the summary and the BackupServiceStopped flag in line with the stored switch
        // state each time the screen opens.
        if (toogleOn) {
            autobackup.setSummary("Aktiviert");
            SPreferences.savePreferences(getApplicationContext(), "BackupServiceStopped", false);

        } else {
            autobackup.setSummary("Deaktiviert");
            stopService(serviceIntent);
            SPreferences.savePreferences(getApplicationContext(), "BackupServiceStopped", true);
        }
        autobackup.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange( Preference preference, Object o ) {
                // The new value is committed synchronously before any alarm is rearmed.
                toogleOn = (boolean) o;
                final SharedPreferences.Editor e = sp.edit();
                e.putBoolean("autobackupKey",toogleOn);
                e.commit();
                Intent i = new Intent(getApplicationContext(), BackupDbReceiver.class);
                // This PendingIntent has the same receiver and request code 0 as the one built in
                // startBackupAlarmanager, so cancel removes any pending backup alarm before the
                // switch state decides whether to set a new one.
                PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
                AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
                am.cancel(sender);
                if(toogleOn){
                    startBackupAlarmanager();
                    preference.setSummary( "Aktiviert" );
                    SPreferences.savePreferences(getApplicationContext(), "BackupServiceStopped", false);
                }else{
                    preference.setSummary( "Deaktiviert" );
                    SPreferences.savePreferences(getApplicationContext(), "BackupServiceStopped", true);
                    stopService(serviceIntent);
                }
                // Returning true lets the switch accept and persist the new state as well.
                return true;
            }
        } );

		// Copies the app database to a fixed file in a hidden folder on external storage,
		// overwriting the previous backup. When storage is not writable, nothing happens and no
		// snackbar appears; any exception shows the failure message.
		backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                try {
                    File sd = Environment.getExternalStorageDirectory();

                    if (sd.canWrite()) {
						String backupDBPath = ".angelninbb//backup_db//fang_database.db";
						String backupDBPath_check = ".angelninbb//backup_db//";

                        File currentDB = getDatabasePath(GString.fangDB_Name);
                        File backupDB = new File(sd, backupDBPath);
						File backupDB_check = new File(sd, backupDBPath_check);
						// mkdirs creates both nested folders; FileOutputStream does not create
						// missing parent directories.
						if(!backupDB_check.exists()){
							backupDB_check.mkdirs();
						}
						// The try-with-resources closes both channels, and transferFrom copies
						// src.size() bytes starting at position 0.
						try (FileChannel src = new FileInputStream(currentDB).getChannel();
						     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
							dst.transferFrom(src, 0, src.size());
						}
                        CallSnack.showSnackbarWithView(findViewById(R.id.settings_frame), "Daten wurden erfolgreich gesichert!", Snackbar.LENGTH_LONG);
                    }
                } catch (Exception e) {
                CallSnack.showSnackbarWithView(findViewById(R.id.settings_frame), "Sicherung fehlgeschlagen!", Snackbar.LENGTH_LONG);

                }
				return true;
			}
		});
		// Copies the backup file over the live database, creating the database's parent folder
		// first if it is missing. If no backup file exists, nothing is copied and no message is
		// shown.
		restore.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			 
			public boolean onPreferenceClick(Preference preference) {
                    try {
                        File sd = Environment.getExternalStorageDirectory();
                        if (sd.canWrite()) {
							String currentDBPath = ".angelninbb//backup_db//fang_database.db";
                            File currentDB = new File(sd, currentDBPath);
                            File restoreDB = getDatabasePath(GString.fangDB_Name);
							File restoreDB_check = restoreDB.getParentFile();
							if(!restoreDB_check.exists()){
								restoreDB_check.mkdirs();
							}
							if(currentDB.exists()){
								try (FileChannel src = new FileInputStream(currentDB).getChannel();
								     FileChannel dst = new FileOutputStream(restoreDB).getChannel()) {
									dst.transferFrom(src, 0, src.size());
								}
                             CallSnack.showSnackbarWithView(findViewById(R.id.settings_frame), "Daten wurden erfolgreich wiederhergestellt!", Snackbar.LENGTH_LONG);
							}

                        }
                    } catch (Exception e) {
                        CallSnack.showSnackbarWithView(findViewById(R.id.settings_frame), "Wiederherstellen fehlgeschlagen", Snackbar.LENGTH_LONG);
                    }
                return true;
			}
		});
		dbNotifi.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Reloads the interval because an earlier dialog may have changed it. A value
				// matching no option gives preSelect -1, which points to no list item.
				interval = (int) SPreferences.loadPreferences(getApplicationContext(), "interval", 0);
				if (interval!=1)
				 interval = interval * 1000;

					if (interval==0){
						preSelect = 0;
					}else if (interval==900000){
						preSelect = 1;
					}else if (interval==1800000){
						preSelect = 2;
					}else if (interval==3600000){
						preSelect = 3;
                    }else if (interval==1){
                        preSelect = 4;
					}else{
						preSelect = -1;
					}

				new MaterialDialog.Builder(Preference_Activity.this)
                        .cancelable(false)
						.title(R.string.pref_update_title)
						.items(R.array.arrInterval)
						.itemsCallbackSingleChoice(preSelect, new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
								// Matches the chosen label text against arr and saves seconds; any
								// unmatched text falls back to 0 (off).
								if (text.equals(arr[0])) {
									dbNotifi.setSummary(arr[0]);
									SPreferences.savePreferences(getApplicationContext(), "interval", 0);
								}else if (text.equals(arr[1])) {
									dbNotifi.setSummary(arr[1]);
									SPreferences.savePreferences(getApplicationContext(), "interval", 900);
								}else if (text.equals(arr[2])) {
									dbNotifi.setSummary(arr[2]);
									SPreferences.savePreferences(getApplicationContext(), "interval", 1800);
								}else if (text.equals(arr[3])) {
									dbNotifi.setSummary(arr[3]);
									SPreferences.savePreferences(getApplicationContext(), "interval", 3600);
								}else if (text.equals(arr[4])) {
                                    dbNotifi.setSummary(arr[4]);
                                    SPreferences.savePreferences(getApplicationContext(), "interval", 1);
								}else{
									dbNotifi.setSummary(arr[0]);
									SPreferences.savePreferences(getApplicationContext(), "interval", 0);
								}

                                // The saved interval must be written before this point, because
                                // startAlarmanager reads it back. The existing notification alarm
                                // is cancelled through an equal PendingIntent and StartService is
                                // stopped; both stay stopped when the off option is chosen.
                                final Intent serviceIntent = new Intent( Preference_Activity.this, StartService.class );
                                Intent i = new Intent(getApplicationContext(), NotificationDbReceiver.class);
                                PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, i, 0);
                                AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                                am.cancel(sender);

                                stopService(serviceIntent);

                                if(!text.equals(arr[0])){
                                    startAlarmanager();
                                }
								// Returning true accepts the selection.
								return true;
							}
						})
						.positiveText(android.R.string.ok)
						.show();

				return true;
			}
		});
		dbAktMan.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Set before the check so that isDataAvailable takes its any-connection branch.
				isManuell = true;
				if (isDataAvailable()) {
				new downloadDB_Async().execute();
				} else {
					isWiFi = (boolean) SPreferences.loadPreferences(getApplicationContext(),"network", false);
					if (isWiFi) {
						preSelect2 = 0;
					} else {
						preSelect2 = 1;
					}
					// The message names the current network label taken from arr2.
					CallSnack.showSnackbarWithView(findViewById(R.id.settings_frame),"Bitte Überprüfen Sie Ihre Internetverbindung oder die Einstellungen in der App: " + arr2[preSelect2]+"...", Snackbar.LENGTH_LONG);

				}
				return true;
			}
		});
		networkState.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Preselects Wi-Fi only (index 0) when network is true.
				isWiFi = (boolean) SPreferences.loadPreferences(getApplicationContext(),"network", false);
				if (isWiFi) {
					preSelect2 = 0;
				} else {
					preSelect2 = 1;
				}

				new MaterialDialog.Builder(Preference_Activity.this)
                        .cancelable(false)
						.title(R.string.pref_network_title)
						.items(R.array.arrNetwork)
						.itemsCallbackSingleChoice(preSelect2, new MaterialDialog.ListCallbackSingleChoice() {
							@Override
							public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
								// Stores true for the first label and false for the second;
								// unmatched text falls back to true.
								if (text.equals(arr2[0])) {
									networkState.setSummary(arr2[0]);
									SPreferences.savePreferences(getApplicationContext(), "network", true);
								} else if(text.equals(arr2[1])) {
									networkState.setSummary(arr2[1]);
									SPreferences.savePreferences(getApplicationContext(), "network", false);
								}else{
									networkState.setSummary(arr2[0]);
									SPreferences.savePreferences(getApplicationContext(), "network", true);
								}
								return true;
							}
						})
						.positiveText(android.R.string.ok)
						.show();

				return true;
			}
		});
		feed.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				// Opens a mail chooser with the subject already filled in.
				Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "feedback@app.example", null));
				mail.putExtra(Intent.EXTRA_SUBJECT, "FEEDBACK");
				startActivity(Intent.createChooser(mail, "Email senden..."));
				return true;
			}
		});

		rate.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Intent irate = new Intent(Intent.ACTION_VIEW);
				// Opens the app's store page through the market scheme.
				irate.setData(Uri.parse("market://details?id=com.rr.angelninbb"));
				startActivity(irate);
				return true;
			}
		});

		intro.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			public boolean onPreferenceClick(Preference preference) {
				Intent iintro = new Intent(Preference_Activity.this,LaunchActivity.class);
				// The extra setting=1 tells LaunchActivity it was opened from the settings screen.
				iintro.putExtra("setting", 1);
				startActivity(iintro);
				return true;
			}
		});

	}

	/**
	 * Downloads the place database from GString.placeDBLink into the app's database path as
	 * DB_NAME and records the Last-Modified header as lastUpdate. On success MainActivity is
	 * restarted; on failure a snackbar is shown.
	 */
	public class downloadDB_Async extends AsyncTask<String, Void, String> {

		String DB_NAME = "place_database.sqlite";
		boolean isFailed = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A modal, non-cancelable spinner that keeps the user on this screen until the task
			// finishes.
			pDialog = new MaterialDialog.Builder(Preference_Activity.this)
					.content("Akualisierung wird heruntergeladen und installiert...")
					.progress(true, 0)
                    .cancelable(false)
					.show();
		}
		@Override
		protected String doInBackground(String... urls) {
			try {
				URL url = new URL(GString.placeDBLink);
				URLConnection ucon = url.openConnection();

				try (InputStream is = ucon.getInputStream();
				     BufferedInputStream bis = new BufferedInputStream(is)) {

					// Reads byte by byte into a buffer that grows from 1024 bytes. The output file
					// is opened only after the whole download has been read, so a read error
					// leaves the existing file unchanged.
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					try (OutputStream myOutput = new FileOutputStream(getDatabasePath(DB_NAME))) {
						myOutput.write(baf.toByteArray());
						myOutput.flush();
					}
				}
				// getHeaderField returns null when the server sends no Last-Modified header.
				SPreferences.savePreferences(getApplicationContext(), "lastUpdate", ucon.getHeaderField("Last-Modified"));
			} catch (Exception e) {
				e.printStackTrace();
				// isFailed is read back on the UI thread in onPostExecute.
				isFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String feed) {
			// Skips all UI work while the activity is finishing. On success it finishes the
			// MainActivity instance held in MainActivity.mainActivity, then starts a new one so
			// the new data is shown.
			if (!isFinishing()){
				dismissProgressDialog();
				if (isFailed) {
					CallSnack.showSnackbarWithView(findViewById(R.id.settings_frame), "Aktualisierung fehlgeschlagen!", Snackbar.LENGTH_LONG);
					return;
				}
				MainActivity.mainActivity.finish();
				Intent i = new Intent(Preference_Activity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Schedules the next notification update as a one-shot alarm to NotificationDbReceiver. For
	 * example, a stored 1800 becomes 1800000 ms, which fires 30 minutes from now. A stored 0 sets
	 * no alarm, marks ServiceStopped and stops StartService.
	 */
	private void startAlarmanager() {
		Intent i = new Intent(this, NotificationDbReceiver.class);
		Intent start = new Intent(this, StartService.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);

        // a stored interval of 1 means a daily update at 10:00, otherwise it is given in seconds
        interval = (int) SPreferences.loadPreferences(getApplicationContext(), "interval", 0);
        if(interval==1) {
			daily = true;
		}else{
			daily = false;
            interval = interval * 1000;
        }



		if (interval != 0) {
			if (daily) {
				Calendar calendar = Calendar.getInstance(), now = Calendar
						.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 10);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);

				// If 10:00 has already passed today, the alarm moves to tomorrow; for example, at
				// 14:30 it is set for 10:00 the next day.
				if (calendar.before(now)) {
					calendar.add(Calendar.DATE, 1);
				}

				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				// set is used below KitKat. setExact is used from KitKat until M, where set may be
				// delayed. From M on, setExactAndAllowWhileIdle is used so the alarm also fires in
				// Doze.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				} else if ((Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
					am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
				}



			} else {
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, sender);
				} else if ((Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
					am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, sender);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, sender);
				}


			}
            // Records whether the update service is meant to run.
            SPreferences.savePreferences(getApplicationContext(), "ServiceStopped", false);
        }else{
        SPreferences.savePreferences(getApplicationContext(), "ServiceStopped", true);
        stopService(start);
        }
	}

    /**
     * Sets a one-shot backup alarm for the next 03:00, moving it to tomorrow if that time has
     * passed. It uses the same PendingIntent match as the switch listener's cancel and the same
     * API-level branches as startAlarmanager.
     */
    private void startBackupAlarmanager() {
        Intent i = new Intent(this, BackupDbReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, i, 0);

        Calendar calendar = Calendar.getInstance(), now = Calendar
                .getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 3);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        if (calendar.before(now)) {
            calendar.add(Calendar.DATE, 1);
        }

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else if ((Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        }
        SPreferences.savePreferences(getApplicationContext(), "BackupServiceStopped", false);
    }


    @Override
    public void onBackPressed() {
		// Back always returns to a new MainActivity instead of the previous task entry.
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	private void dismissProgressDialog() {
		// pDialog is null until a download has started.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the dialog window is not left attached to a
		// destroyed activity.
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * In automatic mode (isManuell false), Wi-Fi-only requires a connected Wi-Fi network;
	 * otherwise a connected mobile or Wi-Fi network is enough. In manual mode any connected
	 * network counts, and isManuell is reset so the next call is automatic again.
	 */
	private boolean isDataAvailable() {
		boolean ret = false;
		if (isManuell==false){
		isWiFi = (boolean) SPreferences.loadPreferences(getApplicationContext(),"network", false);
		if (isWiFi) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				ret = true;
			}
		} else {
			ConnectivityManager conxMgr = (ConnectivityManager) this
					.getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// && binds tighter than ||, so each network is null-checked before isConnected is
			// called; getNetworkInfo can return null for a type the device lacks.
			if (mobileNwInfo != null && mobileNwInfo.isConnected() || wifiNwInfo != null && wifiNwInfo.isConnected()) {
				ret = true;
			}
		}
			}else{ 
				ConnectivityManager conxMgr = (ConnectivityManager) this
						.getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				isManuell=false;
				if (mobileNwInfo != null && mobileNwInfo.isConnected() || wifiNwInfo != null && wifiNwInfo.isConnected()) {
					ret = true;
				}
			}
		return ret;
	}
}
