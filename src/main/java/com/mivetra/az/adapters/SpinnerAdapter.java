package com.mivetra.az.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The last item is a hint: getCount() leaves it out, so it never shows in the drop-down, and
 * setSelection(getCount()) shows it in the closed spinner.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    public SpinnerAdapter(Context context, int layoutResourceId, String[] items) {
        super(context, layoutResourceId, items);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count > 0 ? count - 1 : count;
    }
}
