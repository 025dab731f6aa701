/*
 * Shows a web page of services for the selected child, with a child picker inherited from
 * PopupMenuFragment. onResume registers the fragment, sets up the popup and the WebView, then
 * updateUI loads a link built from the stored UserCode and the selected child's ChildCode. The
 * WebViewClient keeps the title bar in step with the page. A page with the start title shows the
 * child's name and the picker; any other page shows a back arrow. Back walks the WebView history
 * and then leaves for MainFragment. Task results are ignored here.
 */
package com.zensaro.common.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.net.MyNetHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.MyWebChromeClient;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.utils.MyUtils;
import com.zensaro.parents.MainActivity;
import com.zensaro.parents.MainFragment;
import com.zensaro.parents.PopupMenuFragment;
import com.zensaro.parents.R;
import com.zensaro.parents.WatchFragment;
import com.zensaro.parents.WoDeFragment;

public class FuWuFragment extends PopupMenuFragment implements View.OnClickListener, IFragment {
	private static final boolean DEBUG = false;
	/**
	 * Set true in onCreateView and onResume, and false in onPause. It keeps late WebView
	 * callbacks from showing progress or touching the title while paused.
	 */
	private boolean isReady = true;
	
	/**
	 * The WebView is looked up again from the layout on each resume in initUI, and updateUI loads
	 * into it, so initUI has to run first.
	 */
	private WebView webView = null;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		TAG = ".FuWuFragment";
		FRAG_ID = 42;
		isReady = true;
		return inflater.inflate(R.layout.fuwu_fragment, container,false);
	}

	@Override
	public void onResume() {
		super.onResume();
		isReady = true;
		MainActivity.putToFragmentList(FRAG_ID, this);
		
		initPopupMenu("服务");
		
		initUI(getView());
		updateUI(getView());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isReady = false;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI(View rootView) {
		rootView.findViewById(R.id.btn_titleLeft).setOnClickListener(this);
		
		webView = (WebView) rootView.findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// On a mobile network, images are blocked only until the first page finishes.
		// onPageFinished then turns blocking off, and it stays off for every later page until the
		// next resume.
		webSettings.setBlockNetworkImage(MyNetHelper.getNetworkType(getActivity()) == MyNetHelper.NETWORK_TYPE_MOBILE);
		// LOAD_NO_CACHE makes every load go to the network, so each resume shows current content.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	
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
				
				view.getSettings().setBlockNetworkImage(false);
				// The progress view is hidden even while paused, so a spinner shown before the
				// pause does not stay up.
				MyUIHelper.hideProgressView(getActivity());
				
				try {
					if (isReady && getView().findViewById(R.id.title) != null) {
						String title = webView.getTitle();
						// A blank title, or one equal to the fixed string tested here, leaves the
						// title bar as it was.
						if (!MyUtils.isBlank(title) && !title.equals("运行时错误")) {
							try {
								// The start-page title is swapped for the selected child's name
								// plus a fixed suffix. The picker shows only when childArray holds
								// more than one child, and the arrow is hidden. Any other page
								// hides the picker and shows the arrow.
								if (title.equals("家长服务")) {
									title = childArray.getJSONObject(curSelectIndex).getString("ChildName") + "的服务";
									if (childArray.length() > 1) {
										getView().findViewById(R.id.btnPopMenu).setVisibility(View.VISIBLE);
									}
									getView().findViewById(R.id.btn_titleLeft).setVisibility(View.INVISIBLE);	
								}
								else {
									getView().findViewById(R.id.btnPopMenu).setVisibility(View.INVISIBLE);
									getView().findViewById(R.id.btn_titleLeft).setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								MyExceptionHelper.printStackTrace(e);
							}
							TextView titleView = (TextView) getView().findViewById(R.id.title);
							titleView.setText(title);
						}
					}
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				MyUIHelper.hideProgressView(getActivity());
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result = false;
				// Every link followed loads in this WebView and shows the back arrow. A null url
				// also returns true, so nothing is loaded for it.
				if (url != null) {
					view.loadUrl(url);
					// Loaded here, so true keeps the WebView from loading it a second time.
					result = true;
					getView().findViewById(R.id.btn_titleLeft).setVisibility(View.VISIBLE);
				} else {
					result = true;
				}
				return result;
			}
		});
		
		webView.setWebChromeClient(new MyWebChromeClient());
		
		RadioGroup bottomBar = (RadioGroup) rootView.findViewById(R.id.bottom_bar);
		bottomBar.check(R.id.btn_fuwu);
		
		bottomBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Fragment targetFragment = null;
				
				// Only four tabs navigate; any other id leaves targetFragment null.
				switch (checkedId) {				
					case R.id.btn_faxian:
						targetFragment = MainActivity.getFragmentByName(".FaXianFragment");
						if (targetFragment == null) {
							targetFragment = new FaXianFragment();
						}
						break;
					case R.id.btn_goutong:
						targetFragment = MainActivity.getFragmentByName(".MainFragment");
						if (targetFragment == null) {
							targetFragment = new MainFragment();
						}
						break;
					case R.id.btn_shouhuan:
						targetFragment = MainActivity.getFragmentByName(".WatchFragment");
						if (targetFragment == null) {
							targetFragment = new WatchFragment();
						}
						break;
					case R.id.btn_wode:
						targetFragment = MainActivity.getFragmentByName(".WoDeFragment");
						if (targetFragment == null) {
							targetFragment = new WoDeFragment();
						}
						break;
				}
				
				if (targetFragment != null) {
					// The spinner is hidden before switching, so a page still loading does not
					// leave it over the next fragment.
					MyUIHelper.hideProgressView(getActivity());
					MainActivity.removeFragmentByName(TAG);
					MyUIHelper.changeFragment(getActivity(), targetFragment, 0);
				}
			}
		});
	}

	@Override
	protected void updateUI(View rootView) {
		try {
			String userCode = MyUtils.getSharedPreference(getActivity()).getString("UserCode", "");
		
			// UserCode defaults to an empty string. If childArray has no entry at curSelectIndex,
			// the catch logs the error and nothing is loaded.
			String link = "http://www.schoolapp.example/service/index_parent?parent_code=" + userCode
					+ "&student_code=" + childArray.getJSONObject(curSelectIndex).getString("ChildCode");
			MyLogger.d(DEBUG, TAG, "Link=" + link);
			if (!TextUtils.isEmpty(link)) {
				webView.loadUrl(link);	
			}
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
	}

	@Override
	public void onBackClick() {
		// goBack is followed by a fresh canGoBack check. With history [start, page], going back
		// reaches start, canGoBack becomes false, and the arrow is hidden.
		if (webView.canGoBack()) {
			webView.goBack();
			if (!webView.canGoBack()) {
				getView().findViewById(R.id.btn_titleLeft).setVisibility(View.INVISIBLE);
			}
		}
		else {
			// With no history left, back goes to MainFragment whatever the Style. Unlike the
			// bottom-bar path, it does not call removeFragmentByName for this TAG.
			MyUIHelper.hideProgressView(getActivity());
			Fragment targetFragment = MainActivity.getFragmentByName(".MainFragment");
			if (targetFragment == null) {
				targetFragment = new MainFragment();
			}
			MyUIHelper.changeFragment(getActivity(), targetFragment, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_titleLeft: {
				onBackClick();
				break;
			}
		}
	}
	
	@Override
	public void refresh(int action, Object data) {
		
	}
}
