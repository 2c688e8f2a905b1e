/*
 * Keeps the GreenMusicWidgetProvider home-screen widgets in step with playback and turns taps on
 * the widget cover into player commands. handleAction takes each widget event. On first use it
 * connects a MusicServiceClient, and connectionCallback then registers playerListener and replays
 * the stored action. playerListener pushes one shared RemoteViews, carrying the current cover and
 * a per-widget click PendingIntent, to every widget id. A tap toggles playback at once and counts
 * further taps in a 450 ms window, so a double or triple tap also sends NOTIFY_NEXT or NOTIFY_PRE.
 */
package com.cytevia.music.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.cytevia.music.R;
import com.cytevia.music.activity.MainActivity;
import com.cytevia.music.model.ArtistPhoto;
import com.cytevia.music.model.Music;

import java.util.Timer;
import java.util.TimerTask;

public final class AppWidgetUpdater {

    MusicServiceClient controller;
    MusicPlaybackService service;
    // Volatile: the timer's thread reads and resets what the main thread counts.
    volatile Timer timer;
    /**
     * Taps counted in the current window: 0 when no window is open, at most 3, and reset to 0 by
     * the timer.
     */
    volatile int clickState;
    /**
     * Last action handed in; onReady reads it after connecting, so if several actions arrive in
     * the meantime only the latest is handled.
     */
    String action;
    // Remote Views
    private RemoteViews views;
    private ComponentName widgetComponent;
    private AppWidgetManager widgetManager;
    private SparseArray<PendingIntent> pendingIntents = new SparseArray<>();
    private MusicServiceClient.ConnectionCallback connectionCallback = new MusicServiceClient.ConnectionCallback() {
        @Override
        public void onReady() {
            controller.addListener(playerListener);
            playerListener.onSongChanged(controller.getCurrentSong());
            // A click runs the tap logic. Any other action gets only the widget refresh above,
            // plus the foreground drop for an update.
            if ("flag_appwidget_event_click".equals(action)) {
                handleClick();
            } else if ("flag_appwidget_event_update".equals(action)) {
                // The flag tells onCoverLoaded to call stopForeground once more and then clear it.
                foregroundStopped = true;
                service.stopForeground(true);
            }
        }
    };
    boolean foregroundStopped;
    /**
     * Built once and shared by every widget.
     */
    private Intent clickIntent;
    PlayerListenerAdapter playerListener = new PlayerListenerAdapter() {
        @Override
        public void onSongChanged(Music song) {
            super.onSongChanged(song);

            // The image comes from NowPlaying, not from the song argument; with no mini cover the
            // image is cleared to null.
            ArtistPhoto current = NowPlaying.getInstance().getArtistPhoto();
            if (current != null && current.coverMini != null) {
                views.setImageViewBitmap(R.id.appwidget_singer_cover, current.coverMini);
            } else {
                views.setImageViewBitmap(R.id.appwidget_singer_cover, null);
            }

            int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
            for (int id : widgetIds) {
                PendingIntent pIntent = pendingIntents.get(id);
                if (pIntent == null) {
                    if (clickIntent == null) {
                        clickIntent = new Intent(service, MusicPlaybackService.class);
                        clickIntent.putExtra("flag_appwidget", true);
                        clickIntent.putExtra("flag_appwidget_event",
                                "flag_appwidget_event_click");
                    }
                    // The widget id is the request code, so widgets 5 and 9 get separate
                    // PendingIntents for the same Intent. Each one is cached in pendingIntents
                    // after the first refresh that sees its id.
                    pIntent = PendingIntent.getService(service, id, clickIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntents.put(id, pIntent);
                }
                views.setOnClickPendingIntent(R.id.appwidget_singer_cover, pIntent);
                widgetManager.updateAppWidget(id, views);
            }
        }

        @Override
        public void onCoverLoaded(String artist) {
            if (foregroundStopped) {
                foregroundStopped = false;
                service.stopForeground(true);
            }
            // Show the current cover, if any.
            ArtistPhoto current = NowPlaying.getInstance().getArtistPhoto();
            if (current != null && current.coverMini != null) {
                views.setImageViewBitmap(R.id.appwidget_singer_cover, current.coverMini);
            } else {
                views.setImageViewBitmap(R.id.appwidget_singer_cover, null);
            }
            // Update the GreenMusicWidgetProvider.
            int[] widgetIds = widgetManager.getAppWidgetIds(widgetComponent);
            for (int id : widgetIds) {
                PendingIntent pIntent = pendingIntents.get(id);
                if (pIntent == null) {
                    if (clickIntent == null) {
                        clickIntent = new Intent(service, MusicPlaybackService.class);
                        clickIntent.putExtra("flag_appwidget", true);
                        clickIntent.putExtra("flag_appwidget_event",
                                "flag_appwidget_event_click");
                    }
                    pIntent = PendingIntent.getService(service, id, clickIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    pendingIntents.put(id, pIntent);
                }
                views.setOnClickPendingIntent(R.id.appwidget_singer_cover, pIntent);
                widgetManager.updateAppWidget(id, views);
            }
        }
    };

    public AppWidgetUpdater(MusicPlaybackService service) {
        this.service = service;
        // Built once; every refresh mutates these views and resends them to all widgets, so every
        // widget shows the same cover.
        views = new RemoteViews(this.service.getPackageName(),
                R.layout.appwidget_greenmusic_layout);
        widgetManager = AppWidgetManager.getInstance(this.service);
        widgetComponent = new ComponentName(this.service, GreenMusicWidgetProvider.class);
    }

    /**
     * With no current song, a tap opens MainActivity. Otherwise the first tap either pauses, which
     * also drops the foreground notification, or plays. It then opens a 450 ms window in which
     * taps two and three raise clickState to 2 and 3; later taps are ignored. Example: three quick
     * taps toggle playback, then NOTIFY_PRE is sent when the window closes.
     */
    final void handleClick() {
        if (controller.getCurrentSong() != null) {
            if (clickState == 0) {
                clickState++;
                if (controller.isPlaying()) {
                    controller.pause();
                    service.stopForeground(true);
                } else {
                    controller.play();
                }
                if (timer == null) timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling and clearing the timer on each firing lets the next first tap
                        // start a fresh one.
                        timer.cancel();
                        timer = null;
                        if (clickState == 2) {
                            // NotificationController registers for these actions and calls next()
                            // or previous() on the player.
                            service.sendBroadcast(new Intent("NOTIFY_NEXT"));
                        } else if (clickState == 3) {
                            service.sendBroadcast(new Intent("NOTIFY_PRE"));
                        }
                        clickState = 0;
                    }
                }, 450L);
            } else if (clickState == 1) {
                clickState++;
            } else if (clickState == 2) {
                clickState++;
            }
        } else {
            Intent intent = new Intent(service, MainActivity.class);
            // A service is not an Activity, so NEW_TASK is needed to start one from it; CLEAR_TOP
            // with SINGLE_TOP reuses a MainActivity that is already on top.
            intent.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            service.startActivity(intent);
        }
    }

    public void handleAction(String action) {
        this.action = action;

        // Create the client first if there is none.
        if (controller == null) {
            // Nothing is handled here; onReady handles the stored action once the client is ready.
            // While the client exists but is not yet connected, further calls only replace that
            // action.
            controller = new MusicServiceClient(service);
            controller.connect(connectionCallback);
        } else if (controller.connected) {
            if ("flag_appwidget_event_click".equals(action)) {
                handleClick();
            } else {
                playerListener.onSongChanged(controller.getCurrentSong());
            }
        }
    }
}
