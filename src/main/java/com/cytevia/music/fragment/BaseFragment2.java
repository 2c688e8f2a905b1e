package com.cytevia.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.a.i;

/**
 * Base class for all Fragments with host activity.
 */
public class BaseFragment2 extends BaseFragment {

    public interface HostCallback {
        void onFragmentReady(i fragment);

        void onReloadRequested();
    }

    public HostCallback host;
    public Handler handler;
    private ReloadReceiver reloadReceiver;

    @Override
    public void a(Context context) {
        // The context must implement HostCallback or this cast throws ClassCastException.
        super.a(context);
        host = (HostCallback) context;
    }

    /**
     * Valid only between a(Context) and n(); host is null outside that span.
     */
    public final void notifyFragmentReady(i fragment) {
        host.onFragmentReady(fragment);
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
        // Bound to the looper of the thread that calls b(Bundle).
        handler = new Handler();

        reloadReceiver = new ReloadReceiver();
        b().registerReceiver(reloadReceiver, new IntentFilter("com.cytevia.music.RELOAD_MUSIC"));
    }

    public void onReloadBroadcast(Intent intent) {

    }

    final class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onReloadBroadcast(intent);
        }
    }

    @Override
    public void m() {
        super.m();
        b().unregisterReceiver(reloadReceiver);
        // A null token drops every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void n() {
        super.n();
        // Cleared so the fragment holds no reference to its context after n().
        host = null;
    }

    public final void requestReload() {
        host.onReloadRequested();
    }

}
