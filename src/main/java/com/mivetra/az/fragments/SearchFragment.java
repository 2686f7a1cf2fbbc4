/*
 * Search form with free text, a document number, a date range, a document-status spinner and
 * multi-select lists of categories and classifications, turned into a Search that is passed to
 * SearchResultFragment in the parent container. The category and class lists come from two
 * requests issued together. Both report through this fragment's MyCallback methods, share one
 * progress dialog and are counted in nProcess. Only after two completions is the form reset and
 * the dialog closed. The lists load again when the device language differs from the one recorded
 * at the last load, or when a search is attempted before both lists have arrived.
 */
package com.mivetra.az.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mivetra.az.MainActivity;
import com.mivetra.az.R;
import com.mivetra.az.adapters.SpinnerAdapter;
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

public class SearchFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, MyCallback {

    private Activity activity;

    private EditText editTextSearch, editTextDocNumber, editTextDocDate;
    private Spinner spinnerDocStatus;
    private RadioButton radioButtonInTitle, radioButtonInText;
    private SpinnerAdapter adapter;
    /**
     * Records the language at the last list load. It is null until the first load, and a mismatch
     * with the default locale makes onCreateView rebuild the spinner adapter and reload both
     * lists.
     */
    private Locale currentLocale;
    
    private Category[] categories;
    /**
     * Parallel arrays: index i of the text array and of the selection array refers to
     * categories[i], and the classes arrays below follow the same rule.
     */
    private String[] categories_text;
    
    private Classes[] classes;
    private String[] classes_text;
    
    /**
     * Null until the matching list has loaded; search() treats null as the signal to reload.
     */
    private boolean[] selectedCategories;
    private boolean[] selectedClassification;
    
    private ProgressDialog progressDialog;
    
    /**
     * Counts the finished category and class requests of the current pair, both responses and
     * errors; it is set to 0 before each pair starts.
     */
    int nProcess = 0;
    
    /**
     * Default bounds in dd-MM-yyyy, used when no date is picked and restored by reset().
     */
    private String toDate = "31-12-2099";
    private String fromDate = "01-01-1990";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        changeTitle();
        ((MainActivity)activity).hideAllMenu();
        View view = inflater.inflate(R.layout.search_fragment_view, container, false);
        editTextSearch =  (EditText) view.findViewById(R.id.editTextSearch);
        editTextDocNumber =  (EditText) view.findViewById(R.id.editTextDocNumber);
        editTextDocDate = (EditText) view.findViewById(R.id.editTextDocDate);
        editTextDocDate.setOnFocusChangeListener(this);
        spinnerDocStatus = (Spinner)view.findViewById(R.id.spinnerDocumentStatus);
        
        boolean needSetSelection = false;
        
        // A new adapter is built on first creation or after a language change, so the status
        // labels come from the current resources.
        if (adapter == null || currentLocale == null || !currentLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
        	needSetSelection = true;
        	
	        adapter = new SpinnerAdapter(activity, R.layout.spinner_item, activity.getResources().getStringArray(R.array.doc_status));
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
        spinnerDocStatus.setAdapter(adapter);
        // A fresh adapter selects the position equal to its count, which search() maps to state 1.
        // A reused adapter selects position 1, which search() also sends as state 1 when the
        // adapter has more than one item.
        if (needSetSelection) {
        	spinnerDocStatus.setSelection(adapter.getCount());
        } else {
        	spinnerDocStatus.setSelection(1);
        }
        
        view.findViewById(R.id.linearLayoutSelectCategories).setOnClickListener(this);
        view.findViewById(R.id.linearLayoutSelectClassifications).setOnClickListener(this);
        
        radioButtonInTitle = (RadioButton) view.findViewById(R.id.radioButtonInTitle);
        radioButtonInText = (RadioButton) view.findViewById(R.id.radioButtonInText);
        
        view.findViewById(R.id.buttonReset).setOnClickListener(this);
        view.findViewById(R.id.buttonSearch).setOnClickListener(this);
        
        // The language is recorded right after the requests start, so a later view in the same
        // language reuses the loaded lists.
        if (currentLocale == null || !currentLocale.getLanguage().equals(Locale.getDefault().getLanguage())) {
            nProcess = 0;
        	new Request(activity).getCatagories(this);
        	new Request(activity).getClasses(this);
        	currentLocale = new Locale(Locale.getDefault().getLanguage());
        }
        
        return view;
    }

