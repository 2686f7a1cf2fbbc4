/*
 * Stand-in for the sectioned, paging list adapter of the com.foound.widget list library, written
 * for this project from what its callers use. Rows come from getAmazingView with their section
 * header bound; while more pages may come, the list shows its loading view and reaching the last
 * row asks once for the next page.
 */
package com.foound.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer {

    public static final String TAG = AmazingAdapter.class.getSimpleName();

    /** The last page loaded; the screens load page 1 themselves. */
    private int page = 1;
    private int requestedPage;
    private boolean mayHaveMorePages;
    AmazingListView listView;

    protected abstract void onNextPageRequested(int page);

    protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

    public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

    public abstract void configurePinnedHeader(View header, int position, int alpha);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View res = getAmazingView(position, convertView, parent);
        if (mayHaveMorePages && position == getCount() - 1 && requestedPage != page + 1) {
            requestedPage = page + 1;
            onNextPageRequested(page + 1);
        }
        bindSectionHeader(res, position, getPositionForSection(getSectionForPosition(position)) == position);
        return res;
    }

    public void nextPage() {
        page++;
    }

    public void notifyMayHaveMorePages() {
        mayHaveMorePages = true;
        if (listView != null) {
            listView.showLoadingView(true);
        }
    }

    public void notifyNoMorePages() {
        mayHaveMorePages = false;
        if (listView != null) {
            listView.showLoadingView(false);
        }
    }
}
