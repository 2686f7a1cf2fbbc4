/*
 * Keeps the signed-in user and a list of saved releases as Gson JSON strings in a private
 * SharedPreferences file named after the app package, and sets the default locale from a language
 * preference. The user sits under "login" and the releases under "releases" as one JSON array;
 * each release method reads that array whole and commits it back synchronously. removeRelease
 * rebuilds the array through addRelease, so addRelease's duplicate check and date stamping apply
 * to every surviving entry.
 */
package com.mivetra.az.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.mivetra.az.models.Release;
import com.mivetra.az.models.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppData {

    public static User getUserInfo(Activity context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        User user = null;
        // Null is returned when no user was saved or after userLogout removed the key.
        if (sharedPreferences.contains("login")) {

            Gson gson = new Gson();
            user = gson.fromJson(sharedPreferences.getString("login", "{}"), User.class);

        }
        return user;

    }

    public static void setUserInfo(Activity context, User user) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A null user is ignored; only userLogout clears the stored one.
        if (user != null) {
            sharedPreferences.edit().putString("login", gson.toJson(user)).commit();
        }

    }

    public static void userLogout(Activity activity) {

        SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        sharedPreferences.edit().putString("login", null).commit();
        sharedPreferences.edit().remove("login").commit();

    }

    //   ---------------------------  user documents functions -------------------------------------------
    //return true if release not exits
    public static boolean addRelease(Activity context, Release release) {
        boolean result = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        // The date is stamped before the duplicate check, so the caller's object changes even when
        // false is returned; getReleases sorts on this date.
        release.setSavedDate(new Date());
        Gson gson = new Gson();

        Release[] releases = gson.fromJson(sharedPreferences.getString("releases", "[]"), Release[].class);
        // Matching is by id alone, so a stored id blocks the write whatever the other fields hold.
        for (Release r : releases) {
            if (release.getId().equals(r.getId()))
                return result;
        }


        try {
            // The new release's Gson JSON is appended to the stored array, and earlier entries
            // stay as their stored text.
            JSONArray jsonArray = new JSONArray(sharedPreferences.getString("releases", "[]"));

            JSONObject jsonObject = new JSONObject(gson.toJson(release));
            jsonArray.put(jsonObject);
            sharedPreferences.edit().putString("releases", jsonArray.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        result = true;
        return result;
    }


    public static boolean isReleaseExists(Activity context, Release release) {

        boolean result = false;

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        Gson gson = new Gson();

        Release[] releases = gson.fromJson(sharedPreferences.getString("releases", "[]"), Release[].class);
        for (Release r : releases) {
            if (release.getId().equals(r.getId())) {
                result = true;
                break;
            }
        }

        return result;
    }


    public static List<Release> getReleases(Activity context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        Gson gson = new Gson();
        Log.d("relese", sharedPreferences.getString("releases", "[]"));
        // Arrays.asList gives a fixed-size list over the parsed array, so in-place sorting works
        // but callers cannot add or remove.
        List<Release> releases = Arrays.asList(gson.fromJson(sharedPreferences.getString("releases", "[]"), Release[].class));


        // newest saved first
        Collections.sort(releases, new Comparator<Release>() {
            @Override
            public int compare(Release lhs, Release rhs) {
                // Reversed operands give descending order, e.g. a release saved today comes before
                // one saved yesterday.
                return rhs.getSavedDate().compareTo(lhs.getSavedDate());
            }
        });

        return releases;

    }


    public static void removeRelease(Activity context, Release release) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);

        Gson gson = new Gson();

        Release[] releases = gson.fromJson(sharedPreferences.getString("releases", "[]"), Release[].class);

        JSONArray jsonArray = new JSONArray();

        // Emptying the stored array first lets each addRelease call rebuild from scratch without
        // its duplicate check rejecting the survivors.
        sharedPreferences.edit().putString("releases", jsonArray.toString()).commit();
        for (Release tempRelease : releases) {
            // Every survivor is re-stamped with the current time and committed separately, so
            // earlier saved dates are lost and n survivors cost n read-write cycles.
            if (!tempRelease.getId().equals(release.getId()))
                addRelease(context, tempRelease);
        }

    }


    public static void changeDefaultLocale(Activity context) {
        // This is the app's default preferences file, not the package-named one above; "az" is
        // used when no language was chosen.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String lang = sharedPref.getString(Constants.PREF_LANGUAGE_KEY, "az");
        switch (lang) {
            case "az":
                Locale.setDefault(new Locale("az"));
                break;
            case "ru":
                Locale.setDefault(new Locale("ru"));
                break;
            case "en":
                Locale.setDefault(Locale.US);
                break;
            // Any other value leaves the current default locale unchanged.
            default:
                break;
        }
    }


}
