/*
 * Shows every encounter as a list backed by a cursor from its own DbAdapter, with a footer button
 * for adding one. The footer button and a long press on the footer row open CreateEncounter empty,
 * a long press on an encounter opens it with that row's id, and a tap starts NpcView with the id.
 * Any non-cancelled result for request code 1 re-queries and swaps the cursor, and numEncounters
 * tracks the row count so the footer's position can be recognised.
 */
package com.torretec.pfnpc;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class EncounterListFragment extends ListFragment {
	private DbAdapter mDbHelper;
    private Cursor mCursor;
    private SimpleCursorAdapter mAdapter;
    private boolean LAUNCH;
    private LayoutInflater mInflater;
    private int numEncounters;
	     
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		  super.onActivityCreated(savedInstanceState);
		  
		  mDbHelper = new DbAdapter(getActivity());
	      mDbHelper.open();
	      
	      mInflater = getLayoutInflater(savedInstanceState);
	      
	      // The footer is added before fillData sets the adapter, as older ListView versions
	      // reject addFooterView after setAdapter.
	      setFooter();
	      
	      fillData();
	      
	      getListView().setOnItemLongClickListener(editListener);
	}
	
	private View.OnClickListener addEncounterListener = new View.OnClickListener() {
		public void onClick(View v) {
			addEncounter();
		}
	};
	
	protected void addEncounter() {
		Intent intent = new Intent(getActivity(),
		         CreateEncounter.class);
		startActivityForResult(intent, CREATE_ENCOUNTER_CODE);
	}

	private int CREATE_ENCOUNTER_CODE = 1;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel needs no refresh, so only LAUNCH is reset.
		if(resultCode == Activity.RESULT_CANCELED) {
			LAUNCH = false;
		} else if(requestCode == CREATE_ENCOUNTER_CODE) {
			mCursor = mDbHelper.fetchEncounters();	
			// changeCursor closes the previous cursor, so only the newest one stays open for
			// onDestroy to close.
			mAdapter.changeCursor(mCursor);
			mAdapter.notifyDataSetChanged();
			
			// Kept current so the long-press handler still finds the footer after rows are added
			// or deleted.
			numEncounters = mCursor.getCount();
		}
	}
	
	private void setFooter() {
		// Setup footer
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
		 // Get all of the encounters from the database and create the item list
        mCursor = mDbHelper.fetchEncounters();
        numEncounters = mCursor.getCount();

        String[] from = new String[] { DbAdapter.KEY_NAME };
        int[] to = new int[] { R.id.text };
        
        // Now create a cursor adapter and set it to display using our row
        mAdapter = 
            new SimpleCursorAdapter(this.getActivity(), R.layout.list_item, mCursor, from, to);
        setListAdapter(mAdapter);
	     
    }
    
    private AdapterView.OnItemLongClickListener editListener = new AdapterView.OnItemLongClickListener() {
        private int EDIT_ENCOUNTER_CODE = 2;

		// With three encounters the rows take positions 0 to 2 and the footer takes position 3,
		// which equals numEncounters.
		public boolean onItemLongClick(AdapterView<?> parent, View v,
                int position, long id) {
			// The footer sits right after the last encounter
			if(position == numEncounters) {
				addEncounter();
			} else {
				Log.d(Const.TAG, "Edit Encounter!");
				
				Intent intent = new Intent(getActivity(),
				         CreateEncounter.class);
				// The long row id is cast to int because CreateEncounter reads it with getInt.
				intent.putExtra("com.torretec.pfnpc.id", (int)id);
				startActivityForResult(intent, CREATE_ENCOUNTER_CODE);
			}
			
			return true;
		}
    };
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick (l, v, position, id);
        
        Intent myIntent = new Intent();
        myIntent.setClassName("com.torretec.pfnpc", "com.torretec.pfnpc.NpcView");
        // Here the id goes in as a long under a different key.
        myIntent.putExtra("com.torretec.pfnpc.NpcId", id);
        
        if(Const.DEBUG)
        	Log.d(Const.TAG, "EncounterListFragment clicked on item id " + id);
        startActivity (myIntent);
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.npc_list, container, false);
    }
}
