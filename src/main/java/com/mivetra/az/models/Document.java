/*
 * Maps one document entry from JSON through Gson keys and lets code read or replace each value
 * through getters and setters. Being Serializable lets it be stored in a Bundle or held by a
 * Serializable Release; SearchResultFragment hands one to LanguageReleaseFragment when a row is
 * tapped.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Document implements Serializable {

	@SerializedName("DocDate")
	private String docDate;

	@SerializedName("CtgID")
	private String ctgID;

	@SerializedName("InUse")
	private String inUse;

	/**
	 * The same freeFLAG key is read here as a String but as a Boolean in Release.
	 */
	@SerializedName("freeFLAG")
	private String freeFlag;

	@SerializedName("DocN")
	private String docN;

	@SerializedName("DocInfo")
	private String docInfo;

	@SerializedName("DocID")
	private String docId;

	// GETTERS

	public String getDocDate() {
		return docDate;
	}

	public String getCtgID() {
		return ctgID;
	}

	public String getInUse() {
		return inUse;
	}

	public String getFreeFlag() {
		return freeFlag;
	}

	public String getDocN() {
		return docN;
	}

	public String getDocInfo() {
		return docInfo;
	}

	public String getDocId() {
		return docId;
	}

	// SETTERS
	public void setDocDate(String docDate) {
		this.docDate = docDate;
	}

	public void setCtgID(String ctgID) {
		this.ctgID = ctgID;
	}

	public void setInUse(String inUse) {
		this.inUse = inUse;
	}

	public void setFreeFlag(String freeFlag) {
		this.freeFlag = freeFlag;
	}

	public void setDocN(String docN) {
		this.docN = docN;
	}

	public void setDocInfo(String docInfo) {
		this.docInfo = docInfo;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

}
