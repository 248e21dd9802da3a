/*
 * Stores one bearer token in private SharedPreferences so it outlasts app restarts; ApiClient's
 * interceptor reads it for every request.
 */
package pro.ixveno.app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the backend access token between launches.
 */
public final class SessionStore {

    private static final String PREFS_NAME = "pro.ixveno.app.session";
    private static final String ACCESS_TOKEN_KEY = "access_token";

    private SessionStore() {
    }

    /** The stored token, or null before sign-in. */
    public static String getAccessToken(Context context) {
        return prefs(context).getString(ACCESS_TOKEN_KEY, null);
    }

    public static void saveAccessToken(Context context, String token) {
        // apply() saves to disk in the background, yet the next read already sees the value; a
        // null token removes the key.
        prefs(context).edit().putString(ACCESS_TOKEN_KEY, token).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
