/*
 * Hosts a web-based leave-request page for the current child. onResume registers the fragment with
 * MainActivity, builds a list URL and a submit URL from the child and user codes stored in
 * preferences, and then loads the list. The "new" button opens the submit page and hides itself.
 * Back walks the web view history and closes to the main fragment when the history runs out.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.ui.MyUIHelper;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyWebFragmentBase;
import com.zalmerio.utils.MyUtils;

import org.json.JSONObject;

public class QingJiaFragment_S2 extends MyWebFragmentBase implements View.OnClickListener, IFragment {
	private static final boolean DEBUG = false;
	
	private String listUrl;
	private String sendUrl;
	
	public QingJiaFragment_S2() {
		rootTitle = "请假系统";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TAG = ".QingJiaFragment_S2";
		// TAG and FRAG_ID are set here because onResume and onCloseClick depend on them.
		FRAG_ID = 58;
		return inflater.inflate(R.layout.qingjia_fragment_s2, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MainActivity.putToFragmentList(FRAG_ID, this);
		
		try {
			// Invalid JSON or a missing code key is only logged, so the URLs keep their earlier
			// values, which are null on the first resume.
			JSONObject curUserInfo = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurUserInfo", ""));
			JSONObject curChildInfo = new JSONObject(MyUtils.getSharedPreference(getActivity()).getString("CurChildInfo", ""));
			listUrl = "http://www.parents-portal.example/parent_mobile/askforleave?studentcode=" + curChildInfo.getString("ChildCode");
			sendUrl = "http://www.parents-portal.example/parent_mobile/askforleave_add?studentcode=" + curChildInfo.getString("ChildCode") +
					"&parentcode=" + curUserInfo.getString("UserCode");
		} catch (Exception e) {
			MyExceptionHelper.printStackTrace(e);
		}
		
		// Runs after the URLs are built, so the list page uses the current child.
		initUI(getView());
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initUI(View rootView) {
		rootView.findViewById(R.id.btn_back).setOnClickListener(this);
		rootView.findViewById(R.id.btn_close).setOnClickListener(this);
		rootView.findViewById(R.id.btnNew).setOnClickListener(this);
		if (webView != null) {
			// The blank page replaces whatever the web view showed before the list loads.
			webView.loadUrl("about:blank");
			webView.loadUrl(listUrl);
		}
	}
	
	@Override
	public void onBackClick() {
		if (webView.canGoBack()) {
			// The button hidden when the submit page opened is shown again when the page being
			// left has this title.
			if (webView.getTitle().equals("学生请假")) {
				getView().findViewById(R.id.btnNew).setVisibility(View.VISIBLE);
			}
			webView.goBack();
		} else {
			onCloseClick();
		}
	}
	
	private void onCloseClick() {
		MyUIHelper.hideProgressView(getActivity());
		// Drops this fragment from the registry, then reuses a registered MainFragment_S2 or
		// creates a new one.
		MainActivity.removeFragmentByName(TAG);
		Fragment fragment = MainActivity.getFragmentByName(".MainFragment_S2");
		if (fragment == null) fragment = new MainFragment_S2();
		MyUIHelper.changeFragment(getActivity(), fragment, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				onBackClick();
				break;
			case R.id.btn_close:
				onCloseClick();
				break;
			case R.id.btnNew:
				if (webView != null) {
					webView.loadUrl(sendUrl);
				}
				// Hidden while the submit page is open; onBackClick restores it.
				getView().findViewById(R.id.btnNew).setVisibility(View.INVISIBLE);
				break;
		}
	}
	
	/**
	 * No task results are handled by this fragment.
	 */
	@Override
	public void refresh(int taskId, Object args) {
		
	}	
}
