/*
 * Shows the URL from the "url" extra in a WebView with JavaScript on, a progress bar and a title
 * taken from the page. start builds and fires the intents for this class and for the other
 * screens' launch methods.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zr.zzl.cus_yuesao.R;

/**
 * 在 WebView 中打开 extra "url" 的网页。
 */
public class WebViewActivity extends Activity {

	public static void launch(Context c, Intent intent) {
		start(c, intent, WebViewActivity.class);
	}

	/**
	 * A null intent is replaced by a new one, and setFlags overwrites any caller flags with
	 * single-top. NEW_TASK is added when the context is not an activity, because starting an
	 * activity from another kind of context requires it.
	 */
	static void start(Context c, Intent intent, Class<?> cls) {
		if (intent == null)
			intent = new Intent();
		intent.setClass(c, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(c instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webv);
		final ProgressBar pb = (ProgressBar) findViewById(R.id.webv_pb);
		final TextView titleTV = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				pb.setProgress(progress);
				// The bar is shown below 100 and hidden at 100; for example, 40 shows it at 40.
				pb.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				titleTV.setText(title);
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a url extra the WebView stays blank.
		if (url != null)
			webView.loadUrl(url);
	}
}
