/*
 * Lists place names from a local SQLite database in a RecyclerView, filtered by the search box and
 * ordered by a sort column kept in shared preferences. onStart and both search callbacks build an
 * SQL string from the static Tablequery and Sortquery. When Tablequery is "all" that string is a
 * UNION over the tables B, CB, FO, P, SALMO, VVG and Kein_LAVB; otherwise it queries the one named
 * table. selectFromDB then runs it and refills mID, mPlaces and mPlaceNum, and the caller wraps
 * those lists in a new Place_Adapter_Recycler. onPause records the first fully visible row and
 * onResume scrolls back to it.
 */
package com.rr.angelninbb.fragments;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;

import com.rr.angelninbb.R;
import com.rr.angelninbb.adapter.Place_Adapter_Recycler;
import com.rr.angelninbb.database.Database_Helper_Places;
import com.rr.angelninbb.functions.DB_Check;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.util.ArrayList;

public class Places extends Fragment {

    // # Member Declarations

    Database_Helper_Places dbh;
    /**
     * The query most recently built by onStart or a search callback; each build overwrites it
     * before it is passed to selectFromDB.
     */
    public String sql;
    /**
     * Cursor over the current query; selectFromDB closes it in its finally block once the rows are
     * copied into the lists.
     */
    Cursor c;

    RecyclerView mRecyclerView;
    /**
     * Parallel lists filled by selectFromDB: index i of mID, mPlaces and mPlaceNum all belong to
     * the same result row. mPlaceNum is only filled when Sortquery is "gewa_nr" and stays empty
     * otherwise.
     */
    ArrayList<String> mPlaces;
    ArrayList<String> mPlaceNum;
    ArrayList<Integer> mID;
    public static SimpleCursorAdapter adapter;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced by a new adapter on every query rather than updated in place.
     */
    RecyclerView.Adapter mAdapter;
    View rootView;
    /**
     * Made visible by selectFromDB when the query returns no rows, and hidden when it returns at
     * least one.
     */
    LinearLayout ll_no_entry;
    /**
     * Set in onPause and consumed in onResume, which then resets it to 0.
     */
    int lastFirstVisiblePosition = 0;

    // # SearchView
    SearchView searchView;

    // # Sort- and Tablequery (static)
    public static String Sortquery = "map_places";
    /**
     * "all" means the UNION over all seven tables; any other value is used directly as a single
     * table name.
     */
    public static String Tablequery = "all";

    /**
     * Stores the order under the key "sortPlace" and updates the static value, so the next onStart
     * or search uses it. onCreateView reads the stored value back.
     */
    public static void setOrder(Context c, String order) {
        SPreferences.savePreferences(c, "sortPlace", order);
        Sortquery = order;
    }

    /**
     * Unlike the sort order, the table choice is not written to preferences, so it lasts only as
     * long as the static field.
     */
    public static void setTable(String table) { Tablequery = table; }
    public static String getTablequery() { return Tablequery; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.places, container, false);

        // # Initialize RecylerView
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // # LinearLayout, is visible when no entry is stored
        ll_no_entry = (LinearLayout) rootView.findViewById(R.id.ll_no_entry);

        // Restores the saved sort column, falling back to "map_places" when nothing has been
        // stored yet.
        Sortquery = (String) SPreferences.loadPreferences(getContext(), "sortPlace", "map_places");

        // Needed so that onCreateOptionsMenu below is called for this fragment.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before inflating place_menu, so only this fragment's
        // items are shown.
        menu.clear();
        inflater.inflate(R.menu.place_menu, menu);

        // # SearchView
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Submit and text change run the same four-way query selection, so the list updates on
        // every keystroke as well as on submit.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Escape single quotes so the search text stays inside the SQL string literal
                if (query != null) query = query.replace("'", "''");

