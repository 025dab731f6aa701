/*
 * The registry is a static map shared by all instances, so fragments and the static helpers reach
 * it without an activity reference. An entry stays until it is removed by name or id or the map is
 * cleared, even after its fragment leaves the screen. Lookups by name walk the values and compare
 * MyFragmentBase.TAG, returning the first match in insertion order. onKeyDown routes back to the
 * current screen's onBackClick, and refresh fans each result out to every registered IFragment.
 */
package com.zensaro.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zalmerio.base.MyExceptionHelper;
import com.zalmerio.base.MyLogger;
import com.zalmerio.ui.activity.IActivity;
import com.zalmerio.ui.fragment.IFragment;
import com.zalmerio.ui.fragment.MyFragmentBase;
import com.zensaro.parents.GuidePageActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of MainActivity. Holds the registry of the fragments that are on screen (each fragment puts
 * itself in on resume under its FRAG_ID) and hands every task result that TaskService sends to
 * refresh on to the registered fragments.
 */
public class MainActivityBase extends FragmentActivity implements IActivity {

	// region [Const Defines]
	private static final boolean DEBUG = false;

	private static final String TAG = ".MainActivityBase";
	// endregion

	// region [Fragment Registry]
	// One fragment per FRAG_ID: a fragment registered under an id already in use replaces the
	// previous one (ContactsFragment/TeacherFragment share 3, WatchFragment/WatchFragment_S2 share
	// 49), so a task result never reaches two fragments that handle the same id.
	private static Map<Integer, Fragment> fragmentList = new LinkedHashMap<Integer, Fragment>();

	// FRAG_ID of the fragment shown last (set when a fragment registers itself on resume).
	public int curFragID = 0;

	public static void putToFragmentList(int fragID, Fragment fragment) {
		// Replaces any fragment under this id; a LinkedHashMap keeps a key's first insertion
		// position when it is put again, so iteration order follows first registration.
		fragmentList.put(fragID, fragment);

		// curFragID only changes when the fragment is attached to a MainActivityBase; a detached
		// fragment's null activity fails instanceof.
		if (fragment.getActivity() instanceof MainActivityBase)
			((MainActivityBase) fragment.getActivity()).curFragID = fragID;
	}

	public static Fragment getFragmentByName(String TAG) {
		for (Fragment fragment : fragmentList.values()) {
			// A fragment that does not extend MyFragmentBase has no TAG and is never matched.
			if (fragment instanceof MyFragmentBase && ((MyFragmentBase) fragment).TAG.equals(TAG))
				return fragment;
		}
		// null when no registered fragment has this TAG; the callers shown then create a new one.
		return null;
	}

	public static Fragment getFragmentByFragID(int fragID) {
		// null when nothing is registered under fragID.
		return fragmentList.get(fragID);
	}

	public static void removeFragmentByName(String TAG) {
		// The iterator allows removal while walking, and every fragment with this TAG is removed,
		// not just the first.
		Iterator<Fragment> it = fragmentList.values().iterator();
		while (it.hasNext()) {
			Fragment fragment = it.next();
			if (fragment instanceof MyFragmentBase && ((MyFragmentBase) fragment).TAG.equals(TAG))
				it.remove();
		}
	}

	public static void removeFragmentByID(int fragID) {
		fragmentList.remove(fragID);
	}

	public static void removeAllFragment() {
		fragmentList.clear();
	}
	// endregion

	// <editor-fold desc="Activity Method Section">

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The guide is shown until MainActivity has been created once: MainActivity writes
		// isFirstLoad=false right after this method returns.
		SharedPreferences settings = this.getApplicationContext().getSharedPreferences("data", Context.MODE_PRIVATE);
		// Defaults to true, so with no stored value the guide is shown.
		if (settings.getBoolean("isFirstLoad", true)) {
			MyLogger.d(DEBUG, TAG, "first load, show guide");

			startActivity(new Intent(this, GuidePageActivity.class));
			// finish only schedules the end of this activity; this method still returns normally
			// to its caller.
			this.finish();
		}
	}

	// The back key goes to the screen shown (the fragment registered under curFragID) as its
	// onBackClick; with none (the login panel) the activity handles it.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Fragment fragment = getFragmentByFragID(curFragID);
			// isResumed rules out a registered fragment that is no longer showing; then the key
			// falls through to the default handling.
			if (fragment instanceof IFragment && fragment.isResumed()) {
				((IFragment) fragment).onBackClick();
				// Returning true marks the key as handled, so the default back handling does not
				// run.
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// </editor-fold>

	// region [IActivity Interface Member]
	@Override
	public void init(int taskID, Object result) {
		// Only ids MainActivity does not handle itself arrive here (task 7 when WelcomeActivity is
		// gone); none of them needs anything from the main screen.
		MyLogger.d(DEBUG, TAG, "receive init, task=" + taskID);
	}

	@Override
	public void refresh(int taskID, Object result) {
		MyLogger.d(DEBUG, TAG, "receive refresh, task=" + taskID);

		// A copy is walked: a fragment's refresh may switch fragments and so change the registry.
		List<Fragment> fragments = new ArrayList<Fragment>(fragmentList.values());
		// Every registered IFragment receives every result, so each must filter by taskID itself.
		for (Fragment fragment : fragments) {
			if (fragment instanceof IFragment) {
				// A registered fragment may be off screen (getView() null); its failure must not
				// keep the result from the others.
				try {
					((IFragment) fragment).refresh(taskID, result);
				} catch (Exception e) {
					MyExceptionHelper.printStackTrace(e);
				}
			}
		}
	}
	// endregion
}
