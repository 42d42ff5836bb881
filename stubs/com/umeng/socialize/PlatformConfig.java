// Stand-in for the Umeng share and sign-in service (com.umeng.socialize), which no registry serves:
// only what this plug-in calls; nothing is shared and no one signs in.
package com.umeng.socialize;

/** The platforms' keys, kept for the process. */
public class PlatformConfig {

    static String weixinId, weixinSecret, weixinFileProvider, qqId, qqKey, qqFileProvider;

    public static void setWeixin(String id, String secret) {
        weixinId = id;
        weixinSecret = secret;
    }

    public static void setWXFileProvider(String authority) {
        weixinFileProvider = authority;
    }

    public static void setQQZone(String id, String key) {
        qqId = id;
        qqKey = key;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }
}
