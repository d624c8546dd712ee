/*
 * Hosts two NPC list fragments, one by CR and one by category, and switches between them with the
 * action bar's drop-down list navigation. The chosen list is saved in private shared preferences.
 * On a fresh launch the matching spinner item is selected, which in turn calls
 * onNavigationItemSelected to attach that fragment. Fragments can take over the back key through
 * setOnBackPressedListener. setActionBarTitle and setActionBarNavigationMode let them swap the bar
 * between a plain title and the list spinner.
 */
package com.torretec.pfnpc.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.altalin.logutil.LogUtil;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.fragments.NpcByCategoryFragment;
import com.torretec.pfnpc.fragments.NpcByCrFragment;

public class MainActivity extends SherlockFragmentActivity implements ActionBar.OnNavigationListener {
    
    /**
     * Preference key under which the last chosen view, NPC_BY_CR or NPC_BY_CATEGORY, is stored.
     * Those two values also equal the spinner positions tested in onNavigationItemSelected.
     */
    public static final String KEY_VIEW = "view";
    public static final int NPC_BY_CR = 0;
    public static final int NPC_BY_CATEGORY = 1;
    public static final String TAG_NPC_BY_CR = "npccr";
    public static final String TAG_NPC_BY_CATEGORY = "npccategory";
    public static final String PREFS = "prefs";
    /**
     * Cached fragment references that stay null until each fragment is first shown or hidden in
     * this activity instance. After that they are detached and reattached rather than recreated.
     */
    private NpcByCrFragment crFragment;
    private NpcByCategoryFragment categoryFragment;
    private static final LogUtil log = new LogUtil(MainActivity.class.getSimpleName());
    
    /**
     * Returns true when the listener consumed the back press; false lets the activity's default
     * back handling run.
     */
    public interface OnBackPressedListener {
        public boolean onBackPressed();
    }
    
    private OnBackPressedListener onBackPressedListener;
    
    public void setOnBackPressedListener(OnBackPressedListener l) {
        onBackPressedListener = l;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        SpinnerAdapter mSpinnerAdapter = ArrayAdapter.createFromResource(this,
                R.array.action_list, android.R.layout.simple_spinner_dropdown_item);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setListNavigationCallbacks(mSpinnerAdapter, this);
        actionBar.setDisplayShowTitleEnabled(false);
        // On recreation the restored fragments and navigation state are used, so the saved
        // preference is read only on a fresh start. If the stored value matches neither constant,
        // no item is selected here.
        if (savedInstanceState == null) {
            SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            int view = prefs.getInt(KEY_VIEW, NPC_BY_CR);
            
            switch(view) {
            case NPC_BY_CR:
                actionBar.setSelectedNavigationItem(NPC_BY_CR);
                break;
            case NPC_BY_CATEGORY:
                actionBar.setSelectedNavigationItem(NPC_BY_CATEGORY);
                break;
            }
        }
    }
    
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        log.d("onNavigationItemSelected " + itemPosition);
        // One transaction per selection: it detaches the other fragment, then attaches or adds the
        // chosen one, and everything is committed together at the end.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        switch (itemPosition) {
        case NPC_BY_CR:
            SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            // Each selection overwrites the stored view, so the next fresh launch reopens the list
            // last shown.
            prefs.edit().putInt(KEY_VIEW, NPC_BY_CR).commit();
            
            if(categoryFragment == null) {
                categoryFragment = (NpcByCategoryFragment)
                        getSupportFragmentManager().findFragmentByTag(TAG_NPC_BY_CATEGORY);
            }
            if(categoryFragment != null) {
                ft.detach(categoryFragment);
            }
            if (crFragment == null) {
                log.d("crFragment is null");
                // After a configuration change the field is null again, but the fragment manager
                // may still hold the fragment under its tag. Looking it up first avoids adding a
                // second copy to the container.
                crFragment = (NpcByCrFragment) getSupportFragmentManager().findFragmentByTag(TAG_NPC_BY_CR);
                if(crFragment == null) {
                    log.d("creating new NpcByCrFragment");
                    crFragment = NpcByCrFragment.getInstance();
                    ft.add(android.R.id.content, crFragment, TAG_NPC_BY_CR);
                } else {
                    ft.attach(crFragment);
                }
            } else {
                log.d("attaching existing crFragment");
                ft.attach(crFragment);
            }
            
            break;
        case NPC_BY_CATEGORY:
            prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            prefs.edit().putInt(KEY_VIEW, NPC_BY_CATEGORY).commit();
            
            if(crFragment == null) {
                crFragment = (NpcByCrFragment) getSupportFragmentManager().findFragmentByTag(TAG_NPC_BY_CR);
            }
            if(crFragment != null) {
                ft.detach(crFragment);
            }
            if (categoryFragment == null) {
                log.d("categoryFragment is null");
                categoryFragment = (NpcByCategoryFragment) 
                        getSupportFragmentManager().findFragmentByTag(TAG_NPC_BY_CATEGORY);
                if(categoryFragment == null) {
                    log.d("creating new NpcByCategoryFragment");
                    categoryFragment = NpcByCategoryFragment.getInstance();
                    ft.add(android.R.id.content, categoryFragment, TAG_NPC_BY_CATEGORY);
                } else {
                    ft.attach(categoryFragment);
                }
            } else {
                log.d("attaching existing categoryFragment");
                ft.attach(categoryFragment);
            }
            
            break;
        }
        // Detached fragments keep their state in the fragment manager, so switching back restores
        // them without rebuilding.
        ft.commit();
        return true;
    }
    
    @Override
    public void onBackPressed() {
        if(onBackPressedListener != null) {
            // Back falls through to the default behaviour when no listener is set or the listener
            // returns false.
            if(!onBackPressedListener.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportMenuInflater().inflate(R.menu.app_default, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.about:
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
            break;
        }
        // The about item also falls through to the superclass call, so this method reports the
        // superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }
    
    public void setActionBarNavigationMode(int selection) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setSelectedNavigationItem(selection);
        actionBar.setDisplayShowTitleEnabled(false);
    }
    
    /**
     * Standard navigation hides the spinner so the title and subtitle show instead;
     * setActionBarNavigationMode reverses this.
     */
    public void setActionBarTitle(String title, String subtitle) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(title);
        actionBar.setSubtitle(subtitle);
        actionBar.setDisplayShowTitleEnabled(true);
    }
    
}
