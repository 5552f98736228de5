/*
 * Reads and writes string values in one private SharedPreferences file, which is opened on each
 * call. getPref returns null for a missing key, and putPref stores a value, where a null value
 * removes the key.
 */
package app.ad.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AdPrefs {

    private static final AdLogger logger = new AdLogger(AdPrefs.class);

    private static final String PREFS_NAME = "bainu-ad-123";

    @Nullable
    public static String getPref(@NonNull String key, @NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    @SuppressLint("ApplySharedPref")
    public static void putPref(@NonNull String key, @Nullable String value, @NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored; the
        // lint suppression above covers this choice over apply.
        editor.commit();
    }
}
