/*
 * Shows the NPC-by-CR screen inside a SlidingPaneLayout whose list pane starts open and cannot be
 * dragged. Selecting an NPC is delivered as an NpcSelectedEvent over the default EventBus and
 * closes the pane. Back reopens the pane before it leaves the activity. The activity stays
 * registered with the bus from onCreate until onDestroy, and picking the second drop-down entry
 * opens NpcLocationsActivity.
 */
package com.torretec.pfnpc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SlidingPaneLayout;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.events.NpcSelectedEvent;
import com.torretec.pfnpc.fragments.NpcViewFragment;

import de.greenrobot.event.EventBus;

public class NpcCrActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
    
    private SlidingPaneLayout slidingPaneLayout;
    private boolean mUseMultiplePanes;
    private String NPC_VIEW_TAG = "npc";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_npc_cr);
        slidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
        slidingPaneLayout.openPane();
        slidingPaneLayout.setShadowResource(R.drawable.panel_shadow);
        // Disabling the layout blocks swipe gestures, so the pane moves only through the openPane
        // and closePane calls in this class.
        slidingPaneLayout.setEnabled(false);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.npcbycr);
        actionBar.setDisplayHomeAsUpEnabled(true);
        SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.action_list, android.R.layout.simple_spinner_dropdown_item);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
        // This registration must be matched by the unregister in onDestroy, or the bus keeps a
        // reference to the destroyed activity.
        EventBus.getDefault().register(this);
    }
    

    
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        // If slideable and pane is closed, open it.
        if (slidingPaneLayout.isSlideable() && !slidingPaneLayout.isOpen()) {
            slidingPaneLayout.openPane();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            FragmentManager fm = getSupportFragmentManager();
            NpcViewFragment npcFragment = (NpcViewFragment) fm.findFragmentByTag(NPC_VIEW_TAG);
            
            boolean npcAdded = npcFragment != null;
        
            // When an NpcViewFragment is registered under the "npc" tag, Up pops the fragment back
            // stack. Otherwise it returns to the table of contents, clearing any activities above
            // it.
            if(mUseMultiplePanes || !npcAdded) {
                Intent intent = new Intent(this, TocActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                fm.popBackStack();
            }
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    public void onEvent(NpcSelectedEvent event) {
        // Closing the pane uncovers the content beneath it once an NPC has been chosen.
        slidingPaneLayout.closePane();
    }
    


    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Position 0 is this screen itself, so only position 1 is handled; for any other position
        // false is returned and the selection is left unconsumed.
        boolean result = false;
        switch (itemPosition) {
        case 1:
            Intent myIntent = new Intent(this, NpcLocationsActivity.class);
            startActivity(myIntent);
            result = true;
            break;
        }
        return result;
    }
}
