package com.galrilix.api.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

/**
 * Keeps the server's cookies (the login session among them) across starts, in SharedPreferences.
 */
public class PersistentCookieStore {

    public static final String SESSION_COOKIE = "FSESSION";
    private static final String PREFS_NAME = "cookie_prefs";

    private final SharedPreferences prefs;

    private PersistentCookieStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static PersistentCookieStore get(Context context) {
        return new PersistentCookieStore(context);
    }

    /**
     * @return true without a user session
     */
    public boolean isGuest() {
        return TextUtils.isEmpty(prefs.getString(SESSION_COOKIE, null));
    }

    /**
     * Keeps each "name=value" of the Set-Cookie headers; an empty value or Max-Age=0 drops the cookie.
     */
    public void save(List<String> setCookieHeaders) {
        if (setCookieHeaders == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String header : setCookieHeaders) {
            String pair = header.split(";", 2)[0];
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            if (value.isEmpty() || header.toLowerCase().contains("max-age=0")) {
                editor.remove(name);
            } else {
                editor.putString(name, value);
            }
        }
        editor.apply();
    }

    /**
     * @return the Cookie request header, or null without cookies
     */
    public String getCookieHeader() {
        StringBuilder header = new StringBuilder();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            if (header.length() > 0) {
                header.append("; ");
            }
            header.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return header.length() == 0 ? null : header.toString();
    }

    public void clear() {
        prefs.edit().clear().apply();
    }
}
