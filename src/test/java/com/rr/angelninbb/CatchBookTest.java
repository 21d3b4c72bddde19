/*
 * Runs the catch book's real activities under Robolectric. Catches go in directly through
 * Database_Adapter or are typed into the add and edit forms. The checks read back list rows,
 * detail texts, started intents, the photo files in the app's picture folder and the fang table
 * itself. The helpers act like user steps: book opens the list, next follows the last started
 * intent, back runs the lifecycle of returning to a screen, and photo, Media and galleryPicks
 * deliver camera and gallery results.
 */
package com.rr.angelninbb;

import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rr.angelninbb.activity.*;
import com.rr.angelninbb.adapter.Database_Adapter;
import com.rr.angelninbb.fragments.Fangbuch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Catch book: list and its sorts, adding with a photo, detail with share and delete, editing. */
public class CatchBookTest extends AppTestBase {

    /**
     * The app's picture folder under external storage. Saved catch photos are expected to end up
     * here.
     */
    static File folder() {
        return new File(Environment.getExternalStorageDirectory() + GString.PicSave_PATH);
    }

    @After
    public void newestFirst() {
        // The sort order is set through a static method, so a sort picked in one test would carry
        // over into the lists of later tests. This puts newest-first back after each test.
        Fangbuch.setOrder("_id DESC");
    }

    static long catchRow(String photo, String fish, String date, String size) {
        Database_Adapter dba = new Database_Adapter(app());
        dba.open();
        // Apart from photo, fish, date and size, every row gets the same values: weight 2.5, depth
        // 3, bait Tauwurm, place Steg, water Havel and time 06:30. The detail and share checks
        // below expect exactly these. The returned id is the new row's _id.
        long id = dba.insert(photo, size, "2.5", "3", "", "Steg", "Havel", date, "06:30", fish, "Tauwurm", "Ja", "Nein");
        dba.close();
        return id;
    }

    /** A real PNG; the photo views show its width. */
    static File png(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        // Writes a real PNG of the given size. Tests tell pictures apart by width (6 or 8) through
        // picWidth.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    static ActivityController<MainActivity> book() {
        afterFirstStart();
        // setup runs create, start and resume. The controller is returned so that back can bring
        // the list to the front again later.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Drawer entry 3 opens the catch book.
        drawer(main.get(), 3);
        return main;
    }

    /** The user comes back to a screen left for another one. */
    static <A extends Activity> A back(ActivityController<A> c) {
        // Runs the same callbacks as returning from another activity. Screens that reload in them
        // then show changes made elsewhere.
        c.pause().stop().restart().start().resume();
        idle();
        return c.get();
    }

    static <A extends Activity> ActivityController<A> next(Activity from, Class<A> cls) {
        // Takes the most recently started intent off the queue and checks its target. The same
        // intent, with its extras, builds the next activity.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        ActivityController<A> c = Robolectric.buildActivity(cls, i).setup();
        idle();
        return c;
    }

    static String rows(Activity main) {
        ListView lv = main.findViewById(R.id.listView1);
        StringBuilder b = new StringBuilder();
        for (int p = 0; p < lv.getCount(); p++) {
            // Asks the adapter for each row view so that every row is read, whether laid out or
            // not. Each row reads "fish day size", rows are joined by ", ", and an empty list
            // gives "".
            View v = lv.getAdapter().getView(p, null, lv);
            b.append(p > 0 ? ", " : "").append(text(v, R.id.catched_fish) + " " + text(v, R.id.catched_day) + " " + text(v, R.id.catched_size));
        }
        return b.toString();
    }

    static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        // Searches from the decor view, so views outside the content area, such as the snackbar
        // text, are found too.
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(text(a.getWindow().getDecorView(), id));
        return b.toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Taps a picker view (showFish, showBait, ...) and the entry at position in its list dialog. */
    static void choose(Activity a, int id, int position) {
        a.findViewById(id).performClick();
        // The list dialog's custom frame holds its ListView as the first child. The tap goes to
        // the entry at position in that list.
        tap((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0), position);
    }

    static void tap(ListView lv, int position) {
        // performItemClick with the row's view, position and id calls the list's item click
        // listener as a real tap would.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
    }

