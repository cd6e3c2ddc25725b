/*
 * Stand-in (stubs/): the user's home as the app meets it through the native iViewsClient library,
 * which cannot be had here: the home Wi-Fi (SSID and password) and the robots in it. The methods
 * named like iViewsClient's do that library's part, as ../shared/DEVICE.md reads it from the app's
 * callers; the Robolectric shadow of iViewsClient (stubs/test) hands its calls on to them, and the
 * SimpleConfig stand-in hands a Wi-Fi profile to joinWifi. Replies reach the callback given to
 * initLib (connectDevice's own offline reply reaches its callback) after the call returns: they
 * are posted to the main looper, as the real library answers from its own thread. A start, test or
 * try sets up the home and its robots; the app's code never does.
 */
package stubs.robot;

import android.os.Handler;
import android.os.Looper;

import com.renvovio.iviewlib.iViewsClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class Home {

	static final int CHECK_DEVICE = 5, SET_PARAMETERS = 7, GET_VERSION = 9, UPDATE_DEVICE = 11,
			SET_DEVICE_TIME = 21, REQUEST_LOGIN = 23, REQUEST_MODIFY_PASSWORD = 25, REQUEST_LOGINOUT = 27,
			GET_TIMER_INFO = 100, SET_TIMER_INFO = 102, GET_STATUS = 104;
	private static final byte[] OK = "success".getBytes(), REFUSED = "fail".getBytes();

	private static final Map<String, Robot> robots = new LinkedHashMap<String, Robot>();
	private static String ssid, password;
	private static iViewsClient.iViewsClientCallback callback;
	private static final Map<String, iViewsClient.iViewsClientCallback> connections =
			new LinkedHashMap<String, iViewsClient.iViewsClientCallback>();

	/** An empty home: no robots, no Wi-Fi, no app attached. */
	public static synchronized void reset() {
		robots.clear();
		connections.clear();
		callback = null;
		ssid = password = null;
	}

	public static synchronized void setWifi(String ssid, String password) {
		Home.ssid = ssid;
		Home.password = password;
	}

	/** A robot already on the home network, with the factory password. */
	public static synchronized Robot addRobot(String uid) {
		Robot robot = new Robot(uid);
		robot.online = true;
		robots.put(uid, robot);
		return robot;
	}

	public static synchronized Robot robot(String uid) {
		return robots.get(uid);
	}

	/** The robot leaves (or rejoins) the network; a connected app hears of the loss (type 1006). */
	public static synchronized void setOnline(String uid, boolean online) {
		Robot robot = robots.get(uid);
		robot.online = online;
		if (!online) {
			iViewsClient.iViewsClientCallback cb = connections.remove(uid);
			robot.connected = robot.loggedIn = false;
			if (cb != null) {
				post(cb, uid, 1006, uid.getBytes());
			}
		}
	}

	/** Something in the room changes the robot's status (error code, charging, charged …): it reports it. */
	public static synchronized void setStatus(String uid, int status, int error) {
		Robot robot = robots.get(uid);
		robot.status = status;
		robot.error = error;
		robot.running = status == 1 || status == 3;
		post(callback, uid, 1, robot.statusFrame());
	}

	/** A SimpleConfig profile reaches the robots waiting for setup; true when one of them joined. */
	public static synchronized boolean joinWifi(String profileSsid, String profilePassword) {
		boolean joined = false;
		for (Robot robot : robots.values()) {
			if (robot.waitingForSetup && profileSsid.equals(ssid) && profilePassword.equals(password)) {
				robot.waitingForSetup = false;
				robot.online = true;
				robot.justJoined = true;
				joined = true;
			}
		}
		return joined;
	}

	public static synchronized int initLib(String clientId, String port, iViewsClient.iViewsClientCallback cb) {
		callback = cb;
		return 0;
	}

	public static synchronized int searchDevices() {
		for (Robot robot : robots.values()) {
			if (!robot.online) {
				continue;
			}
			if (robot.justJoined) {
				robot.justJoined = false;
				post(callback, robot.uid, 901, robot.uid.getBytes());
			}
			post(callback, robot.uid, 6, robot.uid.getBytes());
		}
		return 0;
	}

	public static synchronized int connectDevice(String uid, iViewsClient.iViewsClientCallback cb) {
		Robot robot = robots.get(uid);
		if (robot == null || !robot.online) {
			post(cb, uid, 1006, uid.getBytes());
			return -1;
		}
		robot.connected = true;
		connections.put(uid, cb);
		return 0;
	}

	public static synchronized int exitDevice(String uid) {
		Robot robot = robots.get(uid);
		connections.remove(uid);
		if (robot != null) {
			robot.connected = robot.loggedIn = false;
		}
		return 0;
	}

	public static synchronized int sendDataEx(int sendType, int requestType, String uid, byte[] data, int dataLen) {
		Robot robot = robots.get(uid);
		if (robot == null || !robot.online) {
			return -1;
		}
		String text = new String(data, 0, Math.max(0, Math.min(dataLen, data.length)));
		switch (sendType) {
		case CHECK_DEVICE:
			post(callback, uid, 1005, uid.getBytes());
			break;
		case REQUEST_LOGIN:
			robot.loggedIn = text.equals(robot.password);
			post(callback, uid, 24, robot.loggedIn ? OK : REFUSED);
			break;
		case REQUEST_MODIFY_PASSWORD:
			boolean changed = robot.loggedIn && !text.isEmpty();
			if (changed) {
				robot.password = text;
			}
			post(callback, uid, 26, changed ? OK : REFUSED);
			break;
		case REQUEST_LOGINOUT:
			robot.loggedIn = false;
			break;
		case GET_VERSION:
			post(callback, uid, 10, (robot.firmware + "/" + robot.latestFirmware).getBytes());
			break;
		case UPDATE_DEVICE:
			robot.firmware = robot.latestFirmware;
			post(callback, uid, 12, robot.firmware.getBytes());
			break;
		case SET_DEVICE_TIME:
			robot.clock = text;
			break;
		case SET_PARAMETERS:
			if (requestType == GET_TIMER_INFO) {
				post(callback, uid, 101, robot.timers.getBytes());
			} else if (requestType == SET_TIMER_INFO) {
				robot.timers = text;
			} else if (requestType == GET_STATUS) {
				post(callback, uid, 1, robot.statusFrame());
			}
			break;
		default:
			return -1;
		}
		return 0;
	}

	public static synchronized int sendData(String uid, byte[] data, int dataLen) {
		if (dataLen < 0) {
			// -1000 / -1001 bracket a Wi-Fi setup run: nothing to answer.
			return 0;
		}
		Robot robot = robots.get(uid);
		if (robot == null || !robot.online || !robot.apply(data, dataLen)) {
			return -1;
		}
		post(callback, uid, 1, robot.statusFrame());
		return 0;
	}

	private static void post(final iViewsClient.iViewsClientCallback cb, final String uid, final int type, final byte[] data) {
		if (cb == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				cb.callback(uid, type, 0, data, data.length);
			}
		});
	}
}
