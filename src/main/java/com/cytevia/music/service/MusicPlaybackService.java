/*
 * Runs the music player inside a bound service and passes its events on to every registered
 * listener. The service registers itself as the player's one listener. Each of its callbacks loops
 * over the listeners added through the binder, and state, mode, song and cover events also refresh
 * the notification. Clients bind to get a PlaybackBinder, which mostly delegates to the player and
 * also persists the repeat mode. onCreate restores the saved mode and position, takes audio focus,
 * and registers the media-button, noisy-output, effect and screen-off receivers, plus an
 * accelerometer listener when a setting is on. onDestroy undoes these and calls exit, which saves
 * the queue and kills the process.
 */
package com.cytevia.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.cytevia.music.activity.LockActivity;
import com.cytevia.music.model.Music;
import com.cytevia.music.model.Sentence;
import com.cytevia.music.service.PlaybackControl.PlayerListener;
import com.cytevia.music.util.AppSettings;
import com.cytevia.music.util.MediaButtonHelper;
import com.cytevia.music.util.QueueStorage;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Service for music control that forwards player events to the registered listeners.
 */
public class MusicPlaybackService extends Service implements PlaybackControl.PlayerListener {

    /**
     * {@link Binder} returned to clients bound to this service.
     */
    PlaybackBinder binder;

    // Manager the app's Notification
    private NotificationController notifier;

    /**
     * Holds the audio manager and media-button receiver used with the static register and
     * unregister methods that onCreate and onDestroy invoke by reflection.
     */
    private MediaButtonHelper helper;

    /**
     * Receives the init event in onCreate and widget event names from onStartCommand. onDestroy
     * unbinds its controller and removes its listener.
     */
    private AppWidgetUpdater widgetController;

    private AudioManager audioManager;

    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * Filled and emptied through the binder. The callbacks below skip null entries, and a listener
     * added twice is notified twice.
     */
    List<PlayerListener> listeners = new ArrayList<>();

    private NoisyReceiver noisyReceiver;
    private EffectReceiver effectReceiver;
    private SensorListener sensorListener;

    private AudioFocusListener focusListener;
    /**
     * Set only when a transient focus loss paused playback, so a later focus gain resumes only
     * playback that this service paused.
     */
    private boolean pausedByFocusLoss;

    /**
     * Does the actual playback. The binder forwards almost every call to it, and this service is
     * its listener.
     */
    private PlaybackControl player;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder created in onCreate, so all clients share one player and
        // one listener list.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The player reports to this service, so its callbacks reach the listener loops further
        // down.
        player = new MusicPlayer(this);
        player.setListener(this);

        // init with the Service binder
        binder = new PlaybackBinder();

        // init with the Service lifecycle
        notifier = new NotificationController(this);

        // Both keys read below default to 0 when nothing has been saved yet.
        SharedPreferences preferences = getSharedPreferences("setting",
                Context.MODE_PRIVATE);

        // play_mode and music_play_position are the same keys that setRepeatMode and exit() write,
        // so the previous session's mode and position come back.
        player.setRepeatMode(preferences.getInt("play_mode", 0));

        // last time to play position
        player.setResumePosition(preferences.getInt("music_play_position", 0));

        widgetController = new AppWidgetUpdater(this);
        // The widget updater gets its init event once here. Later events reach it through
        // onStartCommand.
        widgetController.handleAction("flag_appwidget_event_init");

        // Init for Focus AudioManager
        focusListener = new AudioFocusListener();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested once, for the music stream, when the service is created.
        // focusListener then handles later losses and gains.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Invoke the helper's register method through reflection
        helper = new MediaButtonHelper(this);
        MediaButtonHelper buttonHelper = helper;
        try {
            // Registration is skipped when the helper exposes no register method.
            if (MediaButtonHelper.registerMethod != null) {
                MediaButtonHelper.registerMethod.invoke(buttonHelper.audioManager, buttonHelper.mediaButtonReceiver);
            }
        } catch (InvocationTargetException e) {
            // The invoked method's own failure is unwrapped and rethrown unchanged when it is
            // unchecked. A checked cause is wrapped in a RuntimeException, which aborts onCreate.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            // An access failure is only logged, so the service still starts without media-button
            // registration.
            Log.e("TAG", "unexpected " + e);
        }

        // Pause when the headset or a Bluetooth output is disconnected
        noisyReceiver = new NoisyReceiver();
        IntentFilter noisy = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(noisyReceiver, noisy);

        // AudioEffect receiver
        effectReceiver = new EffectReceiver();
        // Effect broadcasts carry an equalizer preset id that EffectReceiver passes straight to
        // the player.
        registerReceiver(effectReceiver, new IntentFilter(MSG_AUDIO_EFFECT));
        // While this service runs, every screen-off broadcast opens the lock activity.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

