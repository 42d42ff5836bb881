// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.adapter.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AndroidResources {

    static Context context;

    public static void initAndroidResources(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The value of the application's meta-data of this name in the manifest, null when none. */
    public static String getMetaValue(String name) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
