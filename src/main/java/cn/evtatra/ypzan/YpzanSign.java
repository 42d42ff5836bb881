/*
 * Computes a request signature from a JSON object: its values are sorted by key, joined into a
 * URL-encoded query, hashed with lower-case MD5, suffixed with a secret derived from two bundled
 * asset files, and hashed again. sign is the entry point and stores the webview in a static field
 * that _getSecretString reads, so that helper only works after sign has set it. All state is
 * static and unsynchronized across calls.
 */
package cn.evtatra.ypzan;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.util.Md5Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class YpzanSign {

    protected static IWebview webview;
    protected static String ser = "";

    public static String sign(IWebview pWebview, JSONObject jsonObj) {
        webview = pWebview;
        // json转map
        Map<String, String> map = _json2map(jsonObj);
        // map排序
        map = _sort(map);
        // 将map转为urlquery
        String requestString = _map2Urlstr(map);
        // md5，小写，追加secret
        requestString = Md5Utils.md5LowerCase(requestString);
        // The secret is appended after the first digest, so the final hash is md5(md5(query) +
        // secret).
        requestString += _getSecretString();
        requestString = Md5Utils.md5LowerCase(requestString);
        return requestString;
    }

    protected static String _getSecretString() {
        String newSer = "";
        try {
            InputStream fis1 = webview.getContext().getAssets().open("data/1.jpg");
            InputStream fis2 = webview.getContext().getAssets().open("data/1.png");
            byte[] buffer1 = new byte[fis1.available()];
            byte[] buffer2 = new byte[fis2.available()];
            fis1.read(buffer1);
            fis2.read(buffer2);
            fis1.close();
            fis2.close();
            // Each asset is hashed separately, the two digests are concatenated and hashed again
            // in lower case; on an IOException the trace is printed and the initial value is
            // returned.
            newSer = Md5Utils.md5(buffer1) + Md5Utils.md5(buffer2);
            newSer = Md5Utils.md5LowerCase(newSer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newSer;
    }

    protected static String _map2Urlstr(Map<String,String> map) {
        String requestString = "";
        if (map.isEmpty()) {
            return "";
        }
        try {
            for (String key : map.keySet()) {
                // Spaces become %%20 before encoding, which URLEncoder turns into %25%2520; the
                // replace below maps that back to %20, so "a b" ends up as a%20b rather than a+b.
                String value = trim(map.get(key)).replaceAll(" ", "%%20");
                // Keys whose trimmed value is empty are left out of the query.
                if (!value.equals("")) {
                    requestString += key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (requestString.isEmpty()) {
            return "";
        }
        // Drops the trailing ampersand and percent-encodes asterisks, which URLEncoder leaves as
        // they are.
        return requestString.substring(0, requestString.length() - 1).replaceAll("%25%2520", "%20").replaceAll("\\*","%2A");
    }

    protected static String trim(String in) {
        if (in.isEmpty()) {
            return "";
        }
        int length = in.length();
        int index = 0;
        Pattern pattern = Pattern.compile("[\\u007f-\\u009f]|\\u00ad|[\\u0483-\\u0489]|[\\u0559-\\u055a]|\\u058a|[\\u0591-\\u05bd]|\\u05bf|[\\u05c1-\\u05c2]|[\\u05c4-\\u05c7]|[\\u0606-\\u060a]|[\\u063b-\\u063f]|\\u0674|[\\u06e5-\\u06e6]|\\u070f|[\\u076e-\\u077f]|\\u0a51|\\u0a75|\\u0b44|[\\u0b62-\\u0b63]|[\\u0c62-\\u0c63]|[\\u0ce2-\\u0ce3]|[\\u0d62-\\u0d63]|\\u135f|[\\u2000-\\u200f]|[\\u2028-\\u202e]|\\u2044|\\u2071|[\\uf701-\\uf70e]|[\\uf710-\\uf71a]|\\ufb1e|[\\ufc5e-\\ufc62]|\\ufeff|\\ufffc|\\u0020|\\u3000");
        // Scans inward from both ends past characters matching the pattern, including the ASCII
        // space; matching characters in the interior are kept.
        for (; index < length; index++) {
            if (!pattern.matcher(String.valueOf(in.charAt(index))).find()) {
                break;
            }
        }
        for (; length > index; length--) {
            if (!pattern.matcher(String.valueOf(in.charAt(length - 1))).find()) {
                break;
            }
        }
        // Returns the original string when nothing was stripped.
        return (index > 0 || length < in.length()) ? in.substring(index, length) : in;
    }

    protected static Map<String, String> _json2map(JSONObject json) {
        Map<String, String> outMap = new HashMap<String, String>();
        Iterator<String> keyIter = json.keys();
        String key;
        String value;
        // Any failure stops the loop and returns the entries read so far.
        try {
            while (keyIter.hasNext()) {
                key = keyIter.next();
                value = json.getString(key);
                outMap.put(key, value);
            }
        } catch (Exception e) {
        }
        return outMap;
    }

    protected static Map _sort(Map map) {
        // Sorts by key through MapKeyComparator; a null or empty input yields an empty map.
        Map newMap = new TreeMap<String, String>(new MapKeyComparator());
        if (map == null || map.isEmpty()) {
            return newMap;
        }
        newMap.putAll(map);
        return newMap;
    }
}
