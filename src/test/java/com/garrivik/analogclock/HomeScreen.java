/*
 * Plays the home screen's role under Robolectric. It binds widget ids to providers, delivers
 * update broadcasts to the receiver the manifest names, starts queued services from their manifest
 * entries, clicks a widget's root view to open the activity its intent names, and clicks chooser
 * buttons by position. Classes are resolved through the package manager, so the manifest decides
 * which receiver, service and activity actually run. The shadow set in @Config routes
 * provider-wide and partial updates into Robolectric's per-widget views, which shown then reads
 * back. The run test places both sizes, picks the design given by the "design" system property on
 * each, and prints what every widget shows at each stage.
 */
package com.garrivik.analogclock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Example start, named by the README: does the home screen's part under Robolectric (places the
 * widgets, sends their update broadcasts, runs the services they start, taps them); all the work is
 * the app's own. Run: mvn -q test -Dtest=HomeScreen -Ddesign=2
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreen.WidgetService.class)
public class HomeScreen {

	/**
	 * Stand-in for the system's widget service, which Robolectric lacks: an update sent to a provider
	 * reaches all its widgets, and a partial update changes a widget's views without replacing them.
	 */
	@Implements(AppWidgetManager.class)
	public static class WidgetService extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Expands a provider-wide update into the ids bound to that provider. For example,
			// ClockChoice's update reaches small widgets 3 and 4 but not big widgets 1 and 2.
			updateAppWidget(getAppWidgetIds(provider), views);
		}

		@Implementation
		protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
			// reapply runs the actions on the widget's existing view, so visibilities and clicks
			// set earlier stay in place.
			views.reapply(app(), getViewFor(appWidgetId));
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		// Uses the same file name and mode as the app code, so tests see exactly what the app
		// saved.
		return app().getSharedPreferences("ClockPrefs", Activity.MODE_PRIVATE);
	}

	static ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(app()));
	}

	// Poser des widgets d'un provider
	static int[] place(Class<? extends BroadcastReceiver> provider, int... ids) {
		// Comme le système, une mise à jour complète remplace les vues du widget
		widgets().setAlwaysRecreateViewsDuringUpdate(true);
		// The ids are returned unchanged so a call can be passed straight to update.
		for (int id : ids) widgets().bindAppWidgetId(id, new ComponentName(app(), provider));
		return ids;
	}

	// APPWIDGET_UPDATE au seul receiver que le manifest donne pour ce provider (Robolectric le
	// passerait à tous les receivers de l'action)
	static void update(Class<? extends BroadcastReceiver> provider, int... ids) throws Exception {
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app(), provider))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		// The first matching receiver class is created fresh, as for each system broadcast, and
		// called directly, so the broadcast completes before this method returns.
		String receiver = app().getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(receiver).getDeclaredConstructor().newInstance()).onReceive(app(), update);
	}

	// Lancer les services démarrés, tels que le manifest les déclare
	@SuppressWarnings("unchecked")
	static void runServices() throws Exception {
		// The loop drains the queue, including any service started while an earlier one ran.
		for (Intent started; (started = shadowOf(app()).getNextStartedService()) != null; ) {
			String name = app().getPackageManager().resolveService(started, 0).serviceInfo.name;
			Class<? extends Service> service = (Class<? extends Service>) Class.forName(name);
			// create runs onCreate, then startCommand delivers the intent with flags 0 and start
			// id 1.
			Robolectric.buildService(service, started).create().startCommand(0, 1);
		}
	}

	// Index des horloges visibles d'un widget
	static List<Integer> shown(int id) {
		// Treats the widget's root view as a ViewGroup whose children are the clocks in design
		// order. The returned list holds the positions of the visible ones, e.g. [2].
		ViewGroup clocks = (ViewGroup) widgets().getViewFor(id);
		List<Integer> visible = new ArrayList<>();
		for (int d = 0; d < clocks.getChildCount(); d++) {
			if (clocks.getChildAt(d).getVisibility() == View.VISIBLE) visible.add(d);
		}
		return visible;
	}

	// Taper un widget et ouvrir l'activité que son intent lance, telle que le manifest la déclare
	@SuppressWarnings("unchecked")
	static Activity tap(int id) throws Exception {
		// The click fires the pending intent set on the root view and queues the activity intent
		// it carries.
		widgets().getViewFor(id).performClick();
		Intent started = shadowOf(app()).getNextStartedActivity();
		String name = app().getPackageManager().resolveActivity(started, 0).activityInfo.name;
		Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(name);
		// setup runs the activity through onCreate and resume, so the chooser's buttons have
		// listeners before pick is called.
		return Robolectric.buildActivity(activity, started).setup().get();
	}

	// Taper le bouton de design n d'un écran de choix
	static void pick(Activity choice, int n) {
		// Buttons are the direct children of the content view's first child, so n is a child
		// position that must match the design number.
		ViewGroup content = choice.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(n).performClick();
	}

	@Test
	public void run() throws Exception {
		// Without -Ddesign, design 0 is picked.
		int design = Integer.getInteger("design", 0);
		int[] big = place(BigClockWidget.class, 1, 2), small = place(ClockWidget.class, 3, 4);
		update(BigClockWidget.class, big);
		update(ClockWidget.class, small);
		runServices();
		print("placed", big, small);
		pick(tap(big[0]), design);
		pick(tap(small[0]), design);
		print("design " + design + " picked", big, small);
		// Prints every saved key, showing both sizes' stored indexes side by side.
		System.out.println("ClockPrefs: " + prefs().getAll());
		update(BigClockWidget.class, big);
		update(ClockWidget.class, small);
		runServices();
		print("updated again", big, small);
	}

	private static void print(String when, int[] big, int[] small) {
		System.out.println(when + ":");
		for (int id : big) System.out.println("  3x3 widget " + id + " shows clock " + shown(id));
		for (int id : small) System.out.println("  2x2 widget " + id + " shows clock " + shown(id));
	}
}
