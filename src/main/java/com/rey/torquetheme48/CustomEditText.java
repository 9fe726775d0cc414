/*
 * Calls an optional OnDoneListener when the user finishes typing, either by Back or Enter seen
 * before the input method, or by Enter from the soft keyboard.
 */
package com.rey.torquetheme48;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class CustomEditText extends EditText {
	
	private OnDoneListener listener;
	
	public interface OnDoneListener {
		public void onDone(final View v);
	}

	public CustomEditText(final Context context) {
		super(context);
	}

	public CustomEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnDoneListener(final OnDoneListener listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
		// Keys seen here reach the view before the input method acts on them, so Back is caught
		// while the keyboard is still open.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) {
        	// Only the release counts.
        	if (event.getAction() == KeyEvent.ACTION_UP && listener != null) {
        		listener.onDone(this);
        	}
        }
		// Delegating leaves the key to its usual handling, because done is only reported here and
		// the key is not consumed.
		return super.onKeyPreIme(keyCode, event);
	}
	
	/**
	 * Only keys sent by the soft keyboard, which skip onKeyPreIme. A hardware Enter has reported
	 * done there already.
	 */
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER && (event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0
				&& listener != null) {
			listener.onDone(this);
		}
		return super.onKeyUp(keyCode, event);
	}
}
