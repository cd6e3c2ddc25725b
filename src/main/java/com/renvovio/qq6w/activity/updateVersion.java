package com.renvovio.qq6w.activity;

/** The robot's firmware version, "current/latest" (reply type 10). */
public interface updateVersion {
	void version(String version);
}
