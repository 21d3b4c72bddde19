package com.rr.angelninbb.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.rr.angelninbb.R;
import com.rr.angelninbb.activity.Fang_hinzu_Activity;
import com.rr.angelninbb.activity.Fangbuch_Detail_Act;
import com.rr.angelninbb.adapter.Database_Adapter;
import com.rr.angelninbb.database.Database_Helper_Fang;
import com.rr.angelninbb.functions.CallSnack;
import com.rr.angelninbb.functions.DB_Check;
import com.rr.angelninbb.functions.Firebase;

/**
 * Klasse die den Ablauf und die Gestaltung der FangbuchAktivität (Fragment) definiert
 */
public class Fangbuch extends Fragment
{
    /**
     * This is static, so every Fangbuch instance shares it. It is pasted unchanged after ORDER BY.
     * The default "_id DESC" shows the highest AUTOINCREMENT ids, the newest entries, first.
     */
    public static String Sortquery = "_id DESC"; //STANDARDSORTIERMETHODE BEI ANZEIGE -> NEUSTMÖGLICHE EINTRÄGE

    //VARIABEL-----------------------------------------------------------
    View rootView;
    /**
     * These are written in onPause and read back in onResume, so the list keeps its scroll
     * position while the fragment is paused.
     */
    int lastViewedPosition, topOffset;
    ListView lv;
    FloatingActionButton mFab;
    public String sql;
    //-------------------------------------------------------------------


    public static void setOrder(String order)   //ÜBERSCHREIBT DIE VARIABLE WIE DIE EINTRÄGE SORTIERT WERDEN SOLLEN
    {
        // The new order only takes effect at the next onStart, when sql is rebuilt. The value must
        // be a valid ORDER BY clause such as "fangta ASC".
        Sortquery = order;
    }

