/*
 * Hosts a JS-bridge WebView in a fragment. It loads the URL given to the constructor, seeds it
 * with the stored CSRF token and session cookies, and serves native features that the page calls
 * by name. The scanQRCode, login, loginOut and getAddressList handlers start permission requests
 * or child activities. Their results come back through onActivityResult or an EventBus LoginBean
 * event, and callHandler pushes them to the page, with QR results routed through a main-looper
 * Handler. A long press on an image asks for storage permissions, confirms in a dialog, then
 * decodes a data URI or downloads the image on a worker thread and saves it as a JPEG registered
 * with the gallery. The single lastClickTime field throttles scan, login and contact requests
 * together.
 */
package tml.intelligence.android.intelligencefactory.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.Toast;

import com.example.utils.StringUtils;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import rx.Subscriber;

import tml.intelligence.android.intelligencefactory.Activity.LoginActivity;
import tml.intelligence.android.intelligencefactory.Activity.MainActivity;
import tml.intelligence.android.intelligencefactory.Activity.QRActivity;
import tml.intelligence.android.intelligencefactory.Activity.ReadPhoneContactActivity;
import tml.intelligence.android.intelligencefactory.Base.BaseFragment;
import tml.intelligence.android.intelligencefactory.Bean.LoginBean;
import tml.intelligence.android.intelligencefactory.R;
import tml.intelligence.android.intelligencefactory.Utils.AutoUtils;
import tml.intelligence.android.intelligencefactory.Utils.NewCustomDialog;

@ContentView(R.layout.fragment_webview)
public class WebViewFragment extends  BaseFragment {
	private final String TAG = WebViewFragment.class.getName();

	/**
	 * Minimum gap in milliseconds between accepted bridge actions; a call is dropped when now
	 * minus lastClickTime is <= 2000, so with a last accept at 10000, a call at 12000 is ignored
	 * and one at 12001 passes.
	 */
	public static final int MIN_CLICK_DELAY_TIME = 2000;
	/**
	 * Shared by the scanQRCode, login and getAddressList paths, so an accepted scan also blocks a
	 * login or contact request inside the window; starting at 0 lets the first call through.
	 */
	private long lastClickTime = 0;

	/**
	 * Request codes tell onActivityResult which child activity answered; the CALL_JS_* values are
	 * Message.what codes handled by mHandler.
	 */
	private final int QR_CODE_SCAN_REQUEST_CODE = 2;
	private final int LOGIN_ACTIVITY_REQUEST_CODE = 3;
	private final int READ_PHONE_ACTIVITY_REQUEST_CODE = 4;
	private final int CALL_JS_USER_INFO = 5;
	private final int CALL_JS_SCANQRCODE_INFO = 6;
	private MainActivity mActivity = null;
	/**
	 * Stays null with the no-arg constructor or an empty url; getDomain then falls back to a fixed
	 * host for the cookies.
	 */
	private String mURL = null;
	private String preUrl;
	private Gson mGson = new Gson();
	private long mTouchTime = 0;

	/**
	 * Held in a field so the download thread started in initSaveBitmap can read the image address.
	 */
	String picUrl = "";
	private static int REQUEST_OK = 1;
	private static final long WAIT_TIME = 2000L;

	/**
	 * Messages are dispatched on the main looper, so the callHandler calls into the WebView run on
	 * the UI thread whatever thread posts them; msg.obj must be the JSON string for the page, and
	 * unknown what codes are ignored.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case CALL_JS_USER_INFO:{
					String jsonData = (String) msg.obj;
					callJavaScriptUserInfo(jsonData);
					break;
				}
				case CALL_JS_SCANQRCODE_INFO:{
					String jsonData = (String) msg.obj;
					callJavaScriptScanQRCodeResult(jsonData);
					break;
				}
			}
		}
	};
	/**
	 * For each accepted scan, onOk receives the scanned text or onCancel is called on a non-OK
	 * result or on a refused camera permission.
	 */
	public interface QRCodeCallback{
		void onOk(Object result);
		void onCancel();
	}

