package com.renvovio.qq6w.activity;

/** The remote-control screen: a new status frame, or the connection was lost. */
public interface UpdateActivity {
	void updata();

	void coonError();

	void editPass(boolean flag);
}
