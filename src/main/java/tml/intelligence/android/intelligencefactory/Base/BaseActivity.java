/*
 * Base activity giving subclasses string get and set over one private preferences file named
 * "app". It also supplies the web app address, which can be overridden by a value stored under
 * webUrl.
 */
package tml.intelligence.android.intelligencefactory.Base;

import android.app.Activity;
import android.content.SharedPreferences;

import tml.intelligence.android.intelligencefactory.R;

/**
 * Keeps the app's values in SharedPreferences.
 */
public class BaseActivity extends Activity {
	public static final String PREFS = "app";
	public static final String TOKEN = "token";
	public static final String SESSION_ID = "sessionId";
	public static final String USER_INFO = "userInfo";
	public static final String REPORT_INFO = "reportInfo";
	public static final String WEB_URL = "webUrl";

	private SharedPreferences prefs() {
		return getSharedPreferences(PREFS, MODE_PRIVATE);
	}

	public String getShared(String key) {
		// A key that was never stored reads as an empty string, not null.
		return prefs().getString(key, "");
	}

	public void setShared(String key, String value) {
		// commit writes synchronously, so the value is stored before this call returns.
		prefs().edit().putString(key, value).commit();
	}

	/**
	 * The web app's address: the string resource, unless the preferences hold another.
	 */
	public String getWebUrl() {
		return prefs().getString(WEB_URL, getString(R.string.web_url));
	}
}
