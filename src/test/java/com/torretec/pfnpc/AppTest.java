package com.torretec.pfnpc;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.greenrobot.event.EventBus;

/**
 * Robolectric keeps one class loader across tests and never pauses their activities, so each test
 * ends with a new default EventBus: the next test's events reach its own screens alone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @After
    public void newEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
