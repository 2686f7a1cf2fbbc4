/*
 * Shows a list of Transaction entries, one row per entry, through an ArrayAdapter. It takes its
 * layout from the constructor and reads count and items straight from the given list. Each row
 * shows the date and time, amount, description and balance, with a label from string resources in
 * front of all but the amount.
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
import com.mivetra.az.models.Transaction;

import java.util.List;

public class PaymentsListViewAdapter extends ArrayAdapter<Transaction> {
    private Context context;
    private int layoutResourceId;
    private List<Transaction> transactions;

    public PaymentsListViewAdapter(Context context, int layoutResourceId, List<Transaction> transactions) {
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
    public Transaction getItem(int position) {


        return transactions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused with only its texts replaced; a new one is inflated, which
        // needs a context that is an Activity.
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        TextView dateAndTimeTextView = (TextView) row.findViewById(R.id.textViewDateAndTime);
        dateAndTimeTextView.setText(context.getString(R.string.date_and_time) + ": \t" + getItem(position).getDateTime());

        TextView AmountTextView = (TextView) row.findViewById(R.id.textViewAmount);
        AmountTextView.setText(getItem(position).getAmount());

        TextView descTextView = (TextView) row.findViewById(R.id.textViewDesc);
        descTextView.setText(context.getString(R.string.description) + ": " +getItem(position).getDescription());

        TextView balanceTextView = (TextView) row.findViewById(R.id.textViewBalance);
        balanceTextView.setText(context.getString(R.string.balance) + ": "+getItem(position).getBalance());

        return row;
    }
}
