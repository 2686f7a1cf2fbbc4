/*
 * Shows a paged list of news in an AmazingListView and opens a tapped item in NewsReadFragment
 * inside the parent BaseContainerFragment. onAttach starts the request before any view exists. The
 * MyCallback methods then show a blocking progress dialog, build the adapter from the returned
 * list, or show a no-connection alert whose OK button pops this fragment. The adapter lives in a
 * field, so onCreateView reattaches it when the view is rebuilt, without asking for the news
 * again.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.foound.widget.AmazingListView;
import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.adapters.NewsListViewAdapter;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.News;
import com.mivetra.az.utilities.Request;

import java.text.ParseException;
import java.util.List;

public class NewsFragment extends Fragment implements MyCallback, AdapterView.OnItemClickListener {

	/**
	 * Set from the return of getNews in onAttach and replaced by the list that onResponce
	 * receives.
	 */
	private List<News> news;
	private Activity activity;
	private NewsListViewAdapter adapter;
	private FragmentTransaction fragmentTransaction;
	private ProgressDialog progressDialog;
	private AmazingListView listViewNews;


	@Override
    public void onAttach(Activity activity) {
    	this.activity = activity;
    	news = new Request(activity).getNews(this,0);
		super.onAttach(activity);
	}
	
	private void changeTitle(){
		((MainActivity)activity).changeTitle(activity.getString(R.string.news));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		changeTitle();
		
		((MainActivity)activity).hideAllMenu();

		View view = inflater.inflate(R.layout.news_fragment_view, null);
		listViewNews = (AmazingListView) view.findViewById(R.id.listViewNews);
		listViewNews.setOnItemClickListener(this);
		
		// A non-null adapter means a response already arrived for an earlier view, so the new list
		// gets the same pinned header, loading view and adapter that onResponce sets up.
		if (adapter!=null) {

	        listViewNews.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.item_composer_header, listViewNews, false));
	        listViewNews.setLoadingView(activity.getLayoutInflater().inflate(R.layout.loading_view, null));
	       
			listViewNews.setAdapter(adapter);
			adapter.notifyMayHaveMorePages();
			
		}

		return view;
	}

	@Override
	public void onResponce(Object object) {
		// A null response leaves the list empty, but the progress dialog is still dismissed below.
		if (object!=null) {

			news = (List<News>) object;

	        listViewNews.setPinnedHeaderView(LayoutInflater.from(activity).inflate(R.layout.item_composer_header, listViewNews, false));
	        listViewNews.setLoadingView(activity.getLayoutInflater().inflate(R.layout.loading_view, null));
	        adapter = new NewsListViewAdapter(activity);
	       
	        // A ParseException from addItems is only printed; the adapter is attached either way.
	        try {
				adapter.addItems(news);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			listViewNews.setAdapter(adapter);
			adapter.notifyMayHaveMorePages();
			
		}
		if (progressDialog!=null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onError(Object object) {
		progressDialog.dismiss();
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.no_internet_title))
		.setMessage(activity.getString(R.string.no_internet_message))
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				
				if (activity instanceof MainActivity) {
					((BaseContainerFragment)getParentFragment()).popFragment();
				}
				
			}
		})
		.setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onStartRequest() {
		 progressDialog = new ProgressDialog(activity);
		 progressDialog.setMessage(activity.getString(R.string.loading));
		 progressDialog.setCancelable(false);
		 progressDialog.setCanceledOnTouchOutside(false);
		 progressDialog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Relies on the adapter having tagged each row view with its News item; the position
		// argument is not used.
		News news = (News) view.getTag();
		
		((BaseContainerFragment)this.getParentFragment()).replaceFragment(new NewsReadFragment(news), true);
		
	}
	
}
