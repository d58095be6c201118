/*
 * Runs the same three scenarios for both widget sizes through HomeScreen's helpers. Each parameter
 * row names the provider under test, the other size's provider, the chooser its tap opens, its
 * preference key and the size code expected in the service intent. Assertions made before
 * runServices see only what the provider's onReceive pushed, because started services run only
 * when the test asks.
 */
package com.garrivik.analogclock;

import static com.garrivik.analogclock.HomeScreen.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.annotation.Config;

/** Each widget size with its chooser, driven as the home screen does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(shadows = HomeScreen.WidgetService.class)
public class ClockWidgetsTest {

	@Parameters(name = "{0}")
	public static List<Object[]> sizes() {
		// Rows give provider, other, chooser, pref, size in constructor order, and {0} labels each
		// run by its provider class.
		return Arrays.asList(new Object[][] {
				{ BigClockWidget.class, ClockWidget.class, BigClockChoice.class, "bigclockdesign", 1 },
				{ ClockWidget.class, BigClockWidget.class, ClockChoice.class, "clockdesign", 0 } });
	}

	private final Class<? extends BroadcastReceiver> provider, other;
	private final Class<? extends Activity> chooser;
	private final String pref;
	private final int size;

	public ClockWidgetsTest(Class<? extends BroadcastReceiver> provider, Class<? extends BroadcastReceiver> other,
			Class<? extends Activity> chooser, String pref, int size) {
		this.provider = provider;
		this.other = other;
		this.chooser = chooser;
		this.pref = pref;
		this.size = size;
	}

	private void save(int design) {
		prefs().edit().putInt(pref, design).commit();
	}

	@Test
	public void updateShowsSavedDesignAndServiceWiresTapsToChooser() throws Exception {
		// Saved before the broadcast because the provider reads the preference when it receives
		// it.
		save(2);
		int[] ids = place(provider, 1, 2);
		update(provider, ids);
		// peek leaves the intent queued, so runServices still starts it afterwards.
		Intent service = shadowOf(app()).peekNextStartedService();
		assertArrayEquals(ids, service.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
		// The -1 default makes a missing extra fail instead of passing as size 0.
		assertEquals(size, service.getIntExtra("widget_size", -1));
		runServices();
		for (int id : ids) assertEquals(List.of(2), shown(id));
		Activity opened = tap(ids[1]);
		assertEquals(chooser, opened.getClass());
		// Seul l'intent du service porte cette action : c'est lui que le tap a suivi
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, opened.getIntent().getAction());
	}

	@Test
	public void withNoSavedDesignTheLayoutShowsClock0() throws Exception {
		// No save call, so the preference key is absent and the provider reads -1.
		update(provider, place(provider, 1));
		assertEquals(List.of(0), shown(1));
	}

	@Test
	public void chooserShowsPickedDesignOnEveryWidgetOfItsSizeAndSavesIt() throws Exception {
		int[] ids = place(provider, 1, 2);
		// Widget 3 belongs to the other size and must keep showing clock 0 after the pick.
		place(other, 3);
		update(provider, ids);
		update(other, 3);
		runServices();
		Activity choice = tap(ids[0]);
		// Picks the button at child position 3, which is design 3.
		pick(choice, 3);
		assertTrue(choice.isFinishing());
		for (int id : ids) assertEquals(List.of(3), shown(id));
		assertEquals(List.of(0), shown(3));
		assertEquals(3, prefs().getInt(pref, -1));
		// A later update must read the saved 3 back, not fall back to the layout default.
		update(provider, ids);
		runServices();
		for (int id : ids) assertEquals(List.of(3), shown(id));
	}
}
