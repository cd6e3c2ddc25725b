/*
 * Robolectric tests of adding a robot: picking it from the network search, entering it by hand, or
 * being refused as a duplicate. They also cover the main list's presence shading and the Wi-Fi
 * setup row. Each test starts from AppTest's fresh home and puts robots on the network through
 * Home or into the database through store. It then drives the screens by clicking views and
 * advancing the main looper's clock with later. follow checks which screen the last one started
 * and opens it, so every click that changes screen is followed by a follow.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.qq6w.activity.AddDeviceActivity;
import com.renvovio.qq6w.activity.EnterDeviceActivity;
import com.renvovio.qq6w.activity.EnterDeviceActivity2;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.WifiConfigActivity1;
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
public class AddDeviceTest extends AppTest {

	/**
	 * Opens the main screen, taps add and follows to AddDeviceActivity. The 600 ms of looper time
	 * are what the first test relies on to read search results straight away.
	 */
	private AddDeviceActivity addScreen() {
		MainActivity main = openMain();
		click(main, R.id.add_button);
		AddDeviceActivity add = follow(main, AddDeviceActivity.class);
		later(600);
		return add;
	}

	/**
	 * Reads each visible row's text. An id of 0 means the row itself is the TextView; any other id
	 * names a TextView inside the row. rows lays the list out first, so only rows that fit its
	 * 480×2000 box are read.
	 */
	private static List<String> texts(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		for (View row : rows(list)) {
			texts.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
		}
		return texts;
	}

	/**
	 * Empty strings are typed as they are, so a test can leave any field blank to trigger that
	 * field's check before OK is tapped.
	 */
	private static void fill(Activity screen, String name, String uid, String password) {
		((EditText) screen.findViewById(R.id.edit_name)).setText(name);
		((EditText) screen.findViewById(R.id.edit_uid)).setText(uid);
		((EditText) screen.findViewById(R.id.edit_pass)).setText(password);
		click(screen, R.id.ok_text);
	}

	/**
	 * Reads the database directly, in findAll's order. A second stored copy of a uid would appear
	 * twice, which the List.of(UID) assertions would catch.
	 */
	private static List<String> storedUids() {
		List<String> uids = new ArrayList<String>();
		for (DeviceVo vo : new DeviceDao(context()).findAll()) {
			uids.add(vo.getUid());
		}
		return uids;
	}

	@Test
	public void addFromSearchStoresTheFoundRobotAndListsIt() {
		robotOnNetwork(UID);
		robotOnNetwork(UID2);
		AddDeviceActivity add = addScreen();
		ListView found = add.findViewById(R.id.fund_device);
		// Both answering robots are listed, UID first.
		assertEquals(List.of(UID, UID2), texts(found, R.id.fund_item_text));

		// UID2 stops answering, so the refresh must drop it. The flush button animates right after
		// the tap and has stopped by 5 s after it.
		Home.setOnline(UID2, false);
		click(add, R.id.flush_button);
		assertNotNull(add.findViewById(R.id.flush_button).getAnimation());
		later(1000);
		assertEquals(List.of(UID), texts(found, R.id.fund_item_text));
		later(4000);
		assertNull(add.findViewById(R.id.flush_button).getAnimation());

		// Tapping the found row prefills a default name, the uid and 888888. OK stores the robot
		// and brings back MainActivity, which lists the name rather than the uid.
		found.performItemClick(rows(found).get(0), 0, 0);
		EnterDeviceActivity2 enter = follow(add, EnterDeviceActivity2.class);
		assertEquals(string(R.string.language132), text(enter, R.id.edit_name));
		assertEquals(UID, text(enter, R.id.edit_uid));
		assertEquals("888888", text(enter, R.id.edit_pass));
		click(enter, R.id.ok_text);

		MainActivity main = follow(enter, MainActivity.class);
		assertEquals(List.of(string(R.string.language132)), texts(main.findViewById(R.id.main_list), R.id.main_item));
		assertEquals(List.of(UID), storedUids());
	}

	@Test
	public void tappingAStoredRobotInTheSearchListOpensNothing() {
		store("Kitchen", "888888", UID);
		robotOnNetwork(UID);
		AddDeviceActivity add = addScreen();
		ListView found = add.findViewById(R.id.fund_device);
		// UID is already stored, so the tap only shows a toast and starts no screen.
		found.performItemClick(rows(found).get(0), 0, 0);
		assertEquals(string(R.string.language116), toast());
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void addByHandStoresAValidEntryAndListsIt() {
		AddDeviceActivity add = addScreen();
		click(add, R.id.hand_add_layout);
		EnterDeviceActivity enter = follow(add, EnterDeviceActivity.class);
		fill(enter, "Hall", UID, "123456");

		MainActivity main = follow(enter, MainActivity.class);
		assertEquals(List.of("Hall"), texts(main.findViewById(R.id.main_list), R.id.main_item));
		// With one robot listed, the centre hint is hidden.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.main_center_text).getVisibility());
	}

	@Test
	public void entryScreensCheckTheirFieldsInOrder() {
		store("Kitchen", "888888", UID);
		// Both entry screens get a blank DeviceVo as their extra and must run the same checks in
		// the same order.
		for (Class<? extends Activity> type : List.of(EnterDeviceActivity.class, EnterDeviceActivity2.class)) {
			android.content.Intent intent = new android.content.Intent(context(), type)
					.putExtra("device", new DeviceVo("", "", ""));
			Activity enter = open(type, intent);
			// Each call fills one more field, so each toast belongs to the first field still
			// wrong. The order is: empty name, empty uid, empty password, the five-character uid
			// "SHORT", and finally a uid already stored, which gives the same toast as tapping a
			// stored robot in the search list.
			fill(enter, "", "", "");
			assertEquals(string(R.string.language133), toast());
			fill(enter, "Hall", "", "");
			assertEquals(string(R.string.language134), toast());
			fill(enter, "Hall", UID2, "");
			assertEquals(string(R.string.language135), toast());
			fill(enter, "Hall", "SHORT", "123456");
			assertEquals(string(R.string.language144), toast());
			fill(enter, "Hall", UID, "123456");
			assertEquals(string(R.string.language116), toast());
			// The refused duplicate leaves the screen open. The second pass of the loop still
			// finds only one entry, so the first screen stored nothing either.
			assertFalse(enter.isFinishing());
			assertEquals(List.of(UID), storedUids());
		}
	}

	@Test
	public void mainListGreysAStoredRobotThatDoesNotAnswer() {
		// Only UID answers; UID2 is stored but never joins the network.
		robotOnNetwork(UID);
		store("Kitchen", "888888", UID);
		store("Attic", "888888", UID2);
		MainActivity main = openMain();
		ListView list = main.findViewById(R.id.main_list);
		// The presence check runs on the app's own threads, so waitFor alternates looper time and
		// real sleeps until the second row's text turns grey (0xFFA6A6A6).
		waitFor("a presence check", 5000, () -> new DeviceDao(context()).findAll().size() == 2
				&& ((TextView) rows(list).get(1).findViewById(R.id.main_item)).getCurrentTextColor() == 0xFFA6A6A6);

		List<View> rows = rows(list);
		// The answering robot keeps dark text and full icon alpha, while the silent one's icon is
		// at half alpha. Tapping the silent row opens no dialog; tapping the live one does.
		assertEquals(0xFF333333, ((TextView) rows.get(0).findViewById(R.id.main_item)).getCurrentTextColor());
		assertEquals(1f, rows.get(0).findViewById(R.id.main_item_image).getAlpha(), 0);
		assertEquals(0.5f, rows.get(1).findViewById(R.id.main_item_image).getAlpha(), 0);
		rows.get(1).performClick();
		idle();
		assertNull(ShadowDialog.getLatestDialog());
		rows.get(0).performClick();
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void wifiRowNeedsWifiOn() {
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the row only shows a dialog and starts nothing. Once that dialog is
		// dismissed and Wi-Fi is on, the same tap opens WifiConfigActivity1.
		wifi.setWifiEnabled(false);
		AddDeviceActivity add = addScreen();
		click(add, R.id.config_wifi);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(add).getNextStartedActivity());

		dialog.dismiss();
		wifi.setWifiEnabled(true);
		click(add, R.id.config_wifi);
		follow(add, WifiConfigActivity1.class);
	}
}
