/*
 * Shows a list of place names in a RecyclerView and opens Place_Details_Activity for the tapped
 * row. The lists passed in are read in parallel by position: names, optional numbers and ids. Two
 * constructors also take a table query and two take a nearby flag. Whether a number list was given
 * decides the row layout, and the nearby flag decides which extras the detail intent carries.
 */
package com.rr.angelninbb.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rr.angelninbb.R;
import com.rr.angelninbb.activity.Place_Details_Activity;

import java.util.List;

public class Place_Adapter_Recycler extends RecyclerView.Adapter<Place_Adapter_Recycler.ViewHolder> {

    List<String> mPlaces;
    List<String> mPlaceNum;
    Activity mActivity;
    List<Integer> id;
    String Tablequery;
    boolean mNearby = false;
    /**
     * No constructor or setter in the shown code changes it, so every detail intent carries "ad"
     * set to true.
     */
    boolean mClickAd = true;

    public Place_Adapter_Recycler(Activity activity, List<String> places, List<Integer> _id, String tableQuery) {
        mActivity = activity;
        mPlaces = places;
        id = _id;
        Tablequery = tableQuery;
    }

    public Place_Adapter_Recycler(Activity activity, List<String> places, List<String> platzNum, List<Integer> _id, String tableQuery) {
        mActivity = activity;
        mPlaces = places;
        mPlaceNum = platzNum;
        id = _id;
        Tablequery = tableQuery;
    }

    /**
     * Tablequery stays null with this constructor; that is fine because the nearby branch of the
     * click listener never sends "table".
     */
    public Place_Adapter_Recycler(Activity activity, List<String> places, List<String> platzNum, List<Integer> _id, boolean nearby) {
        mActivity = activity;
        mPlaces = places;
        mPlaceNum = platzNum;
        id = _id;
        mNearby = nearby;
    }

    /**
     * Leaves both mPlaceNum and Tablequery null, so rows use the layout without a number.
     */
    public Place_Adapter_Recycler(Activity activity, List<String> places, List<Integer> _id, boolean nearby) {
        mActivity = activity;
        mPlaces = places;
        id = _id;
        mNearby = nearby;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        //Hier muss unterschieden werden, da die anderen Listen keine "gewa_num" haben
        if (mPlaceNum != null) {
            // Chosen only when a number list exists, so the gewa_num view that onBindViewHolder
            // fills is present.
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.show_fish_details_num, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.show_fish_details, parent, false);
        }

        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listener below uses the position captured at bind time to look up the id.
        holder.position = position;
        holder.tv_place.setText(getPlace(position));
        //Hier muss unterschieden werden, da die anderen Listen keine "gewa_num" haben
        if (mPlaceNum != null) {
            holder.tv_place_num.setText(getPlaceNum(position));
        }


        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-nearby taps pass the table query so the detail screen knows which table the
                // id belongs to; nearby taps send a "nearby" flag instead.
                if (!mNearby) {
                    Intent i = new Intent(mActivity.getApplicationContext(), Place_Details_Activity.class);
                    i.putExtra("_id", getId(position));
                    i.putExtra("table", Tablequery);
                    i.putExtra("ad", mClickAd);
                    mActivity.startActivity(i);
                } else {
                    Intent i = new Intent(mActivity.getApplicationContext(), Place_Details_Activity.class);
                    i.putExtra("_id", getId(position));
                    i.putExtra("nearby", true);
                    i.putExtra("ad", mClickAd);
                    mActivity.startActivity(i);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // A null name list yields an empty list; the id list, and the number list when present,
        // must be at least as long as the name list or getId and getPlaceNum throw.
        return (null != mPlaces ? mPlaces.size() : 0);
    }

    public String getPlace(int position) {
        return mPlaces.get(position);
    }

    public String getPlaceNum(int position) {
        return mPlaceNum.get(position);
    }

    public Integer getId(int position) {
        return id.get(position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_place = null;
        public TextView tv_place_num = null;
        public View mView;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);
            this.mView = itemView;
            this.tv_place = (TextView) itemView.findViewById(R.id.name);
            // This is null when the inflated layout has no gewa_num view, which matches the case
            // where onBindViewHolder never uses it.
            this.tv_place_num = (TextView) itemView.findViewById(R.id.gewa_num);
        }

    }
}
