package com.dorvanix.wififinder;

import android.os.Looper;

import com.dorvanix.wififinder.network.SpotListItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Spots and properties as the feed gives them, and a wait for the app's timers and threads. */
public class Fixtures {

    public static ArrayList<String> properties() {
        return new ArrayList<>(Arrays.asList("Free", "Indoor", "Outdoor"));
    }

    /** Cafe (Free, Indoor), Park (Free, Outdoor) and Diner (Indoor). */
    public static ArrayList<SpotListItem> spots() {
        return new ArrayList<>(Arrays.asList(
                spot("Cafe", 33.0, -96.0, "Free", "Indoor"),
                spot("Park", 33.5, -96.5, "Free", "Outdoor"),
                spot("Diner", 34.0, -97.0, "Indoor")));
    }

    static SpotListItem spot(String title, double latitude, double longitude, String... properties) {
        SpotListItem spot = new SpotListItem();
        spot.setTitle(title);
        spot.setDescription(title + " description");
        spot.setAddress(title + " address");
        spot.setLatitude(latitude);
        spot.setLongitude(longitude);
        spot.setPropertyList(new ArrayList<>(Arrays.asList(properties)));
        return spot;
    }

    /** Runs the main looper, with its clock, until done holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
