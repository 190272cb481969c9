/*
 * Lets the user pick which spot properties to filter by, and stores the choice in the user
 * preferences. The candidate properties arrive in the "filterList" extra, and each gets a check
 * state. That state is preset from the saved filter set, or all checked when nothing is saved, and
 * both lists go to FilterAdapter. Done joins the checked properties into a set, saves it through
 * AppPrefs.UserPrefs and returns RESULT_OK; Cancel returns RESULT_CANCELED without saving.
 */
package com.dorvanix.wififinder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.adapters.FilterAdapter;
import com.dorvanix.wififinder.utils.AppPrefs;
import com.dorvanix.wififinder.utils.WhizGoogleAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FilterActivity extends Activity implements View.OnClickListener{

    FilterAdapter mAdapter;
    /**
     * Properties shown as rows; index i here matches index i in checkBoxState and in the adapter's
     * check states.
     */
    public ArrayList<String> propertiesList = new ArrayList<String>();
    ListView mListView;
    public ArrayList<Boolean> checkBoxState = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        WhizGoogleAnalytics.logScreenView(getString(R.string.title_activity_filter));

        TextView versionText = findViewById(R.id.version_text);
        versionText.setText(getString(R.string.app_name) + " " + getString(R.string.appVersionString) + " " + getString(R.string.build_string) + " " + getString(R.string.build_version));

        if (getIntent().getExtras() != null && getIntent().getExtras().getSerializable("filterList") != null) {
            propertiesList.addAll((ArrayList<String>) getIntent().getExtras().getSerializable("filterList"));
        }

        //Get the previous checkbox states
        AppPrefs.UserPrefs mUserPrefs = new AppPrefs.UserPrefs(this);

        // A non-empty saved set decides each box. A saved set holding only an empty string, as
        // Done writes when nothing is checked, leaves every box unchecked unless a property is
        // itself empty.
        if (mUserPrefs.getFilterList() != null && mUserPrefs.getFilterList().size() != 0) {
            ArrayList<String> mFilterList = new ArrayList<>();
            mFilterList.addAll(mUserPrefs.getFilterList());

            //Equate the checkbox state based on previous state
            for (int i = 0; i < propertiesList.size(); i++) {
                if (mFilterList.contains(propertiesList.get(i))) {
                    checkBoxState.add(i, true);
                } else {
                    checkBoxState.add(i, false);
                }
            }
        } else {
            // With no saved set, or an empty one, every property starts checked.
            for (int i = 0; i < propertiesList.size(); i++) {
                checkBoxState.add(i, true);
            }
        }

        mListView = findViewById(android.R.id.list);

        mAdapter = new FilterAdapter(this,0,propertiesList,checkBoxState);
        mListView.setAdapter(mAdapter);

        findViewById(R.id.done).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        WhizGoogleAnalytics.startTracking(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.done){
            StringBuilder finalStr = new StringBuilder();
            // Checked entries are joined with newlines in list order. For example, states
            // true,false,true over A,B,C give "A\nC", and states true,true,false give "A\nB\n",
            // whose trailing empty piece split discards.
            for(int i=0;i<mAdapter.mCheckStates.size();i++){
                if(mAdapter.mCheckStates.get(i)){
                    finalStr.append(propertiesList.get(i));
                    if(i < mAdapter.mCheckStates.size()-1){
                        finalStr .append("\n");
                    }
                }
            }

            // With nothing checked the builder is empty and split returns one empty string, so the
            // saved set becomes {""}, which MapsActivity reads as no filter selected.
            String[] spotsArray = finalStr.toString().split("\n");

            WhizGoogleAnalytics.logEvent(getString(R.string.title_activity_filter),"filter_selected", Arrays.toString(spotsArray));

            //Convert from array to set
            Set<String> filterSet = new HashSet<>(Arrays.asList(spotsArray));

            //Update shared preferences
            AppPrefs.UserPrefs mUserPrefs = new AppPrefs.UserPrefs(this);
            mUserPrefs.setFilterList(filterSet);

            setResult(Activity.RESULT_OK);
            finish();
        }else if(id == R.id.cancel){
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
