/*
 * Opens a single page in a WebView with JavaScript on. onCreate reads the address from the extra
 * named by getUrlKey, so subclasses change the source key only by overriding that method.
 */
package com.dortazo.mihuo.activity.mimy;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortazo.mihuo.R;

/**
 * 网页：打开 extra "url" 的地址，页内链接也在这里打开
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		WebView webView_web = (WebView) findViewById(R.id.webView_web);
		webView_web.getSettings().setJavaScriptEnabled(true);
		webView_web.setWebViewClient(new WebViewClient());
		webView_web.loadUrl(getIntent().getStringExtra(getUrlKey()));
	}

	/** 地址所在的extra名 */
	protected String getUrlKey() {
		return "url";
	}
}
