/*
 * Both keys start as "" and 0 until a subclass sets them.
 */
package com.zalmerio.ui.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's screens: each sets its TAG and FRAG_ID, the keys of MainActivity's fragment
 * registry.
 */
public class MyFragmentBase extends Fragment {
	public String TAG = "";
	public int FRAG_ID = 0;

	public MyFragmentBase() {
	}
}
