/*
 * Stores a language code in the default preferences, sets it as the JVM default locale and pushes
 * it into resource configurations. getCurrentLocale reads it back for locale-aware formatting.
 */
package com.zenlelor.trx.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.zenlelor.trx.utils.Constants;

import java.util.Locale;

/**
 * Keeps the chosen language in the default preferences and applies it to the resources.
 */
public class LocaleHelper {

    /**
     * Stores the language and applies it.
     */
    public static void onCreate(Context context, String language) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Writing the code back keeps getCurrentLocale in step with what is applied.
        preferences.edit().putString(Constants.LANGUAGE_PREF, language).apply();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        updateResources(context.getResources(), locale);
        // Both the given context's and the application's resources are updated, because toasts
        // elsewhere read strings through the application context.
        updateResources(context.getApplicationContext().getResources(), locale);
    }

    /**
     * The stored language, else the language the resources are in.
     */
    public static Locale getCurrentLocale(Context context) {
        String language = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(Constants.LANGUAGE_PREF, null);
        if (!Constants.isStringEmpty(language)) {
            return new Locale(language);
        }
        Locale locale = context.getResources().getConfiguration().locale;
        // Locale.getDefault is the last resort when the configuration has no locale.
        return locale != null ? locale : Locale.getDefault();
    }

    private static void updateResources(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
