package com.renvovio.qq6w.vo;

import java.util.ArrayList;

/**
 * One timer slot of a robot: on/off, the days text shown, hour, minute and the chosen days (0 =
 * Sunday … 6 = Saturday).
 */
public class DeviceTimeVo {

	public String uid;
	public boolean isStart;
	public String dates;
	public int h;
	public int m;
	public ArrayList<Integer> nums;
}
