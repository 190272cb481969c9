/*
 * Binds each filter name to a row with a check box and keeps the checked states in two places.
 * mCheckStates serves lookups, and mCheckBoxList is the list passed in by the caller; every change
 * is written to both, so the caller sees the same states through its reference. getView reloads
 * mCheckStates from mCheckBoxList on each bind, and each box's tag carries the row position that
 * onCheckedChanged uses.
 */
package com.dorvanix.wififinder.adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvanix.wififinder.R;

import java.util.ArrayList;

/**
 * Sets and displays the list of hotspot filters
 *
 */

public class FilterAdapter extends ArrayAdapter<String> implements CompoundButton.OnCheckedChangeListener{

    Context mContext = null;
    /**
     * holder and v are reset at the start of every getView call.
     */
    ViewHolder holder = null;
    private View v;
    ArrayList<String> mFilterList;
    /**
     * Keyed by row position and rebuilt from mCheckBoxList in getView.
     */
    public SparseBooleanArray mCheckStates;
    /**
     * Must be at least as long as the filter list, since getView reads one entry per filter.
     */
    public ArrayList<Boolean> mCheckBoxList;

    public FilterAdapter(Context context, int textViewResourceId,ArrayList<String> filterList, ArrayList<Boolean> checkBoxState)
    {
        super(context, textViewResourceId, filterList);
        this.mContext = context;
        this.mFilterList = filterList;
        mCheckStates = new SparseBooleanArray(filterList.size());
        mCheckBoxList = checkBoxState;
    }

    public static class ViewHolder
    {
        public TextView filterNameText;
        public CheckBox filterCheckBox;
        public int position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag is the row position set in getView, so it must be an Integer. mCheckBoxList
        // learns the click too, so that the next bind keeps it.
        mCheckStates.put((Integer) buttonView.getTag(), isChecked);
        mCheckBoxList.set((Integer) buttonView.getTag(), isChecked);
    }

    @Override
    public int getCount()
    {
        return mFilterList != null ? mFilterList.size() : 0;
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
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        holder = null;
        v = null;

        if (mFilterList.size() > 0)
        {
            final String filterItem = mFilterList.get(position);

            if (convertView != null)
            {
                // A recycled view is reused only if it carries a ViewHolder tag; otherwise a new
                // row is inflated.
                holder = (ViewHolder) convertView.getTag();

                if (holder != null)
                {
                    v = convertView;
                }
            }

            if (v == null) {
                v = View.inflate(super.getContext(), R.layout.filter_list_item, null);
                holder = new ViewHolder();
                holder.filterNameText = v.findViewById(R.id.filterText);
                holder.filterCheckBox = v.findViewById(R.id.filterCheckBox);
                v.setTag(holder);
            }

            // Every bind reloads all states from mCheckBoxList, which onCheckedChanged keeps
            // current.
            for(int i=0; i<mFilterList.size(); i++) {
                mCheckStates.put(i, mCheckBoxList.get(i));
            }

            holder.filterNameText.setText(filterItem);
            // The position tag is set before setChecked. A recycled box still has this adapter as
            // its listener, so setChecked fires onCheckedChanged, which must write to the new
            // row's position and not the old one.
            holder.filterCheckBox.setTag(position);
            holder.filterCheckBox.setChecked(mCheckStates.get(position, false));
            holder.filterCheckBox.setOnCheckedChangeListener(this);
        }

        return v;
    }

    public boolean isChecked(int position) {
        return mCheckStates.get(position, false);
    }

    public void setChecked(int position, boolean isChecked) {
        // Writes both stores so the change survives the next reload in getView.
        mCheckStates.put(position, isChecked);
        mCheckBoxList.set(position, isChecked);
    }

    public void toggle(int position){
        // Flips the state read from mCheckStates; absent positions count as unchecked.
        setChecked(position, !isChecked(position));
    }
}
