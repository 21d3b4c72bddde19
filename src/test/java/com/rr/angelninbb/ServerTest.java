/*
 * Tests the app's jobs that talk to the server: the changelog and the update offer with restart
 * and reload, the error dialog with its do-not-ask-again box, sending a new water or a correction,
 * loading ads, and error reports. The server's side is checked through files it appends to under
 * target/stub-server: a test notes a file's length before acting and then reads only what was
 * added. Work runs on the tasks executor, so tests wait with until on a condition or with
 * finishTasks, and they find dialogs through ShadowDialog. Each test that sets the system property
 * stubserver.down clears it in a finally block, so the server failure does not carry over to later
 * tests.
 */
package com.rr.angelninbb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rr.angelninbb.activity.Place_Details_Activity;
import com.rr.angelninbb.activity.Place_Edit_Activity;
import com.rr.angelninbb.activity.Steckbrief_Activity;
import com.rr.angelninbb.adapter.Place_Adapter_Recycler;
import com.rr.angelninbb.functions.Firebase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the server stand-in, and the rules they rest on. */
public class ServerTest extends AppTestBase {

    /**
     * Text that replaces each empty field of a sent water; a new water with no species, remark or
     * footnote gets it three times.
     */
    static final String NO_INFO = "Keine Informationen vorhanden";
    /**
     * Message the form or edit screen shows when the server does not take the data.
     */
    static final String NOT_SENT = "Daten konnten nicht übermittelt werden...";

    @Test
    public void updateOfferedAfterChangelogIsDownloadedAndListed() throws Exception {
        startWith(900, 50); // notifications on, app just updated: the changelog is due
        // until waits for the changelog dialog, whose negative button is the OK.
        until(() -> shows(latest(), "Changelog"));
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // OK
        // Closing the changelog leads on to the update offer.
        until(() -> shows(latest(), "Aktualisierung verfügbar"));
        Activity main = MainActivity.mainActivity;
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // Ja
        // Accepting the update downloads the database and finishes MainActivity, which is what
        // until waits for.
        until(main::isFinishing);

        // The stored lastUpdate must equal the server's Last-Modified header; the next start
        // compares against it.
        assertEquals(serverDate(), prefs().getString("lastUpdate", ""));
        Intent restart = shadowOf(main).getNextStartedActivity();
        // Noted so that after the restart this same object must still be the latest dialog, which
        // shows that neither dialog came up again.
        Dialog before = latest();
        Activity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        finishTasks();
        Place_Adapter_Recycler list = (Place_Adapter_Recycler)
                find(again.getWindow().getDecorView(), RecyclerView.class).getAdapter();
        boolean listed = false;
        // A Wendsee row among the adapter's places shows that the restarted list reads the
        // downloaded data.
        for (int i = 0; i < list.getItemCount(); i++) listed |= list.getPlace(i).equals("Wendsee");
        assertTrue(listed);
        assertSame(before, latest()); // asks no more
    }

