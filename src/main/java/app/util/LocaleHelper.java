/*
 * Stores the chosen UI language in private shared preferences under the key language. It applies
 * that language by replacing the resource configuration's locale and the JVM default locale.
 * applySavedLanguage reads the stored code, defaulting to en, then writes it back and updates the
 * given context. setLanguage stores a new code only if it differs from the saved one, then applies
 * the saved language to both the given context and the application context.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.evtaNex.MyApplication;

import java.util.Locale;

public class LocaleHelper {
    public static Context applySavedLanguage(Context context) {
        String lang = getSavedLanguage(context);
        applyLanguage(context, lang);

        return context;
    }

    public static void applyLanguage(Context context, String lang) {
        saveLanguage(context, lang);
        updateLocale(context, lang);
    }

    public static String getSavedLanguage(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED", Context.MODE_PRIVATE);
        String result = sharedPreferences.getString("language",null);
        // An absent entry yields en, so callers always get a non-null code.
        if (result != null)
            return result;
        else
            return "en";
    }

    public static void setLanguage(Context context,String lang){
        // A matching value skips the write, but the language is still reapplied below.
        if (!lang.equals(getSavedLanguage(context))) {
            SharedPreferences.Editor editor = context.getSharedPreferences("SHARED", Context.MODE_PRIVATE).edit();
            editor.putString("language", lang);
            editor.apply();
        }

        applySavedLanguage(context);
        // The application context is updated as well, so resources loaded outside the given
        // context use the same language.
        applySavedLanguage(MyApplication.getAppContext());

    }

    private static void saveLanguage(Context context, String lang) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARED", Context.MODE_PRIVATE).edit();
        editor.putString("language", lang);
        editor.apply();
    }

    private static Context updateLocale(Context context, String lang) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());

        Locale locale = new Locale(lang);
        // This changes the process-wide default locale, not only this context's resources.
        Locale.setDefault(locale);

        config.locale = locale;
        // The existing Resources object is updated in place, so the returned context is the same
        // object that was passed in.
        res.updateConfiguration(config, res.getDisplayMetrics());

        return context;
    }
}
