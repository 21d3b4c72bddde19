/*
 * Robolectric tests that walk the app's launch flow and main screen as a user would. The first
 * test swipes through the intro pager and taps done, then follows the intent LaunchActivity starts
 * into MainActivity. It checks the drawer, the permission explanation and request, and the
 * changelog, then checks that a second launch shows no new dialog. The other tests check that a
 * lower stored version number brings the changelog back once, that each drawer id opens its
 * screen, and that the About screen's icons open https links and back needs two presses. Dialogs,
 * started intents and permission requests are read back from Robolectric's shadows.
 */
package com.rr.angelninbb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.ExpandableDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;
import com.rr.angelninbb.activity.Preference_Activity;
import com.rr.angelninbb.fragments.About;
import com.rr.angelninbb.fragments.Fangbuch;
import com.rr.angelninbb.fragments.Gewa_Hinzu;
import com.rr.angelninbb.fragments.Nearby_Places_New;
import com.rr.angelninbb.fragments.Places;
import com.rr.angelninbb.fragments.Steckbrief;
import com.rr.angelninbb.fragments.Wetter;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

    /**
     * Same action and category a home screen uses, so LaunchActivity starts as it would from the
     * app icon.
     */
    private static final Intent LAUNCHER = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Test
    public void firstStartShowsIntroPermissionsAndChangelogOnce() throws Exception {
        // setup() takes the activity through create, start and resume, so the intro pager is
        // already in place when it is looked up.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, LAUNCHER).setup().get();
        ViewPager pager = launch.findViewById(R.id.viewpager);
        // Each pass moves one page, so after swipes one to three the current item must be 1, 2 and
        // 3; the done button is then looked up on the view tagged 3.
        for (int page = 1; page < 4; page++) {
            // a quick swipe to the left
            pager.beginFakeDrag();
            pager.fakeDragBy(-50);
            // Advancing the clock 20 ms between the two 50 px moves gives the drag a duration,
            // from which ViewPager reckons the speed it uses in endFakeDrag to pick the target
            // page.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.fakeDragBy(-50);
            pager.endFakeDrag();
            // Robolectric draws no frames: the slide's last frame, then the one that ends it
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            pager.computeScroll();
            pager.computeScroll();
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        pager.findViewWithTag(3).findViewById(R.id.fab_done).performClick();
        idle();
        assertTrue(launch.isFinishing());

        // getNextStartedActivity takes the intent off Robolectric's queue, and MainActivity is
        // built from that very intent, so whatever LaunchActivity put into it reaches
        // MainActivity.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        List<String> names = new ArrayList<>();
        // Items that are not Nameable add no name, and every ExpandableDrawerItem met must hold
        // exactly two sub-items.
        for (IDrawerItem item : drawerOf(main).getDrawerItems()) {
            if (item instanceof Nameable) names.add(((Nameable) item).getName().getText(main));
            if (item instanceof ExpandableDrawerItem) assertEquals(2, item.getSubItems().size());
        }
        // Compared as one string, so adding, renaming or reordering a drawer entry makes this
        // fail.
        assertEquals("[Angelgewässer, Gewässerliste, Gewässer hinzufügen, In der Nähe, Fangbuch, "
                + "Fischsteckbriefe, Wetter, Einstellungen, Über die App]", names.toString());
        // Places is the start screen, and its list must already hold at least one item.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Places);
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter().getItemCount() > 0);

        // The newest dialog here is the explanation shown before asking; it names 3 permissions,
        // and the request below must ask for exactly 3.
        AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) explain.findViewById(android.R.id.message)).getText().toString().startsWith("Du musst 3 Berechtigungen"));
        explain.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        // Granting on the application shadow makes permission checks pass; the result callback is
        // then called directly with one PERMISSION_GRANTED per requested permission.
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        // Handling that result must have stored PERMISSION_WRITE as true.
        assertTrue((boolean) SPreferences.loadPreferences(main, "PERMISSION_WRITE", false));
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        assertEquals("Changelog Version 1.8.3", ((TextView) changelog.findViewById(R.id.alertTitle)).getText().toString());
        // The number of dialogs shown so far is the baseline the second start is measured against.
        int shown = ShadowDialog.getShownDialogs().size();

        // Second start: no intro, no changelog
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class, LAUNCHER).setup().get();
        // With the intro done, LaunchActivity finishes straight from setup and hands on to
        // MainActivity.
        assertTrue(again.isFinishing());
        next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        // An unchanged count means the second start showed neither the explanation nor the
        // changelog.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void updateWithChecksOffShowsChangelogOnce() {
        afterFirstStart();
        SharedPreferences versions = app().getSharedPreferences("myapp", Context.MODE_PRIVATE);
        // With 50 stored in the "myapp" preferences, MainActivity must show the changelog and
        // store 51.
        versions.edit().putInt("version_number", 50).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Changelog Version 1.8.3", ((TextView) changelog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals(51, versions.getInt("version_number", 0));
        int shown = ShadowDialog.getShownDialogs().size();
        // A second start with 51 stored must add no dialog.
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void everyDrawerEntryOpensItsScreen() {
        MainActivity main = startMain();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof Places);
        // Paired by index with screens: id 1001 opens Gewa_Hinzu, 2 Nearby_Places_New, and so on
        // up to 7 for About; id 6 starts the settings activity and is checked below.
        long[] ids = {1001, 2, 3, 4, 5, 7};
        Class<?>[] screens = {Gewa_Hinzu.class, Nearby_Places_New.class, Fangbuch.class, Steckbrief.class,
                Wetter.class, About.class};
        for (int i = 0; i < ids.length; i++) {
            drawer(main, ids[i]);
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(screens[i], shown.getClass());
            // A non-null view means the fragment got as far as creating its layout.
            assertNotNull(shown.getView());
        }

        // The settings entry depends on PERMISSION_WRITE: with false it shows a snackbar and
        // MainActivity stays open.
        SPreferences.savePreferences(main, "PERMISSION_WRITE", false);
        drawer(main, 6);
        assertEquals("Bitte erlaube die Berechtigung SPEICHERN", snackbarText(main));
        assertFalse(main.isFinishing());

        // With true, MainActivity finishes and starts Preference_Activity.
        SPreferences.savePreferences(main, "PERMISSION_WRITE", true);
        drawer(main, 6);
        assertTrue(main.isFinishing());
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Preference_Activity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void aboutShowsLinksAndBackHint() {
        MainActivity main = startMain();
        drawer(main, 7);
        int[] icons = {R.id.face, R.id.g_plus, R.id.tw, R.id.insta, R.id.face_me, R.id.g_plus_me, R.id.tw_me};
        String[] hosts = {"facebook.com", "plus.google.com", "twitter.com", "instagram.com",
                "facebook.com", "plus.google.com", "twitter.com"};
        for (int i = 0; i < icons.length; i++) {
            main.findViewById(icons[i]).performClick();
            // Each click's intent is taken off the queue here, so the next pass cannot read a
            // stale one.
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            Uri link = web.getData();
            assertEquals("https", link.getScheme());
            assertTrue(link.getHost(), link.getHost().endsWith(hosts[i]));
        }

        // The first back press shows the backpress hint and keeps the activity; the second
        // finishes it.
        main.onBackPressed();
        idle();
        assertEquals(main.getString(R.string.backpress), snackbarText(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * MainActivity keeps its Drawer in the private field result, read by reflection; renaming that
     * field makes this throw NoSuchFieldException.
     */
    private static Drawer drawerOf(MainActivity main) throws ReflectiveOperationException {
        Field f = MainActivity.class.getDeclaredField("result");
        f.setAccessible(true);
        return (Drawer) f.get(main);
    }

    /**
     * Idles first so a pending snackbar gets added; with no snackbar shown, findViewById gives
     * null and getText throws NullPointerException.
     */
    private static String snackbarText(MainActivity main) {
        idle();
        View text = main.findViewById(R.id.snackbar_text);
        return ((TextView) text).getText().toString();
    }
}