	/**
	 * Filled from the layout's webview id through the xUtils ViewInject annotation.
	 */
	@ViewInject(R.id.webview)
	private BridgeWebView mWebView;

	public WebViewFragment(){}
	public WebViewFragment(String url){
		if(!StringUtils.nullOrEmpty(url)){
			mURL = url;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null mQRCodeCallback means no scan is pending, so the result is discarded; any result
		// code other than RESULT_OK, such as a back press, is reported as a cancel.
		if (requestCode == QR_CODE_SCAN_REQUEST_CODE){
			if (mQRCodeCallback == null){
				return;
			}
			if (resultCode == Activity.RESULT_OK){
				Bundle bundle = data.getExtras();
				String result = bundle.getString("QRCodeResult");
				mQRCodeCallback.onOk(result);
			}
			else{
				mQRCodeCallback.onCancel();
			}
		}
		else if (requestCode == READ_PHONE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK){
			// The PhoneData extra goes straight back to the page through the callback saved by
			// getAddressList; non-OK results send no reply.
			mAddressListCallback.onCallBack(data.getStringExtra("PhoneData"));
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Must be set before initView, since initWebView and the bridge handlers use mActivity.
		mActivity = (MainActivity) getActivity();

		// The guard avoids registering twice, which EventBus rejects, when the view is recreated
		// while this instance is still registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		initData();
		initView();
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onViewCreated so no LoginBean events reach this fragment
		// after it is destroyed.
		EventBus.getDefault().unregister(this);
	}


	/**
	 * 消除cookie
	 *
	 * @param ctx
	 */
	@SuppressWarnings("deprecation")
	public void removeCookie(Context ctx) {
		// createInstance is needed before CookieSyncManager.getInstance() can be used on older
		// platforms.
		CookieSyncManager.createInstance(ctx);
		CookieManager.getInstance().removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}



	@Override
	protected void initView() {
		// The loading indicator stays up until CustomWebChromeClient sees progress reach 100.
		showLoading("正在加载");
		initWebView();
		mWebView.setFocusable(true);
		mWebView.requestFocus();
		// Cookies are written before loadUrl so the first request already carries the token and
		// session.
		setAppInfoCookies();
		mWebView.loadUrl(mURL);
		initWebViewHandler();

		CrashReport.setJavascriptMonitor(mWebView  , false);

	}

	private void initWebView() {

		// Only logs whether each value is present, not the value itself.
		Log.i("trace----本地Token", "Token+：" + (TextUtils.isEmpty(getTokenInfo()) ? "empty" : "set"));
		Log.i("trace----本地ssid", "Sessid+：" + (TextUtils.isEmpty(getSessionId()) ? "empty" : "set"));
		WebSettings settings = mWebView.getSettings();
		// A scale of 0 lets the WebView pick its default scale, which the wide viewport and
		// overview mode settings below then drive.
		mWebView.setInitialScale(0);
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);

		//扩大比例的缩放
		settings.setSupportZoom(true);
		//自适应屏幕
		settings.setLoadWithOverviewMode(true);
		//不使用内置缩放控件
		settings.setBuiltInZoomControls(false);
		//隐藏缩放按钮
		settings.setDisplayZoomControls(false);

		// Every load is fetched from the network instead of the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 支持自动加载图片
		settings.setLoadsImagesAutomatically(true);
		// 设置编码格式
		settings.setDefaultTextEncodingName("utf-8");
		settings.setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// HTTPS pages will not load HTTP subresources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		settings.setDatabaseEnabled(true);
		// Caps the app cache at 8 * 1024 * 1024 = 8,388,608 bytes, stored under the app cache
		// directory.
		settings.setAppCacheMaxSize(8 * 1024 * 1024);
		settings.setAppCachePath(mActivity.getApplicationContext().getCacheDir().getAbsolutePath());
		settings.setAppCacheEnabled(true);

		// 多窗口
		settings.setSupportMultipleWindows(true);
		mWebView.setDefaultHandler(new DefaultHandler());
		// The BridgeWebViewClient base routes the bridge's messages, so any replacement client
		// must keep extending it or no handler is reached.
		mWebView.setWebViewClient(new CustomWebViewClient(mWebView));
		mWebView.setWebChromeClient(new CustomWebChromeClient());

		mWebView.setHorizontalScrollBarEnabled(false);//水平不显示
		mWebView.setVerticalScrollBarEnabled(false); //垂直不显示

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Remote debugging of page contents is switched on only when the app is built
			// debuggable.
			WebView.setWebContentsDebuggingEnabled((mActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		mWebView.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press on an image; false leaves other targets
				// to default WebView handling.
				return initSave();
			}
		});



	}

