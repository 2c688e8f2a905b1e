/*
 * Gives fragments a typed link to their host activity and a reload channel. onAttach casts the
 * context to HostCallback and onDetach clears it, so notifyFragmentReady and requestReload work
 * only while the fragment is attached. onCreate makes a Handler and registers a receiver for the
 * reload broadcast. onDestroy unregisters the receiver and drops pending handler work, so each
 * create is balanced by one destroy.
 */
package com.cytevia.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

/**
 * Base class for fragments whose host activity implements HostCallback; it also passes the
 * RELOAD_MUSIC broadcast to onReloadBroadcast.
 */
public class HostedFragment extends BaseFragment {

    public interface HostCallback {
        void onFragmentReady(Fragment fragment);

        void onReloadRequested();
    }

    public HostCallback host;
    public Handler handler;
    private ReloadReceiver reloadReceiver;

    @Override
    public void onAttach(Context context) {
        // The context must implement HostCallback or this cast throws ClassCastException.
        super.onAttach(context);
        host = (HostCallback) context;
    }

    /**
     * Valid only between onAttach(Context) and onDetach(); host is null outside that span.
     */
    public final void notifyFragmentReady(Fragment fragment) {
        host.onFragmentReady(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread that calls onCreate(Bundle).
        handler = new Handler();

        reloadReceiver = new ReloadReceiver();
        // The receiver is registered on the activity, and onDestroy unregisters it from the same
        // activity, which is still attached then because onDetach comes after onDestroy.
        getActivity().registerReceiver(reloadReceiver, new IntentFilter("com.cytevia.music.RELOAD_MUSIC"));
    }

    /**
     * Does nothing here. Subclasses override it to react to the broadcast, which ReloadReceiver
     * delivers on the main thread.
     */
    public void onReloadBroadcast(Intent intent) {

    }

    /**
     * Non-static inner class, so it calls onReloadBroadcast on the fragment that registered it.
     */
    final class ReloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onReloadBroadcast(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(reloadReceiver);
        // A null token drops every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to its context after onDetach().
        host = null;
    }

    public final void requestReload() {
        // Like notifyFragmentReady, this needs host to be set, so it may only be called between
        // onAttach and onDetach.
        host.onReloadRequested();
    }

}
