/*
 * Holds the camera open only while the activity is resumed. startPreview runs from both onResume
 * and surfaceCreated, so the preview starts once both the camera and the surface exist, whichever
 * comes second. Each preview frame's luminance is decoded with ZXing's QRCodeReader. The first
 * frame that decodes sets RESULT_OK with the text and finishes.
 */
package tml.intelligence.android.intelligencefactory.Activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import tml.intelligence.android.intelligencefactory.Base.BaseActivity;
import tml.intelligence.android.intelligencefactory.R;

/**
 * Scans a QR code in the camera's preview; returns its text as "QRCodeResult".
 */
@ContentView(R.layout.activity_qr)
public class QRActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	@ViewInject(R.id.qr_preview)
	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
	private Camera mCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		x.view().inject(this);
		mPreview.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCamera = Camera.open();
		mCamera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared before release so that no frame reaches a released camera.
		// Nulling the field makes startPreview do nothing until onResume opens a camera again.
		mCamera.setPreviewCallback(null);
		mCamera.release();
		mCamera = null;
	}

	private void startPreview() {
		if (mCamera == null || mHolder == null) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			// If the preview can't attach, the screen closes without setResult, so the caller
			// receives RESULT_CANCELED.
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Without this, a later onResume would attach the preview to a destroyed surface; it now
		// waits for surfaceCreated instead.
		mHolder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The crop spans the whole frame, for example 640 by 480, and false leaves it unmirrored.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// An NV21 frame starts with its luminance plane, which is all the decoder needs.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			setResult(RESULT_OK, new Intent().putExtra("QRCodeResult", text));
			finish();
		} catch (ReaderException e) {
			// No code in this frame: wait for the next one.
		}
	}
}
