/*
 * Parses the app's own links: getRequestMap splits the query after the first '?' into decoded
 * key/value pairs, and getNotifyWord takes the path word between the leading "app" and the query.
 */
package com.galrilix.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

/** Reads the app's own links, e.g. "app://productdetail?id=12". */
public class URLUtil {

    /** The query after '?' as key to (URL-decoded) value. */
    public static HashMap<String, String> getRequestMap(String url) {
        HashMap<String, String> map = new HashMap<>();
        int q = url.indexOf('?');
        if (q < 0) {
            return map;
        }
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    /** The command word between the "app" scheme and '?': "productlist", "productdetail", ...; "" if none. */
    public static String getNotifyWord(String url) {
        String rest = url.startsWith("app") ? url.substring(3) : url;
        int q = rest.indexOf('?');
        if (q >= 0) {
            rest = rest.substring(0, q);
        }
        return rest.replaceAll("^[:/]+", "").replaceAll("/+$", "");
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // A malformed escape such as "%zz" makes the decoder throw; the raw text is kept
            // instead.
            return s;
        }
    }
}