        // Register sensor listener
        SharedPreferences sp = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The accelerometer listener is registered only when this setting is on and the device
        // provides both a sensor manager and an accelerometer.
        boolean scanSmallMusic = sp.getBoolean("scanSmallMusic", false);
        if (scanSmallMusic) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                if (accelerometer != null) {
                    sensorListener = new SensorListener();
                    sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a widget updater that holds a controller has a client to unbind and a listener to
        // remove.
        if (this.widgetController != null) {
            AppWidgetUpdater widgetController = this.widgetController;
            if (widgetController.controller != null) {
                widgetController.controller.unbindService();
                widgetController.controller.removeListener(widgetController.playerListener);
            }
        }

        // sensorManager is assigned only when the accelerometer setting was on in onCreate, so
        // this check covers the setting being off.
        if (sensorManager != null)
            sensorManager.unregisterListener(sensorListener);
        // hide Notification after destroy
        notifier.hideNotification();

        // Give up the audio focus
        audioManager.abandonAudioFocus(focusListener);

        // Invoke the helper's unregister method through reflection
        MediaButtonHelper buttonHelper = helper;
        try {
            if (MediaButtonHelper.unregisterMethod != null) {
                MediaButtonHelper.unregisterMethod.invoke(buttonHelper.audioManager, buttonHelper.mediaButtonReceiver);
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            System.err.println("unexpected " + e);
        }

        // Unregisters the three receivers registered in onCreate, using the same instances.
        unregisterReceiver(noisyReceiver);
        unregisterReceiver(effectReceiver);
        unregisterReceiver(screenOffReceiver);

        // exit(true) saves the queue, current song and position, stops the player and kills the
        // process, so it runs after all other cleanup.
        binder.exit(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only starts that carry the widget flag are forwarded, using the event extra as the
        // action name.
        if (intent.hasExtra("flag_appwidget")) {
            widgetController.handleAction(intent.getStringExtra("flag_appwidget_event"));
        }
        // START_NOT_STICKY: after killing the service, the system does not recreate it to
        // redeliver a start.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Swiping the app's task away saves state and ends the whole process through exit.
        binder.exit(true);
    }

    /**
     * Serves as the PlaybackControl that clients use. It delegates to the player, persists the
     * repeat mode, manages the service's listener list and performs the shutdown.
     */
    public final class PlaybackBinder extends Binder implements PlaybackControl {

        @Override
        public void setRepeatMode(final int mode) {
            player.setRepeatMode(mode);
            // Saved under play_mode, the key onCreate reads, so the mode survives a restart.
            AppSettings.putIntSetting(MusicPlaybackService.this, "play_mode", mode);
        }

        @Override
        public Equalizer getEqualizer() {
            return player.getEqualizer();
        }

        /**
         * Intentionally empty.
         */
        @Override
        public void setListener(PlayerListener listener) {
        }

        @Override
        public void playSong(Music song) {
            player.playSong(song);
        }

        @Override
        public boolean isPlaying() {
            return player.isPlaying();
        }

        @Override
        public Music getCurrentSong() {
            return player.getCurrentSong();
        }

        @Override
        public void setPlaylist(final List<Music> list, final int playlistId) {
            player.setPlaylist(list, playlistId);
        }

        public void closeActivityAndShutdown() {
            // Activities are asked to finish first. The exit is posted 200 ms later on this
            // thread's handler, so the broadcast goes out before the process is killed.
            sendBroadcast(new Intent("com.cytevia.music.ACTIVITY_FINISH"));

            Handler handler = new Handler();
            // delay and shutDown self
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit(true);
                }
            }, 200);
        }

        @Override
        public List<Music> getPlaylist() {
            return player.getPlaylist();
        }

        @Override
        public void showRestoredSong() {
            player.showRestoredSong();
        }

        @Override
        public void next() {
            player.next();
        }

        @Override
        public void play() {
            player.play();
        }

        @Override
        public void pause() {
            player.pause();
        }

        @Override
        public int getPlaylistId() {
            return player.getPlaylistId();
        }

        @Override
        public int getPosition() {
            return player.getPosition();
        }

        @Override
        public int getDuration() {
            return player.getDuration();
        }

        @Override
        public void setResumePosition(int pos) {
            player.setResumePosition(pos);
        }

        @Override
        public void setCurrentSong(Music song) {
            player.setCurrentSong(song);
        }

        @Override
        public void seekTo(int position) {
            player.seekTo(position);
        }

