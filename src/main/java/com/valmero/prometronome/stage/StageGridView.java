package com.valmero.prometronome.stage;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that shows footer views after its items. Each footer starts a new row (the last item
 * row is padded with empty cells) and sits in its first column; the other cells of that row are
 * empty. Footers and empty cells are not clickable items.
 */
public class StageGridView extends GridView {
    private final ArrayList<View> mFooters = new ArrayList<View>();
    private int mRowHeight;

    public StageGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View v) {
        mFooters.add(v);
        if (getAdapter() != null) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new FooterAdapter(adapter));
    }

    /**
     * Pages are whole screens of rows. AbsListView's position scroller takes a first step of a
     * sixth of the height and then waits for the first visible position to change, which on these
     * pages never happens, so the page at the position is shown at once.
     */
    @Override
    public void smoothScrollToPositionFromTop(int position, int offset) {
        setSelection(position);
    }

    private int columns() {
        return Math.max(1, getNumColumns());
    }

    private class FooterAdapter extends BaseAdapter {
        private final ListAdapter mAdapter;

        FooterAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        /** Item cells rounded up to whole rows. */
        private int itemCells() {
            int n = columns();
            return (mAdapter.getCount() + n - 1) / n * n;
        }

        @Override
        public int getCount() {
            return itemCells() + mFooters.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < mAdapter.getCount() && mAdapter.isEnabled(position);
        }

        /** Item types, then one for empty cells; footers are not recycled. */
        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mAdapter.getCount()) {
                return mAdapter.getItemViewType(position);
            }
            int f = position - itemCells();
            return f >= 0 && f % columns() == 0
                    ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER : mAdapter.getViewTypeCount();
        }

        /**
         * Cells of a row are made left to right, so an empty cell takes the height of its row's
         * first cell: the next row starts below the last cell made.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            int type = getItemViewType(position);
            if (position < mAdapter.getCount()) {
                v = mAdapter.getView(position, convertView, parent);
            } else if (type == ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                v = mFooters.get((position - itemCells()) / columns());
            } else {
                v = convertView != null ? convertView : new View(getContext());
                v.setLayoutParams(new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, mRowHeight));
            }
            if (position % columns() == 0) {
                mRowHeight = v.getLayoutParams() == null ? 0 : v.getLayoutParams().height;
            }
            return v;
        }
    }
}
