/*
 * Lets the user pick the big clock's design from one image button per design. Tapping a button
 * shows only that design's clock view in the big widget layout. It then rebinds the widget's
 * clicks to reopen this screen and pushes the views to every BigClockWidget instance. It stores
 * the design index under "bigclockdesign" in "ClockPrefs", where BigClockWidget reads it on later
 * update broadcasts, and closes. onCreate fills the shared arrays that onClick indexes, so it must
 * run first.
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

public class BigClockChoice extends Activity implements View.OnClickListener {

	private SharedPreferences clockPrefs;
	/**
	 * designs holds widget-layout view ids and designBtns the matching buttons; the same index d
	 * links a button to its clock view.
	 */
	private int[] designs;
	private ImageButton[] designBtns;
	private int numDesigns;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.big_clock_choice);
	    
	    // Récupérer et stocker un array des designs possibles
	    numDesigns = getResources().getInteger(R.integer.num_clocks);
	    designBtns = new ImageButton[numDesigns];
	    designs = new int[numDesigns];
	    
	    for (int d = 0; d < numDesigns; d++) {
	    	// Resources are found by name at runtime, so both layouts must define one id per
	    	// design; with num_clocks 3 these are BigAnalogClock0..2 and big_design_0..2.
	    	designs[d] = getResources().getIdentifier("BigAnalogClock" + d, "id", getPackageName());
	        
	        // Ajout des listeners sur les boutons pour tous les designs
	        designBtns[d] = (ImageButton)findViewById(getResources().getIdentifier("big_design_" + d, "id", getPackageName()));
		    designBtns[d].setOnClickListener(this);
	    }

	    // Récupération des préférences
	    clockPrefs = getSharedPreferences("ClockPrefs", Activity.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		
		// Déterminer quel design a été choisi
		int picked = -1;
		// The tapped view is matched by id against each stored button; tapping big_design_1 gives
		// picked 1.
		for (int c = 0; c < numDesigns; c++) {
			if (v.getId()==designBtns[c].getId()) {
				picked = c;
				break;
			}
		}
		int pickedClock = designs[picked];
		
		// Update widget
		RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_clock_widget_layout);
		
		// Changer visibility horloges
		for(int d = 0; d < designs.length; d++) {
			if (d != pickedClock) remoteViews.setViewVisibility(designs[d], View.INVISIBLE);
		}
		remoteViews.setViewVisibility(pickedClock,  View.VISIBLE);

        // Création intent pour clics
		Intent choiceIntent = new Intent(getApplicationContext(), BigClockChoice.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this activity, so a
        // tap on the container or any clock view reopens the picker.
        PendingIntent clickPendIntent = PendingIntent.getActivity(getApplicationContext(), 0, choiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.big_clock_widget, clickPendIntent);
        remoteViews.setOnClickPendingIntent(R.id.BigAnalogClock0, clickPendIntent);
        remoteViews.setOnClickPendingIntent(R.id.BigAnalogClock1, clickPendIntent);
        remoteViews.setOnClickPendingIntent(R.id.BigAnalogClock2, clickPendIntent);

        // Updating by ComponentName replaces the views of every BigClockWidget instance at once.
        ComponentName comp = new ComponentName(this, BigClockWidget.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
        appWidgetManager.updateAppWidget(comp, remoteViews);
		
        // Sauver préférence de choix
        SharedPreferences.Editor custClockEdit = clockPrefs.edit();
        // The index, not the view id, is saved so BigClockWidget can resolve it through its own
        // array; commit writes before finish closes the screen.
        custClockEdit.putInt("bigclockdesign", picked);
        custClockEdit.commit();
        
        finish();
		
	}
	
}
