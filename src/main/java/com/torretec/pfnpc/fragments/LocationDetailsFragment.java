/*
 * Shows one location: its name as title, a description looked up from a string resource named
 * after it, and the NPCs found there in a list grouped by rating. The location comes from the
 * arguments, saved state, a LocationSelectedEvent or loadLocation, and each path reaches fillData
 * once the fragment is attached and the database helper is open. Picking an NPC posts an
 * NpcSelectedEvent. Events are received only between onResume and onPause.
 */
package com.torretec.pfnpc.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.torretec.pfnpc.Const;
import com.torretec.pfnpc.DbAdapter;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.activities.MainActivity;
import com.torretec.pfnpc.adapters.NpcListAdapter;
import com.torretec.pfnpc.events.LocationSelectedEvent;
import com.torretec.pfnpc.events.NpcSelectedEvent;

import de.greenrobot.event.EventBus;

public class LocationDetailsFragment extends SherlockListFragment {
	public static String ARGUMENT_POP_ON_SAVE = "POPS";
	private DbAdapter mDbHelper;
	private Cursor mCursor;
	private NpcListAdapter mAdapter;
	public String mLocation;
	private ListView listview;
	private TextView titleview;
	private TextView descriptionview;

	LocationDetailsEventsCallback mContainerCallback;

	public interface LocationDetailsEventsCallback {
		public void onNpcSelected(long npc);
	}

	/**
	 * Stores the location under the "location" argument that onCreate reads.
	 */
	public static LocationDetailsFragment getInstance(String location) {
		LocationDetailsFragment f = new LocationDetailsFragment();
		final Bundle b = new Bundle();
		b.putString("location", location);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ((getArguments() != null) && getArguments().containsKey("location")) {
			mLocation = getArguments().getString("location");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater
				.inflate(R.layout.location_details, container, false);
		listview = (ListView) v.findViewById(android.R.id.list);
		titleview = (TextView) v.findViewById(R.id.title);
		descriptionview = (TextView) v.findViewById(R.id.description);
		if ((savedInstanceState != null) && savedInstanceState.containsKey("environment")) {
			mLocation = savedInstanceState.getString("environment");
		}

		Log.d(Const.TAG, "LocationDetailsFragment created");
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mDbHelper = new DbAdapter(getActivity());
		mDbHelper.open();

		// Saved state read here overrides both the argument and the "environment" key read in
		// onCreateView; onSaveInstanceState writes this "location" key.
		if ((savedInstanceState != null) && savedInstanceState.containsKey("location")) {
			mLocation = savedInstanceState.getString("location");
		}

		// Without a location the views stay empty until an event or loadLocation supplies one.
		if (mLocation != null) {
			fillData();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(Const.TAG, "Resuming LocationDetailsFragment");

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
		if (mLocation != null) {
			outState.putString("location", mLocation);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both stay null when the fragment is destroyed before onActivityCreated or fillData.
		if (mCursor != null) mCursor.close();
		if (mDbHelper != null) mDbHelper.close();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The row id from the adapter's cursor identifies the NPC to listeners.
		EventBus.getDefault().post(new NpcSelectedEvent(id));
	}

	public void onEvent(LocationSelectedEvent event) {
		mLocation = event.location;
		// Before the fragment is attached only the location is stored; onActivityCreated fills the
		// views from it later.
		if (this.isAdded() == true) {
			fillData();
		}
	}
	
	public void loadLocation(String location) {
		mLocation = location;
		if (this.isAdded() == true) {
			fillData();
		}
	}

	private CharSequence getStringResourceByName(final String aString) {
		final String packageName = "com.torretec.pfnpc";
		// getIdentifier returns 0 for an unknown name and getText then throws
		// Resources.NotFoundException, so each location needs a string resource with the matching
		// name.
		final int resId = getResources().getIdentifier(aString, "string",
				packageName);
		return getText(resId);
	}

	private void fillData() {
		// Layouts without a title view show the location in MainActivity's action bar instead.
		if (titleview != null) {
			titleview.setText(mLocation);
		} else {
			((MainActivity) getActivity()).setActionBarTitle(mLocation, null);
		}

		// Only ASCII letters and digits are kept for the resource name, e.g. "Cold Hills" looks up
		// "ColdHills".
		descriptionview.setText(getStringResourceByName(mLocation.replaceAll(
				"[^a-zA-Z0-9]", "")));

		if (mDbHelper != null) {

			// The cursor of the location shown before is no longer needed.
			if (mCursor != null) mCursor.close();
			mCursor = mDbHelper.fetchNpcByEnv(mLocation);

			final String[] from = new String[] { "cr",
					"name" };
			// A new adapter is built on each call rather than swapping the cursor on the old one.
			mAdapter = new NpcListAdapter(getActivity(), R.layout.list_item_cr,
					mCursor, from, new int[] { R.id.cr, R.id.text });

			listview.setAdapter(mAdapter);
		} else {
			Log.d(Const.TAG, "mDbHelper was not initialized");
		}
	}
}