    @Test
    public void sameLastModifiedOffersNothing() throws Exception {
        // lastUpdate already equals the server date and the seen version is 51, not the 50 that
        // made the changelog due above, so no dialog may ever be created.
        prefs().edit().putBoolean("NOTIFY", true).putString("lastUpdate", serverDate()).commit();
        startWith(900, 51);
        finishTasks();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void serverDownShowsErrorUntilDontAskAgain() {
        System.setProperty("stubserver.down", "true");
        try {
            startWith(900, 51);
            // The server error comes as a MaterialDialog, not as one of the AlertDialogs of the
            // update flow.
            until(() -> latest() instanceof MaterialDialog);
            MaterialDialog error = (MaterialDialog) latest();
            assertEquals(app().getString(R.string.server_error), error.getTitleView().getText().toString());
            // find returns the first CheckBox in the dialog's view tree; ticking it before
            // confirming stores the do-not-ask-again choice.
            find(error.getView(), CheckBox.class).performClick();
            error.getActionButton(DialogAction.POSITIVE).performClick();

            // A second start with the server still down must not show a new error, so the latest
            // dialog is still the old one.
            Robolectric.buildActivity(MainActivity.class).setup();
            finishTasks();
            assertSame(error, latest());
        } finally {
            System.clearProperty("stubserver.down");
        }
    }

    @Test
    public void newWaterIsSentAndFormCleared() throws Exception {
        MainActivity main = startMain();
        drawer(main, 1001);
        View form = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        long sent = length("entries.txt");
        shadowOf(main).clickMenuItem(R.id.action_send); // empty name: nothing happens
        finishTasks();
        // An unchanged file length means nothing reached the server.
        assertEquals(sent, length("entries.txt"));

        type(form, R.id.et_gewa_nr, "B 02-09");
        type(form, R.id.et_gewa_name, "Großer Zernsee");
        type(form, R.id.et_gewa_lat, "52.3800");
        type(form, R.id.et_gewa_lng, "12.9500");
        type(form, R.id.et_gewa_size, "150 ha");
        type(form, R.id.et_gewa_verein, "Landesanglerverband Brandenburg e.V.");
        shadowOf(main).clickMenuItem(R.id.action_send);
        until(() -> shows(form, "Daten wurden erfolgreich übermittelt..."));

        // The server receives one line: number, name, lat and lng joined by a comma, size, then
        // NO_INFO for each of the three empty fields, then the association, all joined by
        // underscores.
        assertEquals("B 02-09_Großer Zernsee_52.3800,12.9500_150 ha_" + NO_INFO + "_" + NO_INFO + "_" + NO_INFO
                + "_Landesanglerverband Brandenburg e.V.\n", since("entries.txt", sent));
        assertEquals("", ((EditText) form.findViewById(R.id.et_gewa_name)).getText().toString());
    }

    @Test
    public void newWaterNotTakenByServerKeepsFormAndSaysSo() {
        MainActivity main = startMain();
        drawer(main, 1001);
        View form = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        type(form, R.id.et_gewa_name, "Großer Zernsee");
        System.setProperty("stubserver.down", "true");
        try {
            shadowOf(main).clickMenuItem(R.id.action_send);
            until(() -> shows(form, NOT_SENT));
        } finally {
            System.clearProperty("stubserver.down");
        }
        // After a failed send the typed name stays, so the user can send again.
        assertEquals("Großer Zernsee", ((EditText) form.findViewById(R.id.et_gewa_name)).getText().toString());
    }

    @Test
    public void newWaterWithoutAllowedConnectionNamesTheSetting() throws Exception {
        MainActivity main = startMain();
        drawer(main, 1001);
        View form = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        prefs().edit().putBoolean("network", true).commit(); // Wi-Fi only
        // Wi-Fi is reported disconnected, so with the Wi-Fi-only setting nothing may be sent.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.DISCONNECTED));
        long sent = length("entries.txt");
        type(form, R.id.et_gewa_name, "Großer Zernsee");
        shadowOf(main).clickMenuItem(R.id.action_send);
        // The message names the setting by the first arrNetwork entry, the Wi-Fi-only choice,
        // which SettingsTest also picks as index 0.
        String wifiOnly = app().getResources().getStringArray(R.array.arrNetwork)[0];
        until(() -> shows(form, wifiOnly));
        assertEquals(sent, length("entries.txt"));
    }

    @Test
    public void correctionSendsTheWatersTableAndId() throws Exception {
        afterFirstStart();
        // Opens the details of row 4 in table CB; its edit action passes the water's data to
        // Place_Edit_Activity.
        Place_Details_Activity details = Robolectric.buildActivity(Place_Details_Activity.class,
                new Intent(app(), Place_Details_Activity.class).putExtra("_id", 4).putExtra("table", "CB")).setup().get();
        shadowOf(details).clickMenuItem(R.id.action_edit);
        Place_Edit_Activity edit = Robolectric.buildActivity(Place_Edit_Activity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("Senftenberger See", ((EditText) edit.findViewById(R.id.et_gewa_name)).getText().toString());
        long sent = length("entries.txt");
        type(edit.findViewById(R.id.main_content), R.id.et_gewa_size, "1250 ha");
        shadowOf(edit).clickMenuItem(R.id.action_send);
        until(edit::isFinishing);
        // A correction line starts with the table and id, CB_4_, followed by the same fields as a
        // new water; only the size was changed to 1250 ha, and the empty footnote becomes NO_INFO.
        assertEquals("CB_4_CB 03-04_Senftenberger See_51.4920,14.0190_1250 ha_Hecht, Barsch, Zander, Plötze, Rotfeder_"
                + "Angeln an den Badestränden verboten_" + NO_INFO + "_Kreisanglerverband Senftenberg e.V.\n", since("entries.txt", sent));
    }

    @Test
    public void correctionNotTakenByServerKeepsScreenAndSaysSo() {
        afterFirstStart();
        // Built directly with an ID and an eight-item gewa_data list: name, number, coordinates,
        // then five empty fields.
        Place_Edit_Activity edit = Robolectric.buildActivity(Place_Edit_Activity.class, new Intent(app(), Place_Edit_Activity.class)
                .putExtra("ID", 4L).putStringArrayListExtra("gewa_data", new ArrayList<>(Arrays.asList("Senftenberger See",
                        "CB 03-04", "51.4920,14.0190", "", "", "", "", "")))).setup().get();
        System.setProperty("stubserver.down", "true");
        try {
            shadowOf(edit).clickMenuItem(R.id.action_send);
            until(() -> shows(edit.getWindow().getDecorView(), NOT_SENT));
        } finally {
            System.clearProperty("stubserver.down");
        }
        assertFalse(edit.isFinishing());
    }

    @Test
    public void adOnWaterDetailsShowsImageAndOpensLink() {
        afterFirstStart();
        assertAdWorks(Place_Details_Activity.class, new Intent(app(), Place_Details_Activity.class)
                .putExtra("_id", 1).putExtra("table", "B").putExtra("ad", true));
    }

    @Test
    public void adOnFishProfileShowsImageAndOpensLink() {
        afterFirstStart();
        assertAdWorks(Steckbrief_Activity.class, new Intent(app(), Steckbrief_Activity.class)
                .putExtra("_id", 3L).putExtra("ad", true));
    }

    @Test
    public void errorReportReachesWebhook() throws Exception {
        long posted = length("webhook.txt");
        // The report must reach the webhook file with the #firebase_crashes tag in it.
        Firebase.createFBReport(new IllegalStateException("test"));
        until(() -> since("webhook.txt", posted).contains("#firebase_crashes"));
    }

    // helpers

    /** A tap before the ad task has set the link opens nothing; once the ad shows, a tap opens it. */
    static void assertAdWorks(Class<? extends Activity> screen, Intent intent) {
        // The latch is released only after the first tap has been checked, which fixes the order:
        // a tap with no link, then the ad loads, then a tap with the link.
        CountDownLatch hold = new CountDownLatch(1);
        tasks.execute(() -> { try { hold.await(); } catch (InterruptedException e) { } }); // the ad task waits
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ImageView ad = (ImageView) activity.findViewById(R.id.iv_ad);
        ad.performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        hold.countDown();
        // The ad counts as loaded once the ImageView holds a BitmapDrawable with a bitmap in it.
        until(() -> ad.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) ad.getDrawable()).getBitmap() != null);
        ad.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertTrue(link.getDataString().startsWith("https://www.example.org/"));
    }

