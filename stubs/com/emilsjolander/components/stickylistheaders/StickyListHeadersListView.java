/*
 * Stand-in for the sticky list headers library, which no registry serves under this package.
 * A ListView that, given a StickyListHeadersAdapter, shows each group's header above the group's
 * first row; other adapters are shown as they are. Row ids are the adapter's own.
 */
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StickyListHeadersListView extends ListView {

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unlike the library, whose list also keeps the current group's header pinned at the top
        // while scrolling, this stub only shows each header inline above its group's first row,
        // and the header scrolls away with that row.
        super.setAdapter(adapter instanceof StickyListHeadersAdapter
                ? new HeaderAdapter((StickyListHeadersAdapter) adapter) : adapter);
    }

    /** A row with its group's header above it, or the row alone. */
    private static class RowView extends LinearLayout {
        View header;
        View item;

        RowView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }
    }

    private static class HeaderAdapter implements ListAdapter {
        private final StickyListHeadersAdapter inner;

        HeaderAdapter(StickyListHeadersAdapter inner) {
            this.inner = inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView row = convertView instanceof RowView
                    ? (RowView) convertView : new RowView(parent.getContext());
            boolean first = position == 0 || inner.getHeaderId(position) != inner.getHeaderId(position - 1);
            if (first) {
                row.header = inner.getHeaderView(position, row.header, row);
            }
            row.item = inner.getView(position, row.item, row);
            row.removeAllViews();
            if (first) {
                row.addView(row.header);
            }
            row.addView(row.item);
            return row;
        }

        @Override public int getCount() { return inner.getCount(); }
        @Override public Object getItem(int position) { return inner.getItem(position); }
        @Override public long getItemId(int position) { return inner.getItemId(position); }
        @Override public boolean hasStableIds() { return inner.hasStableIds(); }
        @Override public int getItemViewType(int position) { return 0; }
        @Override public int getViewTypeCount() { return 1; }
        @Override public boolean isEmpty() { return inner.isEmpty(); }
        @Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return inner.isEnabled(position); }
        @Override public void registerDataSetObserver(DataSetObserver observer) { inner.registerDataSetObserver(observer); }
        @Override public void unregisterDataSetObserver(DataSetObserver observer) { inner.unregisterDataSetObserver(observer); }
    }
}
