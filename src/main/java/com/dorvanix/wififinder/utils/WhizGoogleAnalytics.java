/*
 * Sends screen views and events through one static Tracker built from the analytics key that user
 * preferences hold. Until startTracking finds a usable key, the logging methods only write to
 * logcat. The key must therefore be saved, as the spot list parser does, before startTracking can
 * create the tracker. Every fourth hit that is sent forces a dispatch of the locally queued hits.
 */
package com.dorvanix.wififinder.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class WhizGoogleAnalytics
{
    /**
     * While still null, each startTracking call retries, so a call made after the key is saved
     * creates the tracker.
     */
    private static Tracker mTracker = null;

    private static final String LOG_TAG = "WhizGAV";
    /**
     * Hits 1 to 3 are only queued; the 4th calls dispatchLocalHits and resets the counter to 0.
     */
    private static final int logsPerDispatch = 4;
    private static int dispatches = 0;
    /**
     * Set together with the tracker, so dispatch, which runs only when a tracker exists, always
     * has a context.
     */
    private static Context mContext;

    private static void dispatch()
    {
        ++dispatches;
        if (dispatches == logsPerDispatch)
        {
            GoogleAnalytics.getInstance(mContext).dispatchLocalHits();
            dispatches = 0;
        }
    }

    public static void startTracking(Context context)
    {
        if (mTracker == null)
        {
            Log.i(LOG_TAG, "startTracking: " + context.getPackageName());

            AppPrefs.UserPrefs prefs = new AppPrefs.UserPrefs(context);

            String googleAnalyticsKey = prefs.getGAKey();

            // Rejects a null or empty key and also the literal text "null" in any letter case.
            if ((googleAnalyticsKey != null) &&
                    (googleAnalyticsKey.length() > 0) &&
                    !googleAnalyticsKey.equalsIgnoreCase("null"))
            {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
                mTracker = analytics.newTracker(googleAnalyticsKey);

                mContext = context;
            }
        }
    }

    private static void send(Map<String, String> map)
    {
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            Log.i(LOG_TAG, "Key: \"" + entry.getKey() + "\" Value: \"" + entry.getValue() + "\"");
        }

        // Callers check that mTracker is non-null before reaching this call.
        mTracker.send(map);
    }

    public static void logScreenView(String pageName)
    {
        Log.i(LOG_TAG, "logPageView('" + pageName + "')");

        if (mTracker != null)
        {
            // Sets the screen name carried by this and later hits, and sends the screen view.
            mTracker.setScreenName(pageName);
            // The built hit carries the screen name just set on the tracker.
            send(new HitBuilders.ScreenViewBuilder().build());
            dispatch();
        }
    }

    public static void logEvent(String category, String action, String label)
    {
        Log.i(LOG_TAG, "logEvent('" + category + "', '" + action + "', '" + label + "')");

        if (mTracker != null)
        {
            HitBuilders.EventBuilder sentEvent = new HitBuilders.EventBuilder();
            sentEvent
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label);
            send(sentEvent.build());
            // Counts this event toward the every-fourth-hit dispatch.
            dispatch();
        }
    }
}
