/*
 * Robolectric test of the about screen. Sections start with only the description expanded, and
 * clicking a section header toggles that section's own content without touching the others. The
 * action bar's home item starts the table of contents with clear-top set.
 */
package com.torretec.pfnpc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.torretec.pfnpc.activities.AboutActivity;
import com.torretec.pfnpc.activities.TocActivity;
import com.torretec.pfnpc.widgets.AboutView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Each section view holds its own child with id content, so the lookup is scoped to the
     * section first; a lookup on the whole activity could return another section's content.
     */
    private static int contentVisibility(AboutActivity about, int section) {
        return about.findViewById(section).findViewById(R.id.content).getVisibility();
    }

    @Test
    public void sectionsToggleAndUpReturnsToTableOfContents() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals(View.VISIBLE, contentVisibility(about, R.id.description));
        assertEquals(View.GONE, contentVisibility(about, R.id.versions));
        assertEquals(View.GONE, contentVisibility(about, R.id.license));
        assertEquals(about.getString(R.string.aboutBlurb), about.getSupportActionBar().getSubtitle());

        AboutView versions = (AboutView) about.findViewById(R.id.versions);
        versions.performClick();
        assertEquals(View.VISIBLE, contentVisibility(about, R.id.versions));
        assertEquals(View.GONE, contentVisibility(about, R.id.license));
        versions.performClick();
        assertEquals(View.GONE, contentVisibility(about, R.id.versions));

        shadowOf(about).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(about).getNextStartedActivity();
        assertEquals(TocActivity.class.getName(), up.getComponent().getClassName());
        // Masking with the flag checks only that clear-top is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
