/*
 * Checks that a filter set and a GA key written through one AppPrefs.UserPrefs are read back
 * unchanged by a second UserPrefs built on the same Application.
 */
package com.dorvanix.wififinder.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void theFilterChoiceAndTheKeyOutliveTheirPrefs() {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.UserPrefs before = new AppPrefs.UserPrefs(app);
        before.setFilterList(new HashSet<>(Arrays.asList("Free", "Indoor")));
        before.setGAKey("UA-1");

        // The asserts read only this new instance, so they pass only if the setters keep their
        // values beyond the instance that wrote them.
        AppPrefs.UserPrefs after = new AppPrefs.UserPrefs(app);
        assertEquals(new HashSet<>(Arrays.asList("Free", "Indoor")), after.getFilterList());
        assertEquals("UA-1", after.getGAKey());
    }
}
