// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/** The page's web view. */
public interface IWebview {

    Activity getActivity();

    Context getContext();

    IFrameView obtainFrameView();

    /** The page's URL. */
    String obtainFullUrl();

    /** Hands a callback to the page; JSUtil calls it. message is JSON. */
    void executeCallback(String callbackId, int status, String message, boolean keepCallback);
}
