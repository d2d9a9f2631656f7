/*
 * Shows a swipeable guide: four image pages built from welcomePics and a fifth page whose button
 * opens MainActivity and closes the guide. The ll layout holds one dot per page, and
 * onPageSelected redraws every dot so that only the current page's dot is highlighted. The inner
 * adapter serves the prebuilt views from pages, so every page lives as long as the activity.
 */
package com.obbetor.robber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动时的欢迎页，最后一页进入主界面
 */
public class ViewPagerActivity extends Activity implements ViewPager.OnPageChangeListener {
	private final int[] welcomePics = { R.drawable.welcome_1, R.drawable.welcome_2,
			R.drawable.welcome_3, R.drawable.welcome_4 };
	/**
	 * All pages in display order; the adapter's count and the number of dots are both taken from
	 * its size.
	 */
	private List<View> pages = new ArrayList<View>();
	private ImageView[] dots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yindaoye);
		LayoutInflater inflater = LayoutInflater.from(this);
		for (int i = 0; i < welcomePics.length; i++) {
			View page = inflater.inflate(R.layout.activity_guide2, null);
			((ImageView) page.findViewById(R.id.img_welcome)).setImageResource(welcomePics[i]);
			pages.add(page);
		}
		// The last page, index 4, holds the only way forward into the app.
		View lastPage = inflater.inflate(R.layout.item_guide, null);
		lastPage.findViewById(R.id.txt_see).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ViewPagerActivity.this, MainActivity.class));
				// finish drops the guide from the back stack, so Back from MainActivity does not
				// return to it.
				finish();
			}
		});
		pages.add(lastPage);

		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		// One dot per page, five in all, created only after every page has been added.
		dots = new ImageView[pages.size()];
		for (int i = 0; i < dots.length; i++) {
			dots[i] = new ImageView(this);
			dots[i].setPadding(8, 8, 8, 8);
			ll.addView(dots[i]);
		}
		ViewPager viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewpager.setAdapter(new GuideAdapter());
		viewpager.setOnPageChangeListener(this);
		// Called directly because setting the listener does not report the initial page; without
		// this call no dot would be highlighted at start.
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dots.length; i++) {
			dots[i].setImageResource(i == position ? R.drawable.dot_selected : R.drawable.dot_unselected);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class GuideAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewGroup) container).addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewGroup) container).removeView((View) object);
		}
	}
}
