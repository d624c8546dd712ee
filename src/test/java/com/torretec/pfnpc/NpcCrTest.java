/*
 * Tests the by-CR NPC screen and provides helpers that other tests use. rowText joins a row's
 * header and name, positionOf finds a row by name, tap clicks a row and idles, and settle runs the
 * sliding pane's animation. assertShows checks the NPC pane's title, its CR text, the hidden
 * cleric view and the asset page loaded. The tests cover the 81 rows under 15 CR headers, the pane
 * closing on a tap and reopening on back, the up item, and the navigation list switching to
 * locations.
 */
package com.torretec.pfnpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torretec.pfnpc.activities.NpcCrActivity;
import com.torretec.pfnpc.activities.NpcLocationsActivity;
import com.torretec.pfnpc.activities.TocActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NpcCrTest extends AppTest {

    /** Lets the sliding pane run its slide to the end. */
    static void settle(SlidingPaneLayout pane) {
        // Runs 100 frames of 16 ms, about 1.6 seconds of clock time, calling computeScroll each
        // frame to advance the slide; a slide longer than that would be left unfinished.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pane.computeScroll();
        }
    }

    /** The row's name, with the header text above it where a group starts. */
    static String rowText(ListView list, int position) {
        ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
        String text = "";
        // A row is a group whose children each hold a text view; a group's first row has the
        // header child before the name child, so Squire reads CR 1/3 | Squire.
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView name = (TextView) row.getChildAt(i).findViewById(R.id.text);
            // The bar is added only after the first text, so a row with one child gives just the
            // name.
            text += (text.isEmpty() ? "" : " | ") + name.getText();
        }
        return text;
    }

    static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = rowText(list, i);
            // Matches the whole text or the part after the header, so Guard does not match CR 3 |
            // Guard Officer.
            if (text.equals(name) || text.endsWith(" | " + name)) return i;
        }
        throw new AssertionError(name + " not listed");
    }

    static void tap(ListView list, int position) {
        // Passes a freshly built row view with the position and item id, as a real click would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the NPC pane: its name, CR text and page. */
    static void assertShows(Activity activity, String name, String cr) {
        WebView page = (WebView) activity.findViewById(R.id.npcView);
        // The title, CR and cleric views sit two levels above the page, in the NPC pane.
        View npcPane = (View) page.getParent().getParent();
        assertEquals(name, ((TextView) npcPane.findViewById(R.id.title)).getText().toString());
        assertEquals(cr, ((TextView) npcPane.findViewById(R.id.cr)).getText().toString());
        assertEquals(View.GONE, npcPane.findViewById(R.id.cleric).getVisibility());
        // The page is the asset named after the NPC with its spaces removed, so Guard Officer
        // loads GuardOfficer.html.
        assertEquals("file:///android_asset/" + name.replace(" ", "") + ".html",
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void listsByCrUnderHeadersAndShowsTappedNpc() {
        NpcCrActivity activity = Robolectric.setupActivity(NpcCrActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        assertEquals(81, adapter.getCount());
        List<String> headers = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            String text = rowText(list, i);
            // Headers are the text before the bar, on rows that start a group; there are 15,
            // rising, with the fractions first and no CR 13.
            if (text.contains(" | ")) headers.add(text.substring(0, text.indexOf(" | ")));
        }
        assertEquals(Arrays.asList("CR 1/3", "CR 1/2", "CR 1", "CR 2", "CR 3", "CR 4", "CR 5", "CR 6",
                "CR 7", "CR 8", "CR 9", "CR 10", "CR 11", "CR 12", "CR 14"), headers);

        SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.sliding_pane);
        // Slideable means the two panes do not fit side by side, so a tap must close the list
        // pane.
        assertTrue(pane.isSlideable());
        tap(list, positionOf(list, "King"));
        settle(pane);
        assertFalse(pane.isOpen());
        assertShows(activity, "King", "CR 14");

        activity.onBackPressed();
        settle(pane);
        assertTrue(pane.isOpen());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(TocActivity.class.getName(), up.getComponent().getClassName());

        // Navigation item 1 leaves this activity and starts the locations screen.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        assertEquals(NpcLocationsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void crTextsForFractionsAndWholeRatings() {
        NpcCrActivity activity = Robolectric.setupActivity(NpcCrActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        String[][] cases = { { "Squire", "1/3" }, { "Acolyte", "1/2" }, { "Guard", "1" }, { "King", "14" } };
        for (String[] c : cases) {
            int position = positionOf(list, c[0]);
            ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
            // The CR view is in the last child, the name row, not in the header row.
            TextView cr = (TextView) row.getChildAt(row.getChildCount() - 1).findViewById(R.id.cr);
            assertEquals(c[1], cr.getText().toString());
            tap(list, position);
            // The pane prefixes the row's text, so 1/3 shows as CR 1/3.
            assertShows(activity, c[0], "CR " + c[1]);
        }
    }
}
