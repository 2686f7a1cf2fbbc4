/*
 * One account movement read from JSON: amount, balance, date and time, and a description, all
 * strings with getters only.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

public class Transaction {

    @SerializedName("Amount")
    private String amount;

    @SerializedName("Balance")
    private String balance;

    @SerializedName("DateTime")
    private String dateTime;

    @SerializedName("Description")
    private String description;

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getDescription() {
        return description;
    }
}
