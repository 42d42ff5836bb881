package cn.evtatra.ypzan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.dcloud.host.HostWebview;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A page of the app, in the host's web view stand-in over an activity, calling YpzanTools. */
abstract class PageTestBase {

    Activity activity;
    HostWebview page;
    final YpzanTools tools = new YpzanTools();

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new HostWebview(activity, "file://" + activity.getFilesDir() + "/www/index.html");
    }

    static JSONArray args(String json) throws JSONException {
        return new JSONArray(json);
    }

    /** The messages the page got so far, after the main looper ran its due tasks. */
    List<String> messages() {
        shadowOf(Looper.getMainLooper()).idle();
        return page.callbacks.stream().map(callback -> callback.message).toList();
    }

    String lastMessage() {
        List<String> messages = messages();
        return messages.get(messages.size() - 1);
    }
}
