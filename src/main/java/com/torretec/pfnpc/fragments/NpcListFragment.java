/*
 * Lists NPCs from the database in a sticky-header list and posts an NpcSelectedEvent with the row
 * id when one is tapped. onCreateView must have set the list view before onActivityCreated opens
 * the database and fills the list. The cursor and database stay open for the adapter until
 * onDestroy closes them.
 */
package com.torretec.pfnpc.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.torretec.pfnpc.DbAdapter;
import com.torretec.pfnpc.R;
import com.torretec.pfnpc.adapters.NpcListAdapter;
import com.torretec.pfnpc.events.NpcSelectedEvent;

import de.greenrobot.event.EventBus;

public class NpcListFragment extends SherlockFragment implements OnItemClickListener {

    private DbAdapter mDbHelper;
    private StickyListHeadersListView npcListView;

    /**
     * Kept open for the adapter's lifetime; onDestroy closes it before the database it came from.
     */
    private Cursor mCursor;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        
        mDbHelper = new DbAdapter(getActivity());
        mDbHelper.open();

        fillData();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	mCursor.close();
    	mDbHelper.close();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    private void fillData() {
        // Get all of the NPCs from the database and create the item list
        mCursor = mDbHelper.fetchNpcsByCr();
		// Column names pair with view ids by position: "cr" goes to R.id.cr and "name" to
		// R.id.text.
		String[] from = new String[] { "cr", "name" };
		int[] to = new int[] { R.id.cr, R.id.text };

        NpcListAdapter adapter = new NpcListAdapter(
        		getActivity(), R.layout.list_item_cr,
        		mCursor, from, to);
        npcListView.setAdapter(adapter);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.npc_list, container, false);
    	npcListView = (StickyListHeadersListView) view.findViewById(android.R.id.list);
    	npcListView.setOnItemClickListener(this);
    	return view;
    }
    
	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position,
			long id) {
		// The id is the one the adapter reports for the tapped row, not its position in the list.
		EventBus.getDefault().post(new NpcSelectedEvent(id));
	}

}
