package com.cytevia.music.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast for android
 */
public final class ToastUtils {

	/**
	 * One shared toast, so a new message replaces the visible text instead of queueing another
	 * toast.
	 */
	private static Toast toast;

	/**
	 * Shows toast for a long period of time.
	 * 
	 * @param context
	 *            the context to use
	 * @param resId
	 *            the string resource identifier
	 */
	public static void showToast(Context context, int resId) {
		if (toast == null || toast.getView() == null) {
			// Uses the application context so the static field does not keep an Activity alive.
			toast = Toast
					.makeText(context.getApplicationContext(), resId, Toast.LENGTH_LONG);
		}
		// Needed when the existing toast is reused; makeText only sets the text on a fresh one.
		toast.setText(resId);
		toast.show();
	}

	/**
	 * Shows toast for a long period of time.
	 * 
	 * @param context
	 *            the context to use
	 * @param message
	 *            the text to show
	 */
	public static void showToast(Context context, String message) {
		if (toast == null || toast.getView() == null) {
			toast = Toast
					.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG);
		}
		toast.setText(message);
		toast.show();
	}

}
