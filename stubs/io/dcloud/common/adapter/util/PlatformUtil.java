// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.adapter.util;

import android.content.Context;

/** Small values kept across starts, in SharedPreferences named by file. */
public class PlatformUtil {

    public static void setBundleData(String file, String key, String value) {
        AndroidResources.context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /** The stored value, "" when none is stored. */
    public static String getBundleData(String file, String key) {
        return AndroidResources.context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }
}
