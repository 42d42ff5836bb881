// Stand-in for the Umeng share and sign-in service (com.umeng.socialize), which no registry serves:
// only what this plug-in calls; nothing is shared and no one signs in.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/** An image to share: a local file or a URL. */
public class UMImage {

    final Object source;
    UMImage thumb;

    public UMImage(Context context, File file) {
        source = file;
    }

    public UMImage(Context context, String url) {
        source = url;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return String.valueOf(source);
    }
}