                // Four cases: all tables or one table, each sorted by gewa_nr or by another
                // column.
                if(Tablequery.equals("all")) {

                    if(Sortquery.equals("gewa_nr")) { // If selected table:ALL and sorting gewa_nr
                        // LIKE with % on both sides matches the text anywhere in map_places. Empty
                        // text gives LIKE '%%', which matches every row. UNION removes duplicate
                        // rows across the tables, and the single ORDER BY sorts the combined
                        // result.
                        sql = "SELECT _id, map_places, gewa_nr FROM B WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "CB" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "FO" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "P" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "SALMO" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "VVG" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "Kein_LAVB" + " WHERE map_places LIKE '%" + query + "%' ORDER BY " + Sortquery;
                        selectFromDB(sql);
                        // Builds the adapter variant with place numbers; the flag true is used for
                        // the all-tables case and Tablequery for the single-table case.
                        mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mPlaceNum, mID, true);

                    } else {    // If selected table:ALL and sorting in alphabetical order

                        sql = "SELECT _id, map_places FROM B WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places FROM "
                                + "CB" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places FROM "
                                + "FO" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places FROM "
                                + "P" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places FROM "
                                + "SALMO" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places FROM "
                                + "VVG" + " WHERE map_places LIKE '%" + query + "%' UNION SELECT _id, map_places FROM "
                                + "Kein_LAVB" + " WHERE map_places LIKE '%" + query + "%' ORDER BY " + Sortquery;
                        selectFromDB(sql);
                        mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mID, true);
                    }

                } else {

                    if(Sortquery.equals("gewa_nr")) { // If selected a specific table and sorting gewa_nr

                        // Here the table name is wrapped in single quotes, which SQLite also
                        // accepts as a table identifier in FROM.
                        sql = "SELECT _id, map_places, gewa_nr FROM '" + Tablequery + "' WHERE map_places LIKE '%" + query + "%' ORDER BY " + Sortquery;
                        selectFromDB(sql);
                        mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mPlaceNum, mID, Tablequery);
                    } else {    // If selected a specific table and sorting alphabetically

                        sql = "SELECT _id, map_places FROM '" + Tablequery + "' WHERE map_places LIKE '%" + query + "%' ORDER BY " + Sortquery;
                        selectFromDB(sql);
                        mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mID, Tablequery);
                    }
                }
                // Swapping in the new adapter makes the list show the rows just loaded into the
                // lists.
                mRecyclerView.setAdapter(mAdapter);

                // Returning false lets the SearchView also perform its default action for the
                // event.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Escape single quotes so the search text stays inside the SQL string literal
                if (newText != null) newText = newText.replace("'", "''");

                if(Tablequery.equals("all")) {    // If selected table:ALL

                    if(Sortquery.equals("gewa_nr")) { // If sorting gewa_nr

                        sql = "SELECT _id, map_places, gewa_nr FROM B WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "CB" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "FO" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "P" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "SALMO" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "VVG" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places, gewa_nr FROM "
                                + "Kein_LAVB" + " WHERE map_places LIKE '%" + newText + "%' ORDER BY " + Sortquery;
                        selectFromDB(sql);
                        mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mPlaceNum, mID, true);

                    } else {    // If sorting alphabetically

                        sql = "SELECT _id, map_places FROM B WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places FROM "
                                + "CB" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places FROM "
                                + "FO" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places FROM "
                                + "P" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places FROM "
                                + "SALMO" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places FROM "
                                + "VVG" + " WHERE map_places LIKE '%" + newText + "%' UNION SELECT _id, map_places FROM "
                                + "Kein_LAVB" + " WHERE map_places LIKE '%" + newText + "%' ORDER BY " + Sortquery;
                        selectFromDB(sql);
                        mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mID, true);
                    }

                } else {

                    if(Sortquery.equals("gewa_nr")) { // If selected a specific table and sorting with gewa_nr

                        sql = "SELECT _id, map_places, gewa_nr FROM '" + Tablequery + "' WHERE map_places LIKE '%" + newText + "%' ORDER BY " + Sortquery;
                        selectFromDB(sql);
                        mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mPlaceNum, mID, Tablequery);
                    } else {    // If selected a specific table and sorting alphabetically

                        sql = "SELECT _id, map_places FROM '" + Tablequery + "' WHERE map_places LIKE '%" + newText + "%' ORDER BY " + Sortquery;
                        selectFromDB(sql);
                        mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mID, Tablequery);
                    }
                }
                mRecyclerView.setAdapter(mAdapter);

                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // # Start of Selecting Place names and gewa numbers and changing into sorting algorithm
        if (Tablequery.equals("all")) {    // If selected table:ALL, show data for each gewa_Nr

            if (Sortquery.equals("gewa_nr")) {  // If sorting with gewa_nr
                sql = "SELECT _id, map_places, gewa_nr FROM B"
                        + " UNION SELECT _id, map_places, gewa_nr FROM " + "CB"
                        + " UNION SELECT _id, map_places, gewa_nr FROM " + "FO"
                        + " UNION SELECT _id, map_places, gewa_nr FROM " + "P"
                        + " UNION SELECT _id, map_places, gewa_nr FROM " + "SALMO"
                        + " UNION SELECT _id, map_places, gewa_nr FROM " + "VVG"
                        + " UNION SELECT _id, map_places, gewa_nr FROM " + "Kein_LAVB"
                        + " ORDER BY " + Sortquery;
                selectFromDB(sql);
                mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mPlaceNum, mID, true);

            } else { // If sorting alphabetically

                sql = "SELECT _id, map_places FROM B"
                        + " UNION SELECT _id, map_places FROM " + "CB"
                        + " UNION SELECT _id, map_places FROM " + "FO"
                        + " UNION SELECT _id, map_places FROM " + "P"
                        + " UNION SELECT _id, map_places FROM " + "SALMO"
                        + " UNION SELECT _id, map_places FROM " + "VVG"
                        + " UNION SELECT _id, map_places FROM " + "Kein_LAVB"
                        + " ORDER BY " + Sortquery;
                selectFromDB(sql);
                mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mID, true);
            }
        } else {    // If selected a specific gewa table

            if(Sortquery.equals("gewa_nr")) { // If sorting with gewa_nr

                // This query and the one below use Tablequery without quotes, unlike the search
                // queries.
                sql = "SELECT _id, map_places, gewa_nr FROM " + Tablequery + " ORDER BY " + Sortquery;
                selectFromDB(sql);
                mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mPlaceNum, mID, Tablequery);
            } else {    // If sorting alphabetically

                sql = "SELECT _id, map_places FROM " + Tablequery + " ORDER BY " + Sortquery;
                selectFromDB(sql);
                mAdapter = new Place_Adapter_Recycler(getActivity(), mPlaces, mID, Tablequery);
            }
        }
        mRecyclerView.setAdapter(mAdapter); // Refresh RecyclerView with selected changes
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Opens place_database.sqlite and calls the helper's onOpen with it, then closes both.
            // Any exception is reported through Firebase.createFBReport and does not stop the
            // scroll restore below.
            dbh = new Database_Helper_Places(getActivity().getBaseContext());
            SQLiteDatabase db;
            db = getActivity().getBaseContext().openOrCreateDatabase("place_database.sqlite", Context.MODE_PRIVATE, null);

            dbh.onOpen(db);

            db.close();
            dbh.close();

        } catch (Exception e) {
            Firebase.createFBReport(e);
        }

        ((LinearLayoutManager)mRecyclerView.getLayoutManager()).scrollToPosition(lastFirstVisiblePosition);
        // The saved index has already been applied above, so it is cleared; the next onPause
        // records a new one.
        lastFirstVisiblePosition = 0;
    }

    @Override
    public void onPause() {
        super.onPause();

        // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no row
        // is fully visible.
        lastFirstVisiblePosition = ((LinearLayoutManager)mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
    }

    /**
     * Runs sql against place_database.sqlite and copies its rows into mID, mPlaces and mPlaceNum.
     * It does nothing else when the table Kein_LAVB is missing: the lists keep their previous
     * contents (null before the first successful call), and ll_no_entry is left as it was.
     */
    public void selectFromDB(String sql) {

        dbh = new Database_Helper_Places(getActivity().getBaseContext());
        SQLiteDatabase db;
        db = getActivity().getBaseContext().openOrCreateDatabase("place_database.sqlite", Context.MODE_PRIVATE, null);

        if(DB_Check.isTableExists("Kein_LAVB", db)) {

            dbh.onOpen(db);
            try {
                // # Start getting places and gewa_nr from DB
                c = db.rawQuery(sql, null);
                //noinspection deprecation
                getActivity().startManagingCursor(c);     // Deprecated, lets the activity manage the cursor

                // Fresh lists on each call, so results from an earlier search do not accumulate.
                // The adapter built after this call receives these new lists.
                mPlaces = new ArrayList<>();
                mPlaceNum = new ArrayList<>();
                mID = new ArrayList<>();

                // # If no entry exists show LinearLayout
                if(c != null && c.getCount() > 0) {
                    ll_no_entry.setVisibility(View.GONE);
                } else  {
                    ll_no_entry.setVisibility(View.VISIBLE);
                }

                if(c != null) {
                    if (c.moveToFirst()) {
                        do {
                            // # If sorting gewa_nr the gewa_nr column must be extracted
                            if (Sortquery.equals("gewa_nr")) {
                                mID.add(c.getInt(0));
                                mPlaces.add(c.getString(1));
                                mPlaceNum.add(c.getString(2));
                            } else {
                                mID.add(c.getInt(0));
                                mPlaces.add(c.getString(1));
                            }

                        }
                        while (c.moveToNext());
                    }
                    c.moveToFirst();


                }

            } catch (Exception e) {
                // On failure the error is reported and the database closed; the finally block
                // still runs afterwards.
                Firebase.createFBReport(e);
                db.close();
                dbh.close();
            } finally {
                // The rows are in the lists now, so the cursor is released and closed.
                if(c != null){
                    getActivity().stopManagingCursor(c);
                    c.close();
                }
                if(db != null){
                    dbh.close();
                }
            }
        }
        // Runs on every path, including when Kein_LAVB does not exist and no query was made.
        db.close();
    }
}
