/*
 * Runs a document search form. onCreateView binds the fields and status spinner. On first
 * creation, or after the default language changes, it fetches categories and classes with two
 * Request calls. Their answers arrive through the MyCallback methods, where nProcess counts
 * finished calls, successes and errors alike. After the second, the form resets and the shared
 * progress dialog closes. search turns the form into a Search for a SearchResultFragment, or
 * restarts both fetches if either list is still missing.
 */
package com.mivetra.az;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mivetra.az.adapters.SpinnerAdapter;
import com.mivetra.az.fragments.BaseContainerFragment;
import com.mivetra.az.fragments.SearchResultFragment;
import com.mivetra.az.models.Category;
import com.mivetra.az.models.Classes;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.Search;
import com.mivetra.az.utilities.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SearchManager implements View.OnFocusChangeListener, View.OnClickListener,
		MyCallback {
	private EditText editTextSearch;
	private EditText editTextDocNumber;
	private EditText editTextDocDate;

	private Spinner spinnerDocStatus;
	private SpinnerAdapter adapter;
	private RadioButton radioButtonInText;
	private RadioButton radioButtonInTitle;

	private Activity activity;
	private Fragment fragment;

	private Category[] categories;
	/**
	 * Matches categories and categories_text by index; null until a category response arrives.
	 */
	private boolean[] selectedCategories;

	private Classes[] classes;
	/**
	 * Matches classes and classes_text by index; null until a classes response arrives.
	 */
	private boolean[] selectedClassification;

	private ProgressDialog progressDialog;

	private Locale currentLocale;

	private String[] categories_text;
	private String[] classes_text;
	
	/**
	 * Finished list requests in the current round; the round is done at 2.
	 */
	int nProcess = 0;

	public SearchManager(Activity _activity, Fragment _fragment) {
		activity = _activity;
		fragment = _fragment;
	}

	public View onCreateView(View view) {
		editTextSearch = (EditText) view.findViewById(R.id.editTextSearch);
		editTextSearch.clearFocus();
		editTextDocNumber = (EditText) view.findViewById(R.id.editTextDocNumber);
		editTextDocDate = (EditText) view.findViewById(R.id.editTextDocDate);
		editTextDocDate.setOnFocusChangeListener(this);

		spinnerDocStatus = (Spinner) view
				.findViewById(R.id.spinnerDocumentStatus);
		boolean adapterCreated = false;
		// The status adapter is rebuilt when missing or when the language differs from
		// currentLocale, so its strings come from the current locale; currentLocale itself is only
		// updated in the block further down, so both tests see the same old value.
		if (adapter == null || currentLocale==null || !currentLocale.getLanguage().equals(Locale.getDefault().getLanguage())){
			adapter = new SpinnerAdapter(
					activity,
					R.layout.spinner_item,
					activity.getResources()
							.getStringArray(R.array.doc_status));
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				adapterCreated = true;
		}
		spinnerDocStatus.setAdapter(adapter);
		// A fresh adapter starts at the position equal to its count, while a reused one starts at
		// position 1.
		if(adapterCreated)
			spinnerDocStatus.setSelection(adapter.getCount()); // Hidden item
		else
			spinnerDocStatus.setSelection(1);

		view.findViewById(R.id.linearLayoutSelectCategories).setOnClickListener(this);
		view.findViewById(R.id.linearLayoutSelectClassifications).setOnClickListener(this);
		radioButtonInTitle = (RadioButton) view.findViewById(R.id.radioButtonInTitle);
		radioButtonInText = (RadioButton) view.findViewById(R.id.radioButtonInText);
		view.findViewById(R.id.buttonReset).setOnClickListener(this);
		view.findViewById(R.id.buttonSearch).setOnClickListener(this);
		
		// Clearing progressDialog makes onStartRequest build a new dialog, and zeroing nProcess
		// starts a new round of two. currentLocale keeps only the language, which is all the tests
		// compare.
		if(currentLocale==null || !currentLocale.getLanguage().equals(Locale.getDefault().getLanguage())){
			progressDialog = null;
			nProcess = 0;
			currentLocale = new Locale(Locale.getDefault().getLanguage());
			new Request(activity).getCatagories(SearchManager.this);
			new Request(activity).getClasses(SearchManager.this);
			// One second later the radio labels are set again from the current resources.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					radioButtonInText.setText(activity.getString(R.string.search_in_text));
					radioButtonInTitle.setText(activity.getString(R.string.search_in_title));
				}
			}, 1000);
			
		}
		
		
		return view;
	}

	private void reset() {
		editTextDocDate.setText("");
		// Restores the default range, 01-01-1990 to 31-12-2099, which search uses when no date was
		// picked.
		toDate = "31-12-2099";
		fromDate = "01-01-1990";
		editTextDocNumber.setText("");
		editTextSearch.setText("");
		spinnerDocStatus.setSelection(spinnerDocStatus.getAdapter().getCount());
		radioButtonInTitle.setChecked(true);
		// Selections become all-false arrays of the same length; arrays not yet loaded stay null,
		// so search still refetches.
		if (selectedCategories != null)
			selectedCategories = new boolean[selectedCategories.length];
		if (selectedClassification != null)
			selectedClassification = new boolean[selectedClassification.length];
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			switch (v.getId()) {
			// Focus is moved to the number field after the picker opens, so the next tap on the
			// date field gains focus again and reopens the picker.
			case R.id.editTextDocDate:
				showDate(v, true);
				if(editTextDocNumber != null)
					editTextDocNumber.requestFocus();
				break;
			}
		}

	}

	private String toDate = "31-12-2099";
	private String fromDate = "01-01-1990";

	/**
	 * Both pickers open on today's date. Setting a start date stores fromDate in dd-MM-yyyy form
	 * and opens the end picker; the field then shows "from / to". If the end picker is cancelled,
	 * toDate keeps its earlier value.
	 */
	private void showDate(final View v, final boolean isStartDate) {
		final EditText editTextView = (EditText) v;
		Calendar mcurrentTime = Calendar.getInstance();
		int year = mcurrentTime.get(Calendar.YEAR);
		int month = mcurrentTime.get(Calendar.MONTH);
		int day = mcurrentTime.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog mDatePicker = new DatePickerDialog(activity,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datepicker, int selectedYear,
							int monthOfYear, int dayOfMonth) {
						Calendar c = Calendar.getInstance();
						// DatePicker and Calendar both count months from zero, so the month passes
						// through unchanged.
						c.set(selectedYear, monthOfYear, dayOfMonth);
						if (isStartDate)
							fromDate = new SimpleDateFormat("dd-MM-yyyy")
									.format(c.getTime());
						else
							toDate = new SimpleDateFormat("dd-MM-yyyy")
									.format(c.getTime());
						editTextView.setText(fromDate + " / " + toDate);
						if (isStartDate)
							showDate(v, false);
					}
				}, year, month, day);
		if (isStartDate)
			mDatePicker.setTitle(activity.getString(R.string.start_date));
		else
			mDatePicker.setTitle(activity.getString(R.string.end_date));
		mDatePicker.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayoutSelectCategories:
			showMultiSelectDialog(categories_text, selectedCategories);
			break;
		case R.id.linearLayoutSelectClassifications:
			showMultiSelectDialog(classes_text, selectedClassification);
			break;
		case R.id.buttonReset:
			reset();
			break;
		case R.id.buttonSearch:
			search();
			break;
		}
	}

	/**
	 * checkedItems is the very array the manager holds, so each tick is stored at once, even if
	 * the dialog is dismissed without OK; OK only closes it.
	 */
	private void showMultiSelectDialog(final String[] items,
			final boolean[] checkedItems) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMultiChoiceItems(items, checkedItems,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which,
							boolean isChecked) {
						checkedItems[which] = isChecked;
					}
				});
		builder.setPositiveButton(activity.getString(android.R.string.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				});
		builder.show();
	}

	@Override
	public void onResponce(Object obj) {
		// Counted before the null test, so an empty answer still ends its half of the round.
		nProcess++;
		if (obj != null) {
			// Anything that is not a Category[] is treated as Classes[]. The name array and a
			// fresh all-false selection array are rebuilt each time, so earlier picks are lost.
			if (obj instanceof Category[]) {
				categories = (Category[]) obj;
				categories_text = new String[categories.length];
				selectedCategories = new boolean[categories.length];
				int i = 0;
				for (Category category : categories)
					categories_text[i++] = category.getName();
			} else {
				classes = (Classes[]) obj;
				classes_text = new String[classes.length];
				selectedClassification = new boolean[classes.length];
				int i = 0;
				for (Classes classification : classes)
					classes_text[i++] = classification.getName();
			}
		}
		// Once both calls are in, the form returns to its defaults and the loading dialog closes.
		if (nProcess == 2) {
			reset();
			progressDialog.dismiss();
		}
	}

	@Override
	public void onError(Object obj) {
		// The dialog still shows unless an earlier error of this pair closed it.
		boolean firstError = progressDialog.isShowing();
		progressDialog.dismiss();
		nProcess ++;
		// Runs on every error, clearing the form and selections even while the other request is
		// pending.
		reset();
		// onError counts too. If both requests fail, the first error shows the alert and the
		// second shows none. A success followed by an error shows it too.
		if(firstError)
			new AlertDialog.Builder(activity)
			.setTitle(activity.getString(R.string.no_internet_title))
			.setMessage(activity.getString(R.string.no_internet_message))
			.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onStartRequest() {
		// Both list requests share one dialog: a new one is made only when none is showing, so the
		// second start reuses the first.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setMessage(activity.getString(R.string.loading));
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	private void search() {
		// Both arrays are non-null only after each list has come back with data at least once.
		if (selectedCategories != null && selectedClassification != null) {
			Search search = new Search();
			search.setSearchText(editTextSearch.getText().toString());
			search.setInText(radioButtonInText.isChecked());
			search.setInTitle(radioButtonInTitle.isChecked());
			search.setDocumentNumber(editTextDocNumber.getText().toString());
			search.setDocumentEndDate(toDate);
			search.setDocumentStartDate(fromDate);
			// Any position at or past the adapter's count sends document state 1.
			if(spinnerDocStatus.getSelectedItemPosition() >= spinnerDocStatus.getAdapter().getCount()) // Hidden item
				search.setDocumentState(1);
			else
				search.setDocumentState(spinnerDocStatus.getSelectedItemPosition());

			List<String> categoriesId = new ArrayList<String>();
			List<String> classesId = new ArrayList<String>();

			// i walks in step with the flags, so each ticked flag picks the category at the same
			// index.
			int i = 0;
			for (boolean selected : selectedCategories) {
				if (selected)
					categoriesId.add(categories[i].getId());
				i++;
			}
			search.setCategoriesId(categoriesId);

			i = 0;
			for (boolean selected : selectedClassification) {
				if (selected)
					classesId.add(classes[i].getId());
				i++;
			}
			search.setClassesId(classesId);
			((BaseContainerFragment) fragment.getParentFragment()).replaceFragment(new SearchResultFragment(search), true);
		} else {
			// Otherwise both lists are fetched again as a new round; progressDialog is not cleared
			// here, so a dialog still showing is reused.
			nProcess = 0;
			new Request(activity).getCatagories(SearchManager.this);
			new Request(activity).getClasses(SearchManager.this);
		}
	}
}
