package com.mivetra.az.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.News;
import com.mivetra.az.utilities.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one news item: its modification date and its HTML body, fetched by id.
 */
public class NewsReadFragment extends Fragment implements MyCallback {

    /**
     * Only this constructor sets news. It keeps news in the arguments too, so a fragment that the
     * system recreates through the no-arg constructor gets it back in onAttach.
     */
    @SuppressLint("ValidFragment")
	public NewsReadFragment(News news) {
		this.news = news;
		Bundle arguments = new Bundle();
		arguments.putSerializable("news", news);
		setArguments(arguments);
	}

    public NewsReadFragment() {
		
	}

    private News news;
    private TextView textViewModDate;
    private WebView webViewNews;
    
    private ProgressDialog progressDialog;
	private Activity activity;
	private String newsContent;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	((MainActivity)activity).hideAllMenu();

        View v = inflater.inflate(R.layout.news_read_fragment_view, container, false);

        webViewNews = (WebView) v.findViewById(R.id.webViewNews);
        textViewModDate = (TextView) v.findViewById(R.id.textViewNewsModifiedDate);

        try {
			// Parses the server text "yyyy-MM-dd HH:mm:ss" and shows it as "dd MMM yyyy, HH:mm"
			// with English month abbreviations, dropping the seconds.
			textViewModDate.setText(new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(news.getModifiedDate())));
		} catch (ParseException e) {
			// INVISIBLE keeps the row's space in the layout.
			textViewModDate.setVisibility(View.INVISIBLE);
			e.printStackTrace();
		}
        
		return v;
    }
    
    @Override
    public void onAttach(Activity activity) {
    	this.activity = activity;
    	// news comes from the arguments, since its id is read here.
    	news = (News) getArguments().getSerializable("news");
    	new Request(activity).getNewsContent(this, news.getId());
    	super.onAttach(activity);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	menu.removeItem(R.id.menu_settings);
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
	public void onClick(View v) {
		
	}
	
	@Override
	public void onResponce(Object object) {
		if (object!=null) {
			
			newsContent = (String) object;
			// The HTML is passed as it comes, as UTF-8 text, so % and # are not read as URL syntax.
			webViewNews.loadDataWithBaseURL(null, newsContent, "text/html", "UTF-8", null);
			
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
			// Unlike the list screens, OK goes to the home fragment instead of popping this one.
			public void onClick(DialogInterface dialog, int which) { 
				if (activity instanceof MainActivity) {
					((MainActivity)activity).loadHomeFragment();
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
	
}
