/*
 * Serves a fixed list of prebuilt views as pager pages; each View is its own key object, so
 * isViewFromObject compares by identity.
 */
package com.zensaro.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a fixed list of views.
 */
public class GuideViewPaperAdapter extends PagerAdapter {
	private List<View> pageViews;

	public GuideViewPaperAdapter(List<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = pageViews.get(position);
		// Android lets a view have only one parent, so a page must be removed in destroyItem
		// before it can be added again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
