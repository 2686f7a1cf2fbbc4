/*
 * Holds the account balance reply as Gson reads it: the amount, the last active and last free
 * dates, a display name for each of those three, and an error text. Every value stays a string,
 * and with no setters only deserialization fills the fields.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

public class Balance {

    @SerializedName("ErrorText")
    private String errorText;

    @SerializedName("Balance")
    private String amount;

    @SerializedName("LastActiveDate")
    private String lastActiveDate;

    @SerializedName("LastFreeDate")
    private String lastFreeDate;

    @SerializedName("LastActiveDateName")
    private String lastActiveDateName;

    @SerializedName("LastFreeDateName")
    private String lastFreeDateName;

    @SerializedName("BalanceName")
    private String balanceName;

    public String getAmount() {
        return amount;
    }

    public String getLastActiveDate() {
        return lastActiveDate;
    }

    public String getLastFreeDate() {
        return lastFreeDate;
    }

    public String getLastActiveDateName() {
        return lastActiveDateName;
    }

    public String getLastFreeDateName() {
        return lastFreeDateName;
    }

    public String getErrorText() {
        return errorText;
    }

    public String getBalanceName() {
        return balanceName;
    }
}