    static String serverDate() throws Exception {
        // Opens a connection to the database link and returns its Last-Modified header, the value
        // the app keeps as lastUpdate.
        return new URL(GString.placeDBLink).openConnection().getHeaderField("Last-Modified");
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Sets the update interval in the default preferences and version_number in the myapp
     * preferences before MainActivity starts; the tests expect the changelog to be due with 50 and
     * not with 51.
     */
    static void startWith(int interval, int seenVersion) {
        afterFirstStart();
        prefs().edit().putInt("interval", interval).commit();
        app().getSharedPreferences("myapp", Context.MODE_PRIVATE).edit().putInt("version_number", seenVersion).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the app's AsyncTasks have all run and none is queued anew. */
    static void finishTasks() {
        // Loops until a full pass queues no new task: it waits until every task counted so far has
        // completed, then idles so their results post to the main looper. For example, with 2
        // tasks queued, both finish and the idle posts a third, so the count is 3, not 2, and the
        // loop runs again.
        long queued;
        do {
            queued = tasks.getTaskCount();
            final long all = queued;
            until(() -> tasks.getCompletedTaskCount() == all);
            idle();
        } while (tasks.getTaskCount() != queued);
    }

    static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    static boolean shows(Dialog dialog, String text) {
        // Only a dialog that is showing counts, and then its whole window is searched.
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    static boolean shows(View view, String text) {
        // Depth-first search; a TextView matches when its text contains the string, so a longer
        // message still counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * Returns the first view of the given type in depth-first order, the root included, or null if
     * there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * A relative path, resolved against the working directory the tests run in.
     */
    static File out(String name) {
        return new File("target/stub-server", name);
    }

    /**
     * File.length returns 0 for a file that does not exist, so a file not yet written counts as
     * empty.
     */
    static long length(String name) {
        return out(name).length();
    }

    /**
     * Returns what was appended after byte offset from, decoded as UTF-8; from comes from
     * length(), so it counts bytes, not characters. A missing file gives an empty string.
     */
    static String since(String name, long from) throws Exception {
        if (!out(name).exists()) return "";
        byte[] all = Files.readAllBytes(out(name).toPath());
        return new String(all, (int) from, all.length - (int) from, StandardCharsets.UTF_8);
    }
}
