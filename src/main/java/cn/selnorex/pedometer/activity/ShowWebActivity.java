/*
 * Shows a web page in a WebView in a window without a title bar. The URL comes from the intent's
 * loadingUrl extra, or a fixed home address is used when the intent has no extras. The display
 * size is recorded in pixels.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;

import cn.l28t.selnorex.pedometer.activity.R;

public class ShowWebActivity extends Activity {
	
	private final String TAG = "ShowWebActivity";
	private WebView webview;
	private String loadingUrl;
	private int widthPixels;
	private int heightPixels;
	public static String strDate = "";
	public static String strTime = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "-->>showWebActivity");
		// Must come before setContentView; requesting a window feature after content has been
		// added throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showwebmain);
		// findView runs before init because init loads the URL into webview.
		findView();
		init();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		widthPixels = metrics.widthPixels;
		heightPixels = metrics.heightPixels;
		Log.i(TAG, ">>metrics.toString:" + metrics.toString());
		Log.i(TAG, ">>widthPixels:" + widthPixels);
		Log.i(TAG, ">>heightPixels:" + heightPixels);
		setListeners();
	}

	public void findView() {
		webview = (WebView) findViewById(R.id.webview);
	}

	public void init() {
		// An intent that has extras but no loadingUrl key leaves loadingUrl null, since the
		// fallback applies only when there are no extras at all.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			loadingUrl = bundle.getString("loadingUrl");
		} else {
			loadingUrl = "http://www.webhome.example/";
		}
		Log.d(TAG, "cur url is " + loadingUrl);
		webview.loadUrl(loadingUrl);
	}

	public void setListeners() {
	}

}
