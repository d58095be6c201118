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
 * Provider for the big widget. It reapplies the saved design on each update broadcast before the
 * normal dispatch.
 */
public class BigClockWidget extends AppWidgetProvider {
	
	// Horloges à montrer/cacher
	int[] clockDesigns;
	private int numClocks;
	
	// Shared preferences pour les choix
	private SharedPreferences custClockPrefs;
	
	RemoteViews views;
	private static final Integer WIDGET_SIZE_3 = 1;
	
	// Récupérer les updates, changer la vue des designs affichés
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Design choice
		numClocks = context.getResources().getInteger(R.integer.num_clocks);
		// Rebuilt on each broadcast from num_clocks. Index d maps to the view id BigAnalogClock d.
		clockDesigns = new int[numClocks];
		for(int d = 0; d < numClocks; d++) {
			clockDesigns[d] = context.getResources().getIdentifier("BigAnalogClock" + d, "id", context.getPackageName());
		}
		
		String action = intent.getAction();
		
		// Si update widget, changer visibility des horloges
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			views = new RemoteViews(context.getPackageName(), R.layout.big_clock_widget_layout);
			
			custClockPrefs = context.getSharedPreferences("ClockPrefs", Activity.MODE_PRIVATE);
			
			int chosenDesign = custClockPrefs.getInt("bigclockdesign", -1);
			
			// -1 means no design has been saved yet, so the layout's own visibility is left as is.
			if (chosenDesign >= 0) {
				for(int d = 0; d < numClocks; d++) {
					if (d != chosenDesign) views.setViewVisibility(clockDesigns[d], View.INVISIBLE);
				}
				views.setViewVisibility(clockDesigns[chosenDesign],  View.VISIBLE);
			}
			
			// Reactiver intent de clic
			Intent choiceIntent = new Intent(context, BigClockChoice.class);
			PendingIntent clickPendIntent = PendingIntent.getActivity(context, 0, choiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.big_clock_widget, clickPendIntent);
			views.setOnClickPendingIntent(R.id.BigAnalogClock0, clickPendIntent);
			views.setOnClickPendingIntent(R.id.BigAnalogClock1, clickPendIntent);
			views.setOnClickPendingIntent(R.id.BigAnalogClock2, clickPendIntent);
			
			// The ids come from the extra that the framework puts on update
			// broadcasts.
			AppWidgetManager.getInstance(context).updateAppWidget(intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS), views);
		}
			
		// Runs after the views are set, so the dispatch to onUpdate, which starts the service,
		// comes second.
		super.onReceive(context, intent);
	}
	
	// Update de l'interface
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		
    	// Obtenir tous les IDs des instances de widgets
        ComponentName thisWidget = new ComponentName(context, BigClockWidget.class);
        // Takes every instance of this provider, not only the ids passed in.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        
        // Créer service
        Intent intent = new Intent(context, UpdateWidgetService.class);
        intent.putExtra("appWidgetIds", allWidgetIds);
        // Any value other than 0 makes the service use the big layout and BigClockChoice.
        intent.putExtra("widget_size", WIDGET_SIZE_3);
        
        // Lancer service
        context.startService(intent);
	}

}
