/*
 * Screens implement it so task results and back presses can reach them.
 */
package com.zalmerio.ui.fragment;

/**
 * A screen that receives task results (refresh) and handles the back key (onBackClick).
 */
public interface IFragment {
	void refresh(int taskID, Object result);

	void onBackClick();
}
