package com.renvovio.qq6w;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6wMyVacBot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stubs.update.UpdateServer;

/**
 * The app's start (not a test; see README): a fresh install on a phone in a home with one robot on
 * the network. The launcher opens the app's launcher screen, the splash runs into MainActivity, and
 * what the main screen shows is printed. The update-server stand-in answers from the data file in
 * -Dupdate.data (default stubs/update/version.json).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		UpdateServer server = UpdateServer.start(Integer.getInteger("update.port"),
				new File(System.getProperty("update.data", "stubs/update/version.json")));
		try {
			robotOnNetwork(UID);
			phoneOnWifi("HomeWifi");
			Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
			Class<?> launcher = Class.forName(launch.getComponent().getClassName());
			Activity splash = open(launcher.asSubclass(Activity.class), launch);
			say("launcher opened " + splash.getClass().getSimpleName());
			waitFor("the splash to end", 20000, () -> shadowOf(splash).peekNextStartedActivity() != null);
			MainActivity main = follow(splash, MainActivity.class);
			Thread.sleep(4000);
			idle();
			say("screen: " + main.getClass().getSimpleName() + " (" + main.getString(R.string.app_name) + ")");
			TextView hint = main.findViewById(R.id.main_center_text);
			if (hint.getVisibility() == View.VISIBLE) {
				say("hint: " + hint.getText());
			}
			for (View row : rows((ListView) main.findViewById(R.id.main_list))) {
				TextView name = row.findViewById(R.id.main_item);
				say("device: " + name.getText() + (name.getCurrentTextColor() == 0xFFA6A6A6 ? " (offline)" : " (online)"));
			}
			android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				say("dialog: " + ((TextView) dialog.findViewById(R.id.tv_update_tip)).getText());
			}
		} finally {
			server.stop();
		}
	}

	private static void say(String line) {
		System.out.println("[start] " + line);
	}
}
