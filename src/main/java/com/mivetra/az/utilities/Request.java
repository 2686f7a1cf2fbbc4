/*
 * Wraps the app's server calls: each public method picks a URL from string resources, formatting
 * in a page, id or search fields as needed, and attaches an email and password as a JSON object
 * when the endpoint needs a login. It then queues a Volley request through AppController. Every
 * method calls myCallback.onStartRequest before queueing. Later the callback gets either
 * onResponce with the matching Parser result or onError with the VolleyError. The methods with a
 * return type all return null, so results reach callers only through the callback.
 */
package com.mivetra.az.utilities;

import android.app.Activity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.mivetra.az.R;
import com.mivetra.az.models.Balance;
import com.mivetra.az.models.Document;
import com.mivetra.az.models.MyCallback;
import com.mivetra.az.models.News;
import com.mivetra.az.models.OnlineTransaction;
import com.mivetra.az.models.OnlineTransactionParams;
import com.mivetra.az.models.Purchase;
import com.mivetra.az.models.Release;
import com.mivetra.az.models.Search;
import com.mivetra.az.models.Transaction;
import com.mivetra.az.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Request {

    /**
     * Context for getString and AppData.getUserInfo in every method that doesn't take its own
     * Activity argument.
     */
    private Activity activity;

    public Request(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fetches one page of news without a login: page is formatted into url_news, and the null JSON
     * argument means no credentials go with the request.
     */
    public List<News> getNews(final MyCallback myCallback, int page) {
        String tag_json_obj = "json_obj_req";

        String url = String.format(activity.getString(R.string.url_news), page);
        // onStartRequest runs synchronously before the request is queued, so a caller's loading
        // state is set before any reply or error can arrive.
        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseNews(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * The category list comes back as a JSON array, hence CustomJsonArrayRequest and
     * Parser.parseCatagories; there is no login and no paging.
     */
    public void getCatagories(final MyCallback myCallback) {
        String tag_json_obj = "json_obj_req";

        String url = activity.getString(R.string.url_categories);
        myCallback.onStartRequest();
        JsonArrayRequest jsonArrReq = new CustomJsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        myCallback.onResponce(new Parser().parseCatagories(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonArrReq, tag_json_obj);
    }

    /**
     * Same array request as getCatagories, against url_classes and parsed by parseClasses.
     */
    public void getClasses(final MyCallback myCallback) {
        String tag_json_obj = "json_obj_req";

        String url = activity.getString(R.string.url_classes);

        myCallback.onStartRequest();
        JsonArrayRequest jsonArrReq = new CustomJsonArrayRequest(url,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        myCallback.onResponce(new Parser().parseClasses(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonArrReq, tag_json_obj);
    }

    /**
     * Needs a stored user: its email and password are read from AppData.getUserInfo with no null
     * check and passed through credentials, while page fills url_purchases.
     */
    public List<Purchase> getPurchases(final MyCallback myCallback, int page) {
        String tag_json_obj = "json_obj_req";
        User user = AppData.getUserInfo(activity);
        String url = String.format(activity.getString(R.string.url_purchases), page);
        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, credentials(user.getEmail(), user.getPassword()),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parsePurchases(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * The activity argument shadows the field, so both the stored user and url_payments are read
     * through the caller's Activity here.
     */
    public List<Transaction> getTransactions(final MyCallback myCallback, Activity activity) {

        String tag_json_obj = "json_obj_req";
        User user = AppData.getUserInfo(activity);
        String url = activity.getString(R.string.url_payments);

        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, credentials(user.getEmail(), user.getPassword()),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseTransactions(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * Same shape as getTransactions, against url_online_payments and parsed by
     * parseOnlineTransactions, again reading through the activity argument.
     */
    public List<OnlineTransaction> getOnlineTransactions(final MyCallback myCallback, Activity activity) {

        String tag_json_obj = "json_obj_req";
        User user = AppData.getUserInfo(activity);
        String url = activity.getString(R.string.url_online_payments);

        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, credentials(user.getEmail(), user.getPassword()),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseOnlineTransactions(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * transactionId is formatted into url_online_payments_params; the
     * parseOnlineTransactionsParams result reaches the caller only through the callback.
     */
    public OnlineTransactionParams getOnlineTransactionsParams(final MyCallback myCallback, Activity activity, final String transactionId) {

        String tag_json_obj = "json_obj_req";
        User user = AppData.getUserInfo(activity);
        String url = String.format(activity.getString(R.string.url_online_payments_params), transactionId);

        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, credentials(user.getEmail(), user.getPassword()),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseOnlineTransactionsParams(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * Unlike the other logged-in calls, it takes email and password from the caller instead of
     * AppData, so any pair can be checked, stored or not.
     */
    public Balance getBalance(final MyCallback myCallback,
                              String email, String password) {

        String tag_json_obj = "json_obj_req";

        String url = activity.getString(R.string.url_balance);

        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, credentials(email, password),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseBalance(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * id is formatted into url_news_content as a string, with no login sent.
     */
    public String getNewsContent(final MyCallback myCallback, String id) {

        String tag_json_obj = "json_obj_req";

        String url = String.format(activity.getString(R.string.url_news_content), id);
        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseNewsContent(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * Picks one of three URLs. With no stored user or an inactive one, it uses
     * url_document_content_free and sends no login. With an active user, it sends credentials and
     * uses url_document_content_with_confirm when isConfirmed is true, otherwise
     * url_document_content_purchased. Example: an active user with isConfirmed false gets the
     * purchased URL with docId and contentId formatted in.
     */
    public String getDocumentContent(final MyCallback myCallback, String docId, String contentId, Boolean isConfirmed) {

        String tag_json_obj = "json_obj_req";
        String url = "";

        User user = AppData.getUserInfo(activity);
        // Stays null on the free path, so that request carries no login.
        JSONObject login = null;
        if (user == null || !user.isActive())
            url = String.format(activity.getString(R.string.url_document_content_free),
                    docId, contentId);
        else {
            login = credentials(user.getEmail(), user.getPassword());
            // isConfirmed is a Boolean unboxed here, so it must be non-null whenever the user is
            // active; on the free path it is never read.
            if (isConfirmed)
                url = String.format(activity.getString(R.string.url_document_content_with_confirm),
                        docId, contentId);
            else
                url = String.format(activity.getString(R.string.url_document_content_purchased),
                        docId, contentId);
        }

        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, login,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseDocumentContent(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * typeDoc selects the URL: LAST_DOC and FREE_DOC only format in the page, while SEARCHED_DOC
     * builds a query from search, which is read only in that case.
     */
    public List<Document> getDocuments(final MyCallback myCallback, int page, int typeDoc, final Search search) {

        String tag_json_obj = "json_obj_req";
        String url = "";
        switch (typeDoc) {
            case Constants.LAST_DOC:
                url = String.format(activity.getString(R.string.url_last_documents), page);
                break;

            case Constants.SEARCHED_DOC:

                // Each id becomes a repeated array parameter ending in &. For example, categories
                // 3 and 7 give Vsdcontents[categories][]=3&Vsdcontents[categories][]=7&, which is
                // inserted whole into the format string.
                StringBuilder categoriesId = new StringBuilder();
                StringBuilder classesId = new StringBuilder();

                for (String s : search.getCategoriesId()) {
                    categoriesId.append("Vsdcontents[categories][]=" + s + "&");
                }

                for (String s : search.getClassesId()) {
                    classesId.append("Vsdcontents[classes][]=" + s + "&");
                }

                try {
                    // isInText true maps to 0 and false to 1. Only the search text and document
                    // number are URL-encoded; dates, state and the id fragments go in unchanged,
                    // and page is the last argument.
                    url = String.format(activity.getString(R.string.url_search_documents),
                            search.isInText() ? "0" : "1",
                            URLEncoder.encode(search.getSearchText(), "UTF-8"),
                            URLEncoder.encode(search.getDocumentNumber(), "UTF-8"),
                            search.getDocumentStartDate(),
                            search.getDocumentEndDate(),
                            search.getDocumentState(),
                            categoriesId.toString(),
                            classesId.toString(),
                            page);
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this branch is not
                    // expected to run.
                    e.printStackTrace();
                }
                break;

            case Constants.FREE_DOC:
                url = String.format(activity.getString(R.string.url_free_documents), page);
                break;
        }

        // The logged URL holds only search fields, since this request passes null and sends no
        // login.
        Log.d("url", url);

        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseDocuments(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * Sends the given email and password to url_login and hands the parseUser result for the JSON
     * reply to the callback.
     */
    public User getLoginInfo(final MyCallback myCallback,
                             String email, String password) {

        String tag_json_obj = "json_obj_req";

        String url = activity.getString(R.string.url_login);

        myCallback.onStartRequest();
        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, credentials(email, password),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseUser(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /**
     * Unlike the others, this posts a plain Volley StringRequest with form fields, not a
     * CustomJsonObjectRequest, and parses the raw string reply with the parseUser overload that
     * takes a String.
     */
    public User getRegistrationInfo(final MyCallback myCallback,
                                    final String name, final String email, final String password, final String password_repeat) {

        String tag_json_obj = "json_obj_req";

        String url = activity.getString(R.string.url_registration);

        myCallback.onStartRequest();
        StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The raw server reply is logged at error level before it is parsed.
                        Log.e("responce", response);
                        myCallback.onResponce(new Parser().parseUser(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
                error.printStackTrace();
            }
        }) {
            // Volley calls getParams to build the form body; the four fields use Webuser[...]
            // names, with password_repeat sent separately as Pass2.
            @Override
            public HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("Webuser[Email]", email);
                params.put("Webuser[Name]", name);
                params.put("Webuser[Pass]", password);
                params.put("Webuser[Pass2]", password_repeat);
                // Only the field names are logged, never the passwords
                Log.d("object", params.keySet().toString());

                return params;
            }

            // The returned headers apply to this request only; the User-Agent marks the client as
            // android.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("User-Agent", "android");
                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }

            // Volley's HTTP stacks take the body's Content-Type from this method, and Volley
            // encodes getParams in UTF-8 by default, which matches the charset declared here.
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        // A 50 000 ms timeout with 0 retries and multiplier 1.0 means a single attempt, so a slow
        // registration is never posted a second time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_json_obj);
        return null;
    }

    /**
     * Follows the same login rule as getDocumentContent. No stored user, or an inactive one,
     * fetches url_document_release_free with no login; an active user fetches
     * url_document_release_user with credentials. documentID is formatted into either URL.
     */
    public List<Release> getDocumentReleases(final MyCallback myCallback, int documentID) {
        String tag_json_obj = "json_obj_req";

        User user = AppData.getUserInfo(activity);
        String url = "";
        JSONObject login = null;
        if (user == null || !user.isActive())
            url = String.format(activity.getString(R.string.url_document_release_free), documentID);
        else {
            url = String.format(activity.getString(R.string.url_document_release_user), documentID);
            login = credentials(user.getEmail(), user.getPassword());
        }

        myCallback.onStartRequest();

        JsonObjectRequest jsonObjReq = new CustomJsonObjectRequest(url, login,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        myCallback.onResponce(new Parser().parseReleases(response));
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                myCallback.onError(error);
            }
        });

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        return null;
    }

    /** The login a request sends in its body, so that it stays out of the URL. */
    private static JSONObject credentials(String email, String password) {
        // Only the keys email and pass are set, and each call builds a new JSONObject from this
        // map.
        Map<String, String> credentials = new HashMap<String, String>();
        credentials.put("email", email);
        credentials.put("pass", password);
        return new JSONObject(credentials);
    }
}
