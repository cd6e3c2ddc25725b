/*
 * Stand-in (stubs/) for the SimpleConfig SDK's SCCtlOps, which cannot be had here: the fields and
 * the reset WifiConfigActivity2 uses, holding the network the phone is connected to.
 */
package com.rtk.simpleconfig_wizard;

public class SCCtlOps {

	public static String ConnectedSSID;
	public static String ConnectedPasswd;
	public static boolean IsOpenNetwork;

	public static void rtk_sc_control_reset() {
		ConnectedSSID = null;
		ConnectedPasswd = null;
		IsOpenNetwork = false;
	}
}
