package com.dorvanix.wififinder.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHelper
{
	/**
	 * Opens url and returns the response body. The caller closes the stream. Throws when the
	 * server cannot be reached or answers with an error status.
	 */
	public static InputStream createConnection(Context context, String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		return connection.getInputStream();
	}
}
