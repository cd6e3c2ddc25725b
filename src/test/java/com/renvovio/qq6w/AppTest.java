package com.renvovio.qq6w;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.qq6w.activity.DateSetActivity;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.activity.OperateActivity;
import com.renvovio.qq6w.activity.TimeSetActivity;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.robot.Home;
import stubs.robot.Robot;

/**
 * What every screen test shares: a fresh home (Wi-Fi "HomeWifi" / "secret", no robots), the app's
 * static state cleared, and screens opened the way the app opens them. Screens are stopped, never
 * destroyed, at the end: MainActivity.onDestroy ends the JVM.
 */
public abstract class AppTest {

	public static final String UID = "ABCD1234EFGH5678IJKL";
	public static final String UID2 = "ZYXW9876VUTS5432RQPO";

	/** The back stack, bottom first. */
	private final List<ActivityController<?>> stack = new ArrayList<ActivityController<?>>();

	@Before
	public void freshHome() {
		Home.reset();
		Home.setWifi("HomeWifi", "secret");
		MainActivity.list.clear();
		MainActivity.searchedUID = "";
		MainActivity.isDListChanged = false;
		MainActivity.deviceStutas = "0";
		MainActivity.updateActivity = null;
		MainActivity.updatePassActivity = null;
		MainActivity.getTime = null;
		DeviceAdapter.deviceVo = null;
		TimeSetActivity.deviceTimeVos.clear();
		DateSetActivity.isDaySelected = new boolean[7];
	}

	@After
	public void closeScreens() {
		while (!stack.isEmpty()) {
			close(stack.remove(stack.size() - 1));
		}
	}

	private static void close(ActivityController<?> screen) {
		Activity activity = screen.get();
		if (field(activity, "mResumed")) {
			screen.pause();
		}
		if (!field(activity, "mStopped")) {
			screen.stop();
		}
		if (!(activity instanceof MainActivity)) {
			screen.destroy();
		}
	}

	private static boolean field(Activity activity, String name) {
		return (Boolean) ReflectionHelpers.getField(activity, name);
	}

	protected Robot robot;
	protected MainActivity main;

	/** A stored robot on the network; the user taps its row on the main screen. */
	protected Dialog tapRobot(String storedPassword) {
		robot = robotOnNetwork(UID);
		store("Kitchen", storedPassword, UID);
		main = openMain();
		rows((ListView) main.findViewById(R.id.main_list)).get(0).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Logged in to a stored robot: its remote control shows its status. */
	protected OperateActivity operate() {
		tapRobot("888888");
		waitFor("the login", 3000, () -> shadowOf(main).peekNextStartedActivity() != null);
		OperateActivity operate = follow(main, OperateActivity.class);
		later(300);
		return operate;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone joins the home Wi-Fi (Wi-Fi on, connected, with an IP address). */
	protected static void phoneOnWifi(String ssid) {
		WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setSSID(ssid);
		try {
			shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] { (byte) 192, (byte) 168, 1, 2 }));
		} catch (UnknownHostException e) {
			throw new AssertionError(e);
		}
		shadowOf(info).setMacAddress("02:00:00:00:00:01");
		shadowOf(wifi).setConnectionInfo(info);
	}

	protected static Robot robotOnNetwork(String uid) {
		return Home.addRobot(uid);
	}

	protected static void store(String name, String password, String uid) {
		new DeviceDao(context()).addDevice(new DeviceVo(name, password, uid));
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null) {
			below.pause();
		}
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
		if (below != null) {
			below.stop();
		}
		stack.add(screen);
		settle();
		return screen.get();
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(type, new Intent(context(), type));
	}

	/** MainActivity with its device library attached (initLib has run). */
	protected MainActivity openMain() {
		MainActivity main = open(MainActivity.class);
		try {
			Field thread = MainActivity.class.getDeclaredField("thread");
			thread.setAccessible(true);
			((Thread) thread.get(main)).join(5000);
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
		return main;
	}

	/**
	 * Opens the screen that from started last, as the system would: a singleTask screen already in
	 * the stack comes back to the front and the screens above it close.
	 */
	protected <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		int launchMode;
		try {
			launchMode = context().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new AssertionError(e);
		}
		for (int i = stack.size() - 1; i >= 0 && launchMode == ActivityInfo.LAUNCH_SINGLE_TASK; i--) {
			if (stack.get(i).get().getClass() == expected) {
				while (stack.size() > i + 1) {
					close(stack.remove(stack.size() - 1));
				}
				ActivityController<?> screen = stack.get(i);
				screen.restart().newIntent(intent).resume();
				idle();
				return expected.cast(screen.get());
			}
		}
		return open(expected, intent);
	}

	/** The user leaves the app by the home key and comes back to the top screen. */
	protected void homeAndBack() {
		ActivityController<?> top = stack.get(stack.size() - 1);
		top.pause().stop();
		top.restart().resume();
		idle();
	}

	/** The system's part once screens finish: they close, and the one below comes back. */
	protected Activity settle() {
		idle();
		for (int i = stack.size() - 2; i >= 0; i--) {
			if (stack.get(i).get().isFinishing()) {
				close(stack.remove(i));
			}
		}
		ActivityController<?> top = stack.get(stack.size() - 1);
		if (top.get().isFinishing() && stack.size() > 1 && !(top.get() instanceof MainActivity)) {
			close(stack.remove(stack.size() - 1));
			stack.get(stack.size() - 1).restart().resume();
			return settle();
		}
		return top.get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets millis pass on the main looper's clock. */
	protected static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper (and lets the app's own threads run) until the condition holds. */
	protected static void waitFor(String what, long millis, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			later(20);
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String string(int id) {
		return context().getString(id);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/** The rows a ListView shows now, laid out as on screen. */
	protected static List<View> rows(AbsListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(list.getChildAt(i));
		}
		return rows;
	}
}