    /** Photo button, then "Foto machen" (0) or "Foto aus Album auswählen" (1); returns the started intent. */
    static Intent photo(Activity a, int option) {
        a.findViewById(R.id.fab_foto).performClick();
        // The photo dialog's list item is tapped. The intent it starts is returned so the test can
        // later answer it with receiveResult.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), option);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Media store as the app uses it: camera target scanned as the file, a picked image's file. */
    public static class Media extends ContentProvider {
        String picked;
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return scanned;
        }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[]{picked});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static void galleryPicks(Activity a, Intent pick, File f) {
        // Registers Media and sets the picked path before delivering the result. The app then
        // resolves the content URI through query and gets the file's path.
        Robolectric.setupContentProvider(Media.class, "media").picked = f.getPath();
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    static int picWidth(Activity a, int id) {
        // The width of the shown bitmap tells which test PNG the view holds.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    static String row(String columns, long id) {
        // Reads the fang table directly, joining the requested columns with ", ". A NULL column
        // comes back as the text null.
        Cursor c = app().openOrCreateDatabase("fang_database.db", 0, null)
                .rawQuery("SELECT " + columns + " FROM fang WHERE _id = ?", new String[]{"" + id});
        c.moveToFirst();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < c.getColumnCount(); i++) b.append(i > 0 ? ", " : "").append(c.getString(i));
        return b.toString();
    }

    @Test
    public void bookListsCatchesNewestFirstAndSortsThem() {
        catchRow(null, "Hecht", "27.05.2023", "35");
        catchRow(null, "Zander", "03.05.2023", "48");
        catchRow(null, "Aal", "12.05.2023", "52");
        MainActivity main = book().get();
        // The three rows get ids 1 to 3, so newest first by _id gives Aal, Zander, Hecht: the
        // reverse of insertion, regardless of date.
        assertEquals("Aal 12.05.2023 52, Zander 03.05.2023 48, Hecht 27.05.2023 35", rows(main));
        int[] sorts = {R.id.sort_calpha, R.id.sort_cdate, R.id.sort_csize, R.id.sort_clast};
        // Expected orders: by name; by date (03.05, 12.05, 27.05); by size (35, 48, 52); and
        // sort_clast back to newest first.
        String[] orders = {"Aal Hecht Zander", "Zander Aal Hecht", "Hecht Zander Aal", "Aal Zander Hecht"};
        for (int i = 0; i < sorts.length; i++) {
            main.onOptionsItemSelected(new RoboMenuItem(sorts[i]));
            idle();
            // The regex removes each " date size" part and the commas are dropped, leaving only
            // the fish names.
            assertEquals(orders[i], rows(main).replaceAll(" [0-9.]+ [0-9]+", "").replace(",", ""));
        }
    }

