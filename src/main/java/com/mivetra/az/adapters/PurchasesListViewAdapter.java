/*
 * Groups Purchase entries into sections, one per day of their date and time, for a paged,
 * sectioned list built on AmazingAdapter. purchasesMap holds a list per day key, and myKeySet
 * holds the same keys in CustomComparatorForDate order. Every position method walks myKeySet and
 * adds up list sizes to turn a flat position into a section and an index inside it. A page request
 * goes out through Request with this adapter as callback, and onResponce stores the results and
 * either asks for the next page or ends paging.
 */
package com.mivetra.az.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.mivetra.az.R;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.Purchase;
import com.mivetra.az.utilities.CustomComparatorForDate;
import com.mivetra.az.utilities.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PurchasesListViewAdapter extends AmazingAdapter implements MyCallback {

    private Activity activity;

    /**
     * A key is only created together with a one-element list, so no list is empty and list order
     * is the order items were added in.
     */
    private Map<String, List<Purchase>> purchasesMap = new HashMap<String, List<Purchase>>();
    private Set<String> myKeySet = new TreeSet<>(new CustomComparatorForDate());

    public PurchasesListViewAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Parses the date as "dd.MM.yyyy hh:mm" and keeps only the day in "dd MMM yyyy" form, so
     * entries from one day share a section. Any other shape throws ParseException before anything
     * is stored.
     */
    public void addItem(Purchase item) throws ParseException {

        String mDate = item.getDateTime();
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy",Locale.US);

        Date thedate = new SimpleDateFormat("dd.MM.yyyy hh:mm", Locale.ENGLISH).parse(item.getDateTime());

        mDate = df.format(thedate);

        // Group purchases by day; each day becomes a section
        Set<String> mapStrings = purchasesMap.keySet();
        // On a match the item is appended and the local reference is nulled, which skips the block
        // below that opens a new section.
        for (String n : mapStrings) {
            if (n.equals(mDate)) {
                List<Purchase> tempPurchases = purchasesMap.get(n);
                tempPurchases.add(item);
                item = null;
                break;
            }
        }

        if (item != null) {
            List<Purchase> tempPurchases = new ArrayList<Purchase>();
            tempPurchases.add(item);
            purchasesMap.put(mDate, tempPurchases);
        }

        // Rebuilt after every add because HashMap keys have no order. All position methods walk
        // myKeySet, which is empty until the first add.
        myKeySet = new TreeSet<>(new CustomComparatorForDate());
        myKeySet.addAll(purchasesMap.keySet());
    }

    /**
     * Same grouping as addItem for a whole page, with myKeySet rebuilt once after the loop. If one
     * date fails to parse, earlier items stay in the map but myKeySet is not rebuilt.
     */
    public void addItems(List<Purchase> mPurcasesList) throws ParseException {

        for (Purchase item : mPurcasesList) {
            String mDate = item.getDateTime();

            // Removes " 00:00" from the release date, leaving only the day part when the time is
            // midnight. The text is changed on the item itself, and getAmazingView shows it.
            item.setReleaseDate(item.getReleaseDate().replace("00:00","").trim());
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy",Locale.getDefault());

            Date thedate = new SimpleDateFormat("dd.MM.yyyy hh:mm", Locale.ENGLISH).parse(item.getDateTime());

            mDate = df.format(thedate);

            Set<String> mapStrings = purchasesMap.keySet();
            for (String n : mapStrings) {
                if (n.equals(mDate)) {
                    List<Purchase> tempPurchases = purchasesMap.get(n);
                    tempPurchases.add(item);
                    item = null;
                    break;
                }
            }

            if (item != null) {
                List<Purchase> tempPurchases = new ArrayList<Purchase>();
                tempPurchases.add(item);
                purchasesMap.put(mDate, tempPurchases);
            }
        }

        myKeySet = new TreeSet<>(new CustomComparatorForDate());
        myKeySet.addAll(purchasesMap.keySet());
    }

    @Override
    public int getCount() {
        // Sums the list sizes of every section, so sections of 3 and 2 entries give 5.
        int res = 0;
        for (String n : myKeySet) {
            res += purchasesMap.get(n).size();
        }
        return res;
    }

    @Override
    public Purchase getItem(int position) {
        // c is the flat position of the current section's first entry. With sections of 3 and 2
        // entries, position 4 lands in the second section (c = 3) at index 1. A position outside
        // the entries gives null.
        Purchase item = null;
        int c = 0;
        for (String n : myKeySet) {
            if (position >= c && position < c + purchasesMap.get(n).size()) {
                item = purchasesMap.get(n).get(position - c);
                break;
            }
            c += purchasesMap.get(n).size();

        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
            Log.d(TAG, "Got onNextPageRequested page=" + page);

        // The base class's page number is reduced by one before the request, and the reply comes
        // back through onResponce.
        new Request(activity).getPurchases(PurchasesListViewAdapter.this, page - 1);

    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // When this row starts a section, its header shows the day key; otherwise the header is
        // removed from layout.
        if (displaySectionHeader) {
            view.findViewById(R.id.header).setVisibility(View.VISIBLE);
            TextView lSectionTitle = (TextView) view.findViewById(R.id.header);

            lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
        } else {
            view.findViewById(R.id.header).setVisibility(View.GONE);
        }
    }


    @Override
    public View getAmazingView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused with only its texts and tag replaced; a new one is inflated
        // from purchases_document_list_item.
        View res = convertView;
        if (res == null)
            res = activity.getLayoutInflater().inflate(R.layout.purchases_document_list_item, null);

        // You could do ViewHolder for optimization
        TextView textViewDocumentInfo = (TextView) res.findViewById(R.id.textViewDocumentInfo);
        TextView textViewDocumentNoAndDate = (TextView) res.findViewById(R.id.textViewDocumentNoAndDate);

        Purchase item = getItem(position);

        // Shows the document number and the trimmed release date, for example "№ 17, (value)".
        textViewDocumentNoAndDate.setText(String.format("№ %s, (%s)",item.getDocN(),item.getReleaseDate()));

        textViewDocumentInfo.setText(item.getDocInfo());

        res.setTag(item);
        return res;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header;
        lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
        lSectionHeader.setBackgroundResource(R.color.header_background);
        lSectionHeader.setTextColor(activity.getResources().getColor(R.color.header_text_color));
        // Converts 16 dp to pixels with the screen density, so a density of 2.0 gives 32 px on
        // every side.
        float density = activity.getResources().getDisplayMetrics().density;
        int paddingDp = 16;
        int paddingPixel = (int) (paddingDp * density);
        lSectionHeader.setPadding(paddingPixel, paddingPixel, paddingPixel, paddingPixel);
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps the section into range before the walk. With 2 sections, 7 becomes 1, which
        // returns 3 if the first section holds 3 entries. With no sections, the loop matches
        // nothing and 0 is returned.
        if (section < 0)
            section = 0;
        if (section >= myKeySet.size())
            section = myKeySet.size() - 1;
        int c = 0;
        int i = 0;
        for (String n : myKeySet) {
            if (section == i) {
                return c;
            }
            c += purchasesMap.get(n).size();
            i++;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Same walk as getItem, but it returns the section index; a position past the last entry
        // gives -1.
        int c = 0;
        int i = 0;
        for (String n : myKeySet) {
            if (position >= c && position < c + purchasesMap.get(n).size()) {
                return i;
            }
            c += purchasesMap.get(n).size();
            i++;
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        // Titles are the day keys in myKeySet order, so index i matches section i in the other
        // methods.
        String[] res = new String[myKeySet.size()];
        int i = 0;
        for (String n : myKeySet) {
            res[i] = n;
            i++;
        }
        return res;
    }

    @Override
    public void onStartRequest() {

    }

    @Override
    public void onResponce(Object obj) {
        // A non-empty list is stored, then nextPage keeps paging, while an empty list calls
        // notifyNoMorePages. A ParseException is only printed, and then neither paging call runs.
        try {
            if (((List<Purchase>) obj).size() > 0) {
                addItems((List<Purchase>) obj);
                notifyDataSetChanged();
                nextPage();
            } else {
                notifyNoMorePages();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Object obj) {
        
    }
}
