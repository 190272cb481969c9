/*
 * Renders the detail strings built by SpotDetailsActivity. Position 0 is a route row reading
 * "Route Me", and every other position shows a label from a fixed array beside the value at the
 * same index. The constructor picks the label array once, from whether
 * MapsActivity.mCurrentLocation is set. That is the same test that decides whether the activity
 * adds a distance entry at index 5.
 */
package com.dorvanix.wififinder.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.activity.MapsActivity;

import java.util.ArrayList;

/**
 * Populates each item in the SpotDetailsActivity
 *
 */
public class SpotDetailsAdapter extends ArrayAdapter<String>
{
    Context mContext = null;
    ArrayList<String> mSpotDetails;
    /**
     * Captured once when the adapter is built; later location changes do not switch label sets.
     */
    boolean useLocation = false;

    /**
     * Index i labels mSpotDetails entry i; index 0 is blank because that row uses the route
     * layout.
     */
    String[] mSpotProperties = {
            "",
            "Name:",
            "Address:",
            "Description:",
            "Properties:",
            "Distance:"
    };

    /**
     * Same labels without Distance, for the five-entry lists built with no location.
     */
    String[] mSpotPropertiesNoLocation = {
            "",
            "Name:",
            "Address:",
            "Description:",
            "Properties:"
    };

    /**
     * Holder for label-and-value rows; ViewHolder below serves the route row.
     */
    public static class DetailViewHolder
    {
        public TextView spotTitle;
        public TextView spotDescription;
        public int position;
    }

    public static class ViewHolder
    {
        public TextView spotTitle;
        public int position;
    }

    public SpotDetailsAdapter(Context context, int textViewResourceId, ArrayList<String> spotDetails)
    {
        super(context, textViewResourceId, spotDetails);
        this.mContext = context;
        this.mSpotDetails = spotDetails;

        if(MapsActivity.mCurrentLocation != null){
            useLocation = true;
        } else {
            useLocation = false;
        }
    }

    @Override
    public int getCount()
    {
        return mSpotDetails != null ? mSpotDetails.size() : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle route and detail rows separately, so each
        // convertView's tag has the holder type the casts below expect.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // The route item at position 0 uses its own layout
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public boolean isEmpty()
    {
        return super.isEmpty();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        if (mSpotDetails.size() > 0) {

            if (position == 0) {
                View v1 = null;
                final ViewHolder holder;

                if (convertView != null) {
                    v1 = convertView;
                    holder = (ViewHolder) v1.getTag();
                } else {
                    v1 = View.inflate(super.getContext(), R.layout.route_list_item, null);
                    holder = new ViewHolder();
                    holder.spotTitle = v1.findViewById(R.id.spot_title);
                    v1.setTag(holder);
                }

                // The route row ignores its data entry and always shows "Route Me".
                holder.spotTitle.setText("Route Me");

                return v1;
            } else {

                View v = null;
                DetailViewHolder holder;

                if (convertView != null) {
                    v = convertView;
                    holder = (DetailViewHolder) v.getTag();
                } else {
                    v = View.inflate(super.getContext(), R.layout.spot_details_item, null);
                    holder = new DetailViewHolder();
                    holder.spotTitle = v.findViewById(R.id.spot_title);
                    holder.spotDescription = v.findViewById(R.id.spot_address);
                    v.setTag(holder);
                }

                if (useLocation) {
                    // For example, position 2 shows "Address:" beside the spot's address.
                    holder.spotTitle.setText(mSpotProperties[position]);
                    holder.spotDescription.setText(mSpotDetails.get(position));
                } else {
                    holder.spotTitle.setText(mSpotPropertiesNoLocation[position]);
                    holder.spotDescription.setText(mSpotDetails.get(position));
                }

                return v;
            }
        } else {
            // With no entries getCount is 0, so this branch only hands back convertView.
            return convertView;
        }
    }
}
