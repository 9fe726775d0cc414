/*
 * Robolectric tests drive MainActivity through its pager, theme list, detail screen and properties
 * page, checking both the views and the properties file that Set writes. Helpers chain the user
 * steps: open taps a list row, setThemeAndGoBack sets a theme and returns to the pager, pickBlue
 * works the colour dialog. Every view lookup first drains the main looper so pending fragment
 * transactions and posted work have run. Tests that create the theme folder or a file at its
 * parent's path assert the creation succeeds, so they expect neither to exist when the test
 * starts.
 */
package com.rey.torquetheme48;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.rey.torquethemesfr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The folder that DetailFragment unpacks into and PropertiesFragment reads from.
	 */
	private final File themeDir = new File(Environment.getExternalStorageDirectory(), DetailFragment.DIR_PATH);
	/**
	 * setup() takes the activity through create, start, resume and visible before any test runs.
	 */
	private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	/**
	 * Not final because pickBlue swaps in the recreated activity.
	 */
	private MainActivity activity = controller.get();

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private <T extends View> T view(final int id) {
		idle();
		return activity.findViewById(id);
	}

	/** Taps theme N in the list and returns its preview image. */
	private ImageView open(final int position) {
		ListView lv = view(android.R.id.list);
		// Routes to ListFragment.onListItemClick, which opens the detail screen for that position.
		lv.performItemClick(lv.getChildAt(position), position, 0);
		return view(R.id.detail_iv);
	}

	private Properties setThemeAndGoBack(final int position) throws IOException {
		open(position);
		view(R.id.detail_bt_set).performClick();
		// Back to the pager; the properties rows the tests then read are built by
		// PropertiesFragment.onCreateView from the file just written.
		activity.onBackPressed();
		idle();
		return read();
	}

	private Properties read() throws IOException {
		Properties p = new Properties();
		// Reads the file directly, so assertions see what is on disk, not what the fragment holds.
		InputStream is = new FileInputStream(new File(themeDir, "properties.txt"));
		p.load(is);
		is.close();
		return p;
	}

	private LinearLayout row(final int index) {
		return (LinearLayout) ((LinearLayout) view(R.id.properties_ll)).getChildAt(index);
	}

	/**
	 * Opens the swatch's colour dialog, recreates the activity if asked, picks blue and presses the
	 * given button.
	 */
	private void pickBlue(final View swatch, final int button, final boolean recreate) {
		swatch.performClick();
		idle();
		if (recreate) {
			// The fragment manager restores the dialog, and the new PropertiesFragment reattaches
			// itself as its listener; getLatestDialog then returns the restored one.
			activity = controller.recreate().get();
		}
		((ColorPicker) ShadowDialog.getLatestDialog().findViewById(R.id.color_cp)).setColor(Color.BLUE);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		idle();
	}

	@Test
	public void startShowsPagerWithBothTitles() {
		ViewPager pager = view(R.id.main_pager);
		assertNotNull(view(R.id.main_titles));
		assertEquals("THEME", pager.getAdapter().getPageTitle(0));
		assertEquals("PROPERTIES", pager.getAdapter().getPageTitle(1));
		((com.viewpagerindicator.TitlePageIndicator) view(R.id.main_titles)).setCurrentItem(1);
		// Selecting a title on the indicator moves the pager.
		assertEquals(1, pager.getCurrentItem());
		MainFragment main = activity.getMainFragment();
		// Both pages count as visible at once, as the pager keeps the neighbouring page alive.
		assertTrue(main.getListFragment().isVisible() && main.getPropertiesFragment().isVisible());
	}

	@Test
	public void listShowsFourteenPreviewsAndTapOpensThatTheme() {
		ListView lv = view(android.R.id.list);
		assertEquals(14, lv.getAdapter().getCount());
		for (int i = 0; i < 14; i++) {
			assertNotNull(lv.getAdapter().getItem(i));
		}
		// Comparing the top-left pixels of two rows checks that the rows do not all show one
		// bitmap.
		int first = ((BitmapDrawable) ((ImageView) lv.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0);
		int second = ((BitmapDrawable) ((ImageView) lv.getChildAt(1)).getDrawable()).getBitmap().getPixel(0, 0);
		assertTrue(first != second);

		ImageView iv = open(2);
		// Position 2 maps to theme3.zip; assertSame checks identity, so the detail screen must
		// show the adapter's own Bitmap object.
		assertSame(activity.getImageAdapter().getPreviewImage("theme3.zip"),
				((BitmapDrawable) iv.getDrawable()).getBitmap());
		activity.onBackPressed();
		assertNotNull(view(R.id.main_pager));
		assertNull(view(R.id.detail_iv));
	}

	@Test
	public void setUnpacksThemeAndWipesEarlierFiles() throws IOException {
		// mkdirs must return true, so the folder is created here and the stale file is put in it
		// before Set.
		assertTrue(themeDir.mkdirs());
		File stale = new File(themeDir, "stale.txt");
		assertTrue(stale.createNewFile());
		open(4);
		view(R.id.detail_bt_set).performClick();
		assertFalse(stale.exists());
		assertTrue(new File(themeDir, "screenshot.png").isFile());
		// Position 4 is the fifth theme, whose title is "Theme 5".
		assertEquals("Theme 5", read().getProperty("title"));
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void setSaysSoWhenTheFolderCannotBeMade() throws IOException {
		// A plain file where the folder's parent should be makes creating the folder fail, which
		// Set reports in a toast.
		assertTrue(themeDir.getParentFile().createNewFile());
		open(4);
		view(R.id.detail_bt_set).performClick();
		assertEquals("Theme could not be set!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void propertiesPageSaysToSetAThemeFirst() {
		assertEquals(activity.getString(R.string.properties_none),
				((TextView) ((LinearLayout) view(R.id.properties_ll)).getChildAt(0)).getText().toString());
	}

	@Test
	public void propertiesPageListsSetThemeAndColourDialogStoresOnOkOnly() throws IOException {
		Properties before = setThemeAndGoBack(0);
		// Sorted keys: background_color, text_color, title.
		assertEquals("background_color", ((TextView) row(0).findViewById(R.id.property_tv_key)).getText());
		assertEquals(3, ((LinearLayout) view(R.id.properties_ll)).getChildCount());

		pickBlue(row(0).findViewById(R.id.property_v_color), R.id.color_bt_cancel, false);
		// Cancel must leave the file equal, entry for entry, to the snapshot.
		assertEquals(before, read());

		View swatch = row(1).findViewById(R.id.property_v_color);
		pickBlue(swatch, R.id.color_bt_ok, false);
		assertEquals("#FF0000FF", read().getProperty("text_color"));
		// Only the edited key changes; the others are written back as they were.
		assertEquals(before.getProperty("background_color"), read().getProperty("background_color"));
		assertEquals(Color.BLUE, ((ColorDrawable) swatch.getBackground()).getColor());

		// As on a rotation while the dialog is open.
		pickBlue(row(0).findViewById(R.id.property_v_color), R.id.color_bt_ok, true);
		assertEquals("#FF0000FF", read().getProperty("background_color"));
	}

	@Test
	public void textFieldStoresItsTextWhenDone() throws IOException {
		setThemeAndGoBack(1);
		// Row 2 is title in the sorted key order.
		CustomEditText et = row(2).findViewById(R.id.property_et_value);
		et.setText("Night");
		et.onKeyPreIme(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// A key-down Enter does not save; only the key-up below does.
		assertEquals("Theme 2", read().getProperty("title"));
		et.onKeyPreIme(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("Night", read().getProperty("title"));
		File file = new File(themeDir, "properties.txt");
		// Replacing the file with a directory makes opening it for writing fail, so save shows its
		// failure toast.
		assertTrue(file.delete() && file.mkdir());
		et.onKeyPreIme(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("Properties could not be saved!", ShadowToast.getTextOfLatestToast());
	}
}
