package com.renvovio.qq6w.activity;

/** The details screen: password change and login results, and the robot answering a search. */
public interface UpdatePassActivity {
	void editPass(boolean flag);

	void loginPass(boolean flag);

	void isLocad(boolean flag);
}
