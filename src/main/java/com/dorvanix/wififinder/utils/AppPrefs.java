/*
 * Stores and reads single values in a named SharedPreferences file opened in private mode.
 * Instance methods use the context given at construction, while the two static methods take a
 * context on each call. UserPrefs fixes the file to its PREF_ID and exposes the filter set and the
 * analytics key. Getters check contains first and return a type default (null, false or 0) when
 * the key is absent. As a result a missing key cannot be told apart from a stored default except
 * through isSaved.
 */
package com.dorvanix.wififinder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Thin wrapper over SharedPreferences. Each call opens the file named by PREF_ID in
 * MODE_PRIVATE and writes synchronously with commit(), returning its success flag.
 */
public class AppPrefs
{
	/**
	 * Used by every instance getter and setter; an instance built with null fails on its first
	 * such call.
	 */
	private Context mContext = null;

    public static class UserPrefs extends AppPrefs
    {
        public UserPrefs(Context context)
        {
            super(context);
        }

        public final static String PREF_ID = "WIFIFINDER_USER_PREFS";

        /**
         * The raw Set is stored as a string set, so it must hold only Strings.
         */
        public void setFilterList(Set filterList)
        {
            setArray(PREF_ID, "FILTER_LIST", filterList);
        }

        public Set<String> getFilterList()
        {
            // Returns null if no filter set was ever saved.
            return getArray(PREF_ID, "FILTER_LIST");
        }

        public void setGAKey(String key)
        {
            setString(PREF_ID, "GA_KEY", key);
        }

        public String getGAKey()
        {
            // Returns null until a GA key has been stored, for example by the spot list parser.
            return getString(PREF_ID, "GA_KEY");
        }
    }

	public AppPrefs(Context context)
	{
		mContext = context;
	}

	/**
	 * Removes every key in the named file and returns commit's success flag.
	 */
	public static boolean clearAllPrefs(String PREF_ID, Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.clear();

		return editor.commit();
	}

	/**
	 * Writes nothing when the key is absent, and ignores the commit result.
	 */
	public static void deletePref(String PREF_ID, String key, Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		if (sp.contains(key))
		{
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(key);
			editor.commit();
		}
	}

	public boolean setString(String PREF_ID, String key, String val)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, val);
		return editor.commit();
	}

	protected String getString(String PREF_ID, String key)
	{
		String val = null;
		SharedPreferences sp = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		if (sp.contains(key))
		{
			// The contains check above already handles a missing key, so the null default here
			// only applies to a key stored as null.
			val = sp.getString(key, null);
		}
		return val;
	}

	protected boolean setBoolean(String PREF_ID, String key, boolean val)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, val);
		return editor.commit();
	}

	protected boolean getBoolean(String PREF_ID, String key)
	{
		// Returns false both for a stored false and for a missing key.
		boolean val = false;
		SharedPreferences sp = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		if (sp.contains(key))
		{
			val = sp.getBoolean(key, false);
		}
		return val;
	}

	public boolean setInt(String PREF_ID, String key, int val)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, val);
		return editor.commit();
	}

	protected int getInt(String PREF_ID, String key)
	{
		// Returns 0 both for a stored 0 and for a missing key.
		int val = 0;
		SharedPreferences sp = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		if (sp.contains(key))
		{
			val = sp.getInt(key, 0);
		}
		return val;
	}

	protected boolean setLong(String PREF_ID, String key, long val)
	{
		SharedPreferences settings = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, val);
		return editor.commit();
	}

	protected long getLong(String PREF_ID, String key)
	{
		long val = 0;
		SharedPreferences sp = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		if (sp.contains(key))
		{
			val = sp.getLong(key, 0L);
		}
		return val;
	}

	/**
	 * check if @key is saved to shared preference
	 */
	protected boolean isSaved(String PREF_ID, String key)
	{
		SharedPreferences sp = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
		return sp.contains(key);
	}

    public boolean setArray(String PREF_ID, String key, Set<String> val)
    {
        SharedPreferences settings = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putStringSet(key, val);
        return editor.commit();
    }

    protected Set<String> getArray(String PREF_ID, String key)
    {
        // Stays null when the key is absent.
        Set<String> val = null;
        SharedPreferences sp = mContext.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE);
        if (sp.contains(key))
        {
            val = sp.getStringSet(key, val);
        }

        return val;
    }
}