	private void initWebViewHandler() {
		// The data and function arguments are unused; the scan result reaches the page later
		// through the scanResult handler instead.
		mWebView.registerHandler("scanQRCode", new BridgeHandler() {
			// data 是 AndroidWeb 传过来的值 callback是JavaScript端中 的回调
			@Override
			public void handler(String data, CallBackFunction function) {
				long currentClickTime = Calendar.getInstance().getTimeInMillis();
				long intervalTime = currentClickTime -lastClickTime;

				if (intervalTime <= MIN_CLICK_DELAY_TIME) {
					return;
				}
				lastClickTime = currentClickTime;
				scanQRCode();
			}
		});

		// Opens the login screen without expecting a result; the outcome returns as a LoginBean
		// event handled by onMessageEvent.
		mWebView.registerHandler("login", new BridgeHandler() {
			// data 是 AndroidWeb 传过来的值 callback是JavaScript端中 的回调
			@Override
			public void handler(String data, CallBackFunction function) {
				long currentClickTime = Calendar.getInstance().getTimeInMillis();
				long intervalTime = currentClickTime -lastClickTime;

				if (intervalTime <= MIN_CLICK_DELAY_TIME) {
					return;
				}
				lastClickTime = currentClickTime;
				Intent intent = new Intent(mActivity,LoginActivity.class);
				startActivity(intent);
			}
		});

		// Not throttled; clears the stored sha values and session id, all web storage, the
		// persisted cookie jar and every WebView cookie.
		mWebView.registerHandler("loginOut", new BridgeHandler() {
			// data 是 AndroidWeb 传过来的值 callback是JavaScript端中 的回调
			@Override
			public void handler(String data, CallBackFunction function) {
				Log.i("trace","清理信息");
				setReportShaInfo("");
				setUserShaInfo("");
				setSessionId("");
				WebStorage.getInstance().deleteAllData();
				cleanCookie();
				removeCookie(mActivity);
			}
		});

		mWebView.registerHandler("getAddressList", new BridgeHandler() {
			// data 是 AndroidWeb 传过来的值 callback是JavaScript端中 的回调
			@Override
			public void handler(String data, CallBackFunction function) {
				// Saved for onActivityResult; a later call replaces it, even when the throttle in
				// requestReadPhonePermissions then drops that request.
				mAddressListCallback = function;
				requestReadPhonePermissions();
			}
		});

	}

	/**
	 * Non-null while a scan is pending; scanQRCode(callback) refuses new scans until onOk or
	 * onCancel clears it.
	 */
	private QRCodeCallback mQRCodeCallback = null;
	private CallBackFunction mAddressListCallback = null;

	/**
	 * Serialized by Gson into a status and content pair; status "0" means scanned and "1" means
	 * cancelled.
	 */
	private class QRCodeResult{
		private String status = "";
		private String content = "";

		public String getStatus() {
			return status;
		}

