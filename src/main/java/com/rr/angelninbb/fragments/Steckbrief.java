/*
 * Shows fish from the fish table in a ListView, searchable by name and ordered by a column saved
 * in shared preferences under "sortSteck". onStart and both search callbacks build SQL from
 * Sortquery, then call selectFromDB. That method fills the _id, fname, anfang and ende lists,
 * looks up the ListView and builds a new Steckbrief_Adapter, which the caller attaches. Tapping a
 * row starts Steckbrief_Activity with that row's _id. The first visible row and its pixel offset
 * are saved in onPause and restored in onResume.
 */
package com.rr.angelninbb.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rr.angelninbb.R;
import com.rr.angelninbb.activity.Steckbrief_Activity;
import com.rr.angelninbb.adapter.Steckbrief_Adapter;
import com.rr.angelninbb.database.Database_Helper_Steckbrief;
import com.rr.angelninbb.functions.Firebase;
import com.rr.angelninbb.sharedPrefs.SPreferences;

import java.util.ArrayList;

public class Steckbrief extends Fragment {

	// ## member declarations

	public static String Sortquery = "name";
	Database_Helper_Steckbrief dbh;
	View rootView;
	public String sql;
	ListView lv;
	/**
	 * Never changed in this class; it is passed to Steckbrief_Activity as the extra "ad".
	 */
	boolean mClickAd = true;
	/**
	 * Saved in onPause and applied with setSelectionFromTop in onResume.
	 */
	int lastViewedPosition, topOffset;
	SearchView searchView;

	public static void setOrder(Context c, String order) {
		SPreferences.savePreferences(c, "sortSteck", order);
		Sortquery = order;
	}

    /**
     * Parallel lists filled in query order; anfang and ende stay empty unless Sortquery is
     * "stime".
     */
    ArrayList<String> fname, anfang, ende;
    ArrayList<Long> _id;
    public Steckbrief_Adapter adapter;


    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		rootView = inflater.inflate(R.layout.fish_details, container, false);

		// Restores the saved order, defaulting to "name".
		Sortquery = (String) SPreferences.loadPreferences(getContext(), "sortSteck", "name");

		setHasOptionsMenu(true);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.clear();
		inflater.inflate(R.menu.fish_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			 @Override
			 public boolean onQueryTextSubmit(String query) {
				 // Escape single quotes so the search text stays inside the SQL string literal
				 if (query != null) query = query.replace("'", "''");
				 // With "stime" the rows are still ordered by name; the extra columns only supply
				 // start and end values to the adapter.
				 if(Sortquery.equals("stime")) {
					 sql = "SELECT _id, name, anfang_stime, ende_stime FROM fish WHERE name LIKE '%" + query + "%' ORDER BY name";
				 }
				 else {
					 sql = "SELECT _id, name FROM fish WHERE name LIKE '%" + query + "%' ORDER BY " + Sortquery;
				 }
				 // selectFromDB also assigns lv and adapter, so it must run before lv is used.
				 selectFromDB(sql);
				 // ## Connect adapter with listview
				 lv.setAdapter(adapter);
				 return false;
			 }

			 @Override
			 public boolean onQueryTextChange(String newText) {
				 // Escape single quotes so the search text stays inside the SQL string literal
				 if (newText != null) newText = newText.replace("'", "''");
				 if(Sortquery.equals("stime")) {
					 sql = "SELECT _id, name, anfang_stime, ende_stime FROM fish WHERE name LIKE '%" + newText + "%' ORDER BY name";
				 }
				 else {
					 sql = "SELECT _id, name FROM fish WHERE name LIKE '%" + newText + "%' ORDER BY " + Sortquery;
				 }
				 selectFromDB(sql);
				 // ## Connect adapter with listview
				 lv.setAdapter(adapter);
				 return false;
			 }
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		if(Sortquery.equals("stime")) {
			sql = "SELECT _id, name, anfang_stime, ende_stime FROM fish ORDER BY name";
		} else {
			sql = "SELECT _id, name FROM fish ORDER BY " + Sortquery;
		}
		selectFromDB(sql);
		// ## Connect adapter with listview
		lv.setAdapter(adapter);

		// ## Starting fish_Activity
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

				Intent i = new Intent(getActivity().getApplicationContext(), Steckbrief_Activity.class);
				// The row position indexes _id directly, because both follow the query order;
				// after a search, _id holds only the filtered rows.
				i.putExtra("_id", _id.get(position));
				i.putExtra("ad", mClickAd);
				startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		lv.setSelectionFromTop(lastViewedPosition, topOffset);

	dbh = new Database_Helper_Steckbrief(getActivity().getBaseContext());
	SQLiteDatabase db;
	db = getActivity().getBaseContext().openOrCreateDatabase("fish_database.db", Context.MODE_PRIVATE, null);
	dbh.onOpen(db);

	db.close();
	dbh.close();
	}

