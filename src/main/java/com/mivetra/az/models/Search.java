/*
 * Collects the criteria of a document search: category and class id lists, a document state,
 * whether to match in the title and in the text, a document number, a search text, and a start and
 * end date kept as strings. SearchResultFragment puts it into its arguments with putSerializable
 * and passes it to Request.getDocuments.
 */
package com.mivetra.az.models;

import java.io.Serializable;
import java.util.List;

public class Search implements Serializable {
	/**
	 * The setters store the caller's list itself. Serializing a Search needs each list
	 * implementation to be Serializable, as ArrayList is.
	 */
	private List<String> categoriesId;
	private List<String> classesId;
	/**
	 * Until set, the int is 0, the two flags are false and every other field is null.
	 */
	private int documentState;
	private boolean isInTitle;
	private boolean isInText;
	private String documentNumber;
	private String searchText;
	private String documentStartDate;
	private String documentEndDate;

	public List<String> getCategoriesId() {
		return categoriesId;
	}

	public void setDocumentEndDate(String documentEndDate) {
		this.documentEndDate = documentEndDate;
	}

	public String getDocumentStartDate() {
		return documentStartDate;
	}

	public void setDocumentStartDate(String documentStartDate) {
		this.documentStartDate = documentStartDate;
	}

	public void setCategoriesId(List<String> categoriesId) {
		this.categoriesId = categoriesId;
	}

	public List<String> getClassesId() {
		return classesId;
	}

	public void setClassesId(List<String> classesId) {
		this.classesId = classesId;
	}

	public boolean isInTitle() {
		return isInTitle;
	}

	public void setInTitle(boolean isInTitle) {
		this.isInTitle = isInTitle;
	}

	public boolean isInText() {
		return isInText;
	}

	public void setInText(boolean isInText) {
		this.isInText = isInText;
	}

	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getDocumentNumber() {
		return documentNumber;
	}

	public void setDocumentNumber(String documentNumber) {
		this.documentNumber = documentNumber;
	}

	public String getDocumentEndDate() {
		return documentEndDate;
	}

	public int getDocumentState() {
		return documentState;
	}

	public void setDocumentState(int documentState) {
		this.documentState = documentState;
	}

}
