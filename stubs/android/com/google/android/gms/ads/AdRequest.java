/*
 * Stand-in for the ad service's AdRequest, written for this project: the app builds one and hands
 * it to AdView.loadAd. No ads are fetched.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
