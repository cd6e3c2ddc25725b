/*
 * Walks through putting a new robot on the home Wi-Fi: main screen, add device, step one, the
 * Wi-Fi password step and the final step. Before each test the robot UID is added to Home as
 * offline and waiting for setup, and the phone is on HomeWifi. stepTwo turns location on and
 * grants both location permissions, so step two opens without prompts; the last test leaves them
 * off to check those prompts. Setup runs take real time on their own, so the tests wait or sleep
 * instead of only idling.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.qq6w.activity.AddDeviceActivity;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.WifiConfigActivity1;
import com.renvovio.qq6w.activity.WifiConfigActivity2;
import com.renvovio.qq6w.activity.WifiConfigActivity3;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubs.robot.Home;
import stubs.robot.Robot;

@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest extends AppTest {

	private static final String[] LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	private Robot robot;
	private MainActivity main;

	@Before
	public void newRobotWaitsForSetup() {
		robot = Home.addRobot(UID);
		robot.online = false;
		robot.waitingForSetup = true;
		phoneOnWifi("HomeWifi");
	}

	private static void location(boolean on) {
		// The location switch and the network provider are set together, so step two sees location
		// as either fully on or fully off.
		LocationManager location = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(location).setLocationEnabled(on);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
	}

	private WifiConfigActivity2 stepTwo() {
		location(true);
		// Granting both permissions up front keeps step two from asking for them.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
		main = openMain();
		click(main, R.id.add_button);
		AddDeviceActivity add = follow(main, AddDeviceActivity.class);
		click(add, R.id.config_wifi);
		WifiConfigActivity1 one = follow(add, WifiConfigActivity1.class);
		click(one, R.id.config1_next);
		return follow(one, WifiConfigActivity2.class);
	}

	private static void next(WifiConfigActivity2 two, String password) {
		((EditText) two.findViewById(R.id.config2_edittext)).setText(password);
		click(two, R.id.config2_next);
	}

	@Test
	public void stepOneCancelCloses() {
		WifiConfigActivity1 one = open(WifiConfigActivity1.class);
		click(one, R.id.config1_cancel);
		assertTrue(one.isFinishing());
	}

	@Test
	public void setupPutsTheRobotOnTheNetworkAndInTheList() {
		// Saved credentials are keyed by the quoted SSID, with the password stored under that key
		// plus pass; step two fills both in from here.
		context().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("\"HomeWifi\"", "\"HomeWifi\"").putString("\"HomeWifi\"pass", "secret").commit();
		WifiConfigActivity2 two = stepTwo();
		assertEquals("\"HomeWifi\"", text(two, R.id.config2_text2));
		EditText password = two.findViewById(R.id.config2_edittext);
		assertEquals("secret", password.getText().toString());
		// The eye button switches the field between visible and masked password input.
		click(two, R.id.config2_right);
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		click(two, R.id.config2_right);
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT, password.getInputType());

		next(two, "secret");
		// While a run is in progress the cancel button reads language29 and the status reads
		// language34.
		assertEquals(string(R.string.language29), text(two, R.id.config2_cancel));
		assertEquals(string(R.string.language34), text(two, R.id.config2_text1));
		// The run ends by itself, so the test polls for up to 8 s until step three is started.
		waitFor("the robot's answer", 8000, () -> shadowOf(two).peekNextStartedActivity() != null);
		assertTrue(robot.online);
		List<DeviceVo> stored = new DeviceDao(context()).findAll();
		// The robot is stored once under its UID, with the default name language132 and password
		// 888888.
		assertEquals(1, stored.size());
		assertEquals(UID, stored.get(0).getUid());
		assertEquals(string(R.string.language132), stored.get(0).getName());
		assertEquals("888888", stored.get(0).getPassword());

		WifiConfigActivity3 three = follow(two, WifiConfigActivity3.class);
		// Step three's button goes to the main screen, which lists the robot under that name.
		click(three, R.id.config3_button);
		main = follow(three, MainActivity.class);
		TextView row = rows((ListView) main.findViewById(R.id.main_list)).get(0).findViewById(R.id.main_item);
		assertEquals(string(R.string.language132), row.getText().toString());
	}

	@Test
	public void aWrongPasswordEndsInTheErrorDialogAfterTheSetupTime() throws InterruptedException {
		WifiConfigActivity2 two = stepTwo();
		next(two, "wrong");
		// The sleep lets the run start in real time, and moving the clock on by two minutes then
		// takes it past the setup time.
		Thread.sleep(1000);
		later(120000);
		waitFor("the error dialog", 5000, () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertFalse(robot.online);
		// A failed run leaves the robot offline and nothing stored, and closing the dialog sets
		// the cancel button back to language31.
		assertTrue(new DeviceDao(context()).findAll().isEmpty());
		error.findViewById(R.id.tv_confirm).performClick();
		assertFalse(error.isShowing());
		assertEquals(string(R.string.language31), text(two, R.id.config2_cancel));
	}

	@Test
	public void cancelStopsARunAndResetsTheScreen() throws InterruptedException {
		WifiConfigActivity2 two = stepTwo();
		next(two, "wrong");
		Thread.sleep(500);
		// Cancelling mid-run resets the texts but keeps the screen open.
		click(two, R.id.config2_cancel);
		assertEquals(string(R.string.language32), text(two, R.id.config2_text1));
		assertEquals(string(R.string.language31), text(two, R.id.config2_cancel));
		assertFalse(two.isFinishing());
		// After a pause the same screen can start a new run, which succeeds with the right
		// password.
		Thread.sleep(1500);
		next(two, "secret");
		waitFor("the robot's answer", 8000, () -> shadowOf(two).peekNextStartedActivity() != null);
		assertTrue(robot.online);
	}

	@Test
	public void locationAndPermissionAreAskedFor() {
		// With location off, step two asks for it first, and the prompt's second button opens the
		// location settings for a result.
		location(false);
		WifiConfigActivity2 two = open(WifiConfigActivity2.class);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.PermissionGetLocationDesc),
				((TextView) dialog.findViewById(R.id.dialog_layout_01_Text1)).getText().toString());
		dialog.findViewById(R.id.dialog_layout_01_button2).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(two).getNextStartedActivityForResult().intent.getAction());

		location(true);
		two = open(WifiConfigActivity2.class);
		// With location on but no permission, both location permissions are requested; denying
		// both shows a second prompt, whose button opens this app's details page in settings.
		assertEquals(List.of(LOCATION), List.of(shadowOf(two).getLastRequestedPermission().requestedPermissions));
		two.onRequestPermissionsResult(WifiConfigActivity2.PERMISSION_REQUEST, LOCATION,
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.PermissionGrantedGet_LOCATION),
				((TextView) dialog.findViewById(R.id.dialog_layout_01_Text1)).getText().toString());
		dialog.findViewById(R.id.dialog_layout_01_button2).performClick();
		Intent settings = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + context().getPackageName(), settings.getDataString());
	}
}
