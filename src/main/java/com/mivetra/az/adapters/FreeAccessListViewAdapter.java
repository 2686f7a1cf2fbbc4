/*
 * Feeds a paged AmazingAdapter list with documents that arrive one page at a time. When the list
 * asks for a page, onNextPageRequested starts Request.getDocuments with this adapter as the
 * callback. The adapter's type and search go with every request. onResponce then appends a
 * non-empty page, redraws and advances the page count, or ends paging on an empty page. The
 * fetched documents live only in the documents list, which getCount, getItem and getAmazingView
 * all read.
 */
package com.mivetra.az.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.mivetra.az.R;
import com.mivetra.az.models.Document;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.Search;
import com.mivetra.az.utilities.Request;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of documents: free access (FREE_DOC), last documents (LAST_DOC) or search results
 * (SEARCHED_DOC, with the search set). Further pages come from Request.getDocuments with the same
 * type and search.
 */
public class FreeAccessListViewAdapter extends AmazingAdapter implements MyCallback {

    private Activity activity;
    private int type;
    private Search search;
    /**
     * Pages are appended in arrival order, and nothing in this class clears the list, so a row's
     * position is its index here across all pages loaded so far.
     */
    private List<Document> documents = new ArrayList<Document>();

    public FreeAccessListViewAdapter(Activity activity, int type) {
        super();
        this.activity = activity;
        this.type = type;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    /**
     * Appends without checking for duplicates and does not redraw; onResponce calls
     * notifyDataSetChanged right after.
     */
    public void addItems(List<Document> mDocuments) throws ParseException {
        documents.addAll(mDocuments);
    }

    @Override
    public int getCount() {
        return documents.size();
    }

    @Override
    public Document getItem(int position) {
        return documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the row's position, not a key of the document, so it shifts if the list's
        // contents change.
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
        Log.d(TAG, "Got onNextPageRequested page=" + page);

        // Request receives page - 1, as in the other paged adapters.
        new Request(activity).getDocuments(this, page - 1, type, search);
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // The header view of every row is hidden, since this list has a single flat section, as
        // the empty getSections shows.
        view.findViewById(R.id.header).setVisibility(View.GONE);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        // A recycled row is reused as is and its texts are overwritten below; a row is inflated
        // only when the list has none to offer.
        if (res == null)
            res = activity.getLayoutInflater().inflate(R.layout.purchases_document_list_item, null);

        // The second line reads "№ <DocN>, (<DocDate>)", so DocN "12" shows as "№ 12, (" followed
        // by the date and ")".
        Document document = getItem(position);
        ((TextView) res.findViewById(R.id.textViewDocumentInfo)).setText(document.getDocInfo());
        ((TextView) res.findViewById(R.id.textViewDocumentNoAndDate)).setText(String.format("№ %s, (%s)", document.getDocN(), document.getDocDate()));

        // The Document travels on the row view, so a click handler can read it from the view
        // without going back to the adapter.
        res.setTag(document);
        return res;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

    /**
     * With no sections, every position maps to section 0 and section 0 maps to position 0.
     */
    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public String[] getSections() {
        return new String[0];
    }

    @Override
    public void onStartRequest() {

    }

    @Override
    public void onResponce(Object obj) {
        // A null response is ignored; an empty page ends paging.
        if (obj == null) {
            return;
        }
        try {
            // The unchecked cast assumes Request hands over a List of Document. nextPage advances
            // the adapter's page count, so the next onNextPageRequested asks for the following
            // page. notifyNoMorePages stops further requests. If addItems throws, the trace is
            // printed and that page is dropped without a redraw.
            if (((List<Document>) obj).size() > 0) {
                addItems((List<Document>) obj);
                notifyDataSetChanged();
                nextPage();
            } else {
                notifyNoMorePages();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed request changes nothing here: no message is shown, and the list keeps whatever
     * pages it already had.
     */
    @Override
    public void onError(Object obj) {

    }
}
