/*
 * Stand-in for an outside analytics SDK that the app reports sessions and page views to.
 * The SDK itself cannot be had; this keeps the app's calls and does nothing with them.
 */
package com.b.a;

import android.content.Context;

public final class b {

    private b() {
    }

    /** Starts the SDK's session. */
    public static void a() {
    }

    /** A page (fragment) became visible. */
    public static void a(String page) {
    }

    /** A page (fragment) went away. */
    public static void b(String page) {
    }

    /** An activity resumed. */
    public static void a(Context context) {
    }

    /** An activity paused. */
    public static void b(Context context) {
    }
}
