package com.cytevia.music.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

/**
 * Simple utilities for Android.
 */
public final class AppUtils {

	/**
	 * Convert dp value to pixels.
	 * 
	 * @param context
	 *            a {@link Context} to use
	 * @param dp
	 *            a value in dp (density independent pixels) units.
	 * @return The result of the conversion.
	 */
	public static int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5, which is 5 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Convert dp value to pixels.
	 * 
	 * @param context
	 *            a {@link Context} to use
	 * @param dp
	 *            a value in dp (density independent pixels) units.
	 * @return px the result of the conversion.
	 */
	public static int dpToPx(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Escapes a string to be used in a SQL statement.
	 * 
	 * @param text
	 *            the string to be escaped.
	 * @return the escaped string.
	 */
	public static String escapeSql(String text) {
		// Doubles each single quote, so O'Neil becomes O''Neil. A null string throws
		// NullPointerException.
		return text.replace("'", "''");
	}

	/**
	 * Is network available.
	 * 
	 * @param context
	 *            it can be {@link android.app.Application}'s context.
	 * @return true if network is available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context is reported as connected, so callers go ahead with the network call.
		if (context == null) {
			return true;
		} else {
			ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// No active network (null info) counts as unavailable.
			return ni != null && ni.isConnected();
		}
	}

	/**
	 * Gets the pixel value of the specified sp value: the dp value scaled by
	 * the configured font scale.
	 */
	public static int spToPx(Context context, float spValue) {
		Resources res = context.getResources();
		spValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spValue,
				res.getDisplayMetrics());
		// The dp-converted value is scaled by fontScale and truncated, not rounded: 10 sp at
		// density 2.0 with fontScale 1.5 gives 20 × 1.5, which is 30 px.
		return (int) (res.getConfiguration().fontScale * spValue);
	}

	public static boolean isGreenMusicPackage(Context context) {
		// Exact package-name match; any other application id returns false.
		return "com.cytevia.music".equals(context.getPackageName());
	}

	public static String getUpdateUrl(Context context) {
		final boolean gm = isGreenMusicPackage(context);
		String googleUrl = "http://updates.example/update/greenmusic_update.json";
		String domesticUrl = "http://updates.example/update/music_update.json";
		return gm ? domesticUrl : googleUrl;
	}
}
