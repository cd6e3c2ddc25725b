/*
 * Stand-in (stubs/) for Realtek's SimpleConfig SDK class, which cannot be had here: only the
 * members WifiConfigActivity2 calls. It reads the phone's Wi-Fi connection, builds the profile
 * (SSID, password, PIN, IP) and, on start, hands it to the robots of the home stand-in that wait
 * for Wi-Fi setup (stubs.robot.Home.joinWifi). When a robot joined it posts what = -1 (configured)
 * to TreadMsgHandler; otherwise it keeps sending until ProfileSendTimeMillis is up and then posts
 * what = 0 (time is up), the app's own "out time" case. The interval fields are plain fields.
 */
package com.realtek.simpleconfiglib;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import stubs.robot.Home;

public class SCLibrary {

	public static int ProfileSendTimeMillis;
	public static int ProfileSendTimeIntervalMs;
	public static int PacketSendTimeIntervalMs;
	public static int EachPacketSendCounts;

	public Handler TreadMsgHandler;

	private Context context;
	private String defaultPin, pin, ssid, password;
	private int ip;
	private String[] profile;
	private final Handler timer = new Handler(Looper.getMainLooper());
	private final Runnable timeUp = new Runnable() {
		@Override
		public void run() {
			report(0);
		}
	};

	public void rtk_sc_init() {
		rtk_sc_reset();
	}

	public void WifiInit(Context context) {
		this.context = context.getApplicationContext();
	}

	private WifiManager wifi() {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public int WifiGetIpInt() {
		return wifi().getConnectionInfo().getIpAddress();
	}

	public String WifiGetMacStr() {
		return wifi().getConnectionInfo().getMacAddress();
	}

	public void rtk_sc_reset() {
		defaultPin = pin = ssid = password = null;
		ip = 0;
		profile = null;
	}

	public void rtk_sc_set_default_pin(String pin) {
		defaultPin = pin;
	}

	public void rtk_sc_set_pin(String pin) {
		this.pin = pin;
	}

	public void rtk_sc_set_ssid(String ssid) {
		this.ssid = ssid;
	}

	public void rtk_sc_set_password(String password) {
		this.password = password;
	}

	public void rtk_sc_set_ip(int ip) {
		this.ip = ip;
	}

	/** SSID, password ("" for an open network), PIN (the default one when none is set) and IP. */
	public int rtk_sc_build_profile() {
		if (ssid == null) {
			return -1;
		}
		profile = new String[] { ssid, password == null ? "" : password, pin != null ? pin : defaultPin,
				String.valueOf(ip) };
		return 0;
	}

	public int rtk_sc_start() {
		if (profile == null) {
			return -1;
		}
		if (Home.joinWifi(profile[0], profile[1])) {
			report(-1);
		} else {
			timer.postDelayed(timeUp, ProfileSendTimeMillis);
		}
		return 0;
	}

	public void rtk_sc_stop() {
		timer.removeCallbacks(timeUp);
	}

	public void rtk_sc_exit() {
		rtk_sc_stop();
		rtk_sc_reset();
	}

	private void report(int what) {
		if (TreadMsgHandler != null) {
			TreadMsgHandler.sendEmptyMessage(what);
		}
	}
}
