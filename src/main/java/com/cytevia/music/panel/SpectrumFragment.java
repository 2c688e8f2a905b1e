/*
 * Draws a live frequency spectrum of the player's audio with an Android Visualizer attached to the
 * music service's audio session. The client is made in onCreate and connected in each onStart.
 * When it is ready, the playback listener is registered and fed the current state, and
 * record-audio permission is requested if it is missing. The visualizer starts on state 4, on
 * resume with tab 0 active, or on a permission grant, and only if none exists yet. stopVisualizer
 * releases it and drops the service binding, which onStart restores.
 */
package com.cytevia.music.panel;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cytevia.music.R;
import com.cytevia.music.service.MusicServiceClient;
import com.cytevia.music.service.PlayerListenerAdapter;
import com.cytevia.music.util.PermissionUtils;
import com.cytevia.music.view.SpectraView;
import com.cytevia.music.view.ThemedDialogs;

/**
 * 歌词面板频谱界面
 *
 * @see PanelFragment
 * @see SpectraView
 */
public final class SpectrumFragment extends PanelFragment {

    private SpectraView spectraView;
    /**
     * Stays all zero; drawn at view creation and whenever a capture arrives while nothing plays.
     */
    private final byte[] silentBytes = new byte[128];
    /**
     * Reused for every capture, with one magnitude per slot taken from the 256-byte FFT.
     */
    private final byte[] fftBytes = new byte[128];

    private Visualizer visualizer;

    private MusicServiceClient musicService;

    MusicServiceClient.ConnectionCallback serviceListener = new MusicServiceClient.ConnectionCallback() {
        @Override
        public void onReady() {
            musicService.addListener(playbackListener);
            // Replays the current state at once, so a session already in state 4 starts the
            // visualizer without waiting for a change.
            playbackListener.onStateChanged(musicService.getPlayState());
            // 没有录音权限时向宿主申请
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && ContextCompat.checkSelfPermission(getActivity(), "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {"android.permission.RECORD_AUDIO"};
                requestPermissions(permissions, 11);
            }
        }
    };

    PlayerListenerAdapter playbackListener = new PlayerListenerAdapter() {
        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            if (state == 4 && visualizer == null && PermissionUtils.hasRecordAudioPermission(getContext())) {
                startVisualizer();
            }
        }
    };

    private void startVisualizer() {
        try {
            // With session id 0 nothing is created and visualizer stays null, so the next state
            // change or resume tries again.
            if (musicService != null && musicService.getAudioSessionId() != 0) {
                visualizer = new Visualizer(musicService.getAudioSessionId());
                // 256 captured bytes yield 128 magnitudes, matching fftBytes.
                visualizer.setCaptureSize(256);
                // Captures at a quarter of the maximum rate, with waveform capture off and FFT
                // capture on.
                visualizer.setDataCaptureListener(new VisualizerListener(),
                        Visualizer.getMaxCaptureRate() >> 2,
                        false,
                        true);
                visualizer.setEnabled(true);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Also drops the listener and unbinds the service. onStart() passes serviceListener to connect
     * again.
     */
    private void stopVisualizer() {
        if (musicService != null) {
            musicService.removeListener(playbackListener);
            musicService.unbindService();
        }
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.lyric_spectrum_panel, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (isTabActive(0) && visualizer == null && PermissionUtils.hasRecordAudioPermission(getContext())) {
            startVisualizer();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 11:
                // An empty result, as from an interrupted request, counts as a denial and shows
                // the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startVisualizer();
                } else {
                    Activity activity = getActivity();
                    String appName = activity.getString(R.string.app_name);
                    // Explains that the record permission is needed, gives the path to the app's
                    // settings page, and opens that page from the positive button.
                    new ThemedDialogs.ThemedDialogBuilder(activity).setTitle("频谱功能故障")
                            .setMessage("频谱功能需要\"音频录制权限\"才能正常运行。\n设置路径: 设置->应用->"
                                    + appName + "->权限")
                            .setPositiveButton("去设置", new PermissionUtils.SettingsClickListener(activity))
                            .setNegativeButton(activity.getString(R.string.cancel), null).create().show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        spectraView = (SpectraView) view.findViewById(R.id.spectrum);
        spectraView.setData(silentBytes);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        musicService = new MusicServiceClient(getContext());
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        stopVisualizer();
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (musicService != null) {
            musicService.connect(serviceListener);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // && binds tighter than ||. The visualizer stops when isAdded() holds with permission granted,
        // or whenever tab 0 is not active.
        if (isAdded() && PermissionUtils.hasRecordAudioPermission(getContext()) || !isTabActive(0)) {
            stopVisualizer();
        }
    }

    private final class VisualizerListener implements Visualizer.OnDataCaptureListener {
        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        }

        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
            // While nothing plays, the silent frame is drawn so the view gets all-zero data.
            if (musicService.isPlaying()) {
                // Adding 256 leaves the low byte unchanged, so the cast keeps abs(bytes[0]); for
                // example, bytes[0] = -20 gives 20.
                fftBytes[0] = (byte) (Math.abs(bytes[0]) + 256);
                for (int i = 1, j = 0; i < fftBytes.length; i++) {
                    j += 2;
                    // Each slot takes the magnitude of the pair at j and j+1: i = 1 reads bytes 2
                    // and 3, and i = 127 reads 254 and 255. With values 3 and 4, hypot gives 5,
                    // 256 + 5 = 261, and the cast keeps 5.
                    fftBytes[i] = (byte) (256D + Math.hypot(bytes[j], bytes[j + 1]));
                }
                spectraView.setData(fftBytes);
            } else {
                spectraView.setData(silentBytes);
            }
        }
    }
}
