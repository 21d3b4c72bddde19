/*
 * Drives the settings screen, opened from drawer item 6 of MainActivity, by clicking rows in its
 * ListView and answering its single-choice dialogs, and checks the stored preferences, the
 * summaries and the alarms in AlarmManager. It then runs the background side: the
 * NotificationDbReceiver alarm starting StartService, which the tests expect to set NOTIFY or post
 * a notification by comparing the server's Last-Modified with lastUpdate, and the BackupDbReceiver
 * alarm starting StartBackupService, which writes the catch database to external storage. click
 * uses the settings field, so openSettings has to run first. Alarms are found by the receiver
 * class named in their pending intent.
 */
package com.rr.angelninbb;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.Preference;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rr.angelninbb.activity.Preference_Activity;
import com.rr.angelninbb.database.Database_Helper_Fang;
import com.rr.angelninbb.receiver.BackupDbReceiver;
import com.rr.angelninbb.receiver.NotificationDbReceiver;
import com.rr.angelninbb.services.StartBackupService;
import com.rr.angelninbb.services.StartService;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Settings screen, the update-check alarm with its notification, and the automatic backup. */
public class SettingsTest extends AppTestBase {

    /**
     * Set by openSettings and read by click; it is null until then.
     */
    private Preference_Activity settings;

    private Preference_Activity openSettings() {
        MainActivity main = startMain();
        drawer(main, 6);
        // The drawer entry starts Preference_Activity by intent, and the activity is built from
        // that intent.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(Preference_Activity.class.getName(), i.getComponent().getClassName());
        settings = Robolectric.buildActivity(Preference_Activity.class, i).setup().get();
        idle();
        return settings;
    }

    /** Taps the preference's row in the settings list. */
    private Preference click(String key) {
        // Rows are matched by identity with the Preference object; if no row matches, no click
        // happens and the preference is still returned.
        Preference p = settings.findPreference(key);
        ListView lv = settings.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            if (lv.getAdapter().getItem(i) == p) lv.performItemClick(null, i, i);
        idle();
        return p;
    }

