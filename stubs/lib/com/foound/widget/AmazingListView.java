/*
 * Small working replacement of AmazingListView (com.foound.widget), which no package registry
 * serves. Written from the app's calls: a ListView that draws a pinned section header over its top
 * edge. The header view (setPinnedHeaderView) is measured, laid out and drawn by the list itself;
 * its adapter (an AmazingAdapter, which becomes the scroll listener) fills it for the first
 * visible row, and the next section's first row pushes it up, fading it.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {

    private View headerView;
    private boolean headerVisible;
    private int headerWidth;
    private int headerHeight;
    private AmazingAdapter adapter;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            if (headerView.getLayoutParams() == null) {
                headerView.setLayoutParams(generateDefaultLayoutParams());
            }
            // No fading edge under the pinned header
            setFadingEdgeLength(0);
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        if (listAdapter instanceof AmazingAdapter) {
            adapter = (AmazingAdapter) listAdapter;
            setOnScrollListener(adapter);
        } else {
            adapter = null;
        }
        super.setAdapter(listAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Puts the pinned header in place for {@code position}, the first visible row. */
    public void configureHeaderView(int position) {
        if (headerView == null || adapter == null) {
            return;
        }
        switch (adapter.getPinnedHeaderState(position)) {
            case AmazingAdapter.PINNED_HEADER_VISIBLE:
                adapter.configurePinnedHeader(headerView, position, 255);
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;
            case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
                View first = getChildAt(0);
                int y = 0;
                int alpha = 255;
                if (first != null && headerHeight > 0 && first.getBottom() < headerHeight) {
                    y = first.getBottom() - headerHeight;
                    alpha = 255 * (headerHeight + y) / headerHeight;
                }
                adapter.configurePinnedHeader(headerView, position, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, headerHeight + y);
                }
                headerVisible = true;
                break;
            default:
                headerVisible = false;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }
}
