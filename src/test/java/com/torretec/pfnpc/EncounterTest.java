/*
 * Drives the encounter list and its editing screen together. The list starts a CreateEncounter
 * screen for adding (footer button) or editing (long press), and the test builds that screen from
 * the recorded intent. It then presses one of the screen's buttons and hands the screen's result
 * code back to the list with receiveResult, because Robolectric does not deliver results between
 * activities by itself. The tests expect the list to start with the single row First Encounter.
 */
package com.torretec.pfnpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class EncounterTest extends AppTest {

    /**
     * JUnit makes one instance for each test method, so each test gets its own picker.
     */
    private final EncounterPicker picker = Robolectric.setupActivity(EncounterPicker.class);
    /**
     * The intent the picker last started; press and deleteAsksFirst pass it back with
     * receiveResult, so the list can tell which request answered.
     */
    private Intent request;

    private ListView list() {
        return (ListView) picker.findViewById(android.R.id.list);
    }

    /** The encounters' names, then the footer's word. */
    private List<String> rows() {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            View row = list().getAdapter().getView(i, null, list());
            TextView text = (TextView) row.findViewById(R.id.text);
            // Encounter rows carry a text view; the footer row has none and shows its label on a
            // button, which is why the footer reads as the last entry.
            rows.add((text != null ? text : (TextView) row.findViewById(R.id.button)).getText().toString());
        }
        return rows;
    }

    private CreateEncounter opened() {
        // Consumes the started intent, so a later call sees only newer launches.
        request = shadowOf(picker).getNextStartedActivity();
        assertEquals(CreateEncounter.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(CreateEncounter.class, request).setup().get();
    }

    private CreateEncounter longPress(int position) {
        // Calls the listener directly with a null view and the adapter's own item id, the position
        // and id a real long press would pass.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, position,
                list().getAdapter().getItemId(position));
        return opened();
    }

    /** Presses a button of the screen and hands its result back to the list. */
    private void press(CreateEncounter screen, int button) {
        screen.findViewById(button).performClick();
        // Runs any posted work, such as the finish of the click handler, before the result code is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Delivers the screen's result code with no data under the same request, then idles so the
        // list's reload reaches the adapter.
        shadowOf(picker).receiveResult(request, shadowOf(screen).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(CreateEncounter screen, String title) {
        ((EditText) screen.findViewById(R.id.editTextTitle)).setText(title);
    }

    @Test
    public void addFromFooterAndOpenARow() {
        String add = picker.getString(R.string.addEncounter);
        assertEquals(List.of("First Encounter", add), rows());

        list().findViewById(R.id.button).performClick();
        CreateEncounter screen = opened();
        assertEquals(View.GONE, screen.findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.delete).getVisibility());
        type(screen, "Ambush");
        press(screen, R.id.create);
        assertEquals(List.of("First Encounter", "Ambush", add), rows());

        // Position 2 is the footer here (rows are First Encounter, Ambush, add), and long-pressing
        // it opens the screen in create mode, not edit mode.
        screen = longPress(2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.create).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.edit).getVisibility());

        // Row 1 is Ambush, and the extra carries its item id 2 (the second encounter stored), not
        // its position 1.
        list().performItemClick(null, 1, list().getAdapter().getItemId(1));
        Intent open = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.torretec.pfnpc.NpcView", open.getComponent().getClassName());
        assertEquals(2L, open.getLongExtra("com.torretec.pfnpc.NpcId", -1));
    }

    @Test
    public void longPressRenames() {
        CreateEncounter screen = longPress(0);
        assertEquals(picker.getString(R.string.editEncounter),
                ((TextView) screen.findViewById(R.id.greeting)).getText().toString());
        assertEquals("First Encounter", ((EditText) screen.findViewById(R.id.editTextTitle)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.create).getVisibility());
        type(screen, "Goblin Raid");
        press(screen, R.id.edit);
        assertEquals("Goblin Raid", rows().get(0));
    }

    @Test
    public void deleteAsksFirst() {
        CreateEncounter screen = longPress(0);
        screen.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, screen.isFinishing());
        assertEquals(2, rows().size());

        screen.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button, the only row left is the footer, so the encounter is gone
        // from the list.
        shadowOf(picker).receiveResult(request, shadowOf(screen).getResultCode(), null);
        assertEquals(List.of(picker.getString(R.string.addEncounter)), rows());
    }

    @Test
    public void cancelChangesNothing() {
        CreateEncounter screen = longPress(0);
        type(screen, "Never Saved");
        // Cancel also finishes the screen (press asserts that), but the typed title never reaches
        // the list.
        press(screen, R.id.cancel);
        assertEquals(List.of("First Encounter", picker.getString(R.string.addEncounter)), rows());
    }
}
