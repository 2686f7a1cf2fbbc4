/*
 * Shows one release's HTML content in an ObservableWebView, along with its release date and a
 * scroll-up button. In onAttach, a release with no cached content triggers a content request with
 * this fragment as callback, and onResponce renders the result and caches it on the release. A
 * release that already has content skips that request, and instead the document's releases are
 * fetched to offer a newer one. onCreateView renders documentContent whenever it is already set,
 * which covers the cached case. Save and email come through MainActivity menu views or the options
 * menu, and a failed load pops this fragment from the parent container.
 */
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.models.Document;
import com.mivetra.az.models.DocumentContent;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.Release;
import com.mivetra.az.utilities.AppData;
import com.mivetra.az.utilities.Constants;
import com.mivetra.az.utilities.ObservableWebView;
import com.mivetra.az.utilities.Request;
import com.mivetra.az.utilities.SaveDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DocumentReadFragment extends Fragment implements MyCallback, ObservableWebView.OnScrollChangedCallback, View.OnClickListener {

	/**
	 * Restored from the arguments in onAttach; content that loads is cached on this object.
	 */
	private Release release;
	
	private ImageView imageViewScollUp;
	private ObservableWebView webViewDocument;
	private Activity activity;
	private ProgressDialog progressDialog;
	/**
	 * Taken from the release's cache in onAttach, or set by onResponce after a request.
	 */
	private DocumentContent documentContent;
	private TextView textViewModDate;
	/**
	 * Passed to getDocumentContent; true only when opened after a purchase confirmation.
	 */
	private boolean isConfirmed;
	
	public DocumentReadFragment() {
		
	}
	
	@SuppressLint("ValidFragment")
	public DocumentReadFragment(Release release, boolean isConfirmed) {
		this.release = release;
		this.isConfirmed = isConfirmed;
		Bundle arguments = new Bundle();
		// Both values go into the arguments so onAttach can read them back in an instance
		// recreated through the empty constructor.
		arguments.putSerializable("release", release);
		arguments.putBoolean("isConfirmed", isConfirmed);
		setArguments(arguments);
	}
	
	private void changeTitle() {
		((MainActivity) activity).changeTitle(activity.getString(R.string.document));
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		changeTitle();
		View v = inflater.inflate(R.layout.document_read_fragment_view, container, false);
		webViewDocument = (ObservableWebView) v.findViewById(R.id.webViewDocument);
		textViewModDate = (TextView) v.findViewById(R.id.textViewDocumentModifiedDate);
		imageViewScollUp = (ImageView) v.findViewById(R.id.imageViewScrollUp);
		
		imageViewScollUp.setOnClickListener(this);		
		
		// Non-null here when the release already carried content at onAttach.
		if(documentContent != null) {
			if(documentContent.getContent() != null) {
				// Loaded as UTF-8 text, not as a data URL, so % and # in the HTML stay as they are.
				webViewDocument.loadDataWithBaseURL(null, documentContent.getContent(), "text/html", "UTF-8", null);
				release.setDocumentContent(documentContent);
			}
			
			try {
				// Re-formats the date, e.g. "05.03.2014" becomes "05 Mar 2014"; a value that fails
				// to parse hides the label but keeps its space.
				textViewModDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("dd.MM.yyyy",Locale.ENGLISH).parse(documentContent.getReleaseDate())));
			} catch (ParseException e) {
				textViewModDate.setVisibility(View.INVISIBLE);
				e.printStackTrace();
			}
		}
		
		webViewDocument.setOnScrollChangedCallback(this);
		
		((MainActivity) activity).hideAllMenu();
		// The save item is shown only while AppData does not hold this release yet; the email item
		// is always shown.
		if(!AppData.isReleaseExists(activity, release)) {
			((MainActivity) activity).showMenu(Constants.MENU_ITEM_SAVE, true, this);
		}
		((MainActivity) activity).showMenu(Constants.MENU_ITEM_EMAIL, true, this);
		return v;
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		// release comes from the arguments that the two-argument constructor sets, so a fragment
		// that the system recreates has it too.
		release = (Release) getArguments().getSerializable("release");
		isConfirmed = getArguments().getBoolean("isConfirmed");
		// With no cached content the document is fetched, and the answer arrives in this
		// fragment's callbacks.
		if(release.getDocumentContent() == null) {
			new Request(this.activity).getDocumentContent(this, release.getDocId(), release.getId(), isConfirmed);
		} else {
			documentContent = release.getDocumentContent();
			// Offer a newer release of the same document if one exists
			new Request(activity).getDocumentReleases(new MyCallback() {
				
				@Override
				public void onStartRequest() {
					
				}
				
				@Override
				public void onResponce(Object obj) {
					SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
					Date theDate;
					try {
						// Inside this anonymous class, release here still means the fragment's
						// field; the loop variable below shadows it.
						theDate = format.parse(release.getReleaseDate());
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}
					// Unchecked cast; the result must be a List of Release.
					List<Release> releases = (List<Release>) obj;
					for(Release release: releases) {
						Date rDate;
						try {
							rDate = format.parse(release.getReleaseDate());
						} catch (ParseException e) {
							e.printStackTrace();
							continue;
						}
						// Only a strictly later date triggers the dialog, and only once, for the
						// first such release. E.g. current "01.02.2015" and a listed "10.03.2015"
						// show it; an equal date does not.
						if(theDate.before(rDate)) {
							showMessageWithRelease(DocumentReadFragment.this.activity.getString(R.string.new_release_is_available), DocumentReadFragment.this.release.getDocument());
							break;
						}
					}
					
				}
				
				@Override
				public void onError(Object obj) {
					
				}
			}, Integer.valueOf(release.getDocument().getDocId()));
		}
		super.onAttach(activity);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.removeItem(R.id.menu_settings);
		// menu_save is added only while the release has no content.
		if(release.getDocumentContent() == null) {
			inflater.inflate(R.menu.menu_save, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_save: {
				// addRelease returning false is treated as already saved.
				if(!AppData.addRelease(activity, release)) {
					showMessage(activity.getString(R.string.document_already_saved));
				} else {
					showMessage(activity.getString(R.string.saved_success));
				}
				break;
			}
			default: {
				// Any other item exports the content as html under docName_releaseDate_langID;
				// documentContent must be loaded by then.
				new SaveDocument(activity).saveDocument(release.getDocName() + "_" + release.getReleaseDate() + "_" + release.getLangID(), documentContent.getContent(), "html");
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View view) {
		// Handles the save and email views that showMenu was given this listener for, plus the
		// scroll-up button.
		switch(view.getId()) {
		case R.id.imageViewSave:
			if(!AppData.addRelease(activity, release)) {
				showMessage(activity.getString(R.string.document_already_saved));
			} else {
				showMessage(activity.getString(R.string.saved_success));
			}
			break;
		case R.id.imageViewEmail:
			new SaveDocument(activity).saveDocument(release.getDocName() + "_" + release.getReleaseDate() + "_" + release.getLangID(), documentContent.getContent(), "html");
			break;
		case R.id.imageViewScrollUp:
			webViewDocument.scrollTo(0, 0);
			break;
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onResponce(Object obj) {
		// Success means a non-null result whose error text is null or empty.
		if(obj != null && (((DocumentContent) obj).getErrorText() == null || ((DocumentContent) obj).getErrorText().length() <= 0)) {
			documentContent = (DocumentContent) obj;
			if(documentContent.getContent() != null) {
				webViewDocument.loadDataWithBaseURL(null, documentContent.getContent(), "text/html", "UTF-8", null);
				release.setDocumentContent(documentContent);
			}
			
			try {
				textViewModDate.setText(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new SimpleDateFormat("dd.MM.yyyy",Locale.ENGLISH).parse(documentContent.getReleaseDate())));
			} catch (ParseException e) {
				textViewModDate.setVisibility(View.INVISIBLE);
				e.printStackTrace();
			}
		} else {
			// In this branch the error text is null only when obj itself is null, so a non-empty
			// server message is shown as it is.
			if(obj == null || ((DocumentContent) obj).getErrorText() == null) {
				showMessage(activity.getString(R.string.no_document_exists));
			} else {
				showMessage(((DocumentContent) obj).getErrorText());
			}
			((BaseContainerFragment) getParentFragment()).popFragment();
		}
		// Null-checked here, unlike in onError, so a response that arrives without onStartRequest
		// does no harm.
		if(progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showMessage(String text) {
		new AlertDialog.Builder(activity)
	    .setMessage(text)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	        }
	    })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .show();
	}
	
	/**
	 * OK opens LanguageReleaseFragment for the document so another release can be picked; Cancel
	 * only closes the dialog.
	 */
	private void showMessageWithRelease(String text, final Document document) {
		new AlertDialog.Builder(activity)
	    .setMessage(text)
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	        	((BaseContainerFragment) getParentFragment()).replaceFragment(new LanguageReleaseFragment(document), true);
	        }
	    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	            dialog.dismiss();
	        }
	    })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .show();
	}
	
	@Override
	public void onError(Object obj) {
		// Dismissed without a null check, so this relies on onStartRequest having run; OK then
		// pops this fragment.
		progressDialog.dismiss();
		new AlertDialog.Builder(activity)
	    .setTitle(activity.getString(R.string.no_internet_title))
	    .setMessage(activity.getString(R.string.no_internet_message))
	    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
	    {
	        public void onClick(DialogInterface dialog, int which)
	        {
	            ((BaseContainerFragment) getParentFragment()).popFragment();
	        }
	    })
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .show();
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
	public void onScroll(int l, int t) {
		
		// The button appears once either scroll offset passes 1550: t=1600 shows it, while t=1200
		// with l=0 hides it.
		if(t > 1550 || l > 1550) {
			imageViewScollUp.setVisibility(View.VISIBLE);
		} else {
			imageViewScollUp.setVisibility(View.INVISIBLE);
		}
	}
	
}
