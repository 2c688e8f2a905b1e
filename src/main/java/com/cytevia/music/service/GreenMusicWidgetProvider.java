/*
 * Passes widget lifecycle events to the playback service. Disabling the last widget broadcasts an
 * exit action, and each update starts the service with a flag and an event name that it hands to
 * its widget updater.
 */
package com.cytevia.music.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class GreenMusicWidgetProvider extends AppWidgetProvider {

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Tell the service to exit
        context.sendBroadcast(new Intent("NOTIFY_EXIT"));
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        //Notify Service to update AppWidgets
        Intent update = new Intent(context, MusicPlaybackService.class);
        // The service only checks that this flag is present, then reads the event extra below as
        // the action to perform.
        update.putExtra("flag_appwidget", true);
        update.putExtra("flag_appwidget_event", "flag_appwidget_event_update");

        context.startService(update);
    }

}
