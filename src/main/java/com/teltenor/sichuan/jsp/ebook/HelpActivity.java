/*
 * Shows a six-page swipeable help guide with a row of six indicator images under it. onCreate
 * inflates each page once and keeps the pages in a list that an anonymous PagerAdapter serves
 * from, so a page scrolled away and back reuses the same view. After every pager update the
 * adapter calls setImg with the current page, which keeps one indicator highlighted. Back finishes
 * the activity.
 */
package com.teltenor.sichuan.jsp.ebook;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltenor.sichuan.jsp.common.ExitApplication;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends Activity {

	private LayoutInflater inflater;
	private ViewPager pager;
	private List<ImageView> imgs;

	/**
	 * Finishes on back, then still passes the key on to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
		}

		return super.onKeyDown(keyCode, event);

	}

	
	/**
	 * Draws cs on the indicator at position and ce on all others. Position is a page index, so
	 * this relies on imgs and the page list both holding six entries in the same order.
	 */
	private void setImg(int position) {
		for (int i = 0; i < imgs.size(); i++) {
			if (i == position)
				imgs.get(i).setImageDrawable(
						getResources().getDrawable(R.drawable.cs));
			else
				imgs.get(i).setImageDrawable(
						getResources().getDrawable(R.drawable.ce));
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because the window refuses feature requests once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_help);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Registers with the shared ExitApplication instance, whose exit() LibsActivity calls on
		// its double back press.
		ExitApplication.getInstance().addActivity(this);
		imgs = new ArrayList<ImageView>();
		imgs.add((ImageView) findViewById(R.id.iv1));
		imgs.add((ImageView) findViewById(R.id.iv2));
		imgs.add((ImageView) findViewById(R.id.iv3));
		imgs.add((ImageView) findViewById(R.id.iv4));
		imgs.add((ImageView) findViewById(R.id.iv5));
		imgs.add((ImageView) findViewById(R.id.iv6));
		inflater = getLayoutInflater();
		pager = (ViewPager) findViewById(R.id.viewpager);
		final List<View> all = new ArrayList<View>();
		View v0 = inflater.inflate(R.layout.help1, null);
		v0.setTag(0);
		View v1 = inflater.inflate(R.layout.help2, null);
		v1.setTag(1);
		View v2 = inflater.inflate(R.layout.help3, null);
		v2.setTag(2);
		View v3 = inflater.inflate(R.layout.help4, null);
		v3.setTag(3);
		
		View v4 = inflater.inflate(R.layout.help5, null);
		v4.setTag(4);
		View v5 = inflater.inflate(R.layout.help6, null);
		v5.setTag(5);
		all.add(v0);
		all.add(v1);
		all.add(v2);
		all.add(v3);
		all.add(v4);
		all.add(v5);
		PagerAdapter adapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity works because instantiateItem returns the page view itself as the key
				// object.
				return view == object;
			}

			@Override
			public int getCount() {
				return all.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				ViewPager viewPager = (ViewPager) container;
				// Only detaches the view; it stays in all, and instantiateItem re-adds the same
				// view.
				viewPager.removeView(all.get(position));
			}

			@Override
			public void finishUpdate(View container) {
				// highlight the indicator of the current page
				ViewPager pager = (ViewPager) container;
				setImg(pager.getCurrentItem());
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(all.get(position));
				return all.get(position);

			}
		};
		pager.setAdapter(adapter);
	}

}
