// Stand-in for the host runtime (io.dcloud), which no registry serves: the page's web view, its frame
// and its app over an Activity and a page URL. It keeps (and prints) the callbacks the page is handed.
package io.dcloud.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HostWebview implements IWebview, IFrameView, IApp {

    /** A callback as the page gets it. */
    public static class Callback {
        public final String id;
        public final int status;
        public final String message;
        public final boolean keepCallback;

        Callback(String id, int status, String message, boolean keepCallback) {
            this.id = id;
            this.status = status;
            this.message = message;
            this.keepCallback = keepCallback;
        }

        @Override
        public String toString() {
            return "callback " + id + " status " + status + " " + message + " keepCallback " + keepCallback;
        }
    }

    public final List<Callback> callbacks = new ArrayList<>();
    private final List<ISysEventListener> activityResultListeners = new ArrayList<>();
    private final Activity activity;
    private final String fullUrl;

    public HostWebview(Activity activity, String fullUrl) {
        this.activity = activity;
        this.fullUrl = fullUrl;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public IFrameView obtainFrameView() {
        return this;
    }

    @Override
    public String obtainFullUrl() {
        return fullUrl;
    }

    @Override
    public void executeCallback(String callbackId, int status, String message, boolean keepCallback) {
        // Unlike the host, which hands the callback to the page's script, this stub only prints it
        // and records it in callbacks.
        Callback callback = new Callback(callbackId, status, message, keepCallback);
        System.out.println(callback);
        callbacks.add(callback);
    }

    @Override
    public IApp obtainApp() {
        return this;
    }

    @Override
    public String convert2LocalFullPath(String fullUrl, String path) {
        if (path.startsWith("/")) {
            return path;
        }
        return new File(new File(fullUrl.replaceFirst("^file://", "")).getParentFile(), path).getPath();
    }

    @Override
    public String convert2AbsFullPath(String fullUrl, String path) {
        return convert2LocalFullPath(fullUrl, path);
    }

    @Override
    public void registerSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        // The event type is ignored in this stub, so every registered listener receives activity
        // results.
        activityResultListeners.add(listener);
    }

    @Override
    public void unregisterSysEventListener(ISysEventListener listener, ISysEventListener.SysEventType type) {
        activityResultListeners.remove(listener);
    }

    /** Delivers the activity's result to the registered listeners, as the host does. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ISysEventListener listener : new ArrayList<>(activityResultListeners)) {
            listener.onExecute(ISysEventListener.SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
        }
    }
}
