// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.adapter.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

/** The host's permission prompt; here it reports whether the app holds each permission. */
public class PermissionUtil {

    public interface Request {
        void onGranted(String permission);

        void onDenied(String permission);
    }

    /** "android.permission.CAMERA" or "CAMERA" gives "android.permission.CAMERA"; a name Android lacks gives null. */
    public static String convert2SystemPermission(String permission) {
        if (permission == null) {
            return null;
        }
        String prefix = "android.permission.";
        String name = permission.startsWith(prefix) ? permission.substring(prefix.length()) : permission;
        try {
            Object value = Manifest.permission.class.getField(name).get(null);
            return (prefix + name).equals(value) ? (String) value : null;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static boolean useSystemPermission(Activity activity, String permission, Request request) {
        boolean granted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            request.onGranted(permission);
        } else {
            request.onDenied(permission);
        }
        return granted;
    }

    public static void useSystemPermissions(Activity activity, String[] permissions, Request request) {
        for (String permission : permissions) {
            useSystemPermission(activity, permission, request);
        }
    }
}
