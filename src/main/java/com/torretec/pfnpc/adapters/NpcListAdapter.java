/*
 * Binds NPC rows from a cursor into list items that show name and challenge rating, grouped under
 * sticky headers by rating. The header methods move the adapter's shared cursor to the requested
 * position before reading cr, so rows with equal cr share one header.
 */
package com.torretec.pfnpc.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.torretec.pfnpc.R;

public class NpcListAdapter extends SimpleCursorAdapter implements
		StickyListHeadersAdapter {
	
	public NpcListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
	}


	/**
	 * Sets both views itself without calling super, so the from/to mapping passed to the
	 * constructor is not applied here; the name view may be absent, but the cr view must exist.
	 */
	@Override
	public void bindView(View v, Context context, Cursor c)
	{
		String name = c.getString(c.getColumnIndexOrThrow("name"));
		TextView nameView = (TextView) v.findViewById(R.id.text);
		if (nameView != null) {
			nameView.setText(name);
		}
		
		String crtext = getCrText(c);
		
		TextView cr = (TextView) v.findViewById(R.id.cr);
		cr.setText(crtext);
	}
	
	/**
	 * Prints the integer part, e.g. 3.0 gives "3"; exactly 0.3 and 0.5 become "1/3" and "1/2"
	 * instead.
	 */
	private String getCrText(Cursor c) {
		double cr = c.getDouble(c.getColumnIndexOrThrow("cr"));
		String crtext = String.format("%d", (int)cr);
		if (cr == 0.3) {
			crtext = "1/3";
		} else if (cr == 0.5){
			crtext = "1/2";
		}
		return crtext;
	}


	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_section_header, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.text);
		
		getCursor().moveToPosition(position);
		textView.setText("CR " + getCrText(getCursor()));
		return convertView;
	}


	@Override
	public long getHeaderId(int position) {
		getCursor().moveToPosition(position);
		double cr = getCursor().getDouble(getCursor().getColumnIndexOrThrow("cr"));
		// Scaling by 100 keeps fractional ratings apart: 0.5 gives 50, 0.3 gives 30, 2.0 gives
		// 200.
		return (long)(100*cr);
	}

}
