/*
 * Holds a two-page ViewPager with a title indicator, where page 0 is the theme list and page 1 the
 * properties. Pages live in the child fragment manager. The adapter asks for a page only when it
 * has none, and the getters return the instance already in that manager before making a new one,
 * so callers reach the live page. moveToPage needs onCreateView to have run, since the pager is
 * set there.
 */
package com.rey.torquetheme48;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rey.torquethemesfr.R;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;

public class MainFragment extends Fragment implements OnPageChangeListener {
	
	private static final int NUM_PAGES = 2;
	
	private FragmentManager mFragmentManager;
	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;
	private TitlePageIndicator mTitleIndicator;
	
	public static final String TAG = MainFragment.class.getSimpleName();
	
	public static final MainFragment newInstance() {
		return new MainFragment();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_main, container, false);
		// Child manager because the pages are nested in this fragment. The page lookups below
		// search this same manager.
		mFragmentManager = getChildFragmentManager();
		mPager = (ViewPager) v.findViewById(R.id.main_pager);
		mPagerAdapter = new PagerAdapter(mFragmentManager);
		mPager.setAdapter(mPagerAdapter);
		
		mTitleIndicator = (TitlePageIndicator) v.findViewById(R.id.main_titles);
		mTitleIndicator.setViewPager(mPager);
		// The three page callbacks below are empty, so selecting a page triggers nothing extra.
		mTitleIndicator.setOnPageChangeListener(this);
		
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void moveToPage(final int index, final boolean smoothScroll) {
		mPager.setCurrentItem(index, smoothScroll);
	}
	
	/**
	 * A new instance made here is not in the pager until the adapter asks for page 0.
	 */
	public ListFragment getListFragment() {
		ListFragment fragment = findPage(ListFragment.class);
		if (fragment == null) {
			fragment = ListFragment.newInstance();
		}
		return fragment;
	}
	
	public PropertiesFragment getPropertiesFragment() {
		PropertiesFragment fragment = findPage(PropertiesFragment.class);
		if (fragment == null) {
			fragment = PropertiesFragment.newInstance();
		}
		return fragment;
	}
	
	/**
	 * The state adapter adds its pages without tags, so a page is found by its class. The list
	 * can hold null slots.
	 */
	private <T extends Fragment> T findPage(final Class<T> type) {
		// Null slots fail isInstance and are skipped, and the first match wins.
		List<Fragment> fragments = mFragmentManager.getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (type.isInstance(f)) {
					return type.cast(f);
				}
			}
		}
		return null;
	}
	
	private class PagerAdapter extends FragmentStatePagerAdapter {
		
		public PagerAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result;
			switch (position) {
			case 0:
				result = getListFragment();
				break;
			case 1:
				result = getPropertiesFragment();
				break;
			default:
				result = null;
				break;
			}
			return result;
		}
		
		@Override
		public CharSequence getPageTitle(int position){
			String s;
			switch (position) {
			case 0:
				// Titles are shown upper-cased. Both cases read string resources, so the fragment
				// must be attached.
				s = getString(R.string.lb_theme).toUpperCase();
				break;
			case 1:
				s = getString(R.string.lb_properties).toUpperCase();
				break;
			default:
				s = null;
				break;
			}
			return s;
		}

		@Override
		public int getCount() {
			return NUM_PAGES;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageSelected(int position) {}
}
