/*
 * Holds a link together with a PostData set of named values, each tied by an annotation to an
 * upper-case key such as TERMINAL, AMOUNT, NONCE or P_SIGN. Every value is a string kept exactly
 * as received. Both classes only expose getters, so an instance is filled by deserialization and
 * then read field by field. Nothing here builds, checks or signs the values.
 */
package com.mivetra.az.models;

import com.google.gson.annotations.SerializedName;

public class OnlineTransactionParams {

    /**
     * A non-static inner class, so each PostData belongs to an enclosing OnlineTransactionParams
     * instance. The Java field names differ from the keys in places; for example, trttype reads
     * TRTYPE.
     */
    public class PostData {

        @SerializedName("TERMINAL")
        private String terminal;

        @SerializedName("TRTYPE")
        private String trttype;

        @SerializedName("AMOUNT")
        private String amount;

        @SerializedName("CURRENCY")
        private String currency;

        @SerializedName("ORDER")
        private String order;

        @SerializedName("COUNTRY")
        private String country;

        @SerializedName("EMAIL")
        private String email;

        @SerializedName("MERCH_GMT")
        private String merch_gmt;

        @SerializedName("TIMESTAMP")
        private String timestamp;

        @SerializedName("NONCE")
        private String nonce;

        @SerializedName("DESC")
        private String desc;

        @SerializedName("MERCH_NAME")
        private String merch_name;

        @SerializedName("MERCH_URL")
        private String merch_url;

        @SerializedName("BACKREF")
        private String backref;

        @SerializedName("P_SIGN")
        private String p_sign;

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getOrder() {
            return order;
        }

        public String getDesc() {
            return desc;
        }

        public String getMerch_name() {
            return merch_name;
        }

        public String getMerch_url() {
            return merch_url;
        }

        public String getTerminal() {
            return terminal;
        }

        public String getEmail() {
            return email;
        }

        public String getTrttype() {
            return trttype;
        }

        public String getCountry() {
            return country;
        }

        public String getMerch_gmt() {
            return merch_gmt;
        }

        public String getBackref() {
            return backref;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getNonce() {
            return nonce;
        }

        public String getP_sign() {
            return p_sign;
        }
    }

    /**
     * Unlike the PostData fields, link and postData have no key annotation, so any JSON mapping of
     * them rests on the field names.
     */
    private String link;

    private PostData postData;

    public String getLink() {
        return link;
    }

    public PostData getPostData() {
        return postData;
    }
}
