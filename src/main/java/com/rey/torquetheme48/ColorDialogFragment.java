/*
 * Shows a color picker dialog with a message and OK and Cancel buttons, and reports the choice to
 * a listener. The caller builds it with newInstance, sets a listener and shows it; onCreateView
 * seeds the picker from the arguments and keeps mColor in step with every change. A button press
 * passes the fragment itself to confirm, so the listener can read getDialogId and getColor, and
 * then the dialog is dismissed.
 */
package com.rey.torquetheme48;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener;
import com.larswerkman.holocolorpicker.SVBar;
import com.rey.torquethemesfr.R;

import java.lang.ref.WeakReference;

public class ColorDialogFragment extends DialogFragment implements OnClickListener {
	
	public static final String TAG = ColorDialogFragment.class.getSimpleName();

	private static final String ARG_MESSAGE = "MESSAGE";
	private static final String ARG_ID = "ID";
	private static final String ARG_COLOR = "COLOR";
	
	/**
	 * Called once per button press, with ok true for OK and false for Cancel; dismissing by a
	 * touch outside calls nothing.
	 */
	public interface ConfirmListener {
		public void confirm(final ColorDialogFragment frag, final boolean ok);
	}

	/**
	 * Held weakly, so the dialog does not keep the listener alive. It is not saved with the
	 * fragment, so after a recreation nothing is reported until setListener is called again.
	 */
	private WeakReference<ConfirmListener> listener;
	/**
	 * Zero until onCreateView runs; after that, the last color picked, or the starting color if
	 * none was picked.
	 */
	private int mColor;
	
	public static ColorDialogFragment newInstance(final int id, final String message, final int color) {
		ColorDialogFragment f = new ColorDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_MESSAGE, message);
		args.putInt(ARG_ID, id);
		args.putInt(ARG_COLOR, color);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
    	Dialog dialog = super.onCreateDialog(savedInstanceState);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setCanceledOnTouchOutside(true);
	    return dialog;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_color, container, false);

		final TextView tv_text = (TextView) v.findViewById(R.id.color_tv_message);
		final Button bt_ok = (Button) v.findViewById(R.id.color_bt_ok);
		final Button bt_cancel = (Button) v.findViewById(R.id.color_bt_cancel);
		final ColorPicker cp = (ColorPicker) v.findViewById(R.id.color_cp);
		final SVBar svb = (SVBar) v.findViewById(R.id.color_svb);
		
		bt_ok.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		
		tv_text.setText(getArguments().getString(ARG_MESSAGE));
		mColor = getArguments().getInt(ARG_COLOR);
		
		cp.addSVBar(svb);
		// The old center color keeps the starting color visible next to the new choice.
		cp.setOldCenterColor(mColor);
		cp.setColor(mColor);
		
		cp.setOnColorChangedListener(new OnColorChangedListener() {
			
			@Override
			public void onColorChanged(int color) {
				mColor = color;
			}
		});
		return v;
	}
	
	public void setListener(final ConfirmListener listener) {
		this.listener = new WeakReference<ConfirmListener>(listener);
	}
	
	public int getDialogId() {
		return getArguments().getInt(ARG_ID);
	}
	
	public int getColor() {
		return mColor;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.color_bt_cancel:
			bt_cancelClicked();
			break;
		case R.id.color_bt_ok:
			bt_okClicked();
			break;
		default:
			break;
		}
	}
	
	private void bt_okClicked() {
		if (listener != null && listener.get() != null)
			listener.get().confirm(this, true);
		dismiss();
	}
	
	private void bt_cancelClicked() {
		if (listener != null && listener.get() != null)
			listener.get().confirm(this, false);
		dismiss();
	}
}
