/*
 * Tests the main screen's web page host. They cover the first page load and its loading dialog,
 * and the back key forwarded to the page. They also cover logout clearing stored user data and
 * cookies, denied permissions stopping the scanner and the contact picker, and saving images on
 * long press from data URIs and from HTTP.
 */
package tml.intelligence.android.intelligencefactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView.HitTestResult;
import android.widget.TextView;

import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import tml.intelligence.android.intelligencefactory.Base.BaseActivity;
import tml.intelligence.android.intelligencefactory.Utils.NewCustomDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void start() {
        launch();
        System.out.println("web view loaded: " + shadowOf(web).getLastLoadedUrl());
        // With no webUrl override, the page loaded is the string resource.
        assertEquals(app.getString(R.string.web_url), shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A loading dialog stays up until the page reports 100% progress.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backCallsPageGoBack() {
        launch();
        main.onBackPressed();
        // The back key is expected to call the page's goBack handler instead of closing the app.
        assertJs("call", "goBack", "GoBack");
    }

    @Test
    public void loginOutEmptiesUserAndCookies() {
        launch();
        String[] keys = {BaseActivity.SESSION_ID, BaseActivity.USER_INFO, BaseActivity.REPORT_INFO};
        for (String key : keys) {
            main.setShared(key, "x");
        }
        // One entry in the file that SharedPrefsCookiePersistor reads, so its loadAll is non-empty
        // before logout.
        app.getSharedPreferences("CookiePersistence", 0).edit().putString("a=b", "").commit();
        String url = app.getString(R.string.web_url);
        CookieManager.getInstance().setCookie(url, "a=b");
        fromPage("loginOut");
        for (String key : keys) {
            assertEquals("", main.getShared(key));
        }
        assertTrue(new SharedPrefsCookiePersistor(app).loadAll().isEmpty());
        // Logout is also expected to clear the web view's cookie for this address.
        assertNull(CookieManager.getInstance().getCookie(url));
    }

    @Test
    public void deniedPermissionStartsNoScannerOrPicker() {
        // No permission is granted in this test, so each request is expected to be denied.
        launch();
        fromPage("scanQRCode");
        assertOnlyPermissionAsked();
        // A refused scan still answers the page, with status 1 and empty content.
        assertJs("call", "scanResult", "{\"status\":\"1\",\"content\":\"\"}");
        launch();
        fromPage("getAddressList");
        assertOnlyPermissionAsked();
    }

    private void assertOnlyPermissionAsked() {
        // The first started activity must be the system permission request, and the second poll
        // must be empty, so no scanner or picker followed.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private void longPressAndConfirm(String image, String toast) throws Exception {
        ShadowToast.reset();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.IMAGE_TYPE, image));
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        NewCustomDialog dialog = (NewCustomDialog) ShadowDialog.getLatestDialog();
        assertEquals("保存图片到本地", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void longPressOnImageSavesIt() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4 by 4 PNG, so that both the data URI and the HTTP body decode as an image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        File album = new File(Environment.getExternalStorageDirectory(), "情报工厂");

        longPressAndConfirm("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP), "保存成功");
        // Each successful save is expected to add exactly one file to the album folder.
        assertEquals(1, album.list().length);
        String url = "http://localhost:" + server.getAddress().getPort() + "/a.png";
        longPressAndConfirm(url, "保存成功");
        assertEquals(2, album.list().length);
        // With the server stopped the URL can't be fetched, so this save is expected to fail.
        server.stop(0);
        longPressAndConfirm(url, "保存失败");
    }

    @Test
    public void longPressOnNoImageIsNotTaken() {
        launch();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(HitTestResult.SRC_ANCHOR_TYPE, "http://a.example/"));
        // A long press on a link is not consumed, so the web view's own handling still applies.
        assertFalse(shadowOf(web).getOnLongClickListener().onLongClick(web));
    }
}
