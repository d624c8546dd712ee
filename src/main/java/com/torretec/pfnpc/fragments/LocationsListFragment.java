/*
 * Reads each row's environment value from the database into a string list, shows it through
 * CategoryAdapter and posts a LocationSelectedEvent with the name at the tapped position. The
 * database helper opens in onActivityCreated before fillData runs and closes in onDestroy.
 */
package com.torretec.pfnpc.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.altalin.logutil.LogUtil;
import com.torretec.pfnpc.DbAdapter;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.adapters.CategoryAdapter;
import com.torretec.pfnpc.events.LocationSelectedEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LocationsListFragment extends ListFragment {

	private DbAdapter mDbHelper;
	private Cursor mCursor;
	private static final LogUtil log = new LogUtil(LocationsListFragment.class.getSimpleName());
	/**
	 * Keeps the names in cursor order, so a list position maps straight to its location.
	 */
	private ArrayList<String> location_data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.locations_list,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		log.d("onActivityCreated");
		mDbHelper = new DbAdapter(getActivity());
		mDbHelper.open();
		fillData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mCursor.close();
			// A NullPointerException from a field that is still null, as when onActivityCreated
			// never ran, is swallowed; a null cursor also skips closing the helper.
			mDbHelper.close();
		} catch (final NullPointerException e) {
		}
	}

	private void fillData() {
		location_data = new ArrayList<String>();
		mCursor = mDbHelper.fetchLocations();
		// Rows are copied out once; the cursor stays open until onDestroy.
		mCursor.moveToFirst();
		while (mCursor.isAfterLast() == false) {
			location_data.add(mCursor.getString(mCursor
					.getColumnIndex("environment")));
			mCursor.moveToNext();
		}

		final CategoryAdapter categoryAdapter = new CategoryAdapter(
				getActivity(), R.layout.list_item, R.id.text, location_data);
		setListAdapter(categoryAdapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The list has no header views, so the position indexes location_data directly.
		final String location = location_data.get(position);
		EventBus.getDefault().post(new LocationSelectedEvent(location));
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
