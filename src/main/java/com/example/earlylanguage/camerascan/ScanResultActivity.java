/*
 * Shows the page at a scanned URL inside a WebView. onCreate picks a landscape or portrait layout
 * from the inherited paidOrMobile flag and reads the URL from the "result" entry of the "Date"
 * bundle extra. For two fixed https portal prefixes, it appends the name and password saved in the
 * "user" preferences as query parameters. MyWebViewClient keeps navigation inside this WebView and
 * hides the progress bar when a page finishes or fails.
 */
package com.example.earlylanguage.camerascan;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.earlylanguage.BaseActivity;
import com.example.earlylanguage.R;

public class ScanResultActivity extends BaseActivity {
	private ProgressBar pb;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (paidOrMobile) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.webview);
		} else {
			setContentView(R.layout.mbwebview);
		}
		pb=(ProgressBar) findViewById(R.id.progress);
		
		// Expects the launching intent to carry the "Date" bundle with a "result" string. A
		// missing bundle or URL makes the calls below throw NullPointerException.
		Bundle bundle = getIntent().getBundleExtra("Date");
		String url=bundle.getString("result");
		
		String username=readUser();
		String password=readPassword();
		// 用户名和密码只带给走https的自家门户页面，其他链接不带
		if (url.startsWith("https://www.portal.example/") || url.startsWith("https://www.rehab-portal.example/")) {
			// Values are escaped with Uri.encode and joined with '&', so a matching URL is
			// expected to already carry a query string.
			url=url+"&us="+Uri.encode(username)+"&pd="+Uri.encode(password);
		}

		WebView mWebView = (WebView) findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true); // 设置支持javascript脚本
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(true); // 支持缩放
		settings.setBuiltInZoomControls(true);
		settings.setTextZoom(100); // 字体大小
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
		settings.setSavePassword(true); // 保存密码
		settings.setSaveFormData(true); // 保存表单数据
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);

		// 加载需要显示的网页
		mWebView.loadUrl(url);
		// 手动设置是否响应长按
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Returning true consumes the long press, so the WebView's own long-press handling
				// does not run.
				return true;
			}
		});
		mWebView.setWebViewClient(new MyWebViewClient());
		ImageView img=(ImageView)findViewById(R.id.goback);
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Both readers use the private "user" preferences file (mode 0) and return null for a key that
	 * was never saved.
	 */
	private String readUser() {
		SharedPreferences setting = getSharedPreferences("user", 0);
		return setting.getString("name", null);
	}

	private String readPassword() {
		SharedPreferences setting = getSharedPreferences("user", 0);
		return setting.getString("password", null);
	}
	
	/**
	 * ***************************************************************************
	 * WebViewClient
	 * *************************************************************************
	 * **
	 */
	private class MyWebViewClient extends WebViewClient {
		/**
		 * Loads every followed link in this same WebView. The progress bar is only ever hidden
		 * here, so it does not reappear for later pages.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 在当前view中加载Url
			view.loadUrl(url);
			// true表示Url已被处理、
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			pb.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			pb.setVisibility(View.GONE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
