/*
 * Drives QRActivity with made-up camera frames after the page asks for a scan, with camera
 * permission granted. A frame holding an encoded code is expected to finish the scanner and send
 * status 0 with the text. A blank frame should keep scanning, and a back press should send status
 * 1. A repeat request right after the first should start nothing.
 */
package tml.intelligence.android.intelligencefactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import tml.intelligence.android.intelligencefactory.Activity.QRActivity;

public class QRActivityTest extends AppTest {
    private static final int WIDTH = 640, HEIGHT = 480; // Robolectric's camera preview size

    @Before
    public void scanFromPage() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        launch();
        fromPage("scanQRCode");
    }

    /** An NV21 preview frame, white where the matrix is unset. */
    private static byte[] frame(BitMatrix matrix) {
        // NV21 holds a full luminance plane followed by half as many chroma bytes: 640*480*3/2 =
        // 460800.
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        // 128 is neutral chroma; the loop below overwrites only the luminance plane.
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < HEIGHT; y++) {
            for (int x = 0; x < WIDTH; x++) {
                // Set modules become black (0) and everything else white (255).
                nv21[y * WIDTH + x] = (byte) (matrix != null && matrix.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    private static void preview(QRActivity qr, byte[] frame) {
        // Reads the private camera field so that the shadow can deliver a frame through the
        // activity's preview callback.
        Camera camera = ReflectionHelpers.getField(qr, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame);
    }

    @Test
    public void scannedCodeReachesPage() throws Exception {
        QRActivity qr = next(QRActivity.class);
        preview(qr, frame(new QRCodeWriter().encode("hello QR", BarcodeFormat.QR_CODE, WIDTH, HEIGHT)));
        assertTrue(qr.isFinishing());
        returnResult(qr);
        assertJs("call", "scanResult", "{\"status\":\"0\",\"content\":\"hello QR\"}");
    }

    @Test
    public void frameWithoutCodeKeepsScanningAndBackCancels() {
        QRActivity qr = next(QRActivity.class);
        preview(qr, frame(null));
        assertFalse(qr.isFinishing());
        qr.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(qr).getResultCode());
        returnResult(qr);
        assertJs("call", "scanResult", "{\"status\":\"1\",\"content\":\"\"}");
    }

    @Test
    public void secondScanWithinTwoSecondsIsIgnored() {
        // The request made in @Before started the scanner; the repeat is expected to start
        // nothing.
        assertNotNull(shadowOf(main).getNextStartedActivity());
        fromPage("scanQRCode");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
