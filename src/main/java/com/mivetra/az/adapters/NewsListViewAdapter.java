/*
 * Groups news items into sections, one per day of their modified date, for a paged, sectioned list
 * built on AmazingAdapter. newsMap holds a list per day key, and myKeySet holds the same keys in
 * CustomComparatorForDate order. Every position method walks myKeySet and adds up list sizes to
 * turn a flat position into a section and an index inside it. When the base class asks for a page,
 * a Request is sent with this adapter as callback, and onResponce stores the results and either
 * pages on or stops.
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
import com.mivetra.az.models.News;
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

public class NewsListViewAdapter extends AmazingAdapter implements MyCallback {
    /**
     * A key is created only together with a one-element list, so no list here is empty; items keep
     * the order they were added in.
     */
    private Map<String, List<News>> newsMap = new HashMap<String, List<News>>();
    private Activity activity;
    private Set<String> myKeySet = new TreeSet<>(new CustomComparatorForDate());

    public NewsListViewAdapter(Activity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Parses the modified date as "yyyy-MM-dd HH:mm:ss" and keeps only the day in "dd MMM yyyy"
     * form, so items from the same day at different times share one section. A date in any other
     * shape throws ParseException before anything is stored.
     */
    public void addItem(News news) throws ParseException {

        String mDate = news.getModifiedDate();
        SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy");

        Date thedate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(news.getModifiedDate());

        mDate = df.format(thedate);

        // Group news by day; each day becomes a section
        Set<String> mapStrings = newsMap.keySet();
        // On a match the item is appended and the local reference is nulled, which tells the block
        // below that no new section is needed.
        for (String n : mapStrings) {
            if (n.equals(mDate)) {
                List<News> tempNews = newsMap.get(n);
                tempNews.add(news);
                news = null;
                break;
            }
        }

        if (news != null) {
            List<News> tempNews = new ArrayList<News>();
            tempNews.add(news);
            newsMap.put(mDate, tempNews);
        }

        // Rebuilt after every add because HashMap keys have no order. Every position method walks
        // myKeySet, not newsMap, and myKeySet is empty until the first add.
        myKeySet = new TreeSet<>(new CustomComparatorForDate());
        myKeySet.addAll(newsMap.keySet());
    }

    /**
     * Same grouping as addItem for a whole page, and it also stores each item's time as "HH:mm"
     * (14:30:00 becomes 14:30) for getAmazingView. If one date fails to parse, the items before it
     * stay in the map, but myKeySet is not rebuilt.
     */
    public void addItems(List<News> mNewsList) throws ParseException {

        for (News news : mNewsList) {
            String mDate = news.getModifiedDate();
            SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy",Locale.getDefault());

            SimpleDateFormat dfHour = new SimpleDateFormat("HH:mm", Locale.US);

            Date thedate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(news.getModifiedDate());

            mDate = df.format(thedate);

            Set<String> mapStrings = newsMap.keySet();
            for (String n : mapStrings) {
                if (!n.equals(mDate)) {
                    continue;
                }

                List<News> tempNews = newsMap.get(n);
                news.setModifiedHour(dfHour.format(thedate));
                tempNews.add(news);
                news = null;
                break;
            }

            if (news != null) {
                List<News> tempNews = new ArrayList<News>();
                news.setModifiedHour(dfHour.format(thedate));
                tempNews.add(news);
                newsMap.put(mDate, tempNews);
            }
        }

        myKeySet = new TreeSet<>(new CustomComparatorForDate());
        myKeySet.addAll(newsMap.keySet());
    }

    @Override
    public int getCount() {
        // Sums the list sizes of all sections, so sections of 3 and 2 items give 5.
        int res = 0;
        for (String n : myKeySet) {
            res += newsMap.get(n).size();
        }
        return res;
    }

    @Override
    public News getItem(int position) {
        News news = null;
        int c = 0;
        for (String n : myKeySet) {
            if (position >= c && position < c + newsMap.get(n).size()) {
                news = newsMap.get(n).get(position - c);
                break;
            }
            c += newsMap.get(n).size();

        }

        return news;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    protected void onNextPageRequested(int page) {
        Log.d(TAG, "Got onNextPageRequested page=" + page);

        // The base class's page number is reduced by one before the request, and the reply arrives
        // through onResponce.
        new Request(activity).getNews(NewsListViewAdapter.this, page - 1);
    }

    @Override
    protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        // When this row starts a section, its header shows that section's day key; otherwise the
        // header is removed from layout.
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

        View res = convertView;
        if (res == null)
            res = activity.getLayoutInflater().inflate(R.layout.item_composer, null);

        // You could do ViewHolder for optimization

        TextView lName = (TextView) res.findViewById(R.id.lName);
        TextView lYear = (TextView) res.findViewById(R.id.lYear);

        News news = getItem(position);

        lName.setText(news.getName());
        lYear.setText(news.getModifiedHour());

        res.setTag(news);
        return res;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView lSectionHeader = (TextView) header;
        lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
        lSectionHeader.setBackgroundResource(R.color.header_background);
        lSectionHeader.setTextColor(activity.getResources().getColor(R.color.header_text_color));
    }

    @Override
    public int getPositionForSection(int section) {
        // Clamps the section into range before the walk. With 2 sections, 7 becomes 1, which
        // returns 3 if the first section has 3 items. With no sections, no index matches and 0 is
        // returned.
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
            c += newsMap.get(n).size();
            i++;
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Same walk as getItem, but it returns the section index; a position past the last item
        // gives -1.
        int c = 0;
        int i = 0;
        for (String n : myKeySet) {
            if (position >= c && position < c + newsMap.get(n).size()) {
                return i;
            }
            c += newsMap.get(n).size();
            i++;
        }
        return -1;
    }

    @Override
    public String[] getSections() {
        // Titles are the day keys in myKeySet order, so index i here is section i in the other
        // methods.
        String res[] = new String[myKeySet.size()];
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
        // A non-empty list is stored, then nextPage lets the base class keep paging, while an
        // empty list ends paging. A ParseException is only printed, and then neither paging call
        // runs.
        if (obj == null) {
            return;
        }
        try {
            if (((List<News>) obj).size() > 0) {
                addItems((List<News>) obj);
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
