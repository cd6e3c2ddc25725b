/*
 * Holds integer message codes and native entry points for a device client implemented in three
 * native libraries, which are loaded when the class initializes. Callers start the library with an
 * ip, a port and an iViewsClientCallback, then issue requests by device uid through sendDataEx,
 * sendData or searchDevices. The callback signature carries the uid, a message type, a result code
 * and a byte buffer with its length. Every request code here is paired with a response code
 * exactly one higher.
 */
package com.renvovio.iviewlib;

public class iViewsClient {
	/**
	 * Code values repeat across groups: GET_VERSION and GET_VOLUME are both 9, SET_VOLUME and
	 * GET_UPDATE_DEVICE are both 11, and SET_PARAMETERS and GET_RF_KEY_AUDIOLIST are both 7.
	 * Comparing a received msgType with one constant therefore also matches every other constant
	 * of the same value.
	 */
	static int GET_RF_KEY_CNT = 1;
	static int GET_RF_KEY_CNT_RESPONSE = 2;
	static int SET_RF_KEY_AUDIO = 5;
	static int SET_RF_KEY_AUDIO_RESPONSE = 6;
	static int GET_RF_KEY_AUDIOLIST = 7;
	static int GET_RF_KEY_AUDIOLIST_RESPONSE = 8;
	public static int GET_VERSION = 9;
	static int GET_VERSION_RESPONSE = 10;
	static int GET_VOLUME = 9;
	static int GET_VOLUME_RESPONSE = 10;
	static int SET_VOLUME = 11;
	static int SET_VOLUME_RESPONSE = 12;
	static int SET_GOTO_FIRST_FIRMWARE = 13;
	static int SET_GOTO_FIRST_FIRMWARE_RESPONSE = 14;
	public static int GET_UPDATE_DEVICE = 11;
	static int GET_UPDATE_DEVICE_RESPONSE = 12;


	public static int GET_DEVICE_TIME =19;
	static int GET_DEVICE_TIME_RESPONSE = 20;

	public static int SET_DEVICE_TIME = 21;
	public static int SET_DEVICE_TIME_RESPONSE = 22;

	static int REQUEST_ADD_DEVICE = 15;
	static int REQUEST_ADD_DEVICE_RESPONSE = 16;

	static int GET_DATE_TIME = 13;
	static int GET_DATE_TIME_RESPONSE = 14;

	public static int REQUEST_LOGIN = 23;
	static int RESPONSE_LOGIN = 24;
	public static int REQUEST_MODIFY_PASSWORD = 25;
	static int RESPONSE_MODIFY_PASSWORD = 26;
	public static int REQUEST_LOGINOUT = 27;
	static int RESPONSE_LOGINOUT = 28;

	public static int SET_PARAMETERS = 7;
	static int SET_PARAMETERS_RESPONSE = 8;

	static int DATA_DIRECTLY_TRANS = 1;
	static int DATA_DIRECTLY_TRANS_RESPONSE = 2;

	static int REQUEST_PUSH_MSG = 15;
	static int REQUEST_PUSH_MSG_RESPONSE = 16;
	static int REV_PUSH_MSG = 17;
	static int REV_PUSH_MSG_RESPONSE = 18;

	static int GET_USER_LIST = 3000;
	static int GET_USER_LIST_RESPONSE = 3001;
	static int GET_EVENT_LIST = 3002;
	static int GET_EVENT_LIST_RESPONSE = 3003;

	static int DELETE_USER = 3004;
	static int DELETE_USER_RESPONSE = 3005;

	static int DELETE_RF_KEY_INDEX = 3;
	static int DELETE_RF_KEY_INDEX_RESPONSE = 4;

	public static int CHECK_DEVICE = 5;
	static int CHECK_DEVICE_RESPONSE = 6;

	static int DATA_PUSH_MSG = 3;
	static int DATA_PUSH_MSG_RESPONSE = 4;

	/**
	 * Status codes 1000 to 1006 form their own numeric range, with no paired response values.
	 */
	static int ONLINE = 1000;
	static int OFFLINE = 1001;
	static int SERVER_ERROR = 1002;
	static int UID_IS_NOT_LOCAL = 1003;
	static int SEARCH_ONE_DEVECE = 1004;
	static int DEVICE_ONLINE = 1005;
	static int DEVICE_OFFLINE = 1006;


	static int MAP_DEVICE_PUSH = 2000;
	static int MAP_DEVICE_PUSH_RESPONSE = 2001;

	static int UNMAP_DEVICE_PUSH = 2002;
	static int UNMAP_DEVICE_PUSH_RESPONSE = 2003;

	static int GET_PUSH_CONTENT = 2006;
	static int GET_PUSH_CONTENT_RESPONSE = 2007;

	static int SET_PUSH_CONTENT = 2004;
	static int SET_PUSH_CONTENT_RESPONSE = 2005;

	public static int GET_TIMER_INFO = 100;
	public static int GET_TIMER_INFO_RESPONSE = 101;

	public static int SET_TIMER_INFO = 102;
	static int SET_TIMER_INFO_RESPONSE = 103;

	public static int GET_STATUS = 104;
	public static int GET_STATUS_RESPONSE = 105;


	static {
		// The libraries load in this order the first time the class is used. If any of them is
		// absent, System.loadLibrary throws UnsatisfiedLinkError and the class fails to
		// initialize, so none of the native methods below can be called.
		System.loadLibrary("simpleconfiglib");
		System.loadLibrary("baseLib");
		System.loadLibrary("iViewsClient");
	}

	/**
	 * This is a single-method interface, so callers can implement it with a lambda or an anonymous
	 * class and hand it to initLib, initLibEx or connectDevice.
	 */
	public interface iViewsClientCallback {
		void callback(String uid, int msgType, int resultCode, byte[] data,
					  int dataLen);
	}

	 public static native int initLib(String ip, String port,
                              iViewsClientCallback callback);

   public static native int initLibEx(String ip, String port,
                              iViewsClientCallback callback);

	 public static native int unInitLib();

	 /**
	  * Takes no arguments and returns an int status. AddDeviceActivity calls it and then reads
	  * MainActivity.list after a delay, rather than getting the devices from a return value.
	  */
	 public static native int searchDevices();

	 /**
	  * AboutActivity passes a 4-byte buffer with dataLen 0 and sendType GET_VERSION to request the
	  * firmware version.
	  */
	 public static native int sendDataEx(int sendType, int requestType,
                               String uid, byte[] data, int dataLen);

	 public static native int sendData(String uid, byte[] data, int dataLen);

     public static native int connectDevice(String uid, iViewsClientCallback callback);

	 public static native int exitDevice(String uid);
}
