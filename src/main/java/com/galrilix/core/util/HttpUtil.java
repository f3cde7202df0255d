/*
 * Splits a query string on "&" and "=", URL-decodes each name and value, and groups repeated names
 * into value lists kept in first-seen order; a null query yields an empty map.
 */
package com.galrilix.core.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpUtil {

    /**
     * Parses "a=1&b=\"x\"&a=2" into name to values (URL-decoded, in order; quotes kept). Names that
     * do not occur are absent.
     */
    public static Map<String, List<String>> decodeParams(String query) {
        Map<String, List<String>> params = new LinkedHashMap<>();
        if (query == null) {
            return params;
        }
        // Empty pieces from "&&" or a trailing "&" are skipped; a pair without "=" maps its name
        // to "", and only the first "=" splits, so "a=b=c" gives value "b=c".
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> values = params.get(name);
            if (values == null) {
                values = new ArrayList<>();
                params.put(name, values);
            }
            values.add(value);
        }
        return params;
    }

    /**
     * URLDecoder also turns "+" into a space; a malformed percent escape makes it throw
     * IllegalArgumentException, and the raw text is kept instead.
     */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