		public String getContent() {
			return content;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}
	/**
	 * Turns the scan outcome into JSON for the page, e.g. a scan of ABC gives
	 * {"status":"0","content":"ABC"} and a cancel gives {"status":"1","content":""}.
	 */
	private void scanQRCode(){
		scanQRCode(new QRCodeCallback() {
			@Override
			public void onOk(Object result) {
				// Cleared first so the page can start a new scan as soon as this one is reported.
				mQRCodeCallback = null;
				Type type = new TypeToken<QRCodeResult>() {
				}.getType();
				QRCodeResult qrCodeResult = new QRCodeResult();
				qrCodeResult.setStatus("0");

				qrCodeResult.setContent((String) result);
				String jsonData = mGson.toJson(qrCodeResult, type);

				Message message = Message.obtain();
				message.what = CALL_JS_SCANQRCODE_INFO;
				message.obj = jsonData;

				mHandler.sendMessage(message);
			}

			@Override
			public void onCancel() {
				mQRCodeCallback = null;

				Type type = new TypeToken<QRCodeResult>() {
				}.getType();
				QRCodeResult qrCodeResult = new QRCodeResult();
				qrCodeResult.setStatus("1");

				qrCodeResult.setContent("");
				String jsonData = mGson.toJson(qrCodeResult, type);

				Message message = Message.obtain();
				message.what = CALL_JS_SCANQRCODE_INFO;
				message.obj = jsonData;

				mHandler.sendMessage(message);
			}
		});
	}

	private void requestReadPhonePermissions(){
		long currentClickTime = Calendar.getInstance().getTimeInMillis();
		long intervalTime = currentClickTime -lastClickTime;

		if (intervalTime <= MIN_CLICK_DELAY_TIME) {
			return;
		}
		lastClickTime = currentClickTime;
		// Only a granted permission opens the contact picker; a refusal reaches onNext with false
		// and nothing is shown.
		getPermissions(mActivity)
				.request(Manifest.permission.READ_CONTACTS)
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showToast("获取权限失败，请授权才能使用！");
					}

