/*
 * Stand-in for the list view of the com.foound.widget list library, written for this project from
 * what its callers use: a ListView with a loading view at its end while its AmazingAdapter may
 * have more pages, and a pinned header that the adapter fills for the first visible row.
 */
package com.foound.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AmazingListView extends ListView {

    private View loadingView;
    private View pinnedHeaderView;
    private AmazingAdapter adapter;

    public AmazingListView(Context context) {
        super(context);
    }

    public AmazingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingView(View view) {
        showLoadingView(false);
        loadingView = view;
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeaderView = view;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        showLoadingView(false);
        this.adapter = adapter instanceof AmazingAdapter ? (AmazingAdapter) adapter : null;
        if (this.adapter != null) {
            this.adapter.listView = this;
        }
        super.setAdapter(adapter);
    }

    void showLoadingView(boolean show) {
        if (loadingView == null) {
            return;
        }
        if (show && getFooterViewsCount() == 0) {
            addFooterView(loadingView, null, false);
        } else if (!show && getFooterViewsCount() > 0) {
            removeFooterView(loadingView);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedHeaderView == null || adapter == null || getFirstVisiblePosition() >= adapter.getCount()) {
            return;
        }
        adapter.configurePinnedHeader(pinnedHeaderView, getFirstVisiblePosition(), 255);
        pinnedHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeaderView.layout(0, 0, getWidth(), pinnedHeaderView.getMeasuredHeight());
        drawChild(canvas, pinnedHeaderView, getDrawingTime());
    }
}
