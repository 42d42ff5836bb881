/*
 * Robolectric test that plays the host for manual runs: it boots an activity, opens a HostWebview
 * page, and reads the feature elements of the asset registry. Each call from the JSON file named
 * by the "calls" system property creates its feature class on first use, through its no-argument
 * constructor, and then invokes method(IWebview, JSONArray) on it by reflection. The main looper
 * runs after each call so the page's posted callbacks happen before the return value is printed.
 */
package cn.evtatra.ypzan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.host.HostWebview;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start: does the host's part. Reads the feature registry from assets data/dcloud_properties.xml, creates
 * each registered feature and calls its methods as a page does, from the JSON file named by -Dcalls:
 * [[feature, method, [arguments…]], …]. Prints each call, its return value and the page's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HostWebview page = new HostWebview(activity, "file://" + activity.getFilesDir() + "/www/index.html");
        NodeList registry = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(activity.getAssets().open("data/dcloud_properties.xml")).getElementsByTagName("feature");
        Map<String, Object> features = new HashMap<>();
        // The "calls" property must be set, since Paths.get(null) throws NullPointerException; the
        // file is decoded as UTF-8.
        JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), "UTF-8"));
        for (int i = 0; i < calls.length(); i++) {
            JSONArray call = calls.getJSONArray(i);
            String feature = call.getString(0);
            // Instances are cached by name, so later calls on the same feature reuse one object
            // and whatever state it holds.
            if (!features.containsKey(feature)) {
                for (int j = 0; j < registry.getLength(); j++) {
                    Element element = (Element) registry.item(j);
                    if (element.getAttribute("name").equals(feature)) {
                        // When several elements share a name, the last one wins; with no match
                        // nothing is stored, and the call below fails on a null instance.
                        features.put(feature, Class.forName(element.getAttribute("value")).getConstructor().newInstance());
                    }
                }
            }
            Object instance = features.get(feature);
            System.out.println("> " + feature + "." + call.getString(1) + " " + call.getJSONArray(2));
            // getMethod finds only public methods whose parameters are exactly IWebview and
            // JSONArray.
            Object result = instance.getClass().getMethod(call.getString(1), IWebview.class, JSONArray.class)
                    .invoke(instance, page, call.getJSONArray(2));
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("  returned " + result);
        }
    }
}
