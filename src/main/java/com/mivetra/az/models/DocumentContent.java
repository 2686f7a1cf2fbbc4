/*
 * Carries a document's body text with its release date and an additional-info string, plus the
 * error and success texts of the reply. Gson fills it, and only getters are offered. Being
 * Serializable lets Release keep it as a field.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DocumentContent implements Serializable {

    @SerializedName("ReleaseDate")
    private String releaseDate;

    @SerializedName("content")
    private String content;

    @SerializedName("ErrorText")
    private String errorText;

    @SerializedName("additionalInfo")
    private String additionalInfo;

    @SerializedName("SuccessText")
    private String successText;

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getContent() {
        return content;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getSuccessText() {
        return successText;
    }
}
