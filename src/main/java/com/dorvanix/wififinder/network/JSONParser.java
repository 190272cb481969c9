/*
 * Reads a UTF-8 JSON stream describing the spot listing and turns it into app state. The top-level
 * "google_analytics_key" is saved to user preferences, "properties" replaces the shared
 * SplashScreen.propertiesList, and "spots" becomes a list of SpotListItem. The public
 * parseSpotList drives one JsonReader through the top-level names and hands it to the private
 * array and item parsers. Each parser consumes exactly its own value, so the outer loop can carry
 * on at the next name in any key order. The reader and stream are closed once parsing ends,
 * whether or not it failed.
 */
package com.dorvanix.wififinder.network;

import android.util.JsonReader;
import android.util.JsonToken;

import com.dorvanix.wififinder.activity.SplashScreen;
import com.dorvanix.wififinder.utils.AppPrefs;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

public class JSONParser
{
	/**
	 * Returns null for a null stream or if the UTF-8 reader cannot be made, and closes the stream
	 * in the latter case, so callers must check for null before reading.
	 */
	public static JsonReader getJsonReader(InputStream is)
	{
		JsonReader reader = null;
		if (is != null)
		{
			try
			{
				reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
				try
				{
					is.close();
				}
				catch (IOException ee)
				{
					ee.printStackTrace();
				}
			}
		}

		return reader;
	}

    public static ArrayList<SpotListItem> parseSpotList(SplashScreen splashScreen, InputStream inputStream)
    {
        // Stays null unless a "spots" key is reached; a null stream or an IOException before that
        // key also yields null.
        ArrayList<SpotListItem> mSpotList = null;
        JsonReader reader = getJsonReader(inputStream);
        if (reader != null)
        {
            try
            {
                reader.beginObject();
                while (reader.hasNext())
                {
                    String name = reader.nextName();
                    // Every branch reads its whole value, and unknown names are skipped at the
                    // end, so extra or reordered keys do not desynchronise the reader.
                    if (name.equals("google_analytics_key"))
                    {
                        String GAKey = reader.nextString();
                        // Stored under GA_KEY, which WhizGoogleAnalytics.startTracking reads later
                        // to build its tracker.
                        AppPrefs.UserPrefs userPrefs = new AppPrefs.UserPrefs(splashScreen.getBaseContext());
                        userPrefs.setGAKey(GAKey);
                    } else if (name.equals("properties"))
                    {
                        ArrayList<String> property_type_list = new ArrayList<>();
                        reader.beginArray();
                        while (reader.hasNext())
                        {
                            property_type_list.add(reader.nextString());
                        }
                        reader.endArray();

                        // The clear happens only after the whole array was read, so a read failure
                        // mid-array throws before this point and leaves the previous list
                        // untouched.
                        SplashScreen.propertiesList.clear();
                        SplashScreen.propertiesList.addAll(property_type_list);
                    } else if (name.equals("spots"))
                    {
                        try
                        {
                            // The reader is positioned at the array value, which the private
                            // overload consumes through its closing bracket.
                            mSpotList = parseSpotList(reader);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        reader.skipValue();
                    }
                }
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    reader.close();
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return mSpotList;
    }

	/**
	 * An IOException is caught here, so a malformed spot returns the items parsed so far, and the
	 * caller keeps that partial list.
	 */
	private static ArrayList<SpotListItem> parseSpotList(JsonReader reader) throws JSONException
	{
		ArrayList<SpotListItem> mList =
				new ArrayList<SpotListItem>();
		try
		{
			reader.beginArray();
			while (reader.hasNext())
			{
				SpotListItem mListItem = parseSpotListItem(reader);
				mList.add(mListItem);
			}

			reader.endArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mList;
	}
	
	/**
	 * Expects the reader at the start of one spot object and leaves it just past that object's
	 * end.
	 */
	private static SpotListItem parseSpotListItem(JsonReader reader) throws IOException, JSONException
	{
		SpotListItem mItem = new SpotListItem();

		reader.beginObject();
		while (reader.hasNext())
		{
            String name = reader.nextName();
            // Skip fields whose value is null
            if (reader.peek() == JsonToken.NULL)
            {
                reader.skipValue();
                continue;
            }

            switch (name)
            {
                case "icon":
                    mItem.setIconUrl(reader.nextString());
                    break;
                case "title":
                    mItem.setTitle(reader.nextString());
                    break;
                case "description":
                    mItem.setDescription(reader.nextString());
                    break;
                case "address":
                    mItem.setAddress(reader.nextString());
                    break;
                case "properties":
                    ArrayList<String> property_list = new ArrayList<>();
                    // The per-spot tags are read as a flat array of strings.
                    reader.beginArray();
                    while (reader.hasNext())
                    {
                        property_list.add(reader.nextString());
                    }
                    reader.endArray();
                    mItem.setPropertyList(property_list);
                    break;
                case "lat":
                    mItem.setLatitude(reader.nextDouble());
                    break;
                case "lon":
                    mItem.setLongitude(reader.nextDouble());
                    break;
                default:
                    // Unknown keys, including nested objects or arrays, are skipped whole.
                    reader.skipValue();
                    break;
            }
        }

		reader.endObject();

		return mItem;
	}
}
