package com.renvovio.qq6w.activity;

/** The robot has started a firmware update (reply type 12). */
public interface UpdateOk {
	void updateOk(int type);
}