					@Override
					public void onNext(Boolean s) {
						if (s) {
							Intent intent = new Intent(mActivity,ReadPhoneContactActivity.class);
							startActivityForResult(intent,READ_PHONE_ACTIVITY_REQUEST_CODE);
						}
					}
				});
	}

	/**
	 * 清理cookie ,在WebView 登出的时候
	 */
	private void cleanCookie() {
		SharedPrefsCookiePersistor sharedPrefsCookiePersistor = new SharedPrefsCookiePersistor(mActivity);

		// Removes each loaded cookie and then clears the store.
		sharedPrefsCookiePersistor.removeAll(sharedPrefsCookiePersistor.loadAll());
		sharedPrefsCookiePersistor.clear();
	}

	/**
	 * 设置 cookie
	 */
	private void setAppInfoCookies() {
		ArrayList<String> cookies = new ArrayList<>();
		// Empty stored values still produce cookies such as "csrftoken=".
		cookies.add("csrftoken=" + getTokenInfo());
		cookies.add("sessionid=" + getSessionId());
		syncCookie(getDomain(mURL), cookies);
	}

	/**
	 * 设置cookie
	 *
	 * @param domain
	 * @param cookieArr
	 */
	private void syncCookie(String domain, ArrayList<String> cookieArr) {

		// Needed on older platforms before CookieSyncManager.getInstance().sync() below can be
		// called.
		CookieSyncManager.createInstance(mActivity);

		CookieManager cookieManager = CookieManager.getInstance();

		//允许接受 cookies
		cookieManager.setAcceptCookie(true);

		//添加cookie
		if (cookieArr != null && cookieArr.size() > 0) {
			for (String cookie : cookieArr) {
				cookieManager.setCookie(domain, cookie);
			}
		}

		// From Lollipop, flush writes the cookies to storage; older versions use
		// CookieSyncManager.sync instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			cookieManager.flush();
		} else {
			CookieSyncManager.getInstance().sync();
		}

	}

	public void scanQRCode(QRCodeCallback callback){
		// While another scan is pending, the call is ignored and the new callback is never
		// invoked.
		if (mQRCodeCallback == null){
			mQRCodeCallback = callback;
			getPermissions(mActivity)
					.request(Manifest.permission.CAMERA)
					.subscribe(new Subscriber<Boolean>() {
						@Override
						public void onCompleted() {
						}

						@Override
						public void onError(Throwable e) {
							showToast("获取权限失败，请授权才能使用！");
						}

						@Override
						public void onNext(Boolean s) {
							if (s) {
								Intent intent=new Intent(getActivity(),QRActivity.class);
								startActivityForResult(intent, QR_CODE_SCAN_REQUEST_CODE);
							} else {
								showToast("获取权限失败，请授权才能使用！");
								// Reporting a cancel also clears mQRCodeCallback, so the page gets
								// status "1" and can ask again.
								mQRCodeCallback.onCancel();
							}
						}
					});
		}
	}

	/**
	 * Back navigation is delegated to the page's goBack handler, which decides what going back
	 * means.
	 */
	public void back(){
		callJavaScriptGoBack("GoBack");
	}



	private class CustomWebViewClient extends BridgeWebViewClient {

		public CustomWebViewClient(BridgeWebView webView) {
			super(webView);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
		}
	}



	private class CustomWebChromeClient extends WebChromeClient {


		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Log.i("Web process:", newProgress + "");
			// newProgress runs from 0 to 100; only the final value hides the loading indicator.
			if (newProgress == 100) {
				//newProgress　--　当前进度0到100
				dismissLoading();
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
		}
	}

	/**
	 * Only one save dialog exists at a time; an open one is dismissed before a new one is built.
	 */
	private NewCustomDialog saveImageDialog = null;

	private void initSaveBitmap(final WebView.HitTestResult hitTestResult) {
		if (saveImageDialog != null) {
			saveImageDialog.dismiss();
		}
		saveImageDialog = new NewCustomDialog(mActivity, AutoUtils.DialogNoTitleW2, AutoUtils.DialogNoTitleH2, false);
		saveImageDialog.setContent("保存图片到本地");
		saveImageDialog.setTitle("");
		saveImageDialog.setConfirm("确定");
		saveImageDialog.setCancel("取消");
		saveImageDialog.setAfterChooseListener(new NewCustomDialog.AfterChooseListener() {
			@Override
			public void clickCancel() {
				saveImageDialog.dismiss();
			}

			@Override
			public void clickConfirm() {

				// getExtra holds the image address, either a network URL or a data URI.
				picUrl = hitTestResult.getExtra();

				if (picUrl.contains("base64")) {

					// For a data URI such as data:image/png;base64,AAAA, the part after the first
					// comma is the Base64 payload, decoded here on the UI thread.
					byte[] decode = Base64.decode(picUrl.split(",")[1], Base64.DEFAULT);

					Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);

					save2Album(bitmap);

				} else {
					// Network downloads run on a new thread because Android forbids network I/O on
					// the main thread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							url2bitmap(picUrl);
						}
					}).start();
				}


				saveImageDialog.dismiss();

			}
		});
		saveImageDialog.show();
	}

	private boolean initSave() {
		WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();

		if (hitTestResult == null) {
			return false;
		}

		int type = hitTestResult.getType();

		// IMAGE_TYPE is a plain image, SRC_IMAGE_ANCHOR_TYPE an image inside a link; anything else
		// is left to default handling.
		if (type != WebView.HitTestResult.IMAGE_TYPE && type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
			return false;
		}
		checkPermission(hitTestResult);

		return true;

	}

	private void checkPermission(final WebView.HitTestResult hitTestResult) {
		getPermissions(mActivity)
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.INTERNET,
						Manifest.permission.READ_EXTERNAL_STORAGE)
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						showToast("获取权限失败，请授权才能使用！");
					}

					@Override
					public void onNext(Boolean s) {
						if (s) {
							initSaveBitmap(hitTestResult);
						} else {
							showToast("获取权限失败，请授权才能使用！");
						}
					}
				});
	}

	public void url2bitmap(String url) {
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			// Asking for identity encoding keeps the reported length equal to the raw bytes; an
			// unknown length of -1 falls back to an 8192-byte buffer.
			conn.setRequestProperty("Accept-Encoding", "identity");
			int length = conn.getContentLength();
			conn.connect();
			InputStream is = conn.getInputStream();
			// 长度未知时使用默认缓冲区大小
			BufferedInputStream bis = new BufferedInputStream(is, length > 0 ? length : 8192);
			Bitmap bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
			// Data that cannot be decoded into a bitmap is skipped without a message.
			if (bitmap != null){
				save2Album(bitmap);
			}
		} catch (Exception e) {
			// Runs on the download thread, so the toast is posted to the UI thread.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();

		}
	}

	private void save2Album(Bitmap bitmap) {
		// Images go to a folder in the external storage root, created on first use.
		File appDir = new File(Environment.getExternalStorageDirectory(), "情报工厂");
		if (!appDir.exists()) {
			appDir.mkdir();
		}

		// Names use the current time in milliseconds, so separate saves get distinct files unless
		// they land in the same millisecond.
		File file = new File(appDir, new Date().getTime() + ".jpg");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			//通过io流的方式来压缩保存图片
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.flush();
			fos.close();
			// May run on the download thread, so onSaveSuccess posts its UI work to the main
			// thread.
			onSaveSuccess(file);
		} catch (IOException e) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(mActivity, "保存失败", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		}
	}

	private void onSaveSuccess(File file) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//把文件插入到系统图库
				displayToGallery(mActivity, file);
				Toast.makeText(mActivity, "保存成功", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * insertImage copies the file into MediaStore and returns a content URI string, empty or null
	 * on failure; the file's real path is then broadcast for a media scan.
	 */
	public static void displayToGallery(Context context, File file) {
		if (file == null || !file.exists()) return;
		String filePath = file.getAbsolutePath();
		String imgName = file.getName();
		try {
			String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath, imgName, null);
			if (TextUtils.isEmpty(url)) {
				return;
			}
			String realFilePathFromUri = getRealPath(context, Uri.parse(url));
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(realFilePathFromUri))));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the DATA column of the first row returned for the content URI.
	 */
	private static String getRealPath(Context context, Uri contentUri) {
		String[] proj = {MediaStore.Images.Media.DATA};
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	private void callJavaScriptGoBack(String arg) {
		// Calls the handler the page registered as goBack; the page's reply is ignored.
		mWebView.callHandler("goBack", arg, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
			}
		});
	}

	public void callJavaScriptUserInfo(String jsonData) {
		mWebView.callHandler("loginResult", jsonData, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
			}
		});
	}

	public void callJavaScriptScanQRCodeResult(String qrCodeResultJson) {
		mWebView.callHandler("scanResult", qrCodeResultJson, new CallBackFunction() {
			@Override
			public void onCallBack(String data) {
			}
		});
	}

	/**
	 * MAIN thread mode keeps the WebView call on the UI thread; the whole LoginBean is serialized
	 * and sent to the page's loginResult handler.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(LoginBean loginBean) {
		if (loginBean == null){
			return;
		}
		callJavaScriptUserInfo(mGson.toJson(loginBean));
	}

	private String getDomain(String url) {
		if (TextUtils.isEmpty(url)) {
			return "www.webapp.example";
		}

		String domain = url.replace("http://", "").replace("https://", "");

		if (domain.contains("/")) {
			domain = domain.substring(0, domain.indexOf('/'));
		}

		return domain;

	}

	@Override
	protected void exceptionExitSave() {

	}
}
