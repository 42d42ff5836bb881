// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.application;

import android.app.Application;

/** The host's Application class, which the app's Application extends. */
public class DCloudApplication extends Application {
}
