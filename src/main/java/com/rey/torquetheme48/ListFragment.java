package com.rey.torquetheme48;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * The pager's first page: every theme's preview, through the activity's one adapter. A tap opens
 * that theme's detail screen.
 */
public class ListFragment extends android.support.v4.app.ListFragment {
	
	public static ListFragment newInstance() {
		return new ListFragment();
	}
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(((MainActivity) getActivity()).getImageAdapter());
	}
	
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		MainActivity activity = (MainActivity) getActivity();
		activity.showFragment(activity.getDetailFragment(activity.getImageAdapter().getFile(position)),
				DetailFragment.TAG, false);
	}
}
