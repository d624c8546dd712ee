/*
 * Tests the locations screen and provides helpers to MainTest: texts reads list rows (the name,
 * plus the CR where a row has one), tap clicks a row by that text, and assertCityWatch checks the
 * City Watch details pane. The tests cover three cases. On a phone, the list, the location details
 * and the NPC swap in one pane, and up and back step out of them. The open location survives
 * recreation. On a large layout all three panes show at once.
 */
package com.torretec.pfnpc;

import static com.torretec.pfnpc.NpcCrTest.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torretec.pfnpc.activities.NpcLocationsActivity;
import com.torretec.pfnpc.activities.TocActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

public class LocationsTest extends AppTest {

    static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String text = ((TextView) row.findViewById(R.id.text)).getText().toString();
            TextView cr = (TextView) row.findViewById(R.id.cr);
            // NPC rows add their CR after a space, as in Guard Officer 3; location rows have no cr
            // view and give the name alone.
            texts.add(cr == null ? text : text + " " + cr.getText());
        }
        return texts;
    }

    static void tap(ListView list, String text) {
        // indexOf returns -1 for a text that is not listed, so callers must pass a text exactly as
        // texts renders it.
        NpcCrTest.tap(list, texts(list).indexOf(text));
    }

    /** Checks the details pane of City Watch and returns its NPC list. */
    static ListView assertCityWatch(Activity activity, View details) {
        assertEquals("City Watch", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals(activity.getString(R.string.CityWatch),
                ((TextView) details.findViewById(R.id.description)).getText().toString());
        // Looked up inside the details view, since the screen can hold more than one view with
        // this id.
        ListView npcs = (ListView) details.findViewById(android.R.id.list);
        assertEquals(List.of("Guard 1", "Guard Officer 3", "Watch Captain 6"), texts(npcs));
        return npcs;
    }

    @Test
    public void phoneStepsFromLocationsToNpcAndBack() {
        NpcLocationsActivity activity = Robolectric.setupActivity(NpcLocationsActivity.class);
        ListView locations = (ListView) activity.findViewById(android.R.id.list);
        List<String> names = texts(locations);
        assertEquals(27, names.size());
        List<String> sorted = new ArrayList<String>(names);
        // A null comparator sorts by natural string order, so equality with the shown list means
        // the locations are listed alphabetically.
        sorted.sort(null);
        assertEquals(sorted, names);

        tap(locations, "City Watch");
        ListView npcs = assertCityWatch(activity, activity.findViewById(R.id.list));
        tap(npcs, "Guard Officer 3");
        assertShows(activity, "Guard Officer", "CR 3");
        // On a phone the NPC replaces the location pane, so the NPC list is no longer on screen.
        assertFalse(npcs.isShown());

        // Up from an NPC steps back one level to the location, not to the table of contents.
        up(activity);
        npcs = assertCityWatch(activity, activity.findViewById(R.id.list));
        tap(npcs, "Guard Officer 3");
        // Back from the NPC returns to the location, just as up does.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertCityWatch(activity, activity.findViewById(R.id.list));

        up(activity);
        assertEquals(names, texts((ListView) activity.findViewById(android.R.id.list)));
        // Up from the location returns to the locations list inside the activity and starts
        // nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        up(activity);
        // Only up from the top-level list starts the table of contents, and it does so without
        // finishing; back at that level finishes the activity.
        assertEquals(TocActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static void up(Activity activity) {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAfterRotationOnALocationReturnsToTheList() {
        ActivityController<NpcLocationsActivity> controller =
                Robolectric.buildActivity(NpcLocationsActivity.class).setup();
        tap((ListView) controller.get().findViewById(android.R.id.list), "City Watch");
        // recreate destroys and rebuilds the activity as a rotation does; the location pane must
        // come back without a new tap.
        NpcLocationsActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertCityWatch(activity, activity.findViewById(R.id.list));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Back after recreation returns to all 27 locations instead of leaving, so the back stack
        // survives recreation.
        assertEquals(27, ((ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenFillsThreePanesWithoutSwapping() {
        NpcLocationsActivity activity = Robolectric.setupActivity(NpcLocationsActivity.class);
        ListView locations = (ListView) activity.findViewById(android.R.id.list);
        tap(locations, "City Watch");
        // The details appear in their own container beside the list rather than in place of it.
        ListView npcs = assertCityWatch(activity, activity.findViewById(R.id.location_details));
        tap(npcs, "Watch Captain 6");
        assertShows(activity, "Watch Captain", "CR 6");
        assertTrue(locations.isShown());
        assertTrue(npcs.isShown());
        // One fragment for each pane: locations, details and NPC.
        assertEquals(3, activity.getSupportFragmentManager().getFragments().size());
    }
}
