/*
 * Stand-in for the sticky list headers library, which no registry serves under this package:
 * the adapter side of StickyListHeadersListView.
 */
package com.emilsjolander.components.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {

    /** The header of the group that the row at this position belongs to. */
    View getHeaderView(int position, View convertView, ViewGroup parent);

    /** Rows of one group share a header id; a change of id starts a new group. */
    long getHeaderId(int position);
}
