package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the user that login answers. AppData stores it as JSON, the password included, so
 * later requests can send the credentials again.
 */
public class User {

    @SerializedName("Name")
    private String name;

    @SerializedName("Email")
    private String email;

    @SerializedName("Password")
    private String password;

    @SerializedName("Active")
    private boolean active;

    @SerializedName("ErrorText")
    private String errorText;

    @SerializedName("InfoText")
    private String infoText;

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isActive() {
        return active;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getInfoText() {
        return infoText;
    }
}
