/*
 * Small working replacement of AmazingAdapter from the AmazingListView widget (com.foound.widget),
 * which no package registry serves. Written from the app's calls: a BaseAdapter whose rows belong
 * to sections (SectionIndexer). getView asks the subclass for the row (getAmazingView) and then
 * lets it show or hide the row's section header (bindSectionHeader: shown on the first row of each
 * section). As the scroll listener of an AmazingListView it keeps that list's pinned header in
 * step.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {

    /** No pinned header (no rows, or the first row is in no section). */
    public static final int PINNED_HEADER_GONE = 0;
    /** The pinned header stands at the top. */
    public static final int PINNED_HEADER_VISIBLE = 1;
    /** The first row is its section's last, so the next section pushes the pinned header up. */
    public static final int PINNED_HEADER_PUSHED_UP = 2;

    public AmazingAdapter() {
    }

    /** Asks the subclass to load page {@code page} (the first page is 1). */
    protected abstract void onNextPageRequested(int page);

    /** Shows or hides the section header inside a row view. */
    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    /** The row view itself. */
    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    /** Fills the pinned header for the section of {@code position}; alpha runs 0..255. */
    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = getAmazingView(position, convertView, parent);
        int section = getSectionForPosition(position);
        boolean first = section >= 0 && getPositionForSection(section) == position;
        bindSectionHeader(view, position, first);
        return view;
    }

    /** How the pinned header stands when {@code position} is the first visible row. */
    public int getPinnedHeaderState(int position) {
        if (position < 0 || position >= getCount()) {
            return PINNED_HEADER_GONE;
        }
        int section = getSectionForPosition(position);
        if (section < 0) {
            return PINNED_HEADER_GONE;
        }
        int nextSectionStart = getPositionForSection(section + 1);
        if (nextSectionStart > position && position == nextSectionStart - 1) {
            return PINNED_HEADER_PUSHED_UP;
        }
        return PINNED_HEADER_VISIBLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof AmazingListView) {
            ((AmazingListView) view).configureHeaderView(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
