/*
 * Orders date strings by the dates they denote, parsing both with the default locale on every
 * call.
 */
package com.mivetra.az.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class CustomComparatorForDate implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {

        // Sorts "dd MMM yyyy" date strings, newest first
        Date d1 = null, d2 = null;

        int ret = 0;
        try {
            d1 = new SimpleDateFormat("dd MMM yyyy", Locale
                    .getDefault()).parse(lhs);
            d2 = new SimpleDateFormat("dd MMM yyyy", Locale
                    .getDefault()).parse(rhs);

            // E.g. lhs "01 Jan 2020" and rhs "05 Mar 2021" give a positive result.
            ret = d2.compareTo(d1);
        } catch (ParseException e) {
            // An unparsable string makes the pair compare equal.
            e.printStackTrace();
        }
        return ret;

    }

}
