/*
 * Checks the splash activity. Creating it fills the database with the seeded NPCs, locations and
 * one encounter. After a delay it starts the table of contents, unless it is paused first.
 */
package com.torretec.pfnpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.torretec.pfnpc.activities.TocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Reads the count and then closes the cursor, so the counted queries leave no cursor open.
     */
    private static int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void splashSeedsDatabaseAndStartsTableOfContents() throws Exception {
        PathfinderNpcGalleryActivity splash = Robolectric.setupActivity(PathfinderNpcGalleryActivity.class);

        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication()).open();
        assertEquals(81, count(db.fetchNpcsByCr()));
        assertEquals(27, count(db.fetchLocations()));
        Cursor encounters = db.fetchEncounters();
        encounters.moveToFirst();
        assertEquals(1, encounters.getCount());
        assertEquals("First Encounter", encounters.getString(1));
        encounters.close();

        Intent next = null;
        // Polls up to 50 times, sleeping 100 ms each round, so the delayed start has about five
        // seconds of real time; the main looper is idled each round so posted work can run.
        for (int i = 0; i < 50 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(TocActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashWithinItsDelayStartsNothing() throws Exception {
        ActivityController<PathfinderNpcGalleryActivity> splash =
                Robolectric.buildActivity(PathfinderNpcGalleryActivity.class).setup();
        splash.pause();
        // Two seconds of real time plus an idle would let a pending start run, so finding no
        // started activity shows that pausing within the delay stops it.
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
