/*
 * Stand-in for an outside analytics SDK that the app reports sessions and page views to.
 * The SDK itself cannot be had; this keeps the app's calls and does nothing with them.
 */
package com.external.sdk;

import android.content.Context;

public final class Analytics {

    private Analytics() {
    }

    /** Starts the SDK's session. */
    public static void startSession() {
    }

    /** A page became visible. */
    public static void onPageStart(String page) {
    }

    /** A page went away. */
    public static void onPageEnd(String page) {
    }

    /** An activity resumed. */
    public static void onResume(Context context) {
    }

    /** An activity paused. */
    public static void onPause(Context context) {
    }
}
