/*
 * Turns server JSON responses into model objects by taking a named array or the whole object,
 * converting it to text and letting Gson bind it to the model class. Each method builds its own
 * Gson instance, so the class holds no state and the methods can be called in any order. Syntax
 * and missing-key errors are printed and swallowed. On such an error parseNews returns an empty
 * list, while every other method returns null, so callers must null-check.
 */
package com.mivetra.az.utilities;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.mivetra.az.models.Balance;
import com.mivetra.az.models.Category;
import com.mivetra.az.models.Classes;
import com.mivetra.az.models.Document;
import com.mivetra.az.models.DocumentContent;
import com.mivetra.az.models.News;
import com.mivetra.az.models.OnlineTransaction;
import com.mivetra.az.models.OnlineTransactionParams;
import com.mivetra.az.models.Purchase;
import com.mivetra.az.models.Release;
import com.mivetra.az.models.Transaction;
import com.mivetra.az.models.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    public List<News> parseNews(JSONObject jsonObject) {

        Log.d("news", jsonObject.toString());
        Gson gson = new Gson();
        List<News> list = null;

        try {
            // A response without the "News" key is treated as an empty feed rather than an error.
            if (!jsonObject.has("News")) {
                return new ArrayList<>();
            }
            News[] newsArr = gson.fromJson(jsonObject.getJSONArray("News").toString(), News[].class);
            // The list from Arrays.asList is fixed-size, whereas the empty fallback is an
            // ArrayList, so whether add works depends on which path ran.
            list = Arrays.asList(newsArr);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This branch runs when "News" is not an array or Gson rejects it, which keeps the result
        // non-null.
        if (list == null)
            list = new ArrayList<>();
        return list;
    }


    public Classes[] parseClasses(JSONArray jsonArray) {

        Gson gson = new Gson();
        Classes[] classes = null;

        try {
            // The array is passed in directly, so no key lookup can fail here; only a binding
            // error yields null.
            classes = gson.fromJson(jsonArray.toString(), Classes[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return classes;
    }


    public Category[] parseCatagories(JSONArray jsonArray) {

        Gson gson = new Gson();
        Category[] categories = null;

        try {
            categories = gson.fromJson(jsonArray.toString(), Category[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return categories;
    }

    public List<Purchase> parsePurchases(JSONObject jsonObject) {

        Gson gson = new Gson();
        List<Purchase> list = null;

        try {
            // This reads the same "Transactions" key as parseTransactions but binds it to
            // Purchase, so the two differ only in the model they fill.
            Purchase[] purchases = gson.fromJson(jsonObject.getJSONArray("Transactions").toString(), Purchase[].class);
            list = Arrays.asList(purchases);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<Transaction> parseTransactions(JSONObject jsonObject) {

        Gson gson = new Gson();
        List<Transaction> list = null;

        try {
            Transaction[] transactions = gson.fromJson(jsonObject.getJSONArray("Transactions").toString(), Transaction[].class);
            list = Arrays.asList(transactions);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<OnlineTransaction> parseOnlineTransactions(JSONObject jsonObject) {

        Gson gson = new Gson();
        List<OnlineTransaction> list = null;

        try {
            // The array is read from the key "Procuts" exactly as spelled; a response without that
            // key throws JSONException and yields null.
            OnlineTransaction[] onlineTransactions = gson.fromJson(jsonObject.getJSONArray("Procuts").toString(), OnlineTransaction[].class);
            list = Arrays.asList(onlineTransactions);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    public OnlineTransactionParams parseOnlineTransactionsParams(JSONObject jsonObject) {

        Gson gson = new Gson();
        OnlineTransactionParams onlineparams = null;

        try {
            // The whole response object is bound rather than a nested array, so the model's fields
            // are matched against the top-level keys.
            onlineparams = gson.fromJson(jsonObject.toString(), OnlineTransactionParams.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        return onlineparams;
    }

    public List<Release> parseReleases(JSONObject jsonObject) {

        Gson gson = new Gson();

        List<Release> list = null;

        try {
            // Releases come from the "Contents" array of the response.
            Release[] releases = gson.fromJson(jsonObject.getJSONArray("Contents").toString(), Release[].class);
            list = Arrays.asList(releases);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public List<Document> parseDocuments(JSONObject jsonObject) {

        Gson gson = new Gson();
        List<Document> list = null;

        try {
            // A missing "Documents" key returns null rather than an empty list, unlike parseNews.
            Document[] documents = gson.fromJson(jsonObject.getJSONArray("Documents").toString(), Document[].class);
            list = Arrays.asList(documents);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public User parseUser(JSONObject jsonObject) {

        Gson gson = new Gson();
        User user = null;

        try {
            user = gson.fromJson(jsonObject.toString(), User.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return user;

    }

    /**
     * This overload takes a raw JSON string, such as the Gson text AppData keeps under "login",
     * and skips the JSONObject round trip.
     */
    public User parseUser(String jsonObject) {

        Gson gson = new Gson();
        User user = null;

        try {
            user = gson.fromJson(jsonObject, User.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return user;
    }


    public String parseNewsContent(JSONObject jsonObject) {
        String content = null;
        try {
            // getString throws when "Content" is absent, so null is returned.
            content = jsonObject.getString("Content");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return content;
    }


    public Balance parseBalance(JSONObject jsonObject) {

        Gson gson = new Gson();
        Balance balance = null;

        try {
            balance = gson.fromJson(jsonObject.toString(), Balance.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return balance;
    }

    public DocumentContent parseDocumentContent(JSONObject jsonObject) {

        Gson gson = new Gson();
        DocumentContent doc = null;

        try {
            doc = gson.fromJson(jsonObject.toString(), DocumentContent.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return doc;
    }
}
