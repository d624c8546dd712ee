/*
 * Robolectric tests of the contents screen. Each test sets up a TocActivity, then either clicks a
 * button and reads back the recorded intent, or sends raw touch events and inspects the animations
 * left on the buttons.
 */
package com.torretec.pfnpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.torretec.pfnpc.activities.AboutActivity;
import com.torretec.pfnpc.activities.NpcCrActivity;
import com.torretec.pfnpc.activities.NpcLocationsActivity;
import com.torretec.pfnpc.activities.TocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TocTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so every test gets its own freshly
     * created activity.
     */
    private final TocActivity toc = Robolectric.setupActivity(TocActivity.class);

    /**
     * getNextStartedActivity removes the intent it returns, so each call yields only this click's
     * intent, or null when nothing was started.
     */
    private Intent click(int id) {
        toc.findViewById(id).performClick();
        return shadowOf(toc).getNextStartedActivity();
    }

    @Test
    public void eachButtonStartsWhatItNames() {
        assertEquals(NpcCrActivity.class.getName(), click(R.id.npcbycr).getComponent().getClassName());
        assertEquals(NpcLocationsActivity.class.getName(), click(R.id.npcbysetting).getComponent().getClassName());
        assertEquals(EncounterPicker.class.getName(), click(R.id.encounters).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), click(R.id.about).getComponent().getClassName());
        Intent market = click(R.id.market);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
    }

    @Test
    public void storeButtonWithNoStoreAppStaysOnTheContents() {
        // With activity checking on, Robolectric throws ActivityNotFoundException for intents no
        // activity handles, so this passes only if the click records no intent and leaves the
        // screen open.
        shadowOf(toc.getApplication()).checkActivities(true);
        assertNull(click(R.id.market));
        assertFalse(toc.isFinishing());
    }

    /**
     * An animation whose start time is unset takes the sampled time as its start.
     */
    private static float alphaAt(AlphaAnimation alpha, long time) {
        Transformation t = new Transformation();
        alpha.getTransformation(time, t);
        return t.getAlpha();
    }

    @Test
    public void pressSendsOthersAwayAndReleaseFadesThemInFromReachedOpacity() {
        View pressed = toc.findViewById(R.id.about);
        View other = toc.findViewById(R.id.npcbycr);
        long now = SystemClock.uptimeMillis();
        pressed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));

        // The pressed button gets no animation, while the other one gets a two-part set.
        assertNull(pressed.getAnimation());
        AnimationSet away = (AnimationSet) other.getAnimation();
        assertEquals(2, away.getAnimations().size());
        // The flight began half its 500 ms ago when the finger lifts.
        away.setStartTime(AnimationUtils.currentAnimationTimeMillis() - 250);
        pressed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        AlphaAnimation fadeIn = (AlphaAnimation) other.getAnimation();
        long start = AnimationUtils.currentAnimationTimeMillis();
        // This first sample fixes the fade-in's start, so from must sit near the opacity reached
        // halfway through the flight rather than restart from 0.
        float from = alphaAt(fadeIn, start);
        assertTrue("fade-in starts at " + from, from > 0.3f && from < 0.7f);
        // 500 ms past that start the view must be fully opaque again.
        assertEquals(1f, alphaAt(fadeIn, start + 500), 0.001f);
    }
}
