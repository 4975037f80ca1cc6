/*
 * Formats a price as dollars using the saved language preference. French gets French separators
 * and a trailing " $"; any other language gets US separators and a leading "$".
 */
package com.cyterix.ikea.utils;

import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class StringLocalizeUtil {



    public static String getStringLocalized(float price){
        String languageToLoad  = IkeaPreferences.getStringPref(Defines.PREF_LANGUAGE, Defines.PREF_ENGLISH);

        NumberFormat nf = null;
        // This is a substring test, so any saved language value that contains the French code
        // takes the French format.
        if(languageToLoad.contains(Defines.PREF_FRENCH)) {
            nf = NumberFormat.getInstance(Locale.FRENCH);
        }
        else{
            nf = NumberFormat.getInstance(Locale.US);
        }
        DecimalFormat df = (DecimalFormat)nf;
        // Keeps at least one integer digit and exactly two decimals. For example, 1234.5 gives
        // "$1,234.50" in English and "1 234,50 $" in French.
        df.applyPattern("##,##0.00");
        String s = df.format(price);
        if(languageToLoad.contains(Defines.PREF_FRENCH)) {
            s+= " $";
        }
        else
            s = "$"+s;

        Log.d("mik", s);
        return s;

    }

    public static String getStringLocalizedNoCents(float price){
        String languageToLoad  = IkeaPreferences.getStringPref(Defines.PREF_LANGUAGE, Defines.PREF_ENGLISH);

        NumberFormat nf = null;
        if(languageToLoad.contains(Defines.PREF_FRENCH)) {
            nf = NumberFormat.getInstance(Locale.FRENCH);
        }
        else{
            nf = NumberFormat.getInstance(Locale.US);
        }
        DecimalFormat df = (DecimalFormat)nf;
        // No fraction digits, and DecimalFormat rounds half-even by default, so 1234.5 gives
        // "$1,234" and 1235.5 gives "$1,236".
        df.applyPattern("##,###");
        String s = df.format(price);
        if(languageToLoad.contains(Defines.PREF_FRENCH)) {
            s+= " $";
        }
        else
            s = "$"+s;
        return s;

    }
}
