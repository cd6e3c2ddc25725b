/*
 * Stand-in (stubs/): a Robolectric shadow for com.renvovio.iviewlib.iViewsClient, whose methods are
 * native and whose libraries cannot be had here. Registered in robolectric.properties, it makes
 * Robolectric instrument the class (its System.loadLibrary calls do nothing then) and hands each
 * call the app makes on to the home stand-in, stubs.robot.Home.
 */
package stubs.robot;

import com.renvovio.iviewlib.iViewsClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(iViewsClient.class)
public class ShadowIViewsClient {

	@Implementation
	protected static int initLib(String ip, String port, iViewsClient.iViewsClientCallback callback) {
		return Home.initLib(ip, port, callback);
	}

	@Implementation
	protected static int searchDevices() {
		return Home.searchDevices();
	}

	@Implementation
	protected static int sendDataEx(int sendType, int requestType, String uid, byte[] data, int dataLen) {
		return Home.sendDataEx(sendType, requestType, uid, data, dataLen);
	}

	@Implementation
	protected static int sendData(String uid, byte[] data, int dataLen) {
		return Home.sendData(uid, data, dataLen);
	}

	@Implementation
	protected static int connectDevice(String uid, iViewsClient.iViewsClientCallback callback) {
		return Home.connectDevice(uid, callback);
	}

	@Implementation
	protected static int exitDevice(String uid) {
		return Home.exitDevice(uid);
	}
}
