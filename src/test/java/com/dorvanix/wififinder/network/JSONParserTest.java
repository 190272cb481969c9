/*
 * Robolectric tests feed JSON strings to JSONParser.parseSpotList and check the spots it returns,
 * the analytics key it stores and the shared property list it fills. They cover null and unknown
 * fields, input that is not a feed, and input cut off partway.
 */
package com.dorvanix.wififinder.network;

import com.dorvanix.wififinder.activity.SplashScreen;
import com.dorvanix.wififinder.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    /**
     * Built without setup, the activity is never created and serves only as the Context the parser
     * takes.
     */
    private final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).get();

    private ArrayList<SpotListItem> parse(String json) {
        return JSONParser.parseSpotList(splash, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void readsTheKeyThePropertiesAndTheSpotsSkippingNullAndUnknownFields() {
        // Unknown fields such as version and rating are skipped. A latitude given as the string
        // "33.5" still reads as 33.5. A null description keeps its default. Park, with only a
        // title, keeps an empty property list.
        ArrayList<SpotListItem> spots = parse("{\"version\": 2, \"google_analytics_key\": \"UA-1\","
                + " \"properties\": [\"Free\", \"Indoor\"],"
                + " \"spots\": [{\"icon\": \"https://hotspot-data.example/icons/cafe.png\", \"title\": \"Cafe\","
                + " \"description\": null, \"address\": \"1 Main St\", \"properties\": [\"Free\"],"
                + " \"lat\": \"33.5\", \"lon\": -96.25, \"rating\": {\"stars\": [5]}},"
                + " {\"title\": \"Park\"}]}");

        assertEquals("UA-1", new AppPrefs.UserPrefs(splash).getGAKey());
        // The parser writes the properties into the static SplashScreen.propertiesList rather than
        // returning them.
        assertEquals(Arrays.asList("Free", "Indoor"), SplashScreen.propertiesList);
        assertEquals(2, spots.size());
        SpotListItem cafe = spots.get(0);
        assertEquals("https://hotspot-data.example/icons/cafe.png", cafe.getIconUrl());
        assertEquals("Cafe", cafe.getTitle());
        assertNull(cafe.getDescription());
        assertEquals("1 Main St", cafe.getAddress());
        assertEquals(Arrays.asList("Free"), cafe.getPropertyList());
        assertEquals(33.5, cafe.getLatitude(), 0);
        assertEquals(-96.25, cafe.getLongitude(), 0);
        assertEquals("Park", spots.get(1).getTitle());
        assertTrue(spots.get(1).getPropertyList().isEmpty());
    }

    @Test
    public void aFeedWithoutSpotsGivesNoList() {
        // Without a spots array, or without valid JSON at all, the result is null rather than an
        // empty list.
        assertNull(parse("{\"properties\": [\"Free\"]}"));
        assertNull(parse("not a feed"));
    }

    @Test
    public void aReadErrorKeepsWhatWasReadBeforeIt() {
        // Seeding the static list shows whether a failed read touched it.
        SplashScreen.propertiesList.clear();
        SplashScreen.propertiesList.add("Old");
        assertNull(parse("{\"properties\": [\"Free\", "));
        // The properties array was cut off, so the old list stays unchanged.
        assertEquals(Arrays.asList("Old"), SplashScreen.propertiesList);

        ArrayList<SpotListItem> spots = parse("{\"spots\": [{\"title\": \"Cafe\"}, {\"title\": ");
        // The error in the second spot keeps the first, already complete spot.
        assertEquals(1, spots.size());
        assertEquals("Cafe", spots.get(0).getTitle());
    }
}
