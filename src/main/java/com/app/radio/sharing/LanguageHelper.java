/*
 * Holds the fixed list of countries offered by the app, built once from seven Language entries
 * when the class loads.
 */
package com.app.radio.sharing;

import android.content.Context;

import com.app.radio.models.Language;

import java.util.ArrayList;
import java.util.Arrays;

// The countries the app offers; the first one is the fallback. Same instances on every call.
public class LanguageHelper {

    private static final ArrayList<Language> LANGUAGES = new ArrayList<>(Arrays.asList(
            new Language("AM", "Armenia", "Հայաստան", "Armenia"),
            new Language("GE", "Georgia", "საქართველო", "Georgia"),
            new Language("RU", "Russia", "Россия", "Russia"),
            new Language("US", "United States", "United States", "USA"),
            new Language("GB", "United Kingdom", "United Kingdom", "UK"),
            new Language("FR", "France", "France", "France"),
            new Language("DE", "Germany", "Deutschland", "Germany")));

    /**
     * The list is returned without copying, so any change a caller makes to it is seen by all
     * later callers.
     */
    public static ArrayList<Language> languages(Context context) {
        return LANGUAGES;
    }
}
