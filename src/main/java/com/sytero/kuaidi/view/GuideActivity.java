/*
 * Inflates each page once up front and serves those same view objects through an inline
 * PagerAdapter, so swiping back and forth reuses them instead of inflating them again.
 */
package com.sytero.kuaidi.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sytero.kuaidi.util.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页：四页左右滑动，最后一页的按钮进入首页。
 */
public class GuideActivity extends Activity {
	/**
	 * Lets listeners inside anonymous classes, where this is the listener, pass the activity as a
	 * Context.
	 */
	Activity thisActivity = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.addActivity(this);

		final List<View> pages = new ArrayList<View>();
		int[] layouts = { R.layout.whats_news_gallery_one, R.layout.whats_news_gallery_two,
				R.layout.whats_news_gallery_four, R.layout.whats_news_gallery_seven };
		for (int layout : layouts) {
			// Each page is inflated with no parent, because the pager's container adds it when
			// instantiateItem runs.
			pages.add(getLayoutInflater().inflate(layout, null));
		}
		ViewPager viewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page view is also the key object, so the identity check in isViewFromObject
				// matches it. destroyItem removes the view so it can be added again later.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		pages.get(pages.size() - 1).findViewById(R.id.whats_new_start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(thisActivity, HomeActivity.class);
				startActivity(intent);
				// Finishing keeps this guide off the back stack, so pressing back from home
				// doesn't return here.
				finish();
			}
		});
	}
}
