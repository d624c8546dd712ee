/*
 * Hosts the location browser and picks a one-pane or two-pane mode depending on whether the
 * inflated layout has a location_details view. In one pane it swaps child fragments inside
 * R.id.list: the locations list, then location details on a LocationSelectedEvent, then NPC
 * details on an NpcSelectedEvent. These swaps are not put on the fragment back stack. Instead,
 * mCurrentStack records the level, onBackPressed steps back through it, and it survives recreation
 * through saved state. In two panes the fragment neither listens for events nor handles back
 * presses.
 */
package com.torretec.pfnpc.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.altalin.logutil.LogUtil;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.activities.MainActivity;
import com.torretec.pfnpc.activities.MainActivity.OnBackPressedListener;
import com.torretec.pfnpc.events.LocationSelectedEvent;
import com.torretec.pfnpc.events.NpcSelectedEvent;

import de.greenrobot.event.EventBus;

public class NpcByCategoryFragment extends SherlockFragment implements
		OnBackPressedListener{

	/**
	 * Kept across onCreateView calls so the previous view can be reused when inflating again
	 * fails.
	 */
	private View view;
	private static final LogUtil log = new LogUtil(NpcByCategoryFragment.class
			.getSimpleName());
	public static final String ACTION_VIEW_DETAILS = "com.torretec.pfnpc.ACTION_VIEW_DETAILS";
	private boolean mUseMultiplePanes;

	/**
	 * The level of the one-pane navigation now on screen; onBackPressed and saveStack read it.
	 */
	private BackStack mCurrentStack;

	private String LOCATIONS_LIST_TAG = "locations";
	private String LOCATION_DETAILS_TAG = "details";
	private String NPC_DETAILS_TAG = "npc_details";

	private enum BackStack {
		LOCATION_LIST, LOCATION_DETAILS, NPC_LIST, NPC_DETAILS;
	}

	public static NpcByCategoryFragment getInstance() {
		return new NpcByCategoryFragment();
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
			// A view still attached to an old parent must be removed before it is returned again,
			// since a view can have only one parent.
			final ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		try {
			log.d("inflate view");
			view = inflater.inflate(R.layout.npc_locations, container, false);
		} catch (final InflateException e) {
			// Only a view kept from before can stand in; without one the failure is passed on.
			if (view == null) throw e;
			log.d("inflate failed. Reuse view");
		}
		// A layout with the location_details view means both panes are on screen at once.
		mUseMultiplePanes = view.findViewById(R.id.location_details) != null;

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		log.d("onActivityCreated");
		log.d("Use multiple panes? " + mUseMultiplePanes);

		// After recreation the child fragment manager restores the child fragments itself, so only
		// the level is restored here.
		if (savedInstanceState == null) {
			if (mUseMultiplePanes == false) {
				log.d("adding LocationsListFragment");
				final FragmentManager fm = getChildFragmentManager();
				final FragmentTransaction ft = fm.beginTransaction();
				final LocationsListFragment list = new LocationsListFragment();
				ft.replace(R.id.list, list, LOCATIONS_LIST_TAG);
				ft.commit();
			}
			mCurrentStack = BackStack.LOCATION_LIST;

		} else {
			restoreStack(savedInstanceState);
		}

		((MainActivity)getActivity()).setOnBackPressedListener(this);
	}


	@Override
	public boolean onBackPressed() {
		if (mUseMultiplePanes) {
			// False tells the caller the press was not handled here.
			return false;
		}
		switch (mCurrentStack) {
		case LOCATION_DETAILS:
			// Goes back from location details to the list and resets MainActivity's navigation
			// mode.
			removeFragment(LOCATION_DETAILS_TAG, LOCATIONS_LIST_TAG,
					BackStack.LOCATION_LIST);
			getMainActivity().setActionBarNavigationMode(
					MainActivity.NPC_BY_CATEGORY);
			return true;
		case NPC_DETAILS:
			removeFragment(NPC_DETAILS_TAG, LOCATION_DETAILS_TAG,
					BackStack.LOCATION_DETAILS);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the one-pane layout swaps fragments on selection events.
		if (mUseMultiplePanes == false) {
			EventBus.getDefault().register(this);
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		if (mUseMultiplePanes == false) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveStack(outState);
	}

	private void saveStack(Bundle outState) {
		if (mCurrentStack != null) {
			outState.putString("stack", mCurrentStack.name());
		} else {
			// A null level is saved as LOCATION_LIST, so restoreStack always finds a valid name.
			outState.putString("stack", BackStack.LOCATION_LIST.name());
		}
	}

	private void restoreStack(Bundle savedInstanceState) {
		final String stack = savedInstanceState.getString("stack");
		// valueOf needs an exact enum name, which saveStack always writes.
		mCurrentStack = BackStack.valueOf(stack);
		log.d("restored stack=" + mCurrentStack.name());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * Events receivers
	 */

	public void onEvent(LocationSelectedEvent event) {
		log.d("onEvent LocationSelectedEvent");

		final LocationDetailsFragment fragment = LocationDetailsFragment
				.getInstance(event.location);
		showFragment(fragment, LOCATIONS_LIST_TAG, LOCATION_DETAILS_TAG,
				BackStack.LOCATION_DETAILS);
	}

	public void onEvent(NpcSelectedEvent event) {
		log.d("onEvent NpcSelectedEvent");

		final NpcViewFragment fragment = NpcViewFragment.getInstance(event.npc);
		showFragment(fragment, LOCATION_DETAILS_TAG, NPC_DETAILS_TAG,
				BackStack.NPC_DETAILS);
	}

	/*
	 * Utils
	 */

	private void showFragment(Fragment fragment, String oldTag, String newTag,
			BackStack stack) {
		final FragmentManager fm = getChildFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_left_out);
		final Fragment listFragment = fm.findFragmentByTag(oldTag);
		// Detaching keeps the old fragment and its state in the manager, so removeFragment can
		// attach it again.
		ft.detach(listFragment);
		ft.add(R.id.list, fragment, newTag);
		ft.commit();
		// Set right after commit, which runs the transaction later, so the level changes before
		// the screen does.
		mCurrentStack = stack;
	}

	private void removeFragment(String removeTag, String showTag,
			BackStack stack) {
		final FragmentManager fm = getChildFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_right_out);
		final Fragment removeFragment = fm.findFragmentByTag(removeTag);
		// Removing destroys the shown fragment, while the detached one beneath is reattached with
		// its earlier state.
		ft.remove(removeFragment);
		final Fragment attachFragment = fm.findFragmentByTag(showTag);
		ft.attach(attachFragment);
		ft.commit();
		mCurrentStack = stack;

	}

	private MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}

}
