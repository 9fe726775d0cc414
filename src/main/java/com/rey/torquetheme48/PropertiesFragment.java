/*
 * Loads a properties file from external storage, shows one row per key in sorted order, and
 * rewrites the whole file after each confirmed edit. Colour rows reach their key through the row
 * index, which the dialog carries as its id and which also indexes mKeys and the children of ll;
 * text rows carry their key as a view tag. onCreateView sets ll, mFile, mProperties and mKeys, so
 * confirm and onDone rely on it having run. A missing or unreadable file yields one message row
 * and no keys.
 */
package com.rey.torquetheme48;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.torquethemesfr.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The pager's second page: the properties of the theme that Set unpacked, one row a key. A value
 * starting with '#' is a colour, edited in ColorDialogFragment; any other is edited as text.
 */
public class PropertiesFragment extends Fragment implements ColorDialogFragment.ConfirmListener,
		CustomEditText.OnDoneListener {
	
	private static final String FILE_NAME = "properties.txt";
	
	private LinearLayout ll;
	private File mFile;
	private Properties mProperties;
	/** Row N shows the key at index N. */
	private ArrayList<String> mKeys;
	
	public static PropertiesFragment newInstance() {
		return new PropertiesFragment();
	}
	
	/**
	 * Reads the file each time the view is made, so the page follows the last Set.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_properties, container, false);
		ll = (LinearLayout) v.findViewById(R.id.properties_ll);
		mFile = new File(Environment.getExternalStorageDirectory(), DetailFragment.DIR_PATH + FILE_NAME);
		// New objects on every view creation, so keys from an earlier theme never linger.
		mProperties = new Properties();
		mKeys = new ArrayList<String>();
		
		InputStream is = null;
		try {
			is = new FileInputStream(mFile);
			mProperties.load(is);
		} catch (IOException e) {
			TextView tv = new TextView(getActivity());
			tv.setText(R.string.properties_none);
			ll.addView(tv);
			return v;
		} finally {
			// close accepts null, which is what is holds when the FileInputStream constructor
			// throws.
			close(is);
		}
		
		// Properties is hash-based, so the TreeSet gives a stable alphabetical order, e.g.
		// background_color, text_color, title.
		mKeys.addAll(new TreeSet<String>(mProperties.stringPropertyNames()));
		for (int i = 0; i < mKeys.size(); i++) {
			ll.addView(makeRow(inflater, i));
		}
		// A dialog restored after recreation has lost its listener.
		ColorDialogFragment dialog =
				(ColorDialogFragment) getFragmentManager().findFragmentByTag(ColorDialogFragment.TAG);
		if (dialog != null) {
			dialog.setListener(this);
		}
		return v;
	}
	
	private View makeRow(final LayoutInflater inflater, final int row) {
		final String key = mKeys.get(row);
		final String value = mProperties.getProperty(key);
		View v = inflater.inflate(R.layout.row_property, ll, false);
		((TextView) v.findViewById(R.id.property_tv_key)).setText(key);
		
		// "#FF0000FF" gets a swatch; "Theme 5" gets a text field.
		if (value.startsWith("#")) {
			View swatch = v.findViewById(R.id.property_v_color);
			swatch.setVisibility(View.VISIBLE);
			swatch.setBackgroundColor(Color.parseColor(value));
			swatch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reads the current property rather than the captured value, so a colour saved
					// earlier in this view is what the dialog opens with.
					ColorDialogFragment f = ColorDialogFragment.newInstance(row, key,
							Color.parseColor(mProperties.getProperty(key)));
					f.setListener(PropertiesFragment.this);
					f.show(getFragmentManager(), ColorDialogFragment.TAG);
				}
			});
		} else {
			CustomEditText et = (CustomEditText) v.findViewById(R.id.property_et_value);
			et.setVisibility(View.VISIBLE);
			et.setText(value);
			// The tag lets onDone find the property without knowing the row.
			et.setTag(key);
			et.setOnDoneListener(this);
		}
		return v;
	}
	
	/**
	 * Writes every entry of mProperties, not just the changed one; on failure the new value stays
	 * in memory only.
	 */
	private void save() {
		OutputStream os = null;
		try {
			os = new FileOutputStream(mFile);
			mProperties.store(os, null);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "Properties could not be saved!", Toast.LENGTH_SHORT).show();
		} finally {
			close(os);
		}
	}
	
	private static void close(final Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {}
	}

	@Override
	public void confirm(final ColorDialogFragment frag, final boolean ok) {
		if (ok) {
			final int row = frag.getDialogId();
			// %08X prints the int's 32 bits as eight hex digits, alpha first: Color.BLUE becomes
			// "#FF0000FF", which Color.parseColor reads back.
			mProperties.setProperty(mKeys.get(row), String.format("#%08X", frag.getColor()));
			save();
			// Recolours the existing row instead of rebuilding the list.
			ll.getChildAt(row).findViewById(R.id.property_v_color).setBackgroundColor(frag.getColor());
		}
	}

	@Override
	public void onDone(final View v) {
		mProperties.setProperty((String) v.getTag(), ((CustomEditText) v).getText().toString());
		save();
	}
}
