/*
 * Fills a ListView with fish names from mFname. When the sort string contains "stime", each row
 * also gets a traffic-light image coloured from the parallel start and end date lists. The two
 * marker start values force green or red, and any other dates go through compareDate. compareDate
 * compares only day and month by moving today's date into the years 1970 and 1971. This suits a
 * closed season that crosses New Year, which must carry its end date in 1971.
 */
package com.rr.angelninbb.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rr.angelninbb.R;
import com.rr.angelninbb.functions.Firebase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Steckbrief_Adapter extends BaseAdapter {

    Activity mActivity;
    List<String> mFname;
    List<String> mAnfang;
    List<String> mEnde;
    String mSort;
    /**
     * Shared field overwritten by every getView call; getView ignores convertView and inflates a
     * new row each time.
     */
    View row;

    public Steckbrief_Adapter(Activity act, List<String> array, List<String> array2, List<String> array3, String sortQuery) {
        mActivity = act;
        mFname = array;
        mAnfang = array2;
        mEnde = array3;
        mSort = sortQuery;
    }

    @Override
    public int getCount() {
        return mFname.size();
    }

    @Override
    public Object getItem(int position) {
        return mFname.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = mActivity.getLayoutInflater();

        // A substring test on the sort query, so any sort string containing "stime" gives the
        // traffic-light layout.
        if (mSort.contains("stime")) {
            row = inflater.inflate(R.layout.steckbrief_schonzeit, parent, false);
            ImageView ampel = (ImageView) row.findViewById(R.id.ampel);

            //wenn fang immer erlaubt
            if (mAnfang.get(position).equals("01.91.1970"))
                ampel.setColorFilter(mActivity.getResources().getColor(R.color.green_500));
            //wenn fang ganzjährig verboten
            else if (mAnfang.get(position).equals("91.01.1970"))
                ampel.setColorFilter(mActivity.getResources().getColor(R.color.red_500));
            //wenn heute in schonzeit
            else if (compareDate(mAnfang.get(position), mEnde.get(position)))
                ampel.setColorFilter(mActivity.getResources().getColor(R.color.red_500));
            //wenn heute nicht in schonzeit
            else
                ampel.setColorFilter(mActivity.getResources().getColor(R.color.green_500));

        } else {
            row = inflater.inflate(R.layout.show_fish_details, parent, false);

        }

        // Both layouts have a view with id name, so the name is set the same way in both branches.
        TextView tv_Fisch = (TextView) row.findViewById(R.id.name);
        tv_Fisch.setText(mFname.get(position));

        return row;
    }


    /**
     * Returns true when today falls in the span from startText to endText, which use d.MM.yyyy.
     * Example: start 01.03.1970, end 31.05.1970, today 15 April gives 15.04.1970 inside the span,
     * so the result is true. Crossing New Year: start 15.12.1970, end 15.01.1971, today 10 January
     * gives 10.01.1971, which is before the end, so the result is true.
     */
    public boolean compareDate(String startText, String endText) {
        long lAnfang = 0, lEnde = 0, lAktuell = 0, lAktuellp1 = 0;
        boolean isInTime;

        SimpleDateFormat formatter = new SimpleDateFormat("d.MM.yyyy");
        SimpleDateFormat formatter2 = new SimpleDateFormat("d.MM");

        try {
            Date current = new Date();

            // The day and month of today are pinned to 1970, and to 1971 for the next line, so
            // that only the calendar day is compared.
            String curr = formatter2.format(current) + ".1970";
            String currp1 = formatter2.format(current) + ".1971";

            current = formatter.parse(curr);
            Date currentp1 = formatter.parse(currp1);
            Date anfang = formatter.parse(startText);
            Date ende = formatter.parse(endText);

            // These assignments come after all four parses, so if any parse throws, every value
            // stays 0 and the first test (0 <= 0 <= 0) returns true.
            lAnfang = anfang.getTime();
            lEnde = ende.getTime();
            lAktuell = current.getTime();
            lAktuellp1 = currentp1.getTime();

        } catch (ParseException e1) {
            Firebase.createFBReport(e1);
        }

        if (lAnfang <= lAktuell && lAktuell <= lEnde)
            isInTime = true;

            //wenn Schonzeit über Jahreswechsel läuft
        else if (lAktuellp1 <= lEnde)
            isInTime = true;

        else
            isInTime = false;

        return isInTime;
    }
}
