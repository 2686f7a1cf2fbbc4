/*
 * Runs WebView's own scroll handling first, then passes the new offsets to a single optional
 * callback. Setting another callback replaces the old one, and setting null stops the calls.
 */
package com.mivetra.az.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its callback each time it scrolls.
 */
public class ObservableWebView extends WebView {

    /**
     * At most one listener at a time; null means scrolls are not reported.
     */
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            // Only the new horizontal and vertical offsets, l and t, are passed on; the old ones
            // are dropped.
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t);
    }
}