	@Override
	public void onPause() {
		super.onPause();

		lastViewedPosition = lv.getFirstVisiblePosition();

		// ## getting offset pixel for last position
		View v = lv.getChildAt(0);
		// Pixel offset of the top child, so the list returns to the same partial scroll; an empty
		// list has no child, and 0 is used.
		topOffset = (v == null) ? 0 : v.getTop();
	}



	// ## Method declaration

	public void selectFromDB(String sql) {

		dbh = new Database_Helper_Steckbrief(getActivity().getBaseContext());
		dbh.initializeDataBase();
		SQLiteDatabase db;
		db = getActivity().getBaseContext().openOrCreateDatabase("fish_database.db", Context.MODE_PRIVATE, null);
		dbh.onOpen(db);
		try {

			fname = new ArrayList<String>();
			anfang = new ArrayList<String>();
			ende = new ArrayList<String>();
			_id = new ArrayList<Long>();

			//Create the cursor
			Cursor c = db.rawQuery(sql, null);
			//noinspection deprecation
			getActivity().startManagingCursor(c); 	// Deprecated, lets the activity manage the cursor until its rows are copied


            // lv is first assigned here, which is why onStart calls selectFromDB before touching
            // it.
            lv = (ListView) rootView.findViewById(R.id.listView2);
            lv.setOnCreateContextMenuListener(this);
            lv.setDivider(null);
            lv.setDividerHeight(0);

            if (Sortquery.equals("stime")) {
                try {
					if (c != null && c.moveToFirst()) {
						do {
							_id.add(c.getLong(0));
							fname.add(c.getString(1));
							anfang.add(c.getString(2));
							ende.add(c.getString(3));
						}
						while (c.moveToNext());

					}
                } catch (SQLException e) {
                    Firebase.createFBReport(e);
                }

                c.moveToFirst();

                // Both branches build the same adapter; in the other branch anfang and ende are
                // empty, and Sortquery tells the adapter which layout applies.
                adapter = new Steckbrief_Adapter(getActivity(), fname, anfang, ende, Sortquery);
            } else {
                try {
					if (c != null && c.moveToFirst()) {
						do {

							_id.add(c.getLong(0));
							fname.add(c.getString(1));

						}
						while (c.moveToNext());

					}
                } catch (SQLException e) {
                    Firebase.createFBReport(e);
                }

                c.moveToFirst();
                adapter = new Steckbrief_Adapter(getActivity(), fname, anfang, ende, Sortquery);
            }
            // The rows are copied into the lists, so the cursor is released from the activity and
            // closed.
            getActivity().stopManagingCursor(c);
            c.close();
		} catch (Exception e) {
            Firebase.createFBReport(e);
            db.close();
            dbh.close();
        } finally {
			// Closes the helper and the database whether or not the query succeeded.
			if(db != null){
				dbh.close();
				db.close();
			}
		}
	}
}
