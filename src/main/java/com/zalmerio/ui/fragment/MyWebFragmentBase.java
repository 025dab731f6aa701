package com.zalmerio.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmerio.ui.MyWebChromeClient;
import com.zensaro.parents.R;

/**
 * Base of the screens that show web pages. When the view is created, the WebView with id
 * "webView" in the screen's layout (if there is one) becomes webView, set up to run scripts and
 * to keep followed links inside it.
 */
public abstract class MyWebFragmentBase extends MyFragmentBase implements IFragment {
	public WebView webView;
	// The title shown while the web view is at its first page.
	public String rootTitle = "";
	public boolean isReady = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View found = view.findViewById(R.id.webView);
		if (found instanceof WebView) {
			webView = (WebView) found;
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// With a WebViewClient set, followed links load in this WebView.
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new MyWebChromeClient());
		}
	}
}
