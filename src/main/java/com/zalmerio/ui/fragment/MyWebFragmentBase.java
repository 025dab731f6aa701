/*
 * Wires a screen's WebView to callbacks that drive the progress overlay and the title; onResume
 * and onPause flip isReady, and the callbacks act only while it is true, so a page loading behind
 * another screen neither shows the overlay nor changes titles. webView stays null when the layout
 * has no WebView with that id.
 */
package com.zalmerio.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.MyWebChromeClient;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.R;

/**
 * Base of the screens that show web pages. When the view is created, the WebView with id
 * "webView" in the screen's layout (if there is one) becomes webView, set up to run scripts and
 * to keep followed links inside it. While the screen is shown (isReady), a loading page shows the
 * progress view, and a loaded page's title goes to the screen's title: "webTitle" when the screen
 * has a web panel, else "title", which shows rootTitle at the first page.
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
			// Every load goes to the network instead of the cache.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			// With a WebViewClient set, followed links load in this WebView.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					if (isReady) {
						MyUIHelper.showProgressView(getActivity(), getString(R.string.msg_loading), getResources().getColor(android.R.color.black));
					}
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Hidden even while not ready, so an overlay raised before a pause is still
					// removed; a null activity, once detached, is ignored.
					MyUIHelper.hideProgressView(getActivity());
					showTitle(view);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// A failed load also removes the overlay, so the screen is not left covered.
					MyUIHelper.hideProgressView(getActivity());
				}
			});
			webView.setWebChromeClient(new MyWebChromeClient());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isReady = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isReady = false;
	}

	private void showTitle(WebView view) {
		if (!isReady || getView() == null) {
			return;
		}
		TextView titleView = (TextView) getView().findViewById(R.id.webTitle);
		String title = view.getTitle();
		if (titleView == null) {
			titleView = (TextView) getView().findViewById(R.id.title);
			// On the first page the fixed rootTitle replaces the page's own title.
			if (!view.canGoBack()) {
				title = rootTitle;
			}
		}
		// Blank titles and ones starting with http, such as a URL used in place of a title, are
		// not shown, leaving the previous text.
		if (titleView != null && !MyUtils.isBlank(title) && !title.startsWith("http")) {
			titleView.setText(title);
		}
	}
}
