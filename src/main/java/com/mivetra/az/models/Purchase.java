/*
 * One purchase record read from JSON: id, amount, balance, date and time, content id, release
 * date, and the document's number, info and id. All values are strings, and unlike Document it is
 * not Serializable.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

public class Purchase {

	@SerializedName("ID")
	private String id;

	@SerializedName("Amount")
	private String amount;

	@SerializedName("Balance")
	private String balance;

	@SerializedName("DateTime")
	private String dateTime;

	@SerializedName("ContentID")
	private String contentID;

	@SerializedName("ReleaseDate")
	private String releaseDate;

	@SerializedName("DocN")
	private String docN;

	@SerializedName("DocInfo")
	private String docInfo;

	@SerializedName("DocID")
	private String docId;

	/**
	 * The only setter, so the release date is the one value code can replace after parsing.
	 */
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getId() {
		return id;
	}

	public String getAmount() {
		return amount;
	}

	public String getBalance() {
		return balance;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getContentID() {
		return contentID;
	}

	public String getReleaseDate() {
		return releaseDate;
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
}
