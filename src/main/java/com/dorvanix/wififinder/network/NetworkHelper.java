package com.dorvanix.wififinder.network;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NetworkHelper
{
	/**
	 * Opens url and returns the response body. The caller closes the stream. Throws when the
	 * server cannot be reached or answers with an error status.
	 */
	public static InputStream createConnection(Context context, String url) throws IOException
	{
		return new URL(url).openConnection().getInputStream();
	}
}