    @Test
    public void addCatchWithCameraPhoto() throws Exception {
        ActivityController<MainActivity> main = book();
        main.get().findViewById(R.id.fab).performClick();
        Fang_hinzu_Activity add = next(main.get(), Fang_hinzu_Activity.class).get();

        choose(add, R.id.tv_showFish, 1);
        type(add, R.id.sonstige_fish_prompt, "Rapfen");
        choose(add, R.id.tv_showBait, 13);
        type(add, R.id.sonstige_baits_prompt, "Brotflocke");
        choose(add, R.id.tv_back, 0);
        choose(add, R.id.tv_showBoat, 1);
        add.findViewById(R.id.catch_date_prompt).performClick();
        idle();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2023, 4, 7);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.catch_time_prompt).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(5, 9);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(add, R.id.catch_length_prompt, "57");
        type(add, R.id.catch_weight_prompt, "1.8");
        type(add, R.id.catch_depth_prompt, "4");
        type(add, R.id.catch_location_prompt, "Buhne 3");
        type(add, R.id.location_sea_prompt, "Oder");

        Robolectric.setupContentProvider(Media.class, "media");
        Intent camera = photo(add, 0);
        // The app names the camera's target file in EXTRA_OUTPUT. The test writes the picture
        // there itself and sends RESULT_OK with no data.
        File shot = png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 6, 4);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(6, picWidth(add, R.id.pic));

        add.findViewById(R.id.fab).performClick();
        assertEquals("Gespeichert...", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // Saving moves the shot: it is gone from the camera's path and found under the same name
        // in folder().
        assertFalse(shot.exists());
        assertTrue(new File(folder(), shot.getName()).isFile());
        assertEquals("Rapfen 07.05.2023 57", rows(back(main)));
        // Expects id 1, so this test relies on Robolectric starting each test with a fresh
        // database. Next to the fish the row stores the picked bait entry Sonstige, and the typed
        // bait Brotflocke sits in its own column.
        assertEquals("1, " + folder() + "/" + shot.getName() + ", 57, 1.8, 4, Brotflocke, Buhne 3, Oder, 07.05.2023, 05:09, Rapfen, Sonstige, Ja, Nein",
                row("*", 1));
    }

    @Test
    public void detailShowsCatchAndDeleteEmptiesTheBook() throws Exception {
        File pic = png(new File(folder(), "hecht.png"), 6, 4);
        catchRow(pic.getPath(), "Hecht", "03.05.2023", "48");
        ActivityController<MainActivity> main = book();
        // A tap on the first row starts the detail screen, which next then builds.
        tap((ListView) main.get().findViewById(R.id.listView1), 0);
        Fangbuch_Detail_Act detail = next(main.get(), Fangbuch_Detail_Act.class).get();
        // The detail fields show catchRow's fixed values in the order of the ids listed.
        assertEquals("03.05.2023 06:30 48 2.5 3 Tauwurm Ja Nein Steg Havel", texts(detail, R.id.catched_date, R.id.catched_time,
                R.id.catched_fish_size, R.id.catched_fish_gewi, R.id.catched_fish_deep, R.id.catched_fish_koeder,
                R.id.catched_zuru, R.id.catched_boot, R.id.catched_fo, R.id.catched_gewa));
        assertEquals("Hecht", detail.getSupportActionBar().getTitle());
        assertEquals(6, picWidth(detail, R.id.catched_fish_pic));

        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertTrue(detail.isFinishing());
        MainActivity book = back(main);
        assertEquals("", rows(book));
        // An empty book shows the snackbar "Keine Einträge..." in place of rows.
        assertEquals("Keine Einträge...", texts(book, R.id.snackbar_text));
    }

    @Test
    public void shareSendsThePickedParts() throws Exception {
        ComponentName app = new ComponentName("org.example", "org.example.Share");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("*/*");
        // An activity that accepts ACTION_SEND of any type is registered, so the share intent has
        // a target to resolve to.
        pm.addIntentFilterForActivity(app, send);
        String tags = "#angelninbb #fangbuch #meinfang #AngelninBrandenburg";

        // Without a photo the photo part is off and disabled; bait and place go out as text.
        Intent i = new Intent(app(), Fangbuch_Detail_Act.class).putExtra("_id", catchRow(null, "Hecht", "03.05.2023", "48"));
        Fangbuch_Detail_Act detail = Robolectric.buildActivity(Fangbuch_Detail_Act.class, i).setup().get();
        detail.findViewById(R.id.fab_share).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The share dialog offers six parts. Index 0 is the photo, index 3 gives the bait line and
        // index 5 gives place and water.
        assertEquals(6, d.getItems().size());
        RecyclerView.Adapter parts = d.getRecyclerView().getAdapter();
        // The dialog's list is not laid out, so the photo row is created and bound by hand to read
        // its enabled state.
        RecyclerView.ViewHolder photoPart = parts.createViewHolder(d.getRecyclerView(), parts.getItemViewType(0));
        parts.bindViewHolder(photoPart, 0);
        assertFalse(photoPart.itemView.isEnabled());
        assertFalse(java.util.Arrays.asList(d.getSelectedIndices()).contains(0));
        d.setSelectedIndices(new Integer[]{3, 5});
        d.getActionButton(DialogAction.POSITIVE).performClick();
        // The started intent is a chooser. The actual send intent is inside it as EXTRA_INTENT.
        Intent sent = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", sent.getType());
        // With only parts 3 and 5 picked and no photo, the text holds just the bait, place and
        // water lines plus the tags, and is sent as text/plain.
        assertEquals("Köder: Tauwurm\n\nFangort: Steg\nGewässer: Havel\n\n" + tags, sent.getStringExtra(Intent.EXTRA_TEXT));

        // With a photo every part is picked at first; the image goes out with the whole text.
        // The media store takes the image as a stream (the JVM here can't close a real descriptor).
        Uri stored = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        // The app's insert into the images table is expected to produce this URI. The registered
        // stream receives the written image bytes.
        shadowOf(app().getContentResolver()).registerOutputStream(stored, new java.io.ByteArrayOutputStream());
        File pic = png(new File(folder(), "zander.png"), 6, 4);
        // The same intent is reused with the new row's _id.
        i.putExtra("_id", catchRow(pic.getPath(), "Zander", "12.05.2023", "35"));
        detail = Robolectric.buildActivity(Fangbuch_Detail_Act.class, i).setup().get();
        detail.findViewById(R.id.fab_share).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", sent.getAction() + " " + sent.getType());
        assertEquals(stored, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Gefangen am: 12.05.2023 um 06:30\n\nGröße: 35 cm\nGewicht: 2.5 kg\nFangtiefe: 3 m\n\nKöder: Tauwurm\n\n"
                + "Zurückgesetzt: Ja\nVom Boot aus gefangen: Nein\n\nFangort: Steg\nGewässer: Havel\n\n" + tags,
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void editCatchWithNewGalleryPhoto() throws Exception {
        File pic = png(new File(folder(), "hecht.png"), 6, 4);
        Intent i = new Intent(app(), Fangbuch_Detail_Act.class).putExtra("_id", catchRow(pic.getPath(), "Hecht", "03.05.2023", "48"));
        ActivityController<Fangbuch_Detail_Act> detail = Robolectric.buildActivity(Fangbuch_Detail_Act.class, i).setup();
        shadowOf(detail.get()).clickMenuItem(R.id.action_edit);
        ActivityController<Fang_Edit_Activity> form = next(detail.get(), Fang_Edit_Activity.class);
        Fang_Edit_Activity edit = form.get();
        // The edit form opens filled from the stored row.
        assertEquals("Hecht 48 Tauwurm 03.05.2023", texts(edit, R.id.tv_showFish, R.id.catch_length_prompt, R.id.tv_showBait, R.id.catch_date_prompt));
        assertEquals(6, picWidth(edit, R.id.pic));

        // Fish entry 10 shows up as "Wels" in the detail title afterwards.
        choose(edit, R.id.tv_showFish, 10);
        type(edit, R.id.catch_length_prompt, "61");
        // The picked file lies outside folder(). After saving, a copy with the same name is
        // expected there.
        File picked = png(new File(app().getCacheDir(), "wels.png"), 8, 5);
        // The gallery stops the form; what was typed stays when it comes back.
        Intent pick = photo(edit, 1);
        // The form is taken through the lifecycle before the gallery result arrives, as on a
        // device. The typed length 61 must survive this.
        back(form);
        galleryPicks(edit, pick, picked);
        assertEquals(8, picWidth(edit, R.id.pic));
        edit.findViewById(R.id.fab).performClick();
        assertTrue(edit.isFinishing());

        // Returning to the detail screen shows the saved changes.
        Fangbuch_Detail_Act shown = back(detail);
        assertEquals("Wels 61", shown.getSupportActionBar().getTitle() + " " + texts(shown, R.id.catched_fish_size));
        assertEquals(8, picWidth(shown, R.id.catched_fish_pic));
        assertTrue(new File(folder(), "wels.png").isFile());
    }

    @Test
    public void photoStaysWithItsOwnCatch() throws Exception {
        Fang_hinzu_Activity add = Robolectric.buildActivity(Fang_hinzu_Activity.class).setup().get();
        galleryPicks(add, photo(add, 1), png(new File(app().getCacheDir(), "barsch.png"), 6, 4));
        add.findViewById(R.id.fab).performClick();
        // A photo picked in an edit left unsaved goes to no later catch.
        Intent i = new Intent(app(), Fang_Edit_Activity.class).putExtra("ID", 1L);
        ActivityController<Fang_Edit_Activity> left = Robolectric.buildActivity(Fang_Edit_Activity.class, i).setup();
        galleryPicks(left.get(), photo(left.get(), 1), png(new File(app().getCacheDir(), "hecht.png"), 6, 4));
        left.get().onBackPressed();
        // The edit is left through back and destroyed without saving the hecht photo.
        left.pause().stop().destroy();
        // An edit without a new photo, or with the camera cancelled, keeps the catch's photo.
        Robolectric.buildActivity(Fang_Edit_Activity.class, i).setup().get().findViewById(R.id.fab).performClick();
        // A saved edit without a new photo keeps row 1's barsch.png.
        assertEquals(folder() + "/barsch.png", row("photo", 1));
        Fang_Edit_Activity edit = Robolectric.buildActivity(Fang_Edit_Activity.class, i).setup().get();
        shadowOf(edit).receiveResult(photo(edit, 0), Activity.RESULT_CANCELED, null);
        edit.findViewById(R.id.fab).performClick();
        assertEquals(folder() + "/barsch.png", row("photo", 1));
        // The next catch saved without a photo, here with the camera cancelled, gets none.
        add = Robolectric.buildActivity(Fang_hinzu_Activity.class).setup().get();
        shadowOf(add).receiveResult(photo(add, 0), Activity.RESULT_CANCELED, null);
        add.findViewById(R.id.fab).performClick();
        // Because a NULL column reads as the text null, this check also passes when row 2 stores
        // no path at all.
        assertFalse(new File(row("photo", 2)).isFile());
    }

    @Test
    public void photoPickedFromTheAppsFolderStays() throws Exception {
        File pic = png(new File(folder(), "hecht.png"), 6, 4);
        Intent i = new Intent(app(), Fang_Edit_Activity.class).putExtra("ID", catchRow(pic.getPath(), "Hecht", "03.05.2023", "48"));
        Fang_Edit_Activity edit = Robolectric.buildActivity(Fang_Edit_Activity.class, i).setup().get();
        // The picked file already lies in folder(), so it is used in place rather than moved.
        galleryPicks(edit, photo(edit, 1), pic);
        edit.findViewById(R.id.fab).performClick();
        Fang_hinzu_Activity add = Robolectric.buildActivity(Fang_hinzu_Activity.class).setup().get();
        galleryPicks(add, photo(add, 1), pic);
        add.findViewById(R.id.fab).performClick();
        // Both rows point to the same file, and that file still exists after both saves.
        assertEquals(pic.getPath() + ", " + pic.getPath(), row("photo", 1) + ", " + row("photo", 2));
        assertTrue(pic.isFile());
    }
}
