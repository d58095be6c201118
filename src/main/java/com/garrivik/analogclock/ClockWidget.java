/*
 * Runs its own step before AppWidgetProvider's normal dispatch of every broadcast. On an update
 * broadcast it rebuilds the small layout with only the clock saved under "clockdesign" visible and
 * re-attaches the tap that opens ClockChoice. It then pushes that layout to the widget ids carried
 * in the broadcast. The base dispatch then calls onUpdate, which hands every placed id and a size
 * code to UpdateWidgetService. The fields are rebuilt on each broadcast and are not relied on
 * between broadcasts.
 */
package com.garrivik.analogclock;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Provider for the small widget. It reapplies the saved design on each update broadcast before the
 * normal dispatch.
 */
public class ClockWidget extends AppWidgetProvider {
	
	// Horloges à montrer/cacher
	int[] clockDesigns;
	/**
	 * Set from R.integer.num_clocks on every onReceive.
	 */
	private int numClocks;
	
	// Shared preferences pour les choix
	private SharedPreferences custClockPrefs;
	
	RemoteViews views;
	/**
	 * Sent as "widget_size" to UpdateWidgetService; the tests expect 0 here and 1 from
	 * BigClockWidget.
	 */
	private static final Integer WIDGET_SIZE_2 = 0;
	
	// Récupérer les updates, changer la vue des designs affichés
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Design choice
		numClocks = context.getResources().getInteger(R.integer.num_clocks);
		// Built for every incoming action, even though only the update branch reads it.
		clockDesigns = new int[numClocks];
		for(int d = 0; d < numClocks; d++) {
			clockDesigns[d] = context.getResources().getIdentifier("AnalogClock" + d, "id", context.getPackageName());
		}
		
		String action = intent.getAction();
		
		// Si update widget, changer visibility des horloges
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			views = new RemoteViews(context.getPackageName(), R.layout.clock_widget_layout);
			
			custClockPrefs = context.getSharedPreferences("ClockPrefs", Activity.MODE_PRIVATE);
			
			// -1 means nothing was saved yet, and then the layout's own visibilities stand; the
			// tests see that as clock 0 alone.
			int chosenDesign = custClockPrefs.getInt("clockdesign", -1);
			
			// For example, a saved 2 with three clocks hides AnalogClock0 and AnalogClock1 and
			// shows AnalogClock2.
			if (chosenDesign >= 0) {
				for(int d = 0; d < numClocks; d++) {
					if (d != chosenDesign) views.setViewVisibility(clockDesigns[d], View.INVISIBLE);
				}
				views.setViewVisibility(clockDesigns[chosenDesign],  View.VISIBLE);
			}
			
			// Reactiver intent de clic
			Intent choiceIntent = new Intent(context, ClockChoice.class);
			PendingIntent clickPendIntent = PendingIntent.getActivity(context, 0, choiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.clock_widget, clickPendIntent);
			views.setOnClickPendingIntent(R.id.AnalogClock0, clickPendIntent);
			views.setOnClickPendingIntent(R.id.AnalogClock1, clickPendIntent);
			views.setOnClickPendingIntent(R.id.AnalogClock2, clickPendIntent);
			
			// Only the ids carried in the broadcast are updated, unlike ClockChoice, which updates
			// the whole provider.
			AppWidgetManager.getInstance(context).updateAppWidget(intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS), views);
		}
			
		// The base dispatch calls onUpdate after the views above have been pushed.
		super.onReceive(context, intent);
	}
	
	// Update de l'interface
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
    	// Obtenir tous les IDs des instances de widgets
        ComponentName thisWidget = new ComponentName(context, ClockWidget.class);
        // All placed ids are queried instead of using the appWidgetIds argument, so the service
        // always receives every small widget.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        
        // Créer service
        Intent intent = new Intent(context, UpdateWidgetService.class);
        // This key is the same string as AppWidgetManager.EXTRA_APPWIDGET_IDS, which is why the
        // test reads it back with that constant.
        intent.putExtra("appWidgetIds", allWidgetIds);
        intent.putExtra("widget_size", WIDGET_SIZE_2);
        
        // Lancer service
        context.startService(intent);
	}

}
