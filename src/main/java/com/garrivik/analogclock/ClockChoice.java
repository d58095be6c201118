/*
 * Shows one image button per small clock design, and a tap on one rebuilds the small widget layout
 * with only that clock visible. It then re-attaches the tap action that reopens this screen,
 * pushes the layout to every ClockWidget at once, stores the index under "clockdesign" in
 * ClockPrefs and closes. onCreate must run before any click because it fills the parallel arrays
 * that onClick indexes by design number. ClockWidget reads the same file, key and "AnalogClock" +
 * d id names on later update broadcasts, so both sides must keep them in step.
 */
package com.garrivik.analogclock;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RemoteViews;

/**
 * Lets the user pick one of the small clock designs, applies it to every small widget, saves it,
 * then closes.
 */
public class ClockChoice extends Activity implements View.OnClickListener {

	private SharedPreferences clockPrefs;
	private int[] designs;
	private ImageButton[] designBtns;
	private int numDesigns;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.clock_choice);
	    
	    // Récupérer et stocker un array des designs possibles
	    numDesigns = getResources().getInteger(R.integer.num_clocks);
	    // Index d of both arrays stands for design d: designs holds the widget layout id named
	    // "AnalogClock" + d, and designBtns holds this screen's button named "design_" + d. For
	    // example, num_clocks = 4 gives AnalogClock0 to AnalogClock3.
	    designBtns = new ImageButton[numDesigns];
	    designs = new int[numDesigns];
	    
	    for (int d = 0; d < numDesigns; d++) {
	    	// getIdentifier looks ids up by name at run time and returns 0 when no such name
	    	// exists, so the resource names must follow this pattern exactly.
	    	designs[d] = getResources().getIdentifier("AnalogClock" + d, "id", getPackageName());
	        
	        // Ajout des listeners sur les boutons pour tous les designs
	        designBtns[d] = (ImageButton)findViewById(getResources().getIdentifier("design_" + d, "id", getPackageName()));
		    designBtns[d].setOnClickListener(this);
	    }

	    // Récupération des préférences
	    clockPrefs = getSharedPreferences("ClockPrefs", Activity.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		
		// Déterminer quel design a été choisi
		int picked = -1;
		// The button's position in designBtns is the design number saved below.
		for (int c = 0; c < numDesigns; c++) {
			if (v.getId()==designBtns[c].getId()) {
				picked = c;
				break;
			}
		}
		
		// Update widget
		RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.clock_widget_layout);
		
		// Changer visibility horloges
		for(int d = 0; d < designs.length; d++) {
			// INVISIBLE hides a clock but keeps its space in the layout.
			if (d != picked) remoteViews.setViewVisibility(designs[d], View.INVISIBLE);
		}
		remoteViews.setViewVisibility(designs[picked],  View.VISIBLE);

        // Création intent pour clics
		Intent choiceIntent = new Intent(getApplicationContext(), ClockChoice.class);
        PendingIntent clickPendIntent = PendingIntent.getActivity(getApplicationContext(), 0, choiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Clicks are attached by fixed id to the container and to AnalogClock0 to AnalogClock2
        // only.
        remoteViews.setOnClickPendingIntent(R.id.clock_widget, clickPendIntent);
        remoteViews.setOnClickPendingIntent(R.id.AnalogClock0, clickPendIntent);
        remoteViews.setOnClickPendingIntent(R.id.AnalogClock1, clickPendIntent);
        remoteViews.setOnClickPendingIntent(R.id.AnalogClock2, clickPendIntent);

        // Updating by ComponentName applies these views to every placed instance of ClockWidget,
        // not to one widget id.
        ComponentName comp = new ComponentName(this, ClockWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetManager.updateAppWidget(comp, remoteViews);
		
        // Sauver préférence de choix
        SharedPreferences.Editor custClockEdit = clockPrefs.edit();
        custClockEdit.putInt("clockdesign", picked);
        // commit writes synchronously, so the index is stored before the activity finishes and
        // before any later update broadcast reads it.
        custClockEdit.commit();
        
        finish();
		
	}
	
}
