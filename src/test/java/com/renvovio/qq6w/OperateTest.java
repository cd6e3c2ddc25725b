/*
 * Robolectric tests of logging in to a stored robot and of OperateActivity, its remote-control
 * screen. Each test reaches the screen through AppTest's tapRobot or operate and then works from
 * both sides. Taps on the screen send frames that change the Robot's public fields, and status
 * pushed through Home.setStatus changes what the screen shows. Robot fields such as status, mode,
 * direction and area show what the app sent, while drawable ids, texts and alpha values show what
 * it displays. Timeouts are reached by advancing the main looper's clock with later, not by
 * waiting in real time.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.OperateActivity;
import com.renvovio.qq6wMyVacBot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.robot.Home;

@RunWith(RobolectricTestRunner.class)
public class OperateTest extends AppTest {

	/**
	 * Returns the drawable resource a view's background was created from, read through its
	 * Robolectric shadow; this is how pressed and plain button images are told apart.
	 */
	private static int background(OperateActivity screen, int id) {
		return shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Taps a control and lets its frame reach the robot and the robot's new status come back. */
	private static void tap(OperateActivity screen, int id) {
		click(screen, id);
		// The assertions after each tap read state only after these 600 ms of looper time.
		later(600);
	}

	/**
	 * Reads from whichever dialog was shown last, so callers must make sure the dialog they mean
	 * is the latest one.
	 */
	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void tappingAnOnlineRobotLogsInAndOpensTheRemoteControl() {
		Dialog wait = tapRobot("888888");
		assertTrue(wait.isShowing());
		// The wait dialog shows some text at once; its wording is not checked here.
		assertTrue(((TextView) wait.findViewById(R.id.pass_text)).getText().length() > 0);
		// The login finishes on the app's threads. The wait ends once MainActivity has started a
		// screen, which must be the remote control titled with the stored name.
		waitFor("the login", 3000, () -> shadowOf(main).peekNextStartedActivity() != null);
		assertFalse(wait.isShowing());
		assertTrue(robot.loggedIn);
		OperateActivity operate = follow(main, OperateActivity.class);
		assertEquals("Kitchen", text(operate, R.id.time_text));
	}

	@Test
	public void loginFailsOnAWrongPasswordOrWhenTheRobotIsGone() {
		Dialog wait = tapRobot("111111");
		// With the stored password 111111 the robot refuses the login. After 1 s the dialog shows
		// the failure text and the robot is neither logged in nor connected; 2 s later the dialog
		// closes and no screen has been started.
		later(1000);
		assertEquals(string(R.string.language148), ((TextView) wait.findViewById(R.id.pass_text)).getText().toString());
		assertFalse(robot.loggedIn);
		assertFalse(robot.connected);
		later(2000);
		assertFalse(wait.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());

		// The second case runs in the same method, so the screens are closed and the home reset by
		// hand before a new MainActivity is opened.
		closeScreens();
		freshHome();
		robot = robotOnNetwork(UID);
		store("Kitchen", "888888", UID);
		main = openMain();
		// The robot drops off after being listed, so the tap opens the wait dialog but nothing
		// answers.
		Home.setOnline(UID, false);
		rows((ListView) main.findViewById(R.id.main_list)).get(0).performClick();
		wait = ShadowDialog.getLatestDialog();
		// The login gives up at about 10 s. The dialog is unchanged at 9.9 s, shows the no-answer
		// text by 10.1 s, and closes 2 s later.
		later(9900);
		assertTrue(wait.isShowing());
		later(200);
		assertEquals(string(R.string.language119), ((TextView) wait.findViewById(R.id.pass_text)).getText().toString());
		later(2000);
		assertFalse(wait.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backWhileWaitingClosesTheDialogAndOpensNothing() {
		Dialog wait = tapRobot("888888");
		// Back closes the dialog at once. Then 11 s pass, more than the 10 s timeout seen above,
		// and the dropped login still starts no screen.
		wait.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(wait.isShowing());
		later(11000);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void remoteControlShowsTheRobotAndSendsEveryControl() {
		OperateActivity operate = operate();
		// The screen shows the robot's starting status: the first mode text, the stopped power
		// icon, stand and collision pressed, voice on and the third area mark.
		assertEquals(string(R.string.language50), text(operate, R.id.operate_model_text));
		assertEquals(R.drawable.operate_stop, background(operate, R.id.operate_off));
		assertEquals(R.drawable.operate_stand_onclick, background(operate, R.id.operate_stand));
		assertEquals(R.drawable.on, background(operate, R.id.operate_off2));
		assertEquals(R.drawable.operate_collision_onclick, background(operate, R.id.operate_collision));
		assertEquals(View.VISIBLE, operate.findViewById(R.id.dot3_text).getVisibility());

		// Power sends status 1 and mode 2. The robot's reply updates the mode text, the state text
		// and the power icon.
		tap(operate, R.id.operate_off);
		assertEquals(1, robot.status);
		assertEquals(2, robot.mode);
		assertEquals(string(R.string.language55), text(operate, R.id.operate_model_text));
		assertEquals(string(R.string.language61), text(operate, R.id.operate_state_text));
		assertEquals(R.drawable.operate_start, background(operate, R.id.operate_off));

		// Direction taps send 1 and 4 and dim the matching arrow to alpha 0.2. A second tap on the
		// same control sends 0 and hides the arrow.
		tap(operate, R.id.operate_go_1);
		assertEquals(1, robot.direction);
		assertEquals(0.2f, operate.findViewById(R.id.operate_button_go).getAlpha(), 0);
		tap(operate, R.id.operate_clockwise_1);
		assertEquals(4, robot.direction);
		assertEquals(0.2f, operate.findViewById(R.id.operate_button_right).getAlpha(), 0);
		tap(operate, R.id.operate_clockwise_1);
		assertEquals(0, robot.direction);
		assertEquals(0f, operate.findViewById(R.id.operate_button_right).getAlpha(), 0);

		// The third grid cell selects mode 3. It is clicked through its image view and given the
		// same 600 ms as tap.
		GridView grid = operate.findViewById(R.id.operate_gridview);
		rows(grid).get(2).findViewById(R.id.grid_item_image).performClick();
		later(600);
		assertEquals(3, robot.mode);
		assertEquals(string(R.string.language57), text(operate, R.id.operate_model_text));

		// Mute and stand set robot.mute true and false. off2 turns robot.voice off and nocollision
		// turns robot.collision off, each one swapping its button's image.
		tap(operate, R.id.operate_mute);
		assertTrue(robot.mute);
		assertEquals(R.drawable.operate_mute_onclick, background(operate, R.id.operate_mute));
		tap(operate, R.id.operate_stand);
		assertFalse(robot.mute);
		tap(operate, R.id.operate_off2);
		assertFalse(robot.voice);
		assertEquals(R.drawable.off, background(operate, R.id.operate_off2));
		tap(operate, R.id.operate_nocollision);
		assertFalse(robot.collision);
		assertEquals(R.drawable.operate_nocollision_onclick, background(operate, R.id.operate_nocollision));
		// dot1 sends area 2 and dot2 sends area 1, and each shows its own mark.
		tap(operate, R.id.dot1_button);
		assertEquals(2, robot.area);
		assertEquals(View.VISIBLE, operate.findViewById(R.id.dot1_text).getVisibility());
		tap(operate, R.id.dot2_button);
		assertEquals(1, robot.area);
		assertEquals(View.VISIBLE, operate.findViewById(R.id.dot2_text).getVisibility());

		// A second power tap sends status 0 and brings back the first mode text.
		tap(operate, R.id.operate_off);
		assertEquals(0, robot.status);
		assertEquals(string(R.string.language50), text(operate, R.id.operate_model_text));

		// The back button logs out and drops the connection while the screen finishes.
		click(operate, R.id.operate_back);
		assertFalse(robot.loggedIn);
		assertFalse(robot.connected);
		assertTrue(operate.isFinishing());
	}

	@Test
	public void statusFramesDriveTheScreen() {
		OperateActivity operate = operate();
		// The robot's fields are changed directly, then Home.setStatus pushes a frame with status
		// 1 and error 0. The screen follows the pushed mode, area and direction; direction 3 dims
		// the left arrow.
		robot.mode = 1;
		Home.setStatus(UID, 1, 0);
		idle();
		assertEquals(string(R.string.language56), text(operate, R.id.operate_model_text));
		robot.mode = 2;
		robot.area = 1;
		Home.setStatus(UID, 1, 0);
		idle();
		assertEquals(string(R.string.language55), text(operate, R.id.operate_model_text));
		assertEquals(View.VISIBLE, operate.findViewById(R.id.dot2_text).getVisibility());
		assertEquals(View.INVISIBLE, operate.findViewById(R.id.dot3_text).getVisibility());
		robot.direction = 3;
		Home.setStatus(UID, 1, 0);
		idle();
		assertEquals(0.2f, operate.findViewById(R.id.operate_button_left).getAlpha(), 0);

		// Status 5 opens a notice with the same text as the state line. A second status 5 frame
		// closes that notice and shows a new one instead of stacking them.
		Home.setStatus(UID, 5, 0);
		idle();
		assertEquals(string(R.string.language111), dialogText(R.id.prompt_text3));
		assertEquals(string(R.string.language111), text(operate, R.id.operate_state_text));
		Dialog charged = ShadowDialog.getLatestDialog();
		Home.setStatus(UID, 5, 0);
		idle();
		assertFalse(charged.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void eachErrorCodeShowsItsTextAndStandbyClearsIt() {
		OperateActivity operate = operate();
		// The text expected for error code c is texts[c - 1], so code 1 expects language99 and
		// code 2 expects language102.
		int[] texts = { R.string.language99, R.string.language102, R.string.language103, R.string.language104,
				R.string.language105, R.string.language106, R.string.language107, R.string.language108,
				R.string.language109 };
		// A status 5 notice is put up first so the test can check that an error frame closes it.
		Home.setStatus(UID, 5, 0);
		idle();
		Dialog charged = ShadowDialog.getLatestDialog();
		// Errors 1 to 9 are pushed with status 2 one after another, and each one's text appears in
		// the error dialog.
		for (int code = 1; code <= 9; code++) {
			Home.setStatus(UID, 2, code);
			idle();
			assertEquals(string(texts[code - 1]), dialogText(R.id.error_text3));
		}
		Dialog error = ShadowDialog.getLatestDialog();
		assertFalse(charged.isShowing());
		// The standby button closes the dialog and, after the round trip, the robot is back at
		// status 0 with its error cleared.
		error.findViewById(R.id.btn_device_standby).performClick();
		later(600);
		assertFalse(error.isShowing());
		assertEquals(0, robot.status);
		assertEquals(0, robot.error);
	}

	@Test
	public void chargingLocksEveryControlButPower() {
		OperateActivity operate = operate();
		// Status 4 shows the charging state text, and the charging toast appears within 3 s.
		Home.setStatus(UID, 4, 0);
		idle();
		assertEquals(string(R.string.language125), text(operate, R.id.operate_state_text));
		waitFor("the charging notice", 3000, () -> string(R.string.language101).equals(toast()));

		// While the robot is charging, mute is not sent and a grid mode tap leaves status 4 and
		// repeats the toast. Power still reaches the robot and sets status 1.
		tap(operate, R.id.operate_mute);
		assertFalse(robot.mute);
		rows((GridView) operate.findViewById(R.id.operate_gridview)).get(1).findViewById(R.id.grid_item_image).performClick();
		later(600);
		assertEquals(4, robot.status);
		assertEquals(string(R.string.language101), toast());

		tap(operate, R.id.operate_off);
		assertEquals(1, robot.status);
	}

	@Test
	public void losingTheRobotClosesTheRemoteControl() {
		OperateActivity operate = operate();
		// Going offline shows a prompt on the open screen. Its button finishes OperateActivity,
		// and settle confirms that MainActivity is back on top.
		Home.setOnline(UID, false);
		idle();
		assertEquals(string(R.string.language110), dialogText(R.id.prompt_text3));
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_button).performClick();
		assertTrue(operate.isFinishing());
		assertTrue(settle() instanceof MainActivity);
	}

	@Test
	public void backKeyLogsOut() {
		OperateActivity operate = operate();
		// A full back key press, down then up, logs out and disconnects just like the back button,
		// then finishes the screen.
		operate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		operate.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(robot.loggedIn);
		assertFalse(robot.connected);
		assertTrue(operate.isFinishing());
	}
}
