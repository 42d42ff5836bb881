// Stand-in for the host runtime (io.dcloud), which no registry serves: only what this plug-in calls.
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

/** Base class of a feature whose public methods the page calls with (IWebview, JSONArray). */
public class StandardFeature {

    public void onStart(Context context, Bundle bundle, String[] args) {
    }
}
