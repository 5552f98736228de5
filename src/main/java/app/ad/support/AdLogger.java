/*
 * Tags log output with the owner's simple class name. debug writes only when enabledTags is empty
 * or contains this tag; error always writes, with the throwable.
 */
package app.ad.support;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class AdLogger {

    public static final Set<String> enabledTags = new HashSet<>();

    public static final AdLogger DEFAULT = new AdLogger(AdLogger.class);

    public final String tag;

    public AdLogger(Class<?> clazz) {
        this.tag = clazz.getSimpleName();
    }

    public void debug(String str) {
        if (!enabledTags.isEmpty() && !enabledTags.contains(tag)) {
            return;
        }
        Log.d("AdLogger: " + tag, str);
    }

    public void error(String str, Throwable t) {
        Log.e("AdLogger: " + tag, str, t);
    }
}
