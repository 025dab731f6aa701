/*
 * Adds pull-to-refresh and load-more to ListView: onTouchEvent notices a downward pull from the
 * top, the scroll listener installed by init notices an idle list ending at its last row, and each
 * calls its listener through a busy flag the caller clears.
 */
package com.zalmerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with a refresh listener, run by doRefresh or when the user pulls the list down from its
 * first row, and a load-more listener, run once when the user's scrolling stops at the last row;
 * neither runs again until its onRefreshComplete / onLoadMoreComplete. A null listener turns the
 * feature off.
 */
public class MyPullRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private OnRefreshListener refreshListener = null;
	private OnLoadMoreListener loadMoreListener = null;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	// where a pull started (the first row at the top), else -1
	private float pullStartY = -1;

	public MyPullRefreshListView(Context context) {
		super(context);
		init();
	}

	public MyPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Installed by both constructors; a caller's own setOnScrollListener replaces it, and
		// load-more then stops.
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The count check matters: in an empty list both getLastVisiblePosition() and
				// getCount() - 1 are -1, which would trigger a load.
				if (scrollState == SCROLL_STATE_IDLE && getCount() > 0
						&& getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The first row must be fully in view; a row scrolled partly above the top has a
			// negative getTop.
			boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
			pullStartY = atTop ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			// a pull of 80dp or more
			if (pullStartY >= 0 && ev.getY() - pullStartY >= 80 * getResources().getDisplayMetrics().density) {
				doRefresh();
			}
			pullStartY = -1;
		}
		// The event still goes to ListView, so the pull scrolls as usual.
		return super.onTouchEvent(ev);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	/**
	 * Runs the refresh listener, unless a refresh is still waiting for onRefreshComplete.
	 */
	public void doRefresh() {
		if (refreshListener != null && !refreshing) {
			// Set before the call, so a listener that triggers doRefresh again is ignored.
			refreshing = true;
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
	}

	private void loadMore() {
		if (loadMoreListener != null && !loadingMore) {
			loadingMore = true;
			loadMoreListener.onLoadMore();
		}
	}
}
