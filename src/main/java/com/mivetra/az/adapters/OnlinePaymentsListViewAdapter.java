/*
 * Shows a list of OnlineTransaction entries, one row per entry, through an ArrayAdapter. The row
 * layout comes from the constructor, and count and items are read straight from the given list.
 * Each row shows the price, active and free periods, a bonus computed as balance minus price, and
 * the total balance, with the entry stored as the row's tag.
 */
package com.mivetra.az.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivetra.az.R;
import com.mivetra.az.models.OnlineTransaction;

import java.util.List;

public class OnlinePaymentsListViewAdapter extends ArrayAdapter<OnlineTransaction> {
    private Context context;
    private int layoutResourceId;
    private List<OnlineTransaction> transactions;

    public OnlinePaymentsListViewAdapter(Context context, int layoutResourceId, List<OnlineTransaction> transactions) {
        super(context, layoutResourceId, transactions);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.transactions = transactions;
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public OnlineTransaction getItem(int position) {


        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its texts and tag change; a new one is inflated from
        // layoutResourceId and needs a context that is an Activity.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        TextView AmountTextView = (TextView) row.findViewById(R.id.textViewAmount);
        // Only the text ".00" is removed, so "25.00" shows as "25" while "25.50" stays unchanged.
        AmountTextView.setText(getItem(position).getPrice().replace(".00",""));

        TextView activePeriodTextView = (TextView) row.findViewById(R.id.textViewActivePeriod);
        activePeriodTextView.setText(context.getString(R.string.active_period) + ": " + getItem(position).getActivePeriod());

        TextView freePeriodTextView = (TextView) row.findViewById(R.id.textViewFreePeriod);
        freePeriodTextView.setText(context.getString(R.string.free_period) + ": " +getItem(position).getPeriod());

        TextView bonusTextView = (TextView) row.findViewById(R.id.textViewBonus);

        // Both strings are parsed as floats: balance "30.00" and price "25.00" give a bonus of
        // 5.0. A value that is not a number throws NumberFormatException here.
        bonusTextView.setText(context.getString(R.string.bonus) + ": "+(Float.parseFloat(getItem(position).getBalance())-Float.parseFloat(getItem(position).getPrice())));

        TextView totalBalanceTextView = (TextView) row.findViewById(R.id.textViewTotalBalance);
        totalBalanceTextView.setText(context.getString(R.string.total_balance) + ": " + getItem(position).getBalance());

        row.setTag(getItem(position));

        return row;
    }
}
