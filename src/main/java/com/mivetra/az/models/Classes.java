/*
 * Read-only Gson model in which the JSON keys ID and Name fill id and name.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

public class Classes {

    @SerializedName("ID")
    private String id;

    @SerializedName("Name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
