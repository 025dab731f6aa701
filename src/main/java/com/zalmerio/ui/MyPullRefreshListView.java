package com.zalmerio.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView with a refresh listener (run by doRefresh) and a load-more listener, run once when
 * the user's scrolling stops at the last row, and not again until onLoadMoreComplete. A null
 * listener turns the feature off.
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

	public MyPullRefreshListView(Context context) {
		super(context);
		init();
	}

	public MyPullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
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
