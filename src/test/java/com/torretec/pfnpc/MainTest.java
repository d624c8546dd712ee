/*
 * Tests MainActivity, which switches between a by-CR fragment and a by-category fragment from the
 * action bar's navigation list, finding each by its tag. The tests cover the CR view's sliding
 * pane: a tap closes it on the NPC, back reopens it, and a second back finishes. They also step
 * through the categories with back and check that a pick after recreation replaces the restored
 * fragment. Finally, they check that the last choice is saved to shared preferences and restored
 * on the next launch.
 */
package com.torretec.pfnpc;

import static com.torretec.pfnpc.NpcCrTest.assertShows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.widget.ListView;

import com.torretec.pfnpc.activities.AboutActivity;
import com.torretec.pfnpc.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainTest extends AppTest {

    private static boolean shown(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment counts as shown only if it is found under the tag and is visible; a hidden or
        // removed one reads false.
        return fragment != null && fragment.isVisible();
    }

    private static ListView list(MainActivity activity) {
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private static void back(MainActivity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void crFragmentShowsNpcAndBackReopensThenLeaves() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(activity, MainActivity.TAG_NPC_BY_CR));
        ListView list = list(activity);
        // The first row of a CR group carries its header, so that row reads the header and then
        // the name.
        assertEquals("CR 1/3 | Squire", NpcCrTest.rowText(list, NpcCrTest.positionOf(list, "Squire")));

        SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.sliding_pane);
        NpcCrTest.tap(list, NpcCrTest.positionOf(list, "Mayor"));
        // The pane animates its slide, so the slide is run to its end before isOpen is read.
        NpcCrTest.settle(pane);
        assertFalse(pane.isOpen());
        assertShows(activity, "Mayor", "CR 8");

        // The first back reopens the list pane instead of leaving; only the second back finishes
        // the activity.
        back(activity);
        NpcCrTest.settle(pane);
        assertTrue(pane.isOpen());
        assertFalse(activity.isFinishing());
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryFragmentStepsDownAndBackAndMenuOpensAbout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.getSupportActionBar().setSelectedNavigationItem(MainActivity.NPC_BY_CATEGORY);
        // The fragment swap is posted, so the looper is idled before the tags are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown(activity, MainActivity.TAG_NPC_BY_CR));
        assertTrue(shown(activity, MainActivity.TAG_NPC_BY_CATEGORY));

        LocationsTest.tap(list(activity), "City Watch");
        LocationsTest.tap(LocationsTest.assertCityWatch(activity, activity.findViewById(R.id.list)), "Guard 1");
        assertShows(activity, "Guard", "CR 1");
        // Back steps from the NPC to City Watch and then to all 27 locations, inside the same
        // activity.
        back(activity);
        LocationsTest.assertCityWatch(activity, activity.findViewById(R.id.list));
        back(activity);
        assertEquals(27, list(activity).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(R.id.about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void afterRotationPickingCrShowsItInPlaceOfTheCategories() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().getSupportActionBar().setSelectedNavigationItem(MainActivity.NPC_BY_CATEGORY);
        shadowOf(Looper.getMainLooper()).idle();
        // The rebuilt activity must bring back the category fragment from its saved state.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, MainActivity.TAG_NPC_BY_CATEGORY));

        // A pick in the spinner calls the listener once.
        activity.onNavigationItemSelected(MainActivity.NPC_BY_CR, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The new pick replaces the restored category fragment rather than sitting beside it.
        assertTrue(shown(activity, MainActivity.TAG_NPC_BY_CR));
        assertFalse(shown(activity, MainActivity.TAG_NPC_BY_CATEGORY));
    }

    @Test
    public void nextLaunchOpensOnTheLastChoice() {
        MainActivity first = Robolectric.setupActivity(MainActivity.class);
        first.getSupportActionBar().setSelectedNavigationItem(MainActivity.NPC_BY_CATEGORY);
        // The choice is saved as soon as the navigation item is selected, with no idle or pause in
        // between.
        assertEquals(MainActivity.NPC_BY_CATEGORY, first.getSharedPreferences(MainActivity.PREFS,
                Context.MODE_PRIVATE).getInt(MainActivity.KEY_VIEW, -1));

        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shown(next, MainActivity.TAG_NPC_BY_CATEGORY));
        // On this launch the CR fragment is never created, not merely hidden.
        assertEquals(null, next.getSupportFragmentManager().findFragmentByTag(MainActivity.TAG_NPC_BY_CR));
    }
}
