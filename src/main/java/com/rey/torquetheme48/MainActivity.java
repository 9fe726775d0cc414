/*
 * Hosts one fragment container, opens with the main fragment and swaps in a detail view for a
 * chosen theme. It owns one ImageAdapter over a fixed list of asset zips. The adapter loads each
 * theme's screenshot on first display and caches it by file name, and the detail view reads from
 * that cache. Fragments are looked up by tag, so an existing instance is reused rather than
 * duplicated.
 */
package com.rey.torquetheme48;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rey.torquethemesfr.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MainActivity extends FragmentActivity {
	
	private FragmentManager mFragmentManager;
	private ImageAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		mFragmentManager = getSupportFragmentManager();
		// After a recreation the fragment manager restores the main fragment itself, so adding it
		// again would stack a second copy.
		if (savedInstanceState == null) {
			showFragment(getMainFragment(), MainFragment.TAG, true);
		}
	}
	
	/**
	 * addNew adds without a back stack entry, which suits the first screen. Otherwise the fragment
	 * replaces the current one and the change goes on the back stack, so Back returns to it. An
	 * already visible fragment is left alone.
	 */
	public void showFragment(final Fragment fragment, final String tag, boolean addNew) {
		if (!fragment.isVisible()) {
			FragmentTransaction transaction = mFragmentManager.beginTransaction();
			if (addNew) {
				transaction.add(R.id.main_fl_container, fragment, tag);
			} else {
				transaction.replace(R.id.main_fl_container, fragment, tag);
				transaction.addToBackStack(null);
			}
			transaction.commit();
		}
	}
	
	public MainFragment getMainFragment() {
		MainFragment fragment = (MainFragment) mFragmentManager.findFragmentByTag(MainFragment.TAG);
		if (fragment == null) {
			fragment = MainFragment.newInstance();
		}
		return fragment;
	}
	
	public DetailFragment getDetailFragment(final String file) {
		DetailFragment fragment = (DetailFragment) mFragmentManager.findFragmentByTag(DetailFragment.TAG);
		if (fragment == null) {
			fragment = DetailFragment.newInstance(file);
		} else {
			// A reused instance gets the new name, and its saved state then carries that name
			// across a recreation.
			fragment.setFile(file);
		}
		return fragment;
	}
	
	public ImageAdapter getImageAdapter() {
		if (adapter == null) {
			adapter = new ImageAdapter(this);
		}
		return adapter;
	}
	
	class ImageAdapter extends BaseAdapter {
		
		private String[] themeFiles = {
			    "theme1.zip", "theme2.zip", "theme3.zip", "theme4.zip", "theme5.zip",
			    "theme6.zip", "theme7.zip", "theme8.zip", "theme9.zip", "theme10.zip",
			    "theme11.zip", "theme12.zip", "theme13.zip", "theme14.zip" };
		private LayoutInflater mInflater;
	    private Context mContext;
	    /**
	     * Keyed by asset name. A failed load stores null, and the containsKey check in getItem
	     * keeps it from being retried.
	     */
	    private HashMap<String, Bitmap> cached = new HashMap<String, Bitmap>();
	    
	    public ImageAdapter(Context context) {
	        mContext = context;
	        mInflater = LayoutInflater.from(context);
	    }
	    
	    public String getFile(int index) {
	    	return themeFiles[index];
	    }

		@Override
		public int getCount() {
			return themeFiles.length;
		}
		
		private Bitmap loadPreviewImage(final int index) {
			Bitmap result = null;
			ZipInputStream zis = null;
			try {
				zis = new ZipInputStream(mContext.getAssets().open(themeFiles[index]));
				ZipEntry ze;
				// Takes the first file entry whose name ends in ".png" exactly and starts with
				// "screenshot" in any case. "Screenshot_1.png" matches, while "screenshot.PNG" or
				// "img/screenshot.png" do not. If none matches or reading fails, the result is
				// null.
				while ((ze = zis.getNextEntry()) != null) {
					if (!ze.isDirectory() && ze.getName().endsWith(".png") &&
							ze.getName().toLowerCase().startsWith("screenshot")) {
						result = BitmapFactory.decodeStream(zis);
						zis.closeEntry();
						break;
					}
					zis.closeEntry();
				}
			} catch (IOException e) {
			} finally {
				try {
					if (zis != null) {
						zis.close();
					}
				} catch (IOException e) {}
			}
			return result;
		}
		
		/**
		 * Reads the cache only, so this is null until getItem has run for the same file.
		 */
		public Bitmap getPreviewImage(final String file) {
			return cached.get(file);
		}

		@Override
		public Object getItem(int position) {
			Bitmap result;
			if (cached.containsKey(themeFiles[position])) {
				result = cached.get(themeFiles[position]);
			} else {
				result = loadPreviewImage(position);
				cached.put(themeFiles[position], result);
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            
            if (v == null) {
                v = mInflater.inflate(R.layout.card_img, null);
            }

            // The cast needs the root of card_img to be an ImageView; a recycled view is reused as
            // it is.
            final Bitmap img = (Bitmap) getItem(position);
            ((ImageView)v).setImageBitmap(img);
            return v;
        }
	}
}
