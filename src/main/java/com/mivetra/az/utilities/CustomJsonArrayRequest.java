/*
 * Passes the URL and both listeners unchanged to Volley's JsonArrayRequest, which delivers the
 * parsed array or the error to them.
 */
package com.mivetra.az.utilities;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * A GET request for a JSON array.
 */
public class CustomJsonArrayRequest extends JsonArrayRequest {

    public CustomJsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
