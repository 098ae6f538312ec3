// Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (no registry serves it): cookies
// kept in SharedPreferences, one key per cookie.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<String> loadAll() {
        // Returns stored keys as strings; the library's version decodes each value into an OkHttp
        // Cookie.
        return new ArrayList<>(prefs.getAll().keySet());
    }

    public void removeAll(Collection<String> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String cookie : cookies) {
            editor.remove(cookie);
        }
        editor.commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
