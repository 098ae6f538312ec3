/*
 * Tests login against a local LoginServer that accepts ann/secret. The stored web address is
 * pointed at that server before launch. A good login is expected to finish the screen, tell the
 * page, store a token and session id, and turn them into cookies after a relaunch. A wrong
 * password is expected to show a failure toast, and an empty one to be refused; both keep the
 * screen open.
 */
package tml.intelligence.android.intelligencefactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.widget.EditText;

import java.util.Collections;

import loginserver.LoginServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tml.intelligence.android.intelligencefactory.Activity.LoginActivity;
import tml.intelligence.android.intelligencefactory.Base.BaseActivity;

public class LoginTest extends AppTest {
    private LoginServer server;

    @Before
    public void startServer() throws Exception {
        server = new LoginServer(Collections.singletonMap("ann", "secret"));
        // Must come before launch, because getWebUrl reads this key for both the web view and the
        // login request.
        app.getSharedPreferences(BaseActivity.PREFS, 0).edit().putString(BaseActivity.WEB_URL, server.url()).commit();
        launch();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void logIn(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    @Test
    public void loginGivesPageTheUserAndCookies() throws Exception {
        fromPage("login");
        LoginActivity login = next(LoginActivity.class);
        logIn(login, "ann", "secret");
        // The request runs on its own thread, so this polls until the main looper has handled the
        // result.
        waitFor(login::isFinishing);
        assertJs("call", "loginResult");
        // The user JSON sits inside a script string literal, hence the escaped quotes.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\\\"account\\\":\\\"ann\\\""));
        String token = main.getShared(BaseActivity.TOKEN);
        String sessionId = main.getShared(BaseActivity.SESSION_ID);
        assertFalse(token.isEmpty() || sessionId.isEmpty());

        // The new launch is expected to copy the stored token and session id into the web view's
        // cookies.
        launch();
        String cookies = CookieManager.getInstance().getCookie(server.url());
        assertTrue(cookies, cookies.contains("csrftoken=" + token) && cookies.contains("sessionid=" + sessionId));
    }

    @Test
    public void refusedOrEmptyLoginStoresNothing() throws Exception {
        fromPage("login");
        LoginActivity login = next(LoginActivity.class);
        logIn(login, "ann", "wrong");
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertEquals("", main.getShared(BaseActivity.TOKEN));

        Thread.sleep(300); // xUtils drops a click within 300 ms of the last
        logIn(login, "ann", "");
        // Checked at once: the empty field is refused on the UI thread, so there is no request to
        // wait for.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
