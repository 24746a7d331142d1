/*
 * Wraps android.app.AlertDialog in setters that each return this, so calls can be chained.
 * builder() must come first, because every other method uses the dialog it creates. The button
 * setters adapt a View listener to the platform's dialog listener.
 */
package com.belsario.core.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * A chained builder over the platform's alert dialog. A button's click dismisses the dialog and
 * calls its listener with the button's view.
 */
public class AlertDialog {
	private final Context context;
	/**
	 * Null until builder() runs; any setter called before that throws NullPointerException.
	 */
	private android.app.AlertDialog dialog;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		dialog = new android.app.AlertDialog.Builder(context).create();
		return this;
	}

	public AlertDialog setTitle(String title) {
		dialog.setTitle(title);
		return this;
	}

	public AlertDialog setMsg(String msg) {
		dialog.setMessage(msg);
		return this;
	}

	public AlertDialog setNegativeButton(String text,
			View.OnClickListener listener) {
		return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
	}

	public AlertDialog setPositiveButton(String text,
			View.OnClickListener listener) {
		return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
	}

	private AlertDialog setButton(int which, String text,
			final View.OnClickListener listener) {
		dialog.setButton(which, text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int button) {
				// The platform passes in only the button index. The clicked button's view is
				// looked up from that index so the View listener can receive it.
				listener.onClick(dialog.getButton(button));
			}
		});
		return this;
	}

	public AlertDialog setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
