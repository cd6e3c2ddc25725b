/*
 * Covers the settings for one robot, reached from the gear button of the first main-screen row.
 * The tests walk the menu, delete a robot, edit its stored name, UID and password, change the
 * password on the robot itself, and update its firmware from the about screen. Each flow starts
 * from the same two stored robots, so stored() reads back the robot under test, or after a delete
 * the one that remains. Checks combine toasts and view states with the database rows read through
 * DeviceDao and the robot's own fields.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renvovio.qq6w.activity.AboutActivity;
import com.renvovio.qq6w.activity.DetailActivity;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.SetActivity;
import com.renvovio.qq6w.activity.UpdateVersionActivity;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.robot.Home;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

	/** The gear button of the first stored robot's row. */
	private SetActivity settings() {
		// Only UID is put on the network; UID2 is stored as a second row so that a delete can be
		// seen to keep it.
		robot = robotOnNetwork(UID);
		store("Kitchen", "888888", UID);
		store("Attic", "888888", UID2);
		main = openMain();
		// Row 0 is Kitchen, the robot stored first.
		rows((ListView) main.findViewById(R.id.main_list)).get(0).findViewById(R.id.set_button).performClick();
		return follow(main, SetActivity.class);
	}

	private DetailActivity details() {
		SetActivity set = settings();
		click(set, R.id.device_detail);
		return follow(set, DetailActivity.class);
	}

	private static void type(DetailActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static DeviceVo stored() {
		// Reads the first stored row, which is Kitchen in these tests until it is deleted, and
		// Attic after that.
		return new DeviceDao(context()).findAll().get(0);
	}

	private static List<String> names(MainActivity main) {
		List<String> names = new ArrayList<String>();
		for (View row : rows((ListView) main.findViewById(R.id.main_list))) {
			names.add(((TextView) row.findViewById(R.id.main_item)).getText().toString());
		}
		return names;
	}

	@Test
	public void settingsMenuOpensItsScreens() {
		SetActivity set = settings();
		click(set, R.id.device_about);
		follow(set, AboutActivity.class);
		// The about screen's back button returns to the same settings instance, and the settings
		// back button finishes it.
		click(settle(), R.id.about_back);
		assertTrue(settle() == set);
		click(set, R.id.set_back);
		assertTrue(set.isFinishing());
	}

	@Test
	public void deleteAsksThenRemovesTheRobot() {
		SetActivity set = settings();
		click(set, R.id.device_delete);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog and keeps both stored robots.
		ask.findViewById(R.id.delete_cancel).performClick();
		assertFalse(ask.isShowing());
		assertEquals(2, new DeviceDao(context()).findAll().size());

		click(set, R.id.device_delete);
		// Confirming removes Kitchen, toasts language150 and returns to a main list that now holds
		// only Attic.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
		assertEquals(string(R.string.language150), toast());
		assertEquals(List.of(UID2), List.of(stored().getUid()));
		main = follow(set, MainActivity.class);
		assertEquals(List.of("Attic"), names(main));
	}

	@Test
	public void detailsSaveNameAndPassword() {
		DetailActivity detail = details();
		assertEquals("Kitchen", text(detail, R.id.detail_name));
		assertEquals(UID, text(detail, R.id.detail_uid));
		assertEquals("888888", text(detail, R.id.detail_pass));
		// The new-password fields appear after a short delay: they are hidden when the screen
		// opens and shown 200 ms later.
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.pass_layout).getVisibility());
		later(200);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.pass_layout).getVisibility());

		type(detail, R.id.detail_name, "Kitchen 2");
		// Editing a field colours the OK button ColorBlue.
		assertEquals(context().getColor(R.color.ColorBlue),
				((ColorDrawable) detail.findViewById(R.id.detail_ok).getBackground()).getColor());
		type(detail, R.id.detail_pass, "123456");
		// OK saves all three fields together, including a new UID, and then goes back to settings.
		type(detail, R.id.detail_uid, "MNOP1234QRST5678UVWX");
		click(detail, R.id.detail_ok);
		assertEquals("Kitchen 2", stored().getName());
		assertEquals("123456", stored().getPassword());
		assertEquals("MNOP1234QRST5678UVWX", stored().getUid());
		follow(detail, SetActivity.class);
	}

	@Test
	public void detailsCheckTheirFieldsAndTheNewPasswords() {
		DetailActivity detail = details();
		// Each empty field is refused with its own toast, and each is filled again before the next
		// field is tested.
		type(detail, R.id.detail_name, "");
		click(detail, R.id.detail_ok);
		assertEquals(string(R.string.language133), toast());
		type(detail, R.id.detail_name, "Kitchen");
		type(detail, R.id.detail_uid, "");
		click(detail, R.id.detail_ok);
		assertEquals(string(R.string.language134), toast());
		type(detail, R.id.detail_uid, UID);
		type(detail, R.id.detail_pass, "");
		click(detail, R.id.detail_ok);
		assertEquals(string(R.string.language135), toast());
		type(detail, R.id.detail_pass, "888888");

		// New passwords that differ from each other are refused with language20.
		type(detail, R.id.edit_pass1, "654321");
		type(detail, R.id.edit_pass2, "654320");
		click(detail, R.id.detail_ok);
		assertEquals(string(R.string.language20), toast());
		((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		type(detail, R.id.edit_pass2, "654321");
		click(detail, R.id.detail_ok);
		assertEquals(string(R.string.language129), toast());
		assertEquals("888888", robot.password);
		assertEquals("888888", stored().getPassword());
	}

	@Test
	public void newPasswordIsSetOnTheRobotThenStored() {
		DetailActivity detail = details();
		type(detail, R.id.edit_pass1, "654321");
		type(detail, R.id.edit_pass2, "654321");
		click(detail, R.id.detail_ok);
		// Within 6 s the robot has the new password and a success dialog is showing; its text
		// differs from language121, the toast shown when a change fails.
		later(6000);
		assertEquals("654321", robot.password);
		Dialog success = ShadowDialog.getLatestDialog();
		assertTrue(success.isShowing());
		TextView message = success.findViewById(R.id.pass_success);
		assertFalse(string(R.string.language121).equals(message.getText().toString()));
		// The stored password is updated after a further 2 s, and the screen then returns to
		// settings.
		later(2000);
		assertEquals("654321", stored().getPassword());
		follow(detail, SetActivity.class);
	}

	@Test
	public void passwordChangeFailsWhenTheRobotRefusesOrIsGone() {
		DetailActivity detail = details();
		// The robot's password no longer matches the stored 888888, so it refuses the change:
		// language36 appears within 1.5 s, and nothing has changed even 7 s later.
		robot.password = "000000";
		type(detail, R.id.edit_pass1, "654321");
		type(detail, R.id.edit_pass2, "654321");
		click(detail, R.id.detail_ok);
		later(1500);
		assertEquals(string(R.string.language36), toast());
		later(7000);
		assertEquals("000000", robot.password);
		assertEquals("888888", stored().getPassword());

		// A fresh home and a new set of screens start the second case from scratch.
		closeScreens();
		freshHome();
		detail = details();
		// With the robot offline, language121 appears after about 7 s and the stored password
		// stays as it was.
		Home.setOnline(UID, false);
		type(detail, R.id.edit_pass1, "654321");
		type(detail, R.id.edit_pass2, "654321");
		click(detail, R.id.detail_ok);
		later(7100);
		assertEquals(string(R.string.language121), toast());
		assertEquals("888888", stored().getPassword());
	}

	@Test
	public void aboutOffersTheRobotsNewFirmwareAndUpdatesIt() {
		SetActivity set = settings();
		// The newer firmware is set before about opens, so the robot can offer it.
		robot.latestFirmware = "1.0.3";
		click(set, R.id.device_about);
		AboutActivity about = follow(set, AboutActivity.class);
		assertEquals("v1.0", text(about, R.id.about_text1));
		// After idle the robot's version 1.0.2 is shown and cached in the config preferences under
		// UID plus version, and the update button names 1.0.3.
		idle();
		assertEquals(string(R.string.language24) + "\t1.0.2", text(about, R.id.about_text2));
		assertEquals(View.VISIBLE, about.findViewById(R.id.about_ok).getVisibility());
		assertEquals(string(R.string.language26) + "1.0.3", text(about, R.id.about_ok));
		assertEquals("1.0.2", context().getSharedPreferences("config", Context.MODE_PRIVATE).getString(UID + "version", ""));

		click(about, R.id.about_ok);
		UpdateVersionActivity update = follow(about, UpdateVersionActivity.class);
		assertEquals("1.0.2", text(update, R.id.update_old_version));
		assertEquals("1.0.3", text(update, R.id.update_new_version));
		click(update, R.id.update_ok);
		// The robot reports the new firmware at once, and the OK button gives way to the progress
		// area.
		assertEquals("1.0.3", robot.firmware);
		assertEquals(View.GONE, update.findViewById(R.id.update_ok).getVisibility());
		assertEquals(View.VISIBLE, update.findViewById(R.id.update_relative).getVisibility());
		SeekBar bar = update.findViewById(R.id.update_seekBar);
		// Progress advances by itself, so the test polls for up to 30 s until the bar reaches 100.
		waitFor("the update to finish", 30000, () -> bar.getProgress() == 100);
		assertEquals(string(R.string.language45) + "100%", text(update, R.id.update_bar_text));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Five seconds after the update finishes, the new version is saved under the key version
		// and settings is started again.
		later(5000);
		assertEquals("1.0.3", context().getSharedPreferences("config", Context.MODE_PRIVATE).getString("version", ""));
		assertEquals(SetActivity.class.getName(), shadowOf(update).peekNextStartedActivity().getComponent().getClassName());
	}
}
