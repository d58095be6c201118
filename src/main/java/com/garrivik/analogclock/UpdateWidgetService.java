/*
 * Rebinds the click handlers of clock widgets without changing the clock they show.
 * BigClockWidget.onUpdate starts it with all its widget ids and size 1; a size of 0, or no size
 * extra, selects the small layout. The size picks one layout, four view ids and the picker
 * activity. Each id then gets a partial update carrying only the four PendingIntents, and the
 * service stops itself after the one batch.
 */
package com.garrivik.analogclock;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public class UpdateWidgetService extends Service {
	
	/**
	 * Default for a missing "widget_size" extra, so such callers get the small-layout branch;
	 * BigClockWidget sends 1 and reaches the else branch.
	 */
	private static final Integer WIDGET_SIZE_2 = 0;
	
	@Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }

	// Update les views du widget
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        // The loop below iterates this array, so the caller must supply "appWidgetIds".
        int[] allWidgetIds = intent.getIntArrayExtra("appWidgetIds");
        
        // Variables pour différencier les deux tailles de widget
        int current_widget_size = intent.getIntExtra("widget_size", WIDGET_SIZE_2);
        Class<?> wClassChoice;
        int wLayout, wClock, wRedClock, wBlueClock, wBlackClock;

        if (current_widget_size == WIDGET_SIZE_2) {
        	wClassChoice = ClockChoice.class;
        	wLayout = R.layout.clock_widget_layout;
        	wClock = R.id.clock_widget;
        	wRedClock = R.id.AnalogClock0;
        	wBlueClock = R.id.AnalogClock1;
        	wBlackClock = R.id.AnalogClock2;
        } else {
        	wClassChoice = BigClockChoice.class;
        	wLayout = R.layout.big_clock_widget_layout;
        	wClock = R.id.big_clock_widget;
        	wRedClock = R.id.BigAnalogClock0;
        	wBlueClock = R.id.BigAnalogClock1;
        	wBlackClock = R.id.BigAnalogClock2;
        }
        
        // Mettre à jour les vues et intents
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
            		wLayout);
            
            // The intent carries the update action and the ids of the whole batch.
            Intent clickIntent = new Intent(this, wClassChoice);
            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
            
            // Every pass yields the same PendingIntent, as target and request code are unchanged;
            // FLAG_UPDATE_CURRENT refreshes its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            remoteViews.setOnClickPendingIntent(wClock, pendingIntent);
            remoteViews.setOnClickPendingIntent(wRedClock, pendingIntent);
            remoteViews.setOnClickPendingIntent(wBlueClock, pendingIntent);
            remoteViews.setOnClickPendingIntent(wBlackClock, pendingIntent);
            
            // Partial update: only the click intents change, so the design the provider shows stays.
            appWidgetManager.partiallyUpdateAppWidget(widgetId, remoteViews);
        }
        
        // Arrêter le service
        stopSelf();
        
        // All work finishes synchronously above, so stopSelf has already run before this returns.
        return super.onStartCommand(intent, flags, startId);
    }

}