    @SuppressLint( "NewApi" )
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.catch_book, container, false); //INFLATER WEIST DER VARIABEL DIE XML AKTIVITÄT ZU

        mFab = (FloatingActionButton) rootView.findViewById(R.id.fab); //WEIST 'Floating Action Button' DER XML ZU
        mFab.setOnClickListener(new View.OnClickListener() //METHODE DIE AUFGERUFEN WIRD, WENN 'Floating Action Button' GEDRÜCKT WURDE
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getActivity(), Fang_hinzu_Activity.class); //WECHSEL ZU AKTIVITÄT MIT DEM HINZUFÜGEN VON 'FÄNGEN'
                startActivity(i); //STARTET DIE AKTI. 'Fang_hinzu_Activity'
            }
        });

        setHasOptionsMenu(true); //AKTIVIEREN DER ANZEIGE DES MENUS

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)//AUSLESEN DER MENÜDATEN AUS, 'catch_menu.xml' UND AUSGABE
    {
        inflater.inflate(R.menu.catch_menu, menu);  //DEFINIEREN, WELCHE XML MENÜVIEW AUSGEBEN WERDEN SOLL
    }

    @Override
    public void onStart()
    {
        super.onStart();

        //INITIALISIERE DER DATENBANKABFRAGE --------------------------------------------------------
        sql = "SELECT _id, fangta, geffi, gros FROM " + Database_Helper_Fang.TABLE_NAME+
              " ORDER BY "+ Sortquery;
        //-------------------------------------------------------------------------------------------

        //INITIALISIEREN DER DATENBANK
        Database_Adapter dba = new Database_Adapter(getActivity().getBaseContext());
        // This handle only serves the table-exists check. The query below runs on a second handle,
        // opened by file name.
        dba.open();
        SQLiteDatabase myDB = dba.mDatabase;

        //ÜBERPRÜFT OB DIE DATENBANKTABELLE VORHANDEN IST
        if (DB_Check.isTableExists(Database_Helper_Fang.TABLE_NAME, myDB))
        {
            // This replaces myDB, so the finally block tests the new handle.
            try
            {
                //INITIALISIERE THE DATABASE ------------------------------
                myDB = getActivity().getBaseContext().openOrCreateDatabase(Database_Helper_Fang.DBName, Context.MODE_PRIVATE, null);
                //---------------------------------------------------------

                //ABFRAGEINFORMATION WERDEN AUSGELESEN --------------------------------------------------
                Cursor c = myDB.rawQuery(sql, null);
                // The activity now deactivates and requeries this cursor along with its own
                // lifecycle.
                getActivity().startManagingCursor(c);

                // An empty result only shows a hint. The adapter is still attached below, so the
                // list is simply empty.
                if (c == null || c.getCount() <= 0)
                {
                    CallSnack.showSnackbarWithView(rootView.findViewById(R.id.main_content),
                            "Keine Einträge...", Snackbar.LENGTH_LONG);

                }
                //---------------------------------------------------------------------------------------


                //AUSLESEN DER ELEMENTE IM LAYOUT --------------------------------------------------------------------------------------------
                lv = (ListView) rootView.findViewById(R.id.listView1);  //WEIST DEN LISTENVIEW AUS DER XML DATEI DER VARIABLEN lv ZU (MODELL)
                lv.setOnCreateContextMenuListener(this);
                // Removing the divider and setting its height to 0 leaves no gap between rows.
                lv.setDivider(null);
                lv.setDividerHeight(0);
                lv.setOnScrollListener(new AbsListView.OnScrollListener()
                {

                    @Override
                    public void onScrollStateChanged (AbsListView view, int scrollState)    {}

                    // Starts at 0 and only tracks scroll direction for logging. Nothing else
                    // depends on it.
                    private int mLastFirstVisibleItem;
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
                    {

                        if(mLastFirstVisibleItem < firstVisibleItem)
                        {
                            Log.i("SCROLLING DOWN", "TRUE");
                        }
                        if(mLastFirstVisibleItem > firstVisibleItem)
                        {
                            Log.i("SCROLLING UP", "TRUE");
                        }
                        mLastFirstVisibleItem=firstVisibleItem;
                    }
                });

                //AUSLESEN DER ELEMENTE IN DER DATENBANK, DES LAYOUTS UND VEREINEN DER DATEN -------------------
                SimpleCursorAdapter adapter = new SimpleCursorAdapter
                        (getActivity().getBaseContext(),            //CONTENT HOLEN
                                R.layout.show_fish_frag,        //DAS SHOW_FISH_FRAG LAYOUT HOLEN
                                c,        //CURSOR MIT DEN ABGEFRAGTEN DATEN
                                new String[]{"_id", "fangta", "geffi", "gros"}, //FELDER AUS DER TABELLE WELCHE AUSGEFÜLLT WERDEN SOLLEN
                                new int[]{R.id.catched_day, R.id.catched_fish, R.id.catched_size} ); //FELDER IM LAYOUT WOHIN DIE GESUCHTEN FELDER AUS 'new String[]{"_id", "fangta", "geffi", "gros"}' INTEGRIERT WERDEN SOLLEN
                //-----------------------------------------------------------------------------------------------
                //ÜBERGEBEN DER DATEN AN DIE LAYOUT VARIABLE --------------------------------------------------
                adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder()
                {
                    // Ignores cln and reads fixed cursor positions: 1 = fangta, 2 = geffi, 3 =
                    // gros. These match the column order of the SELECT in sql, so reordering that
                    // SELECT changes what each view shows.
                    public boolean setViewValue (View v, Cursor c, int cln )
                    {
                        int id = v.getId();                             //ID DER VIEW, DIE BEFÜLLT WERDEN SOLL
                        if(id == R.id.catched_day){
                            String ColCatchday = c.getString(1);        //WERT AUS SPALTE 'fangta'
                            ((TextView) v).setText(ColCatchday);        //ÜBERTRAGE FANGTAG IN LAYOUT VARIABLE
                        }
                        else if(id == R.id.catched_fish){
                            String Colfish = c.getString(2);            //WERT AUS SPALTE 'geffi'
                            ((TextView) v).setText(Colfish);            //ÜBERTRAGE Geffi IN LAYOUT VARIABLE
                        }
                        else if(id == R.id.catched_size){
                            String Colsize = c.getString(3);            //WERT AUS SPALTE 'gros'
                            ((TextView) v).setText(Colsize);            //ÜBERTRAGE Gros IN LAYOUT VARIABLE
                        }
                        else{
                            // Returning false lets SimpleCursorAdapter bind this view with its
                            // default behaviour.
                            return false;
                        }
                        return true;
                    }
                });

                //------------------------------------------------------------------------------------------------------------------------------------
                lv.setAdapter(adapter); //IN LAYOUT VARIABLE DIE AUSGELESENEN INFORMATIONEN PLATZIEREN
                //---------------------------------------------------------------------------------------------------------------------------

                //MAUSEVENT BEI KLICK AUF EINZELNE DATENSÄTZE -----------------------------------------------------------------------
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick (AdapterView<?> adapter, View view, int position, long id)
                    {
                        Intent i = new Intent(getActivity().getApplicationContext(), Fangbuch_Detail_Act.class);
                        // SimpleCursorAdapter takes id from the "_id" column, so this passes the
                        // row's primary key as a long extra.
                        i.putExtra("_id", id);

                        startActivity(i);
                    }
                });
                //--------------------------------------------------------------------------------------------------------------------------------------
            }
            catch (Exception e)
            {
                // The error is reported, and both handles are closed before the finally block
                // runs.
                Firebase.createFBReport(e);
                myDB.close();
                dba.close();
            }
            finally
            {
                // dba is closed whenever the opened handle is not null, even after a successful
                // load.
                if (myDB != null)
                {
                    dba.close();
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Restores the position saved in onPause. Before the first pause both values are 0, so the
        // list starts at the top.
        lv.setSelectionFromTop(lastViewedPosition,topOffset);

        // Opens the adapter's database and closes it straight away; no query runs here.
        Database_Adapter dba = new Database_Adapter(getActivity().getBaseContext());
        dba.open();
        SQLiteDatabase myDB = dba.mDatabase;
        myDB.close();
        dba.close();
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Index of the first visible row in the adapter.
        lastViewedPosition = lv.getFirstVisiblePosition();

        View v = lv.getChildAt(0);
        // Pixel offset of the first visible child from the list top. It is 0 when no row is laid
        // out. Together with lastViewedPosition it lets setSelectionFromTop restore the exact
        // scroll.
        topOffset = (v == null) ? 0 : v.getTop();
    }



}
