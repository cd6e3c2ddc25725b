package com.renvovio.qq6w.activity;

/** The schedule screen: the robot's timer table (reply type 101), or the connection was lost. */
public interface GetTime {
	void getTime(String time);

	void coonError();
}
