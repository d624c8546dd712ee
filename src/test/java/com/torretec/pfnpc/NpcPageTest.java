/*
 * Tests NpcView, which loads an NPC page from its NpcId extra and sends the page's links to other
 * apps. Ids follow the order of DbAdapter.DATA, counted from one. installViewer registers a fake
 * activity for a URI scheme, and follow hands a link to the page's WebView client and returns the
 * data of any started intent. The tests check that the database is closed on destroy and how spell
 * links become spell-scheme URIs. They also check that other links go under the web base, and the
 * dialog offered when no viewer for the spell scheme exists.
 */
package com.torretec.pfnpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class NpcPageTest extends AppTest {

    /**
     * The base for non-spell links, and for spell links once they are declined in the dialog.
     */
    private static final String WEB = "http://paizo.com/pathfinderRPG/prd";

    /** NpcView started as the encounter list starts it; rows are seeded in DATA order. */
    static NpcView npcView(String name) {
        return started(name).get();
    }

    private static ActivityController<NpcView> started(String name) {
        // The id is the row's index in DATA plus one, matching rows seeded in DATA order with ids
        // counted from 1; a name absent from DATA makes get throw.
        long id = Arrays.asList(DbAdapter.DATA).indexOf(
                Arrays.stream(DbAdapter.DATA).filter(row -> row[0].equals(name)).findFirst().get()) + 1;
        Intent intent = new Intent().setClassName("com.torretec.pfnpc", "com.torretec.pfnpc.NpcView")
                .putExtra("com.torretec.pfnpc.NpcId", id);
        return Robolectric.buildActivity(NpcView.class, intent).setup();
    }

    private static void installViewer(NpcView activity, String scheme) {
        // Registers an activity matching ACTION_VIEW, the default category and the scheme; without
        // one, NpcView finds no viewer, and a spell link gets the dialog instead.
        ComponentName viewer = new ComponentName("test.viewer", "test.viewer.View" + scheme);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Follows a link of the shown page as the WebView hands it to the page's client. */
    private static String follow(NpcView activity, String href) {
        WebView page = (WebView) activity.findViewById(R.id.npcView);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file://" + href);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Null when the link started nothing, for example when a dialog is shown instead.
        return started == null ? null : started.getDataString();
    }

    /** The databases that SQLite still holds open, from its own list of those it opened. */
    static int openDatabases() throws Exception {
        // The method is not public, so it is reached by reflection.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        int open = 0;
        for (Object db : (List<?>) active.invoke(null)) {
            if (((SQLiteDatabase) db).isOpen()) open++;
        }
        return open;
    }

    @Test
    public void npcViewShowsTheNpcOfItsIdExtraAndClosesItsDatabase() throws Exception {
        int open = openDatabases();
        ActivityController<NpcView> controller = started("King");
        NpcCrTest.assertShows(controller.get(), "King", "CR 14");
        controller.pause().stop().destroy();
        // Counting before and after the full lifecycle shows NpcView closes what it opened,
        // whatever other tests left open.
        assertEquals(open, openDatabases());
    }

    @Test
    public void spellLinkOfAPageOpensTheSpellbookApp() throws Exception {
        NpcView activity = npcView("Acolyte");
        installViewer(activity, "com.torretec.spellbookpf");
        InputStream in = activity.getAssets().open("Acolyte.html");
        // The \A delimiter makes next read the whole stream as one token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        // Takes the first spell href in the page; with no match the whole page would remain, and
        // the next assertion fails.
        String href = html.replaceFirst("(?s).*?href=\"(/spells/[^\"]+)\".*", "$1");
        assertEquals("/spells/bless.html#bless", href);
        assertEquals("com.torretec.spellbookpf://bless", follow(activity, href));
    }

    @Test
    public void linkRewritingRules() {
        NpcView activity = npcView("Priest");
        installViewer(activity, "com.torretec.spellbookpf");
        installViewer(activity, "http");
        // As these cases show, the spell name comes from the anchor with hyphens turned into
        // spaces. A trailing -mass or -greater becomes a comma suffix, a lone s becomes a
        // possessive, heroes gains an apostrophe, and a two-part spell is joined with ++. A
        // non-spell path goes under the web base, which needs the http viewer installed.
        String[][] cases = {
            { "/spells/bullSStrength.html#bull-s-strength", "com.torretec.spellbookpf://bull's strength" },
            { "/spells/heroesFeast.html#heroes-feast", "com.torretec.spellbookpf://heroes' feast" },
            { "/spells/cureLightWounds.html#cure-light-wounds-mass", "com.torretec.spellbookpf://cure light wounds, mass" },
            { "/spells/dispelMagic.html#dispel-magic-greater", "com.torretec.spellbookpf://dispel magic, greater" },
            { "/spells/removeBlindnessDeafness.html#remove-blindness-deafness",
                    "com.torretec.spellbookpf://remove blindness++deafness" },
            { "/combat.html", WEB + "/combat.html" },
        };
        for (String[] c : cases) {
            assertEquals(c[1], follow(activity, c[0]));
        }
    }

    @Test
    public void spellLinkWithoutSpellbookOffersStoreOrWeb() {
        NpcView activity = npcView("Acolyte");
        // With no viewer for the spell scheme, nothing starts and a dialog appears instead.
        assertNull(follow(activity, "/spells/bless.html#bless"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the store page for the spell app's package.
        assertEquals("http://market.android.com/details?id=com.torretec.spellbookpf",
                shadowOf(activity).getNextStartedActivity().getDataString());

        follow(activity, "/spells/bless.html#bless");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button opens the same link under the web base.
        assertEquals(WEB + "/spells/bless.html#bless", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
