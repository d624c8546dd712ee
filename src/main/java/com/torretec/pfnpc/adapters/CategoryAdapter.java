/*
 * Array adapter of plain strings, one a row, passing the row layout and its text view id straight
 * through.
 */
package com.torretec.pfnpc.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows one location name a row.
 */
public class CategoryAdapter extends ArrayAdapter<String> {

	public CategoryAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	}
}
