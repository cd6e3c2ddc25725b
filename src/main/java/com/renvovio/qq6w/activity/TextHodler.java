package com.renvovio.qq6w.activity;

/** One row of the weekday picker: its day name and whether it is ticked. */
class TextHodler {
	int text;
	boolean isChecked;
}
