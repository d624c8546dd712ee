/*
 * Drives a single-pane drill-down from a list of locations to a location's details and then to an
 * NPC's details. Fragments in the R.id.list container are swapped as EventBus events arrive.
 * mCurrentStack records which level is showing, so the back key can undo one step by hand instead
 * of through the fragment back stack. When the layout has a location_details view, the
 * multiple-pane layout is in use: no list fragment is added here and the activity does not
 * register for events.
 */
package com.torretec.pfnpc.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.altalin.logutil.LogUtil;
import com.torretec.pfnpc.Const;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.events.LocationSelectedEvent;
import com.torretec.pfnpc.events.NpcSelectedEvent;
import com.torretec.pfnpc.fragments.LocationDetailsFragment;
import com.torretec.pfnpc.fragments.LocationsListFragment;
import com.torretec.pfnpc.fragments.NpcViewFragment;

import de.greenrobot.event.EventBus;

public class NpcLocationsActivity extends SherlockFragmentActivity {
    
    public static final String ACTION_VIEW_DETAILS = "com.torretec.pfnpc.ACTION_VIEW_DETAILS";
    /**
     * Tracks the visible level. Only LOCATION_LIST, LOCATION_DETAILS and NPC_DETAILS are ever
     * assigned in this class.
     */
    private BackStack mCurrentStack;
    private String LOCATIONS_LIST_TAG = "locations";
    private String LOCATION_DETAILS_TAG = "details";
    private String NPC_DETAILS_TAG = "npc_details";
    
    private static final LogUtil log = new LogUtil(NpcLocationsActivity.class.getSimpleName());
   
    
    private boolean mUseMultiplePanes;
    
    private enum BackStack {
        LOCATION_LIST, LOCATION_DETAILS, NPC_LIST, NPC_DETAILS
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.npc_locations);
        
        // The location_details view exists only in the multiple-pane layout, so its presence picks
        // the mode.
        mUseMultiplePanes = findViewById(R.id.location_details) != null;
        
        Log.d(Const.TAG, "Use multiple panes? " + mUseMultiplePanes);
        
        // On recreation the fragment manager restores the list fragment, so it is added only on a
        // fresh start.
        if(savedInstanceState == null && !mUseMultiplePanes) {
            Log.d(Const.TAG, "NpcLocations adding LocationsListFragment");
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            LocationsListFragment list = new LocationsListFragment();
            ft.replace(R.id.list, list, LOCATIONS_LIST_TAG);
            ft.commit();
            
            if(ACTION_VIEW_DETAILS.equals(getIntent().getAction())) {
                Log.d(Const.TAG, "NpcLocations ACTION_VIEW_DETAILS equals intent action");
            }
        }
        
        if(!mUseMultiplePanes) {
            EventBus.getDefault().register(this);
        }
        
        // The list level on a fresh start; after recreation the level saved with the fragments.
        mCurrentStack = savedInstanceState == null ? BackStack.LOCATION_LIST
                : BackStack.valueOf(savedInstanceState.getString("stack"));
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("stack", mCurrentStack.name());
    }

    @Override
    public void onBackPressed() {
        // Each handled case removes the current top fragment and reattaches the one below it. At
        // the list level back falls through to the default and leaves the activity.
        switch (mCurrentStack) {
            case LOCATION_DETAILS:
                removeFragment(LOCATION_DETAILS_TAG, LOCATIONS_LIST_TAG, BackStack.LOCATION_LIST);
                break;
            case NPC_DETAILS:
                removeFragment(NPC_DETAILS_TAG, LOCATION_DETAILS_TAG, BackStack.LOCATION_DETAILS);
                break;
            default:
                super.onBackPressed();
        }
    }
    
    @Override
    protected void onDestroy() {
        if(!mUseMultiplePanes) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void onEvent(LocationSelectedEvent event) {
        log.d("onEvent LocationSelectedEvent");
        // The event carries the chosen location. The list is detached, not removed, so it keeps
        // its state for when back reattaches it.
        LocationDetailsFragment fragment = LocationDetailsFragment.getInstance(event.location);
        showFragment(fragment, LOCATIONS_LIST_TAG, LOCATION_DETAILS_TAG, BackStack.LOCATION_DETAILS);
        
    }
    
    public void onEvent(NpcSelectedEvent event) {
        log.d("onEvent NpcSelectedEvent");
        NpcViewFragment fragment = NpcViewFragment.getInstance(event.npc);
        showFragment(fragment, LOCATION_DETAILS_TAG, NPC_DETAILS_TAG, BackStack.NPC_DETAILS);
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        
        case android.R.id.home:
            FragmentManager fm = getSupportFragmentManager();
            LocationDetailsFragment details = (LocationDetailsFragment) fm.findFragmentByTag(LOCATION_DETAILS_TAG);
            
            boolean popFragments = details != null;
        
            // Up goes to the table of contents in multiple-pane mode or when no details fragment
            // exists; otherwise it steps back one level as the back key does, since showFragment
            // adds nothing to the fragment back stack.
            if(mUseMultiplePanes || !popFragments) {
                Intent intent = new Intent(this, TocActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                onBackPressed();
            }
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

    /**
     * Detaches the fragment tagged oldTag, adds the new one under newTag in the same container,
     * and records the level. Nothing is added to the fragment back stack, so this step is undone
     * by removeFragment through onBackPressed.
     */
    private void showFragment(Fragment fragment, String oldTag, String newTag, BackStack stack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
        Fragment listFragment = fm.findFragmentByTag(oldTag);
        ft.detach(listFragment);
        
        ft.add(R.id.list, fragment, newTag);
        ft.commit();
        mCurrentStack = stack;
    }

    /**
     * Mirror of showFragment with reversed slide animations: it removes the top fragment and
     * reattaches the one that was detached beneath it.
     */
    private void removeFragment(String removeTag, String showTag, BackStack stack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
        
        Fragment removeFragment = fm.findFragmentByTag(removeTag);
        ft.remove(removeFragment);
        
        Fragment attachFragment = fm.findFragmentByTag(showTag);
        ft.attach(attachFragment);
        
        ft.commit();
        mCurrentStack = stack;
    }
}