    /**
     * Selects the index in the latest MaterialDialog and confirms it; for updateKey 0 is Aus and 1
     * is every 15 minutes, and for networkKey 0 is Wi-Fi only.
     */
    private static void choose(int index) {
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        d.setSelectedIndex(index);
        d.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the first scheduled alarm whose pending intent targets the receiver class, or null
     * if there is none.
     */
    private static ScheduledAlarm alarm(Class<?> receiver) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) return a;
        return null;
    }

    private static String snackbar(android.app.Activity a) {
        return ((TextView) a.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    /**
     * Inserts one catch row, with the fish in geffi and fixed values in fangta and gros, so that
     * backup and restore have data to carry.
     */
    private static void addCatch(String fish) {
        ContentValues v = new ContentValues();
        v.put("geffi", fish);
        v.put("fangta", "01.06.2024");
        v.put("gros", "50");
        Database_Helper_Fang h = new Database_Helper_Fang(app());
        h.getWritableDatabase().insert(Database_Helper_Fang.TABLE_NAME, null, v);
        h.close();
    }

    private static File backup() {
        return new File(Environment.getExternalStorageDirectory(), ".angelninbb/backup_db/fang_database.db");
    }

    private static String title(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void intervalDialogStoresShowsAndSchedulesTheCheck() {
        openSettings();
        Preference p = click("updateKey");
        choose(1);
        long now = System.currentTimeMillis();
        assertEquals(900, SPreferences.loadPreferences(app(), "interval", 0));
        assertEquals("Alle 15 Minuten", p.getSummary());
        long at = alarm(NotificationDbReceiver.class).triggerAtTime;
        // 900 seconds is 900000 ms, so the alarm must fire about 15 minutes from now, within 5
        // seconds.
        assertTrue("trigger " + at + " now " + now, Math.abs(at - (now + 900000)) < 5000);
        click("updateKey");
        choose(0);
        assertEquals("Aus", p.getSummary());
        assertNull(alarm(NotificationDbReceiver.class));
    }

    @Test
    public void networkDialogStoresWifiOnly() {
        openSettings();
        Preference p = click("networkKey");
        choose(0);
        assertEquals(true, SPreferences.loadPreferences(app(), "network", false));
        assertEquals("Nur über WLAN", p.getSummary());
    }

    @Test
    public void autoBackupSwitchSetsAndCancelsTheBackupAlarm() {
        openSettings();
        Preference p = click("autobackupKey");
        // Each click toggles the switch: the first turns it on and sets the alarm, the second
        // turns it off and cancels the alarm.
        assertEquals("Aktiviert", p.getSummary());
        assertTrue(alarm(BackupDbReceiver.class) != null);
        click("autobackupKey");
        assertEquals("Deaktiviert", p.getSummary());
        assertNull(alarm(BackupDbReceiver.class));
    }

    @Test
    public void backupAndRestoreBringTheCatchesBack() {
        addCatch("Hecht");
        openSettings();
        click("backupKey");
        assertTrue(backup().exists());
        assertEquals("Daten wurden erfolgreich gesichert!", snackbar(settings));
        // Deletes the catch database, so only the restore can bring the row back.
        app().deleteDatabase(Database_Helper_Fang.DBName);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5)); // the first snackbar times out
        click("restoreKey");
        assertEquals("Daten wurden erfolgreich wiederhergestellt!", snackbar(settings));
        settings.onBackPressed();
        // Back starts MainActivity; the catch list in drawer item 3 must hold exactly the one
        // restored row.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        drawer(main, 3);
        assertEquals(1, ((ListView) main.findViewById(R.id.listView1)).getAdapter().getCount());
    }

    @Test
    public void manualUpdateDownloadsThePlacesAndRestarts() {
        openSettings();
        click("updateManuellKey");
        // The settings screen finishes once the download is done and MainActivity is started.
        until(() -> settings.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        SearchView sv = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        sv.setQuery("Wendsee", false);
        idle();
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.recycler_view);
        assertEquals(1, rv.getAdapter().getItemCount());
        // NOTIFY is set to true; a fresh StartService after the download finds no newer database
        // and must turn it false.
        SPreferences.savePreferences(app(), "NOTIFY", true);
        Robolectric.buildService(StartService.class).create(); // the next check offers nothing
        until(() -> !(boolean) SPreferences.loadPreferences(app(), "NOTIFY", true));
    }

    @Test
    public void feedbackRateAndIntroOpenTheirScreens() {
        openSettings();
        click("feedKey");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
        click("rateKey");
        assertEquals("market://details?id=com.rr.angelninbb", shadowOf(settings).getNextStartedActivity().getDataString());
        click("introKey");
        Intent intro = shadowOf(settings).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), intro.getComponent().getClassName());
        // The intro is started with the setting extra set to 1.
        assertEquals(1, intro.getIntExtra("setting", 0));
    }

    @Test
    public void backAndToolbarReturnToMain() {
        openSettings();
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        openSettings();
        Toolbar tb = (Toolbar) settings.findViewById(R.id.toolbar);
        // the navigation button is the toolbar's only ImageButton
        for (int i = 0; i < tb.getChildCount(); i++)
            if (tb.getChildAt(i) instanceof android.widget.ImageButton) tb.getChildAt(i).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The toolbar's navigation button both starts MainActivity and finishes the settings
        // screen.
        assertTrue(settings.isFinishing());
    }

    /**
     * Saves the interval and clears BackupServiceStopped before MainActivity starts and schedules
     * the alarms; returns the update-check alarm, or null.
     */
    private static ScheduledAlarm startWith(int interval) {
        SPreferences.savePreferences(app(), "interval", interval);
        SPreferences.savePreferences(app(), "BackupServiceStopped", false);
        startMain();
        return alarm(NotificationDbReceiver.class);
    }

    private static java.util.List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void intervalAlarmFiresTheIntervalFromNow() {
        // 1800 seconds gives 1800000 ms, so the alarm is due 30 minutes from now, within 5
        // seconds.
        long at = startWith(1800).triggerAtTime, now = System.currentTimeMillis();
        assertTrue("trigger " + at + " now " + now, Math.abs(at - (now + 1800000)) < 5000);
    }

    @Test
    public void dailyAlarmsAreTheNextTenAndThreeOClock() {
        // The tests expect interval 1 to mean daily: the check alarm at the next 10:00 and the
        // backup alarm at the next 03:00, each within 24 hours. For example, at 11:30 the next
        // 10:00 is tomorrow, 22.5 hours away.
        long now = System.currentTimeMillis();
        long[] at = {startWith(1).triggerAtTime, alarm(BackupDbReceiver.class).triggerAtTime};
        int[] hour = {10, 3};
        for (int k = 0; k < 2; k++) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(at[k]);
            assertTrue(at[k] > now - 1000 && at[k] <= now + 86400000L);
            assertEquals(hour[k], c.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, c.get(Calendar.MINUTE));
        }
    }

    @Test
    public void updateAlarmStartsTheCheckWhichNotifiesOfANewerDatabase() throws Exception {
        ScheduledAlarm a = startWith(900);
        // An old lastUpdate makes the server's database count as newer.
        SPreferences.savePreferences(app(), "lastUpdate", "Mon, 01 Jan 2024 00:00:00 GMT");
        // Firing the pending intent runs the receiver, which must start StartService.
        a.operation.send();
        idle();
        Intent s = shadowOf(app()).getNextStartedService();
        assertEquals(StartService.class.getName(), s.getComponent().getClassName());
        // Runs the service with the intent the receiver sent, then waits for NOTIFY to turn true.
        Robolectric.buildService(StartService.class, s).create().startCommand(0, 1);
        until(() -> (boolean) SPreferences.loadPreferences(app(), "NOTIFY", false));
        assertEquals("Aktualisierung verfügbar", title(notifications().get(0)));
    }

    @Test
    public void updateCheckClearsNotifyWhenTheDatabaseIsUnchanged() throws Exception {
        afterFirstStart();
        // lastUpdate equals the server's header, so the check finds nothing new.
        SPreferences.savePreferences(app(), "lastUpdate", new URL(GString.placeDBLink).openConnection().getHeaderField("Last-Modified"));
        SPreferences.savePreferences(app(), "NOTIFY", true);
        StartService s = Robolectric.buildService(StartService.class).create().get();
        until(() -> !(boolean) SPreferences.loadPreferences(app(), "NOTIFY", true));
        assertTrue(notifications().isEmpty());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void updateCheckWithTheServerDownNotifiesNothing() {
        // lastUpdate is old, yet with the server down no notification may appear.
        SPreferences.savePreferences(app(), "lastUpdate", "Mon, 01 Jan 2024 00:00:00 GMT");
        System.setProperty("stubserver.down", "true");
        try {
            StartService s = Robolectric.buildService(StartService.class).create().get();
            until(() -> shadowOf(s).isStoppedBySelf());
            assertTrue(notifications().isEmpty());
        } finally {
            System.clearProperty("stubserver.down");
        }
    }

    @Test
    public void updateCheckWithoutNetworkStopsTheService() {
        NearbyTest.offline();
        // Without a network the service must stop itself during create.
        assertTrue(shadowOf(Robolectric.buildService(StartService.class).create().get()).isStoppedBySelf());
    }

    @Test
    public void backupAlarmStartsTheBackupWhichWritesTheFile() throws Exception {
        addCatch("Zander");
        // Interval 0 still starts MainActivity, which the test expects to schedule the backup
        // alarm.
        startWith(0);
        alarm(BackupDbReceiver.class).operation.send();
        idle();
        Intent s = shadowOf(app()).getNextStartedService();
        assertEquals(StartBackupService.class.getName(), s.getComponent().getClassName());
        Robolectric.buildService(StartBackupService.class, s).create();
        assertTrue(backup().exists());
        // A backup that succeeds posts no notification.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void backupThatCannotBeWrittenNotifies() throws Exception {
        addCatch("Zander");
        // A plain file named .angelninbb stands where the backup directory would go, so writing
        // the backup fails and a notification whose title starts with Backup fehlgeschlagen must
        // appear.
        new File(Environment.getExternalStorageDirectory(), ".angelninbb").createNewFile();
        Robolectric.buildService(StartBackupService.class).create();
        assertTrue(title(notifications().get(0)).startsWith("Backup fehlgeschlagen"));
    }
}
