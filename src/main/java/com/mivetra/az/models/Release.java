/*
 * One release of a document as read from JSON, with prices, language, and free and purchased
 * flags. It also has fields that code fills afterwards through setters: the document id and name,
 * the Document, the DocumentContent and a saved date. Being Serializable means every object it
 * holds must be Serializable too, which Document, DocumentContent and Date are.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Release implements Serializable {

	@SerializedName("ID")
	private String id;

	@SerializedName("ReleaseDate")
	private String releaseDate;

	/**
	 * A Boolean that stays null when freeFLAG is absent; isFree returns it as is, so a caller
	 * unboxing it to boolean must handle null.
	 */
	@SerializedName("freeFLAG")
	private Boolean isFree;

	@SerializedName("PriceEx")
	private String priceEx;

	@SerializedName("LangID")
	private String langID;

	@SerializedName("Price")
	private String price;

	@SerializedName("purchased")
	private Boolean isPurchased;

	private String docId;

	private Document document;

	private DocumentContent documentContent;
	
	private String docName;

	private Date savedDate;	

	public Date getSavedDate() {
		return savedDate;
	}

	public void setSavedDate(Date savedDate) {
		this.savedDate = savedDate;
	}

	public DocumentContent getDocumentContent() {
		return documentContent;
	}

	public Document getDocument() {
		return document;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public void setDocument(Document document) {
		this.document = document;
	}

	public void setDocumentContent(DocumentContent documentContent) {
		this.documentContent = documentContent;
	}

	// GETTERS

	public Boolean isPurchased() {
		// Null counts as not purchased: a missing key gives false, while true or false pass
		// through unchanged.
		return isPurchased == null ? false : isPurchased;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocId() {
		return docId;
	}

	public String getId() {
		return id;
	}

	public Boolean isFree() {
		return isFree;
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	public String getPrice() {
		return price;
	}

	public String getPriceEx() {
		return priceEx;
	}

	public String getLangID() {
		return langID;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

}
