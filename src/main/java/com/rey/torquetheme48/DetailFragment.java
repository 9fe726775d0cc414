/*
 * Shows one theme's preview and, on request, unpacks that theme's zip from the app assets into a
 * fixed folder on external storage. The file name comes from the arguments or, after a recreation,
 * from the saved state, and setFile can replace it on a reused instance. The preview comes from
 * the activity's adapter cache, so it is filled only if the list loaded that file first.
 */
package com.rey.torquetheme48;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.rey.torquethemesfr.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DetailFragment extends Fragment {
	
	/**
	 * Relative to the external storage root.
	 */
	static final String DIR_PATH = ".torque/themeDir/";
	private static final String ARG_FILE = "file";
	
	public static final String TAG = DetailFragment.class.getSimpleName();
	
	private MainActivity activity;
	private ImageView iv;
	private Button bt_set;
	private String mFile;
	
	public static DetailFragment newInstance(final String file) {
		DetailFragment fragment = new DetailFragment();
		Bundle args = new Bundle();
		args.putString(ARG_FILE, file);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Saved state wins over the arguments because setFile may have changed the name after the
		// arguments were set.
		if (savedInstanceState != null) {
			mFile = savedInstanceState.getString(ARG_FILE);
		} else {
			mFile = getArguments().getString(ARG_FILE);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_detail, container, false);
		activity = (MainActivity) getActivity();
		iv = (ImageView) v.findViewById(R.id.detail_iv);
		bt_set = (Button) v.findViewById(R.id.detail_bt_set);
		
		iv.setImageBitmap(activity.getImageAdapter().getPreviewImage(mFile));
		bt_set.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				set();
			}
		});
		return v;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString(ARG_FILE, mFile);
	}
	
	public void setFile(final String file) {
		mFile = file;
	}
	
	/**
	 * Deletes depth first, with children going before their folder, since a non-empty folder
	 * cannot be deleted. listFiles gives null for a non-folder or on a read error, and then only
	 * the file itself is deleted.
	 */
	private void removeFile(final File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f: files) {
					removeFile(f);
				}
			}
		}
		file.delete();
	}
	
	private void set() {
		final File themeFolder = new File(Environment.getExternalStorageDirectory(), DIR_PATH);
		
		// The old theme is wiped entirely, so no file from a previous theme survives beside the
		// new one.
		if (themeFolder.exists()) {
			removeFile(themeFolder);
		}
		
		themeFolder.mkdirs();
		
		ZipInputStream zis = null;
		FileOutputStream fos = null;
		try {
			zis = new ZipInputStream(getActivity().getAssets().open(mFile));
			ZipEntry ze;
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory()) {
					File f = new File(themeFolder, ze.getName());
					if (!f.isDirectory()) {
						f.mkdirs();
					}
				} else {
					// A file entry whose folder was not created by an earlier directory entry
					// fails here with an IOException, which wipes the folder in the catch.
					fos = new FileOutputStream(new File(themeFolder, ze.getName()));
					final byte[] buffer = new byte[1024];
					int length;
					
					// read returns -1 at the end of the current entry, which ends the copy for
					// that entry only.
					while ((length = zis.read(buffer)) > 0) {
						fos.write(buffer, 0, length);
					}
					zis.closeEntry();
					fos.close();
				}
			}
			
			Toast.makeText(getActivity(), "Theme set! Please restart Torque app!", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly unpacked theme is removed rather than left for the dashboard app to read.
			removeFile(themeFolder);
			Toast.makeText(getActivity(), "Theme could not be set!", Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (zis != null) {
					zis.close();
				}
			} catch (IOException e) {}
		}
	}
}
