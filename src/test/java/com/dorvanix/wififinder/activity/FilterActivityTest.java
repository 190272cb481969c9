/*
 * Robolectric tests drive FilterActivity through the same "filterList" intent MapsActivity sends,
 * read each row's checkbox, and check what Done or Cancel leaves in the shared filter preference
 * and the activity result. The open helper builds and fully sets up a fresh activity each time,
 * while the preference store outlives it. So a second open inside one test starts from whatever
 * the first one saved.
 */
package com.dorvanix.wififinder.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvanix.wififinder.Fixtures;
import com.dorvanix.wififinder.R;
import com.dorvanix.wififinder.utils.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same preference store the activity uses, so the tests can seed a choice
     * before opening and inspect it after Done.
     */
    private final AppPrefs.UserPrefs prefs = new AppPrefs.UserPrefs(app);
    private FilterActivity activity;

    /** Opens the filter with the intent MapsActivity sends. */
    private void open(ArrayList<String> properties) {
        Intent intent = new Intent(app, FilterActivity.class).putExtra("filterList", properties);
        activity = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    private CheckBox box(int position) {
        ListView list = activity.findViewById(android.R.id.list);
        // ListView only holds children for rows on screen, indexed from the first visible one, so
        // the adapter position is shifted by getFirstVisiblePosition; for example, position 3 with
        // row 2 at the top is child 1.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.filterCheckBox);
    }

    private String checked() {
        StringBuilder states = new StringBuilder();
        // Reads only rows 0 to 2, matching the three-property fixture: 'x' for checked, '-' for
        // clear, so "-x-" means only Indoor is checked.
        for (int i = 0; i < 3; i++) {
            states.append(box(i).isChecked() ? 'x' : '-');
        }
        return states.toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void firstRunShowsTheVersionAndEveryPropertyChecked() {
        open(Fixtures.properties());

        assertEquals("WiFi Finder Version 1.0 Build 1",
                ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
        assertEquals("Indoor", ((TextView) ((ListView) activity.findViewById(android.R.id.list))
                .getChildAt(1).findViewById(R.id.filterText)).getText().toString());
        // Nothing saved yet means every property starts checked.
        assertEquals("xxx", checked());
    }

    @Test
    public void boxesAreCheckedFromTheSavedChoice() {
        prefs.setFilterList(new HashSet<>(Arrays.asList("Indoor")));
        open(Fixtures.properties());
        assertEquals("-x-", checked());

        // A set holding just the empty string is the stored form of "none selected" and clears
        // every box; Done writes the same form when all boxes are cleared.
        prefs.setFilterList(new HashSet<>(Arrays.asList("")));
        open(Fixtures.properties());
        assertEquals("---", checked());
    }

    @Test
    public void doneSavesTheCheckedPropertiesAndNothingCheckedGivesNoneSelected() {
        open(Fixtures.properties());
        // From the all-checked first run, unchecking Free leaves Indoor and Outdoor. The second
        // open then starts at "-xx", and clearing rows 1 and 2 leaves nothing checked.
        box(0).performClick();
        click(R.id.done);
        assertEquals(new HashSet<>(Arrays.asList("Indoor", "Outdoor")), prefs.getFilterList());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        open(Fixtures.properties());
        box(1).performClick();
        box(2).performClick();
        click(R.id.done);
        assertEquals(new HashSet<>(Arrays.asList("")), prefs.getFilterList());
    }

    @Test
    public void cancelChangesNothing() {
        open(Fixtures.properties());
        box(0).performClick();
        click(R.id.cancel);

        // Cancel writes nothing, so the preference is still unset.
        assertNull(prefs.getFilterList());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aClickOrAToggleLastsThroughScrollingAndDoneSavesIt() {
        ArrayList<String> properties = new ArrayList<>();
        // Twenty-five rows force the list to scroll and reuse row views, so checked state must
        // come from the adapter rather than from the checkbox views.
        for (int i = 1; i <= 25; i++) {
            properties.add("Property " + i);
        }
        open(properties);
        ListView list = activity.findViewById(android.R.id.list);

        box(0).performClick();
        // Unchecks row 1 through the adapter alone, without touching a view, to show the adapter's
        // state is what Done reads.
        activity.mAdapter.toggle(1);
        list.setSelection(24);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Confirms the list really scrolled; otherwise the round trip would prove nothing about
        // rebuilt rows.
        assertTrue(list.getFirstVisiblePosition() > 0);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertFalse(box(0).isChecked());
        click(R.id.done);
        // 25 properties minus the two cleared ones leaves 23 saved.
        assertEquals(23, prefs.getFilterList().size());
        assertFalse(prefs.getFilterList().contains("Property 1"));
        assertFalse(prefs.getFilterList().contains("Property 2"));
    }
}
