/*
 * One news item read from JSON: its id, name and modified date.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class News implements Serializable {

	@SerializedName("ID")
	private String id;

	@SerializedName("NewsName")
	private String name;

	@SerializedName("ModifiedDate")
	private String modifiedDate;

	/**
	 * No key annotation, and it has its own setter, so code can fill the hour after parsing.
	 */
	private String modifiedHour;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedHour(String modifiedHour) {
		this.modifiedHour = modifiedHour;
	}

	public String getModifiedHour() {
		return modifiedHour;
	}
}
