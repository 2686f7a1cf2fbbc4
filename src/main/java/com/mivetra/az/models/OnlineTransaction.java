/*
 * One record read from JSON with an id, name, active period, balance, price and period, all kept
 * as the strings received. Only getters exist, so no code here changes the values after parsing;
 * being Serializable lets it be put into a Bundle.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnlineTransaction implements Serializable {

    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    @SerializedName("ActivePeriod")
    private String activePeriod;

    @SerializedName("Balance")
    private String balance;

    @SerializedName("Price")
    private String price;

    @SerializedName("Period")
    private String period;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getActivePeriod() {
        return activePeriod;
    }

    public String getBalance() {
        return balance;
    }

    public String getPrice() {
        return price;
    }

    public String getPeriod() {
        return period;
    }
}
