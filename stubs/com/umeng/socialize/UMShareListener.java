// Stand-in for the Umeng share and sign-in service (com.umeng.socialize), which no registry serves:
// only what this plug-in calls; nothing is shared and no one signs in.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {

    void onStart(SHARE_MEDIA media);

    void onResult(SHARE_MEDIA media);

    void onError(SHARE_MEDIA media, Throwable throwable);

    void onCancel(SHARE_MEDIA media);
}
