package tml.intelligence.android.intelligencefactory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tml.intelligence.android.intelligencefactory.Activity.MainActivity;

/** Starts the app as the launcher does and plays the web page's side of the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected MainActivity main;
    protected BridgeWebView web;

    protected void launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        web = main.findViewById(R.id.webview);
    }

    /** The page calls a native handler. */
    protected void fromPage(String handler) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bridge://" + handler + "?id=page&data=");
        idle();
    }

    /** Hands the result of the activity the app started last back to it. */
    protected <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    protected void returnResult(Activity done) {
        shadowOf(main).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** Asserts that the web view's last script calls the page's bridge with these first arguments. */
    protected void assertJs(String function, String... args) {
        StringBuilder js = new StringBuilder("javascript:bridge." + function + "(");
        for (String arg : args) {
            js.append(JSONObject.quote(arg)).append(',');
        }
        String last = shadowOf(web).getLastLoadedUrl();
        assertTrue(last, last.startsWith(js.substring(0, js.length() - 1)));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
