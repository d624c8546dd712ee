/*
 * Shows a two-pane layout whose sliding pane is open by default and is closed when an NPC is
 * picked, and keeps that closed state across recreation. The inflated view sits in a static field
 * shared by all instances. Each onCreateView detaches it from its old parent before inflating a
 * fresh one, and reuses it if inflation fails. Between onResume and onPause an NpcSelectedEvent
 * closes the pane, and each close posts a PanelClosedEvent. From onActivityCreated on,
 * MainActivity routes the back key here, which reopens a closed pane.
 */
package com.torretec.pfnpc.fragments;

import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.support.v4.widget.SlidingPaneLayout.PanelSlideListener;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.altalin.logutil.LogUtil;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.activities.MainActivity;
import com.torretec.pfnpc.activities.MainActivity.OnBackPressedListener;
import com.torretec.pfnpc.events.NpcSelectedEvent;
import com.torretec.pfnpc.events.PanelClosedEvent;

import de.greenrobot.event.EventBus;

public class NpcByCrFragment extends SherlockFragment implements OnBackPressedListener, PanelSlideListener {
	
	private static final LogUtil log = new LogUtil(NpcByCrFragment.class.getSimpleName());

	private SlidingPaneLayout slidingPaneLayout;
	
	private static View view;
	
	public static NpcByCrFragment getInstance() {
		return new NpcByCrFragment();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	log.d("onCreateView");
		if (view != null) {
			log.d("view != null");
			// A view still attached to an earlier container cannot be added to another one, so it
			// is removed from its parent first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		try {
			log.d("inflate view");
			view = inflater.inflate(R.layout.activity_npc_cr, container, false);
		} catch (InflateException e) {
			// If inflation fails the view from the earlier call is used; on the very first call
			// there is none, and the failure is passed on.
			if (view == null) throw e;
			log.e("inflate failed. Reuse view", e);
		}
		
		slidingPaneLayout = (SlidingPaneLayout) view.findViewById(R.id.sliding_pane);
		if (savedInstanceState != null) {
			log.d("if (savedInstanceState != null");
			log.d("savedInstanceState.getBoolean(close_pane)=" + savedInstanceState.getBoolean("close_pane"));
		}
		// The pane is closed only when the saved flag is true; a fresh start, or a flag saved as
		// false, opens it.
		if ((savedInstanceState != null) && savedInstanceState.getBoolean("close_pane")) {
			slidingPaneLayout.closePane();
		} else {
			slidingPaneLayout.openPane();
		}
		slidingPaneLayout.setShadowResource(R.drawable.panel_shadow);
		slidingPaneLayout.setEnabled(false);
		slidingPaneLayout.setPanelSlideListener(this);
		return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

    	log.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        
        ((MainActivity) getActivity()).setOnBackPressedListener(this);
        
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// EventBus delivers NpcSelectedEvent to onEvent only while this fragment is registered, so
    	// a selection made while paused does not close the pane.
    	EventBus.getDefault().register(this);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	try {
    		// True only when the pane can slide and is currently closed; in a layout where it
    		// cannot slide the flag is false, so recreation opens it.
    		outState.putBoolean("close_pane",
    				(slidingPaneLayout.isSlideable() && !slidingPaneLayout.isOpen()));
    	} catch (NullPointerException e) {
    		outState.putBoolean("close_pane", false);
    	}
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

	@Override
	public boolean onBackPressed() {
		// Returns true only when it reopened the pane and reset the navigation mode; false leaves
		// the back press to the caller.
		if (slidingPaneLayout.isSlideable() && !slidingPaneLayout.isOpen()) {
			slidingPaneLayout.openPane();
			((MainActivity) getActivity()).setActionBarNavigationMode(MainActivity.NPC_BY_CR);
			return true;
		}
		return false;
	}
	
	public void onEvent(NpcSelectedEvent event) {
		// When the pane closes, onPanelClosed posts the PanelClosedEvent that NpcViewFragment uses
		// to set its title again.
		slidingPaneLayout.closePane();
	}

	@Override
	public void onPanelSlide(View panel, float slideOffset) {
	}

	@Override
	public void onPanelOpened(View panel) {
		((MainActivity) getActivity()).setActionBarNavigationMode(MainActivity.NPC_BY_CR);
	}

	@Override
	public void onPanelClosed(View panel) {
		EventBus.getDefault().post(new PanelClosedEvent());
	}
}
