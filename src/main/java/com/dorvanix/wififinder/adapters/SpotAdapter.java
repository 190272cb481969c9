/*
 * Binds each SpotListItem to a row showing its icon, title and description. When
 * MapsActivity.mCurrentLocation is known, the row also shows the spot's distance from that
 * location. Rows are recycled through a ViewHolder stored as the view's tag. Icons load through
 * the Universal Image Loader singleton, which the constructor initialises with default settings
 * from the given context before any row asks for an image.
 */
package com.dorvanix.wififinder.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.activity.MapsActivity;
import com.dorvanix.wififinder.network.SpotListItem;
import com.dorvanix.wififinder.utils.ImageUtils;
import com.dorvanix.wififinder.utils.MapUtils;

import java.util.ArrayList;

/**
 * Populates each spot data item and displays them in a listview
 */
public class SpotAdapter extends ArrayAdapter<SpotListItem>
{
    Context mContext = null;
    /**
     * Scratch fields reset at the start of each getView call; only the returned view matters.
     */
    ViewHolder holder = null;
    private View v;
    ArrayList<SpotListItem> mSpotListItems;

    public static class ViewHolder
    {
        public ImageView spotIcon;
        public TextView spotTitle;
        public TextView spotDescription;
        public TextView spotDistance;
        public int position;
    }

    public SpotAdapter(Context context, int textViewResourceId,ArrayList<SpotListItem> spotList)
    {
        super(context, textViewResourceId, spotList);
        this.mContext = context;
        this.mSpotListItems = spotList;

        // Must happen before getView calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount()
    {
        return mSpotListItems != null ? mSpotListItems.size() : 0;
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
        holder = null;
        v = null;

        if (mSpotListItems.size() > 0)
        {
            final SpotListItem spot = mSpotListItems.get(position);

            if (convertView != null)
            {
                // A convertView without a ViewHolder tag is not reused, and a fresh row is
                // inflated instead.
                holder = (ViewHolder) convertView.getTag();

                if (holder != null)
                {
                    v = convertView;
                }
            }

            if (v == null) {
                v = View.inflate(super.getContext(), R.layout.spot_list_item, null);
                holder = new ViewHolder();
                holder.spotTitle = v.findViewById(R.id.spot_title);
                // The description text goes into the view with id spot_address.
                holder.spotDescription = v.findViewById(R.id.spot_address);
                holder.spotDistance = v.findViewById(R.id.spot_distance);
                holder.spotIcon = v.findViewById(R.id.spot_image);
                v.setTag(holder);
            }

            holder.spotTitle.setText(mSpotListItems.get(position).getTitle());
            holder.spotDescription.setText(mSpotListItems.get(position).getDescription());

            // The distance line is filled only when a current location exists; MapUtils' string
            // gets a "Distance: " prefix and a "miles" suffix.
            if (MapsActivity.mCurrentLocation != null) {
                String distance = MapUtils.getDistanceBetweenLocs(MapsActivity.mCurrentLocation.latitude, MapsActivity.mCurrentLocation.longitude,
                        mSpotListItems.get(position).getLatitude(), mSpotListItems.get(position).getLongitude());

                holder.spotDistance.setText("Distance: " + distance + "miles");
            }

            // Image options come from ImageUtils; the listener only adjusts the scale type around
            // the download.
            ImageLoader.getInstance().displayImage(mSpotListItems.get(position).getIconUrl(), holder.spotIcon, ImageUtils.getDisplayImageoptions(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Setting the image to scale correctly before the image is downloaded
                    ImageView imageView = (ImageView) view;
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                // On failure or cancel, the view keeps the CENTER_INSIDE scale set when loading
                // began.
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    // Setting the scale of the image after it has been downloaded
                    ImageView imageView = (ImageView) view;
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

        return v;
    }
}
