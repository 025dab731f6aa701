/*
 * Shows a six-page swipe guide with a row of dot indicators and hands over to MainActivity once
 * the last page is reached. initWidget inflates the pages, builds one dot per page with the first
 * marked focused, and attaches the pager adapter and a page listener. The listener moves the
 * focused dot on each selection and starts MainActivity from the scroll callback.
 */
package com.zensaro.parents;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zensaro.common.adapter.GuideViewPaperAdapter;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends Activity{
	
	private ViewPager viewPaper;					// 定义viewPaper对象
	private List<View> pageViews;					// 定义一个ArrayList来存放View
	private ImageView[] imageViews;					// 定义一个ImageView数组对象
	private ImageView imageView;
	private ViewGroup group;			
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWidget();							// 调用自定义方法
	}
	
	@SuppressLint("InflateParams")
	private void initWidget(){
		LayoutInflater inflater=getLayoutInflater();
		pageViews=new ArrayList<View>();
		pageViews.add(inflater.inflate(R.layout.guide_item01,null));
		pageViews.add(inflater.inflate(R.layout.guide_item02,null));
		pageViews.add(inflater.inflate(R.layout.guide_item03, null));
		pageViews.add(inflater.inflate(R.layout.guide_item04, null));
		pageViews.add(inflater.inflate(R.layout.guide_item05, null));
		pageViews.add(inflater.inflate(R.layout.guide_item06, null));
		// There is one dot per page, so a page index is also a dot index.
		imageViews=new ImageView[pageViews.size()];
		// The pages are inflated without a parent before the content view is set. The dot
		// container and the pager are looked up only after setContentView.
		setContentView(R.layout.guide_activity);
		group=(ViewGroup)findViewById(R.id.viewGroup);
		viewPaper=(ViewPager)findViewById(R.id.guidePages);
		for(int i=0;i<pageViews.size();i++){
			imageView=new ImageView(this);
			// Each dot is 20 by 20 pixels, with 20 pixels of padding on the left and right.
			imageView.setLayoutParams(new ViewGroup.LayoutParams(20,20));
			imageView.setPadding(20,0,20,0);
			imageViews[i]=imageView;
			if(i==0){
				imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}else{
				imageViews[i].setBackgroundResource(R.drawable.page_indicator);
			}
			group.addView(imageViews[i]);
		}
		viewPaper.setAdapter(new GuideViewPaperAdapter(pageViews));
		viewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			// 当页面被选中时调用的函数
			public void onPageSelected(int position) {
				// The selected dot is marked focused and every other dot is reset to the plain
				// drawable, so exactly one dot is focused after each selection.
				for(int i=0;i<imageViews.length;i++){
					imageViews[position].setBackgroundResource(R.drawable.page_indicator_focused);
					if(position!=i){
						imageViews[i].setBackgroundResource(R.drawable.page_indicator);
					}
				}
			}
			// 当滑动时调用的函数
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the leftmost visible page. Once it equals the last index, the guide
				// starts MainActivity and finishes itself, once: later scroll callbacks find it
				// finishing.
				if (position == imageViews.length - 1 && !isFinishing()) {
					startActivity(new Intent(getApplicationContext(),MainActivity.class));
					finish();
				}
			}
			// 当页面状态发生变化时调用的函数
			@Override
			public void onPageScrollStateChanged(int state) {	}
		});
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
}
