/*
 * Launches the app the way the launcher would and checks the first screens. The splash must run to
 * its end and hand over to a single main screen. That screen is empty when no robots are stored
 * and lists them by name when they are.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.SplashActivity;
import com.renvovio.qq6w.dbutil.DeviceTimeDbHelper;
import com.renvovio.qq6wMyVacBot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void launcherStartsSplashThenEmptyMainScreen() throws InterruptedException {
		robotOnNetwork(UID);
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		Activity splash = open(SplashActivity.class, launch);
		// The splash's steps queue up unhandled until it has counted to the end.
		long end = System.currentTimeMillis() + 20000;
		// The count advances in real time, so it is polled through reflection with short sleeps,
		// giving up after 20 s.
		while ((Integer) ReflectionHelpers.getField(splash, "progress") < 950 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Idle then runs all the queued steps at once.
		idle();
		assertTrue(splash.isFinishing());
		MainActivity main = follow(splash, MainActivity.class);
		// The splash starts only one screen.
		assertNull(shadowOf(splash).getNextStartedActivity());

		// With nothing stored, the main screen shows its centre text and arrow instead of the
		// list.
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_center_text).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_arrow).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_list).getVisibility());
	}

	@Test
	public void storedDevicesAreListedByName() {
		store("Kitchen", "888888", UID);
		store("Bedroom", "888888", UID2);
		MainActivity main = openMain();

		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_center_text).getVisibility());
		List<String> names = new ArrayList<String>();
		for (View row : rows((ListView) main.findViewById(R.id.main_list))) {
			names.add(((TextView) row.findViewById(R.id.main_item)).getText().toString());
		}
		// Rows keep the order in which the robots were stored.
		assertEquals(List.of("Kitchen", "Bedroom"), names);
		// Opening the main screen adds no rows to the timer table.
		Cursor timed = new DeviceTimeDbHelper(context()).getReadableDatabase().rawQuery("select * from T_TIME_DEVICE", null);
		assertEquals(0, timed.getCount());
		timed.close();
	}
}