        public void exit(boolean exit) {
            // Nothing happens when exit is false.
            if (exit) {
                notifier.hideNotification();
                // save the playlist
                QueueStorage.saveQueue(MusicPlaybackService.this, getPlaylist());
                // State is saved while the player is still alive; player.stop(true) and the process kill
                // below would lose it.
                QueueStorage.saveQueueItem(MusicPlaybackService.this, getCurrentSong());
                // Saved under music_play_position, which onCreate passes to setResumePosition on
                // the next start.
                AppSettings.putIntSetting(MusicPlaybackService.this, "music_play_position", getPosition());

                // stopSelf alone does not end the process, so killProcess follows it. No code
                // after this line runs.
                player.stop(true);
                stopSelf();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        @Override
        public int getCurrentIndex() {
            return player.getCurrentIndex();
        }

        @Override
        public void setEqualizerPreset(final int effectId) {
            player.setEqualizerPreset(effectId);
        }

        @Override
        public void previous() {
            player.previous();
        }

        @Override
        public void stop(boolean release) {
            player.stop(release);
        }

        @Override
        public int getAudioSessionId() {
            return player.getAudioSessionId();
        }

        /**
         * Duplicates are kept, and removeListener drops only the first matching entry.
         */
        public void addListener(PlayerListener listener) {
            listeners.add(listener);
        }

        public void removeListener(PlayerListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void updateSong(Music music) {
            player.updateSong(music);
        }

        @Override
        public void removeSong(Music music) {
            player.removeSong(music);
        }

        @Override
        public int getRepeatMode() {
            return player.getRepeatMode();
        }

        @Override
        public int getPlayState() {
            return player.getPlayState();
        }

        @Override
        public List<Sentence> getLyrics() {
            return player.getLyrics();
        }

    }

    /**
     * Pauses playback when the audio output becomes noisy.
     */
    private final class NoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // The playing check keeps a noisy event from calling pause when nothing is playing.
            if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
                    && binder.isPlaying()) {
                binder.pause();
            }
        }
    }

    /**
     * Accelerometer listener; the readings are currently not used.
     */
    final class SensorListener implements SensorEventListener {
        /**
         * Called when sensor values have changed.
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor sensor = event.sensor;
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // Sensor data
                float[] valuesX = event.values;
                float[] valuesY = event.values;
                float[] valuesZ = event.values;
            }
        }

        /**
         * Called when the accuracy of a sensor has changed.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Reacts to focus changes after the request in onCreate. Ducking losses and any other codes
     * match neither branch and change nothing.
     */
    final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a gain takes the resume branch, and only when this listener did the pausing and
            // the play state is 5; a permanent loss leaves the playback paused.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // Lost focus for a short time: pause playback and remember it
                if (binder.isPlaying()) {
                    // The flag is set before pausing, so a later gain can tell this pause apart
                    // from one the user made.
                    pausedByFocusLoss = true;
                    binder.pause();
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN && pausedByFocusLoss
                    && binder.getPlayState() == 5) {
                // Resume the playback paused by the transient focus loss
                pausedByFocusLoss = false;
                binder.play();
            }
        }
    }

    /**
     * Listeners hear of the state change first, then the notification is refreshed to match.
     */
    @Override
    public final void onStateChanged(final int state) {
        for (PlayerListener listener : listeners) {
            if (listener != null)
                listener.onStateChanged(state);
        }
        notifier.updateNotification();
    }

    @Override
    public final void onRepeatModeChanged(int mode) {
        for (PlayerListener listener : listeners) {
            if (listener != null)
                listener.onRepeatModeChanged(mode);
        }
        // The notification is refreshed after all listeners have been told of the new mode.
        notifier.updateNotification();
    }

    @Override
    public final void onSongChanged(Music music) {
        for (PlayerListener listener : listeners) {
            if (listener != null)
                listener.onSongChanged(music);
        }
        notifier.updateNotification();
    }

    @Override
    public final void onCoverLoaded(final String artist) {
        // The notification is shown before listeners hear of the cover.
        notifier.showNotification();
        for (PlayerListener listener : listeners) {
            if (listener != null)
                listener.onCoverLoaded(artist);
        }
    }

    /**
     * Buffering updates go to listeners only. The notification is not refreshed for them.
     */
    @Override
    public final void onBufferingUpdate(final int percent, final int duration) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onBufferingUpdate(percent, duration);
            }
        }
    }

    /**
     * Progress updates go to listeners only, with no notification refresh.
     */
    @Override
    public final void onProgress(int position, int duration) {
        for (PlayerListener listener : listeners) {
            if (listener != null) {
                listener.onProgress(position, duration);
            }
        }
    }

    /**
     * Lyrics go to listeners only.
     */
    @Override
    public final void onLyricsLoaded(final List<Sentence> lyrics) {
        for (PlayerListener listener : listeners) {
            if (listener != null)
                listener.onLyricsLoaded(lyrics);
        }
    }

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), LockActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }

    };

    /**
     * Action name of the effect broadcasts that this service registers for in onCreate.
     */
    private static final String MSG_AUDIO_EFFECT = "com.cytevia.music.AUDIO_EFFECT";

    private final class EffectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra gives preset 0, which is passed to the player like any other id.
            int id = intent.getIntExtra("effect_id", 0);
            player.setEqualizerPreset(id);
        }
    }
}
