/*
 * Base for the Robolectric tests: before each test it builds a fresh activity and a HostWebview
 * page at files/www/index.html, which is what the jobs resolve relative paths against. JUnit
 * creates a new instance for each test, so each test also gets its own YpzanTools. The helpers
 * parse arguments and read the page's callbacks after the main looper runs. They also grant
 * permissions, install packages by name, and register fake video metadata and a track for a path.
 */
package cn.evtatra.ypzan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import io.dcloud.host.HostWebview;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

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
        // org.json accepts single-quoted strings and unquoted keys, so tests can write arguments
        // in JavaScript style.
        return new JSONArray(json);
    }

    /** The messages the page got so far, after the main looper ran its due tasks. */
    List<String> messages() {
        // Runs the main looper first so callbacks posted there are included.
        shadowOf(Looper.getMainLooper()).idle();
        return page.callbacks.stream().map(callback -> callback.message).toList();
    }

    String lastMessage() {
        List<String> messages = messages();
        // Throws IndexOutOfBoundsException when no callback has arrived yet.
        return messages.get(messages.size() - 1);
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        // Only the package name is needed for the getPackageInfo lookup.
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void addVideo(String path, int width, int height, int rotation) {
        // Retriever metadata and the extractor track are both keyed by this source made from the
        // path.
        DataSource source = DataSource.toDataSource(path);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "2000000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + rotation);
        // Duration in milliseconds, which the plug-in reports as 12.5 seconds.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        // No sample data is needed; only the track format is read.
        ShadowMediaExtractor.addTrack(source, format, new byte[0]);
    }
}
