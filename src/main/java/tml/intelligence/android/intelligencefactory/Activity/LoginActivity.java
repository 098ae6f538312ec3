/*
 * Login screen that sends the typed account and password to the web app's login address on a
 * worker thread and handles the answer back on the UI thread. If an answer arrives, it is parsed
 * into a LoginBean. The token and session id go into shared preferences along with the raw JSON.
 * The bean is then posted on the default EventBus and the screen closes. If the request fails, the
 * screen only shows a toast and stays open.
 */
package tml.intelligence.android.intelligencefactory.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tml.intelligence.android.intelligencefactory.Base.BaseActivity;
import tml.intelligence.android.intelligencefactory.Bean.LoginBean;
import tml.intelligence.android.intelligencefactory.R;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
	@ViewInject(R.id.login_account)
	private EditText mAccount;
	@ViewInject(R.id.login_password)
	private EditText mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the @ContentView layout and binds the @ViewInject fields and the @Event click
		// handler; without this both fields stay null.
		x.view().inject(this);
	}

	@Event(R.id.login_button)
	private void onLoginClick(View view) {
		final String account = mAccount.getText().toString();
		final String password = mPassword.getText().toString();
		// Blank input is turned away before any request is made.
		if (account.isEmpty() || password.isEmpty()) {
			Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// Network I/O may not run on Android's main thread, while toasts and finish must, hence
		// this hand-off and runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String json = postLogin(account, password);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLoginResult(json);
					}
				});
			}
		}).start();
	}

	/**
	 * Posts the form to the login address; the JSON answer, or null when the login is refused or fails.
	 */
	private String postLogin(String account, String password) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(getWebUrl() + "login").openConnection();
			conn.setDoOutput(true);
			conn.getOutputStream().write(("account=" + URLEncoder.encode(account, "UTF-8")
					+ "&password=" + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
			// The \A delimiter makes next() return the whole body as one token. An error status
			// makes getInputStream throw, and an empty body makes next() throw, so both cases
			// return null.
			return new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void onLoginResult(String json) {
		if (json == null) {
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			return;
		}
		LoginBean loginBean = new Gson().fromJson(json, LoginBean.class);
		setShared(TOKEN, loginBean.getToken());
		setShared(SESSION_ID, loginBean.getSessionId());
		setShared(USER_INFO, json);
		EventBus.getDefault().post(loginBean);
		finish();
	}
}
