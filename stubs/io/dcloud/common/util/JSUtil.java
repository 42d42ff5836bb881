// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {

    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.executeCallback(callbackId, status, JSONObject.quote(message), keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        webview.executeCallback(callbackId, status, message.toString(), keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        webview.executeCallback(callbackId, status, message.toString(), keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, long message, int status, boolean keepCallback) {
        webview.executeCallback(callbackId, status, String.valueOf(message), keepCallback);
    }

    /** The value between single quotes, not escaped. */
    public static String wrapJsVar(String value) {
        return "'" + value + "'";
    }

    public static String wrapJsVar(String value, boolean isString) {
        return isString ? wrapJsVar(value) : value;
    }
}
