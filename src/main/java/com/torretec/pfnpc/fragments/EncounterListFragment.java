/*
 * Lists stored encounters by name, with a footer button that opens CreateEncounter to add one. A
 * long click opens the same activity with the row id to edit that encounter, and a plain click
 * opens the NpcView activity for the row. The database helper opens in onActivityCreated and
 * closes with the cursor in onDestroy, and each result from CreateEncounter swaps a fresh cursor
 * into the adapter.
 */
package com.torretec.pfnpc.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.torretec.pfnpc.Const;
import com.torretec.pfnpc.CreateEncounter;
import com.torretec.pfnpc.DbAdapter;
import com.torretec.pfnpc.R;

public class EncounterListFragment extends ListFragment {
    
    private DbAdapter mDbHelper;
    private Cursor mCursor;
    private SimpleCursorAdapter mAdapter;
    private LayoutInflater mInflater;
    private boolean LAUNCH;
    /**
     * Row count of the current cursor; the footer sits at this position, which the long-click
     * listener uses to tell it apart from an encounter.
     */
    private int numEncounters;
    
    private OnClickListener addEncounterListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			addEncounter();
		}
    	
    };
    
    /**
     * Used for both add and edit, so either result triggers the reload in onActivityResult.
     */
    private int CREATE_ENCOUNTER_CODE = 1;
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        
        mDbHelper = new DbAdapter(getActivity());
        mDbHelper.open();
        

		mInflater = getLayoutInflater(savedInstanceState);
		// The footer is added before fillData calls setListAdapter, since ListView on older
		// platform versions accepts footers only before an adapter is set.
		setFooter();
        fillData();
        getListView().setOnItemLongClickListener(editListener);
       

	}

    protected void addEncounter() {
		Intent intent = new Intent(getActivity(), CreateEncounter.class);
		startActivityForResult(intent, CREATE_ENCOUNTER_CODE);
	}
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result is checked first, so nothing reloads whatever the request code.
		if (resultCode == Activity.RESULT_CANCELED) {
			LAUNCH = false;
		} else if (requestCode == CREATE_ENCOUNTER_CODE) {
			 // Reload the encounters into the list
			mCursor = mDbHelper.fetchEncounters();
			// changeCursor closes the previous cursor, so only the new one is left for onDestroy
			// to close.
			mAdapter.changeCursor(mCursor);
			mAdapter.notifyDataSetChanged();
			numEncounters = mCursor.getCount();
		}
	}
	
	private void setFooter() {
		ListView mView = getListView();
		View footer = mInflater.inflate(R.layout.list_footer, null, false);
		View button = footer.findViewById(R.id.button);
		button.setOnClickListener(addEncounterListener);
		mView.addFooterView(footer);
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mCursor.close();
        mDbHelper.close();
    }
    
    private void fillData() {
        mCursor = mDbHelper.fetchEncounters();
        numEncounters = mCursor.getCount();

        String[] from = new String[] { "name" };
        int[] to = new int[] { R.id.text };
        mAdapter =
            new SimpleCursorAdapter(getActivity(), R.layout.list_item, mCursor, from, to);
        setListAdapter(mAdapter);
    }
    
    /* Long click => edit encounter
     * 
     */
    private OnItemLongClickListener editListener = new OnItemLongClickListener() {
		private int EDIT_ENCOUNTER_CODE = 2;

		@Override
		public boolean onItemLongClick(final AdapterView<?> parent, View v,
				final int position, long id)
		{
			// With no header views the footer's position equals the encounter count, e.g. 3
			// encounters put the footer at position 3.
			if (position == numEncounters) {
				addEncounter();
			} else {
				Log.d(Const.TAG, "Edit Encounter!");
				Intent intent = new Intent(getActivity(), CreateEncounter.class);
				// The row id is narrowed to int before CreateEncounter receives it.
				intent.putExtra("com.torretec.pfnpc.id", (int)id);
				startActivityForResult(intent, CREATE_ENCOUNTER_CODE);
			}
			// Returning true consumes the long click so no ordinary item click follows.
			return true;
		}
    };
    

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
       
        final Intent myIntent = new Intent();
		myIntent.setClassName("com.torretec.pfnpc",
				"com.torretec.pfnpc.NpcView");
		// The row id goes to the activity as a long extra.
		myIntent.putExtra("com.torretec.pfnpc.NpcId", id);
		if (Const.DEBUG) Log.d(Const.TAG, "EncounterListFragment clicked on item id "+id);
        startActivity(myIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState) {
		// ListFragment looks for a ListView with the id android.R.id.list in this layout.
		return inflater.inflate(R.layout.npc_list, container, false);
	}
}
