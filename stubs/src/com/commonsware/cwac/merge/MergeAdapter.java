/*
 * Stands for the CWAC MergeAdapter library (com.commonsware.cwac:merge), which is not served here:
 * a small working ListAdapter over a sequence of pieces (single views and adapters), with only the
 * members the app calls.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private static class Piece {
        View view;
        boolean enabled;
        ListAdapter adapter;
        boolean active = true;

        int count() {
            return !active ? 0 : adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> mPieces = new ArrayList<>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addView(View view) {
        addView(view, true);
    }

    public void addView(View view, boolean enabled) {
        Piece piece = new Piece();
        piece.view = view;
        piece.enabled = enabled;
        mPieces.add(piece);
        notifyDataSetChanged();
    }

    public void addAdapter(ListAdapter adapter) {
        Piece piece = new Piece();
        piece.adapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        mPieces.add(piece);
        notifyDataSetChanged();
    }

    /** An inactive view takes no positions. */
    public void setActive(View view, boolean active) {
        for (Piece piece : mPieces) {
            if (piece.view == view) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    /** The piece adapter at a position, or null where a single view sits. */
    public ListAdapter getAdapter(int position) {
        return pieceAt(position).adapter;
    }

    private int mOffset;

    private Piece pieceAt(int position) {
        for (Piece piece : mPieces) {
            int count = piece.count();
            if (position < count) {
                mOffset = position;
                return piece;
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.count();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getItem(mOffset) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getItemId(mOffset) : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.getView(mOffset, convertView, parent) : piece.view;
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            if (piece.adapter != null) {
                count += piece.adapter.getViewTypeCount();
            }
        }
        return Math.max(count, 1);
    }

    /** Each adapter gets its own range of types; single views are never recycled. */
    @Override
    public int getItemViewType(int position) {
        Piece found = pieceAt(position);
        if (found.adapter == null) {
            // A single view here gets IGNORE_ITEM_VIEW_TYPE and adds nothing to getViewTypeCount,
            // whereas the CWAC library wraps each added view in an adapter of its own that gives
            // every such view its own view type.
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int type = found.adapter.getItemViewType(mOffset);
        if (type < 0) {
            return type;
        }
        for (Piece piece : mPieces) {
            if (piece == found) {
                break;
            }
            if (piece.adapter != null) {
                type += piece.adapter.getViewTypeCount();
            }
        }
        return type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        Piece piece = pieceAt(position);
        return piece.adapter != null ? piece.adapter.isEnabled(mOffset) : piece.enabled;
    }
}
