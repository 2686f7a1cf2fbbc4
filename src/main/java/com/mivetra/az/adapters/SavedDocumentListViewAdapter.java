/*
 * Shows the releases saved on the device and filters them by document name. It keeps two lists:
 * allReleases holds every release added, and releases holds the rows currently shown. addItems
 * appends to both lists, and removeRelease deletes by id from both. The Filter builds a fresh list
 * from allReleases and swaps it into releases on publish. getCount, getItem and getAmazingView
 * read only releases, so the filter decides what the list shows.
 */
package com.mivetra.az.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.mivetra.az.R;
import com.mivetra.az.models.Release;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The saved releases, filtered by document name. They are all stored on the device, so there are
 * no further pages.
 */
public class SavedDocumentListViewAdapter extends AmazingAdapter implements Filterable {

    private Activity activity;
    /**
     * Every release given to addItems, minus the ones removed; this is the source each filter run
     * reads.
     */
    private List<Release> allReleases = new ArrayList<Release>();
    /**
     * The rows on screen: all releases until the first filter run, then the latest filter's result
     * list.
     */
    private List<Release> releases = new ArrayList<Release>();

    public SavedDocumentListViewAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Appends to both lists even while a filter is active, so new releases show until the next
     * filter run hides any that don't match.
     */
    public void addItems(List<Release> mReleases) throws ParseException {
        allReleases.addAll(mReleases);
        releases.addAll(mReleases);
    }

    /**
     * Matches by id rather than by object, so a Release taken from a row's tag also removes any
     * other instance with the same id from both lists.
     */
    public void removeRelease(Release release) {
        removeById(allReleases, release.getId());
        removeById(releases, release.getId());
        notifyDataSetChanged();
    }

    /**
     * Iterator.remove lets the walk delete as it goes without a ConcurrentModificationException.
     * Every entry with the id is removed, not only the first one.
     */
    private static void removeById(List<Release> list, String id) {
        for (Iterator<Release> iterator = list.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getId().equals(id))
                iterator.remove();
        }
    }

    @Override
    public int getCount() {
        return releases.size();
    }

    @Override
    public Release getItem(int position) {
        return releases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Nothing is fetched, because every release is already in allReleases.
     */
    @Override
    protected void onNextPageRequested(int page) {
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        view.findViewById(R.id.header).setVisibility(View.GONE);
    }

    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        if (res == null)
            res = activity.getLayoutInflater().inflate(R.layout.purchases_document_list_item, null);

        // The second line is "<ReleaseDate> (<LangID>)", so a release with LangID "Az" ends in "
        // (Az)".
        Release release = getItem(position);
        ((TextView) res.findViewById(R.id.textViewDocumentInfo)).setText(release.getDocName());
        ((TextView) res.findViewById(R.id.textViewDocumentNoAndDate)).setText(String.format("%s (%s)", release.getReleaseDate(), release.getLangID()));

        // The Release rides on the row view; the saved-documents screen reads it from the
        // long-pressed row to delete it.
        res.setTag(release);
        return res;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
    }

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
    public Filter getFilter() {
        return filter;
    }

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes "", which every name contains, so every release with a
            // name is kept. A release whose docName is null never passes any filter. Both sides
            // are lowercased in the default locale, so "TAX" matches "customs tax".
            String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
            List<Release> filtered = new ArrayList<Release>();
            // Filter runs performFiltering on a worker thread, so the loop walks a copy rather
            // than the live list, which the main thread may change meanwhile.
            for (Release release : new ArrayList<Release>(allReleases)) {
                if (release.getDocName() != null && release.getDocName().toLowerCase(Locale.getDefault()).contains(text))
                    filtered.add(release);
            }
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // publishResults runs on the main thread. From here on, releases is this result list,
            // so later addItems and removeRelease calls change it in place.
            releases = (List<Release>) results.values;
            notifyDataSetChanged();
        }
    };
}
