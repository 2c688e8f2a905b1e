package com.cytevia.music.panel;

import android.content.Context;

import com.cytevia.music.fragment.HostedFragment;

/**
 * 歌词面板
 *
 * @see HostedFragment
 */
public class PanelFragment extends HostedFragment {

    public PanelListener listener;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement PanelListener, or attaching throws ClassCastException.
        listener = (PanelListener) host;
    }

    /**
     * False once onDetach() has cleared the listener, and false when the host is inactive or showing
     * another tab.
     */
    public final boolean isTabActive(int position) {
        return listener != null && listener.isPlayPanelOpen() && listener.getCurrentPanel() == position;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface PanelListener extends HostedFragment.HostCallback {

        boolean isPlayPanelOpen();

        int getCurrentPanel();
    }
}
