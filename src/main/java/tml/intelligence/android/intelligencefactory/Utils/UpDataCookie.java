/*
 * Stores a csrf_token and session_id cookie pair for one URL in the WebView cookie store and
 * persists it, using flush on API 21+ and CookieSyncManager below that.
 */
package tml.intelligence.android.intelligencefactory.Utils;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.ArrayList;

import tml.intelligence.android.intelligencefactory.Base.BaseActivity;

public class UpDataCookie {

    private static void setAppInfoCookies(BaseActivity activity, String url, String csrf_token, String session_id) {
        ArrayList<String> cookies = new ArrayList<>();
        // Values are appended as-is, so a null token becomes the literal text "csrf_token=null".
        cookies.add("csrf_token=" + csrf_token); //自定义
        cookies.add("session_id=" + session_id); //自定义
        syncCookie(url, cookies, activity);
    }


    private static void syncCookie(String url, ArrayList<String> cookies, BaseActivity activity) {
        // CookieSyncManager must be created before the pre-Lollipop getInstance call, or that call
        // throws.
        CookieSyncManager.createInstance(activity);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // A null or empty list sets nothing but still persists the store.
        if (cookies != null && cookies.size() > 0) {
            for (String cookie : cookies) {
                cookieManager.setCookie(url, cookie);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }
}
