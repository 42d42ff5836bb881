// Stand-in for the Umeng share and sign-in service (com.umeng.socialize), which no registry serves:
// only what this plug-in calls; nothing is shared and no one signs in.
package com.umeng.socialize;

public class UMShareConfig {

    boolean needAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean need) {
        needAuthOnGetUserInfo = need;
    }
}
