/*
 * Drives the robot's timer screens through Robolectric. A four-slot timer table is put on the
 * robot, and the operate screen's next button opens the list. From there the tests add, edit,
 * toggle, delete and re-read timers. From what the assertions show, each slot ends in a slash, and
 * its first digit decides whether the slot is listed, followed by seven day digits, then an on/off
 * digit and the time as HHMM. The helpers turn each listed row into one comparable string and move
 * the hour and minute wheels with simulated touches, and results are checked both on screen and in
 * the table written back to the robot.
 */
package com.renvovio.qq6w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.qq6w.activity.DateSetActivity;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.OperateActivity;
import com.renvovio.qq6w.activity.TimeItemSetActivity;
import com.renvovio.qq6w.activity.TimeSetActivity;
import com.renvovio.qq6w.dbutil.BaseTime;
import com.renvovio.qq6wMyVacBot.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.robot.Home;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest extends AppTest {

	/**
	 * Slot with its first digit and on/off digit at zero; it is not shown in the list, so the
	 * tests use it to fill unused slots.
	 */
	private static final String HIDDEN = "00000000-0-0000-0000/";
	private static final String WORKDAYS_0730_ON = "10011111-1-0730-0000/";
	private static final String EVERY_DAY_2200_OFF = "11111111-0-2200-0000/";
	private static final String SAT_MON_0915_ON = "10100001-1-0915-0000/";

	/**
	 * The table is set before the click so that the list opened by that click shows it; the result
	 * is the screen the click started.
	 */
	private TimeSetActivity schedules(String table) {
		OperateActivity operate = operate();
		robot.timers = table;
		click(operate, R.id.operate_next);
		return follow(operate, TimeSetActivity.class);
	}

	/** Each listed timer as "on/off HH:MM days". */
	private static List<String> listed(TimeSetActivity screen) {
		List<String> timers = new ArrayList<String>();
		// Rows come in list order and hidden slots leave no gap, so four slots with one hidden
		// yield three strings.
		for (View row : rows((ListView) screen.findViewById(R.id.time_set_listview))) {
			timers.add(text(row, R.id.time_item_startText) + " " + text(row, R.id.time_item_timeText) + " "
					+ text(row, R.id.time_item_dateText));
		}
		return timers;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * The index counts listed rows, not table slots.
	 */
	private static View row(TimeSetActivity screen, int index) {
		return rows((ListView) screen.findViewById(R.id.time_set_listview)).get(index);
	}

	/** Shows item selected on the wheel, then drags it down by rows rows. */
	private static void drag(TimeItemSetActivity screen, int wheelId, int count, int selected, int rows) {
		BaseTime wheel = screen.findViewById(wheelId);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Labels are zero-padded to two digits, from 00 up to count minus one.
			items.add((i < 10 ? "0" : "") + i);
		}
		wheel.setData(items, selected);
		// A row's height is taken as a fifth of the wheel, so the drag covers rows times that many
		// pixels; a negative rows drags upward.
		float row = wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Ten moves 100 ms apart spread the distance evenly, and the release two seconds after the
		// press lands on the full distance. In these tests hour 07 dragged by -2 rows ends on 09,
		// and minute 10 dragged by 5 rows ends on 05.
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, 10 + row * rows * i / 10f, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 10 + row * rows, 0));
	}

	@Test
	public void listShowsEveryShownTimerAndSetsTheRobotsClock() {
		// Slot three is HIDDEN, so three of the four slots are listed, in table order.
		TimeSetActivity screen = schedules(WORKDAYS_0730_ON + EVERY_DAY_2200_OFF + HIDDEN + SAT_MON_0915_ON);
		// Opening the list sends the phone's clock to the robot as date, time and zone offset.
		assertTrue(robot.clock.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Zone:[+-]\\d\\d:\\d\\d"));
		// A timer with on/off digit 1 starts with language92 and one with 0 starts with
		// language93.
		assertEquals(List.of(
				string(R.string.language92) + " 07:30 " + string(R.string.language94),
				string(R.string.language93) + " 22:00 " + string(R.string.language113),
				string(R.string.language92) + " 09:15 " + string(R.string.language143) + "," + string(R.string.language138)),
				listed(screen));
		// With three slots listed the add button stays hidden, while with all four HIDDEN it is
		// shown, as the next test checks.
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.itn_add).getVisibility());
	}

	@Test
	public void addATimerOnTwoDays() {
		TimeSetActivity screen = schedules(HIDDEN + HIDDEN + HIDDEN + HIDDEN);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.itn_add).getVisibility());
		click(screen, R.id.itn_add);
		TimeItemSetActivity item = follow(screen, TimeItemSetActivity.class);
		assertEquals(string(R.string.language84), text(item.getWindow().getDecorView(), R.id.time_item_text1));
		// Saving before any day has been chosen is refused with a toast.
		click(item, R.id.time_item_add);
		assertEquals(string(R.string.language128), toast());

		// Hour 07 dragged up two rows becomes 09 and minute 10 dragged down five rows becomes 05,
		// which gives 09:05.
		drag(item, R.id.h, 24, 7, -2);
		drag(item, R.id.m, 60, 10, 5);
		click(item, R.id.time_item_layout);
		DateSetActivity days = follow(item, DateSetActivity.class);
		ListView list = days.findViewById(R.id.date_listview);
		// Rows 1 and 3 of the day list are picked, and the editor then shows their two texts
		// joined by a comma.
		rows(list).get(1).performClick();
		rows(list).get(3).performClick();
		click(days, R.id.date_set_back);
		// Back on the day screen returns to the same editor instance, not a new one.
		assertTrue(settle() == item);
		assertEquals(string(R.string.language138) + "," + string(R.string.language140),
				text(item.getWindow().getDecorView(), R.id.time_item_text1));
		click(item, R.id.time_item_off);
		click(item, R.id.time_item_add);

		// The new timer takes slot one, and the three unused slots come back in an empty form that
		// differs from HIDDEN, so the expected table is built from that form.
		assertEquals("10000101-1-0905-0000/" + "00000111-0-0000-0000/".repeat(3), robot.timers);
		screen = follow(item, TimeSetActivity.class);
		// The list puts the two day texts in the reverse order from the editor.
		assertEquals(List.of(string(R.string.language92) + " 09:05 " + string(R.string.language140) + ","
				+ string(R.string.language138)), listed(screen));
	}

	@Test
	public void tappingATimerEditsIt() {
		TimeSetActivity screen = schedules(WORKDAYS_0730_ON + HIDDEN + HIDDEN + HIDDEN);
		row(screen, 0).performClick();
		TimeItemSetActivity item = follow(screen, TimeItemSetActivity.class);
		// The editor opens with the tapped timer's day text filled in and keeps it when the app is
		// left and reopened.
		assertEquals(string(R.string.language94), text(item.getWindow().getDecorView(), R.id.time_item_text1));
		homeAndBack();
		assertEquals(string(R.string.language94), text(item.getWindow().getDecorView(), R.id.time_item_text1));
		// Hour 07 dragged up one row gives 08, while the minutes stay 30 and the days and on digit
		// are kept.
		drag(item, R.id.h, 24, 7, -1);
		click(item, R.id.time_item_add);
		assertEquals("10011111-1-0830-0000/" + "00000111-0-0000-0000/".repeat(3), robot.timers);
		screen = follow(item, TimeSetActivity.class);
		assertEquals(List.of(string(R.string.language92) + " 08:30 " + string(R.string.language94)), listed(screen));
	}

	@Test
	public void aTimerIsToggledAndDeletedOnTheRobot() {
		TimeSetActivity screen = schedules(WORKDAYS_0730_ON + EVERY_DAY_2200_OFF + HIDDEN + HIDDEN);
		// After idle, only this slot's on/off digit has changed in the robot's table, from 0 to 1,
		// and its label turns from language93 to language92.
		row(screen, 1).findViewById(R.id.time_item_button).performClick();
		idle();
		assertEquals(WORKDAYS_0730_ON + "11111111-1-2200-0000/" + HIDDEN + HIDDEN, robot.timers);
		assertEquals(string(R.string.language92) + " 22:00 " + string(R.string.language113), listed(screen).get(1));

		View first = row(screen, 0);
		long t = SystemClock.uptimeMillis();
		// A press and release one second apart at the same point act as a long press: no editor is
		// started and a delete dialog is shown.
		first.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		later(1000);
		first.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		assertNull(shadowOf(screen).peekNextStartedActivity());
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.language123), ((TextView) ask.findViewById(R.id.delete_text)).getText().toString());
		ask.findViewById(R.id.delete_ok).performClick();
		idle();
		// Deleting clears both the first digit and the on/off digit of slot one but keeps its days
		// and time, and the row drops out of the list.
		assertEquals("00011111-0-0730-0000/" + "11111111-1-2200-0000/" + HIDDEN + HIDDEN, robot.timers);
		assertEquals(List.of(string(R.string.language92) + " 22:00 " + string(R.string.language113)), listed(screen));
	}

	@Test
	public void losingTheRobotReturnsToTheMainScreen() {
		TimeSetActivity screen = schedules(HIDDEN + HIDDEN + HIDDEN + HIDDEN);
		// Marking the robot offline while the list is open brings up the language110 prompt, whose
		// button finishes the list and opens the main screen.
		Home.setOnline(UID, false);
		idle();
		Dialog lost = ShadowDialog.getLatestDialog();
		assertEquals(string(R.string.language110), ((TextView) lost.findViewById(R.id.prompt_text3)).getText().toString());
		lost.findViewById(R.id.prompt_button).performClick();
		assertTrue(screen.isFinishing());
		follow(screen, MainActivity.class);
	}

	@Test
	public void tableAndDaysTextRules() {
		TimeSetActivity screen = schedules(HIDDEN + HIDDEN + HIDDEN + HIDDEN);
		// Feeding getTime a table directly shows how rows are rendered: midnight and 23:59 keep
		// two-digit hours and minutes, and the first two rows share their first eight digits yet
		// get different day texts.
		screen.getTime("10000000-1-0000-0000/" + "10000000-0-2359-0000/" + "11000000-1-1200-0000/" + HIDDEN);
		idle();
		List<String> shown = listed(screen);
		assertEquals(string(R.string.language92) + " 00:00 " + string(R.string.language127), shown.get(0));
		assertEquals(string(R.string.language93) + " 23:59 " + string(R.string.language84), shown.get(1));
		assertEquals(string(R.string.language92) + " 12:00 " + string(R.string.language137), shown.get(2));
		assertEquals(0xffa6a6a6, ((TextView) row(screen, 0).findViewById(R.id.time_item_dateText)).getCurrentTextColor());

		// A table of a single slot leaves the list as it was, even after another layout pass.
		screen.getTime("10011111-1-0730-0000/");
		idle();
		screen.findViewById(R.id.time_set_listview).requestLayout();
		assertEquals(shown, listed(screen));

		// Only the second slot is listed, and it still appears as row 0.
		screen.getTime("00000000-0-0000-0000/" + "10000011-1-0730-0000/" + HIDDEN + HIDDEN);
		idle();
		assertEquals(List.of(string(R.string.language92) + " 07:30 " + string(R.string.language139) + ","
				+ string(R.string.language138)), listed(screen));
		// Toggling it writes the table back with that timer moved into slot one and HIDDEN in the
		// other three.
		row(screen, 0).findViewById(R.id.time_item_button).performClick();
		assertEquals("10000011-0-0730-0000/" + HIDDEN + HIDDEN + HIDDEN, robot.timers);

		row(screen, 0).performClick();
		TimeItemSetActivity item = follow(screen, TimeItemSetActivity.class);
		click(item, R.id.time_item_layout);
		DateSetActivity days = follow(item, DateSetActivity.class);
		ListView list = days.findViewById(R.id.date_listview);
		// Rows 3, 4 and 5 are added to the timer's days, and the editor's text becomes language94,
		// the same text WORKDAYS_0730_ON shows in the list.
		for (int i : new int[] { 3, 4, 5 }) {
			rows(list).get(i).performClick();
		}
		click(days, R.id.date_set_back);
		settle();
		assertEquals(string(R.string.language94), text(item.getWindow().getDecorView(), R.id.time_item_text1));
		// Pass 0 adds rows 0 and 6, which gives the text EVERY_DAY_2200_OFF shows; pass 1 clicks
		// all seven rows again and brings back the text a new timer starts with.
		for (int pass = 0; pass < 2; pass++) {
			click(item, R.id.time_item_layout);
			days = follow(item, DateSetActivity.class);
			list = days.findViewById(R.id.date_listview);
			for (int i : pass == 0 ? new int[] { 0, 6 } : new int[] { 0, 1, 2, 3, 4, 5, 6 }) {
				rows(list).get(i).performClick();
			}
			click(days, R.id.date_set_back);
			settle();
			assertEquals(string(pass == 0 ? R.string.language113 : R.string.language84),
					text(item.getWindow().getDecorView(), R.id.time_item_text1));
		}
	}
}