    private void changeTitle() {
        ((MainActivity)activity).changeTitle(getString(R.string.search));
    }
    
    /**
     * Restores the defaults. The selection arrays are replaced by all-false arrays of the same
     * length, and null arrays stay null so search() still knows to reload. The spinner goes back
     * to the count position, which search() sends as state 1.
     */
    private void reset(){
    	editTextDocDate.setText("");
    	toDate = "31-12-2099";
    	fromDate = "01-01-1990";
    	editTextDocNumber.setText("");
    	editTextSearch.setText("");
    	spinnerDocStatus.setSelection(spinnerDocStatus.getAdapter().getCount());
    	radioButtonInTitle.setChecked(true);
    	if (selectedCategories != null) selectedCategories = new boolean[selectedCategories.length];
    	if (selectedClassification != null) selectedClassification = new boolean[selectedClassification.length];
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    	if (hasFocus) {
	    	switch (v.getId()) {
				case R.id.editTextDocDate: 
					
					// Always begins with the start date; the end picker follows from the date
					// listener.
					showDate(v, true);
					// Moving focus away lets a later tap on the date field gain focus again and
					// reopen the pickers.
					if (editTextDocNumber != null) editTextDocNumber.requestFocus();
					
					break;

				default:
					break;
			}
    	}
    }
    
    
    /**
     * Opens on today's date. Picking a start date stores fromDate and then opens the end picker
     * for the same field, and picking an end date stores toDate. The field shows both bounds after
     * each pick, so after the first pick it pairs the new start with the previous or default end.
     * Cancelling the end picker keeps the new start and the old end.
     */
    private void showDate(final View v, final boolean isStartDate) {
    	final EditText editTextView = (EditText) v;
    	Calendar mcurrentTime = Calendar.getInstance();
		int year = mcurrentTime.get(Calendar.YEAR);
		int monthOfYear = mcurrentTime.get(Calendar.MONTH);
    	int dayOfMonth = mcurrentTime.get(Calendar.DATE);
    	 
    	DatePickerDialog mDatePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
    	    public void onDateSet(DatePicker datepicker, int year, int monthOfYear, int dayOfMonth) {
    	    	Calendar calendar = Calendar.getInstance();
    	    	// DatePicker months are zero-based like Calendar's, so they pass through
    	    	// unchanged.
    	    	calendar.set(year, monthOfYear, dayOfMonth);
    	    	
    	    	if (isStartDate) {
    	    		fromDate = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    	    	} else {
    	    		toDate = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    	    	}
    	        editTextView.setText(fromDate + " / " + toDate);
    	        
    	        // After picking the start date, ask for the end date
    	        if (isStartDate) {
    	        	showDate(v, false);
    	        }
    	        
    	    }
    	}, year, monthOfYear, dayOfMonth);
    	if (isStartDate) {
    		mDatePicker.setTitle(activity.getString(R.string.start_date));
    	} else  {
    		mDatePicker.setTitle(activity.getString(R.string.end_date));
    	}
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
				
			default:
				break;
		}
		
		
	}
	
	/**
	 * The listener writes into the array that was passed in, so choices reach selectedCategories
	 * or selectedClassification while those fields still refer to it. reset() swaps in new arrays,
	 * which drops earlier choices. OK closes the dialog with no further action.
	 */
	private void showMultiSelectDialog(final String[] items, final boolean[] checkedItems) {
	 	   AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	 	   builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
	 	       @Override
	 	       public void onClick(DialogInterface dialog, int which, boolean isChecked) {
	 	    	   checkedItems[which] = isChecked;
	 	       }
	 	   });
 	   builder.setPositiveButton(activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
 	       @Override
 	       public void onClick(DialogInterface dialog, int which) {
 	       }
 	   });

	 	   builder.show();
	}
	@Override
	public void onResponce(Object responce) {
		// The count goes up before the null check, so a null response still completes its half of
		// the pair.
		nProcess ++;
		if (responce != null ) {
			// Any non-null response that is not a Category[] is treated as the classes list.
			if (responce instanceof Category[]) {
				categories = (Category[]) responce;
				// New selection arrays start all false, so any earlier picks are discarded when a
				// list arrives.
				categories_text = new String[categories.length];
				selectedCategories = new boolean[categories.length];
				int index = 0;
				for (Category category : categories) {
					categories_text[index] = category.getName();
					index ++;
				}
			} else {
				classes = (Classes[]) responce;	
				classes_text = new String[classes.length];
				selectedClassification = new boolean[classes.length];
				int index = 0;
				for (Classes classification : classes) {
					classes_text[index] = classification.getName();
					index ++;
				}
			}
		}
		// Both categories and classes requests have finished
		if (nProcess == 2) {
			reset();
			progressDialog.dismiss();
		}
	}

	@Override
	public void onError(Object error) {
		// Each error counts as a finished request. The alert shows for the first failure of the
		// pair, which finds the dialog still showing, and a second failure is silent.
		boolean firstError = progressDialog.isShowing();
		progressDialog.dismiss();
		reset();
		nProcess ++;
		if (firstError) {
			new AlertDialog.Builder(activity)
	        .setTitle(activity.getString(R.string.no_internet_title))
	        .setMessage(activity.getString(R.string.no_internet_message))
	        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) { }
	         })
	        .setIcon(android.R.drawable.ic_dialog_alert)
	         .show();
		}
	}

	@Override
	public void onStartRequest() {
		// Both requests share one dialog: the first call of each pair creates and shows it.
		if (progressDialog == null || !progressDialog.isShowing()) {
	        progressDialog = new ProgressDialog(activity);
	        progressDialog.setMessage(activity.getString(R.string.loading));
	        progressDialog.setCancelable(false);
	        progressDialog.setCanceledOnTouchOutside(false);
	        progressDialog.show();
        }
	}
	
	/**
	 * Builds a search only once both lists have loaded. Otherwise it starts both requests again,
	 * and the user must press search a second time.
	 */
	private void search() {
		if (selectedCategories != null && selectedClassification != null) {
			Search search = new Search();
			search.setSearchText(editTextSearch.getText().toString());
			
			search.setInText(radioButtonInText.isChecked());
			search.setInTitle(radioButtonInTitle.isChecked());
			search.setDocumentNumber(editTextDocNumber.getText().toString());
			
			search.setDocumentEndDate(toDate);
			search.setDocumentStartDate(fromDate);
			
			// A selection at or past the adapter count is sent as state 1, and other positions are
			// sent as they are: position 2 gives state 2.
			if (spinnerDocStatus.getSelectedItemPosition() >= spinnerDocStatus.getAdapter().getCount()) {
				search.setDocumentState(1);
			} else {
				search.setDocumentState(spinnerDocStatus.getSelectedItemPosition());
			}
			List<String> selectedCategoriesId = new ArrayList<String>();
			List<String> selectedClassesId = new ArrayList<String>();
			// Collects the ids of checked entries in list order: selections {false, true, true}
			// give the ids of categories[1] and categories[2].
			for (int i=0; i < selectedCategories.length; i++) {
				if (selectedCategories[i]) {
					selectedCategoriesId.add(categories[i].getId());
				}
			}
			search.setCategoriesId(selectedCategoriesId);
			
			for (int i=0; i < selectedClassification.length; i++) {
				if (selectedClassification[i]) {
					selectedClassesId.add(classes[i].getId());
				}
			}
			
			search.setClassesId(selectedClassesId);
			((BaseContainerFragment)SearchFragment.this.getParentFragment()).replaceFragment(new SearchResultFragment(search), true);
			
		} else {
			nProcess = 0;
	        new Request(activity).getCatagories(this);
	    	new Request(activity).getClasses(this);
		}
	}	
}
