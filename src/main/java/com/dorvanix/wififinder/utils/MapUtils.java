package com.dorvanix.wififinder.utils;

import android.location.Location;

import java.util.Locale;

public class MapUtils
{
	private static final double METERS_PER_MILE = 1609.344;

	/**
	 * The distance between the two points in miles, with two decimals, e.g. "1.25".
	 */
	public static String getDistanceBetweenLocs(double lat1, double lon1, double lat2, double lon2)
	{
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return String.format(Locale.US, "%.2f", results[0] / METERS_PER_MILE);
	}
}
