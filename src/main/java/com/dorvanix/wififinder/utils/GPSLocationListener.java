/*
 * Obtains one location fix from the GPS provider on a dedicated looper thread and reports the
 * outcome by starting the success or failure Runnable on a new thread. startListening first stops
 * any earlier run and clears the stored fix. The thread then registers a listener, starts a
 * countdown that polls once per second for up to ten seconds, and runs its looper. The listener
 * stores the first fix in mLocation and unregisters itself. The next timer tick sees that fix,
 * starts the success callback and quits the looper through stopListening, after which callers read
 * the fix with getLocation.
 */
package com.dorvanix.wififinder.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import java.util.List;

public class GPSLocationListener
{
	/**
	 * The thread of the current run; a non-null value makes the next startListening stop that run
	 * first.
	 */
	private Thread mListenerThread = null;
	/**
	 * Bound to the listener thread's looper and used here only to reach that looper so it can be
	 * quit.
	 */
	private Handler mThreadHandler = null;
    private static final int PERMISSIONS_REQUEST_GET_LOCATION = 100;

	private Context mContext = null;
	private Runnable mOnSuccessRunnable = null;
	private Runnable mOnErrorRunnable = null;
	private LocationManager mLocMgr = null;
	/**
	 * Holds only the most recently registered listener, which is the one
	 * removeAllLocationListeners unregisters.
	 */
	private LocationListener mListener = null;
	/**
	 * Written by the listener on the looper thread and read by the timer ticks and by getLocation.
	 */
	private Location mLocation = null;

    /**
     * With RETRY_INTERVAL the timeout is 10 × 1000 = 10000 ms, checked at 1000 ms ticks;
     * RETRY_INTERVAL is also the minimum time between requested updates.
     */
    private final int MAX_ATTEMPTS = 10;
    private final int RETRY_INTERVAL = 1000;

	public GPSLocationListener(Context context,
							   Runnable onSuccess,
							   Runnable onFailure)
	{
		mContext = context;
		mOnSuccessRunnable = onSuccess;
		mOnErrorRunnable = onFailure;
		mLocMgr = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Quitting the looper makes Looper.loop in run return so its finally block runs; exceptions
	 * are printed, never thrown to the caller.
	 */
	public void stopListening()
	{
		try
		{
			if (mThreadHandler != null)
			{
				mThreadHandler.getLooper().quit();
			}
			if (mLocMgr != null)
			{
				removeAllLocationListeners();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void startListening()
	{
		if (null != mListenerThread)
		{
			stopListening();
		}

        // Cleared so a fix left over from an earlier run cannot trigger success on the first tick.
        mLocation = null;

		mListenerThread = new Thread("GPSLocationListener")
		{
			@Override
			public void run()
			{
				try
				{
					// A looper is needed on this thread because the Handler, the CountDownTimer
					// and requestLocationUpdates (called without a looper argument) all deliver
					// their callbacks through the calling thread's looper.
					Looper.prepare();

					mThreadHandler = new Handler(Looper.myLooper());

					// Only enabled providers are listed; if GPS is not among them, no listener is
					// registered and the timer ends in the failure callback after ten seconds.
					List<String> providers = mLocMgr.getProviders(true);
					for (String provider : providers)
					{
						if (provider.equals(LocationManager.GPS_PROVIDER))
						{
                            LocationListener locationListener =  new LocationListener()
                            {
                                @Override
                                public void onLocationChanged(Location location)
                                {
                                    Log.e("Location FOUND: ", location.getProvider() + ": " + location.getLatitude() + ", " + location.getLongitude());

                                    try
                                    {
                                        mLocation = location;
                                        removeAllLocationListeners();
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onStatusChanged(String provider, int status, Bundle extras)
                                {
                                    // Any status other than AVAILABLE unregisters this listener
                                    // for the rest of the run, leaving the timer to decide the
                                    // outcome.
                                    if (status != LocationProvider.AVAILABLE)
                                    {
                                        mLocMgr.removeUpdates(this);
                                    }
                                }

                                @Override
                                public void onProviderEnabled(String p_provider)
                                {
                                }

                                @Override
                                public void onProviderDisabled(String p_provider)
                                {
                                }
                            };

                            // Without either location permission, both are requested from the
                            // context, which must then be an Activity for the cast, and
                            // registration is skipped; the result arrives in that activity under
                            // request code 100.
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                            {
                                ActivityCompat.requestPermissions(((Activity)mContext),
                                        new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        PERMISSIONS_REQUEST_GET_LOCATION);
                                continue;
                            }
                            // Updates come at most once per 1000 ms, with no minimum distance.
                            mLocMgr.requestLocationUpdates(provider, RETRY_INTERVAL, 0, locationListener);

                            mListener = locationListener;
						}
					}

					// The first tick fires as soon as the timer starts, then one follows every
					// second until 10000 ms have passed.
					new CountDownTimer(MAX_ATTEMPTS * RETRY_INTERVAL, RETRY_INTERVAL)
					{
						@Override
						public void onTick(long p_millisUntilFinished)
						{
							if (mLocation != null)
							{
								// Cancelling first keeps onFinish from also firing a callback for
								// this run.
								cancel();

								new Thread(mOnSuccessRunnable, "onLocationFound").start();

								stopListening();
							}
						}

						@Override
						public void onFinish()
						{
							stopListening();
							Log.e("GPSLocationListener", "Location NOT Found");

							// Covers a fix that arrived after the last tick, which still counts as
							// success.
							if (mLocation != null)
							{
								new Thread(mOnSuccessRunnable, "onLocationNOTFound").start();
							} else
							{
								new Thread(mOnErrorRunnable, "onLocationNOTFound").start();
							}
						}
					}.start();

					Looper.loop();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					// A newer run may have set its own handler already: only this run's is cleared.
					if (mThreadHandler != null && mThreadHandler.getLooper() == Looper.myLooper())
					{
						mThreadHandler = null;
					}
				}
			}

			@Override
			protected void finalize() throws Throwable
			{
				try
				{
					if (mLocMgr != null)
					{
						removeAllLocationListeners();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					super.finalize();
				}
			}

		};
		mListenerThread.start();
	}

	/**
	 * Unregisters only mListener, not listeners replaced by a later registration.
	 */
	private void removeAllLocationListeners()
	{
		if (mListener != null)
		{
			mLocMgr.removeUpdates(mListener);
		}
	}

	/**
	 * Null until a fix arrives, and again after each startListening.
	 */
	public Location getLocation()
	{
		return mLocation;
	}
}
