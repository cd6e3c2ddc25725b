/*
 * Stand-in (stubs/) for the SimpleConfig SDK's FileOps, which cannot be had here: only the member
 * WifiConfigActivity2 calls. It keeps the key (the phone's Wi-Fi MAC) it is given.
 */
package com.rtk.simpleconfig_wizard;

public class FileOps {

	private String key;

	public void SetKey(String key) {
		this.key = key;
	}
}
