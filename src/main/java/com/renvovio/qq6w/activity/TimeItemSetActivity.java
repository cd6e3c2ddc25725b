/*
 * Edits one timer entry and sends the whole timer table to the device. The list of entries lives
 * in the static TimeSetActivity.deviceTimeVos, and the chosen days are exchanged through the
 * static DateSetActivity.nums and DateSetActivity.isDaySelected. The "position" extra picks an
 * existing entry to edit; without it a new entry starts at the current hour and minute. Tapping
 * the date row opens DateSetActivity, and onRestart then rebuilds the day label. add writes the
 * entry back into the shared list, encodes all entries, sends them through iViewsClient and
 * returns to TimeSetActivity.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.BaseTime;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.vo.DeviceTimeVo;
import com.renvovio.qq6wMyVacBot.R;

import java.util.ArrayList;
import java.util.List;

public class TimeItemSetActivity extends Activity implements View.OnClickListener {

	private ImageButton offImageButton;
	private RelativeLayout layout;
	private TextView dateTextView;

	public static Integer[] texts = { R.string.language137,
			R.string.language138, R.string.language139, R.string.language140,
			R.string.language141, R.string.language142, R.string.language143 };
	private Time time;
	private ArrayList<Integer> nums;
	/**
	 * Indexes 0 to 6 line up with the labels in texts; the array is replaced by DateSetActivity's
	 * array once days are picked.
	 */
	private boolean[] isDaySelected = new boolean[7];
	DeviceTimeVo deviceTimeVo;
	String text = "";
	private BaseTime baseTime1;
	private BaseTime baseTime2;
	private TimePicker timePicker;
	private int position;
	private int h;
	private int m;
	private boolean isStart;
	private boolean isDateSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_item_set_activity);
		offImageButton = findViewById(R.id.time_item_off);
		layout = findViewById(R.id.time_item_layout);
		dateTextView = findViewById(R.id.time_item_text1);
		time = new Time();
		time.setToNow();
		// 获取数据
		Intent intent = getIntent();
		// -1 marks a new entry, since a real list index is never negative.
		position = intent.getIntExtra("position", -1);
		if (position < 0) {
			h = time.hour;
			m = time.minute;
			DateSetActivity.nums = new ArrayList<Integer>();
		} else {
			deviceTimeVo = TimeSetActivity.deviceTimeVos.get(position);
			h = deviceTimeVo.h;
			m = deviceTimeVo.m;
			isStart = deviceTimeVo.isStart;
			if (deviceTimeVo.nums != null) {
				// Both fields hold the entry's own list object, so day changes in DateSetActivity
				// act on the stored entry directly.
				DateSetActivity.nums = deviceTimeVo.nums;
				nums = deviceTimeVo.nums;
			} else {
				DateSetActivity.nums = new ArrayList<Integer>();
			}
		}

		// h and m must already be set here, because initTime uses them as the wheels' starting
		// positions.
		initTime();
		dateText(false);
		isoff();

		offImageButton.setOnClickListener(this);
		layout.setOnClickListener(this);
	}

	private void initTime() {

		baseTime1 = findViewById(R.id.h);
		baseTime2 = findViewById(R.id.m);

		List<String> data1 = new ArrayList<String>();
		List<String> data2 = new ArrayList<String>();

		for (int i = 0; i < 24; i++) {
			data1.add((i < 10 ? "0" : "") + i);
		}
		for (int i = 0; i < 60; i++) {
			data2.add((i < 10 ? "0" : "") + i);
		}

		baseTime1.setTimeType("");
		baseTime1.setData(data1, h);
		baseTime1
				.setOnSelectListener(new BaseTime.onSelectListener() {

					@Override
					public void onSelect(String text) {
						// Labels are zero-padded, so "07" parses to 7.
						h = Integer.parseInt(text);
					}
				});

		baseTime2.setTimeType("");
		baseTime2.setData(data2, m);
		baseTime2
				.setOnSelectListener(new BaseTime.onSelectListener() {

					@Override
					public void onSelect(String text) {
						m = Integer.parseInt(text);
					}
				});
	}

	
	/**
	 * With false the label comes from the stored entry, or from the same string used when no day
	 * is selected; with true it is rebuilt from DateSetActivity's selection.
	 */
	private void dateText(boolean isFromDateSet) {
		if (isFromDateSet) {
			nums = DateSetActivity.nums;
			isDaySelected = DateSetActivity.isDaySelected;
			if (isNeverRepeat()) {
				text = getString(R.string.language84);
			} else if (isEveryDayRepeat()) {
				text = getString(R.string.language113);
			} else if (isWorkDayRepeat()) {
				text = getString(R.string.language94);
			} else {
				// Other selections are joined in index order; for example, indexes 1 and 3 give
				// the labels of texts[1] and texts[3] joined by ",".
				int num = 0;
				for (int i = 0; i < isDaySelected.length; i++) {
					if (!isDaySelected[i])
						continue;
					num++;
					if (num == 1) {
						text = getString(texts[i]);
					} else {
						text = text + "," + getString(texts[i]);
					}
				}
			}
		} else {
			if (deviceTimeVo == null) {
				text = getResources().getString(R.string.language84);
			} else {
				text = deviceTimeVo.dates;
			}
		}

		dateTextView.setText(text);
	}

	private boolean isNeverRepeat() {
		for (boolean b : isDaySelected) {
			if (b) {
				return false;
			}
		}
		return true;
	}

	private boolean isEveryDayRepeat() {
		for (boolean b : isDaySelected) {
			if (!b) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True only when indexes 1 to 5 are set and 0 and 6 are not.
	 */
	private boolean isWorkDayRepeat() {
		if (isDaySelected[0] || isDaySelected[6]) {
			return false;
		}
		for (int i = 1; i < 6; i++) {
			if (!isDaySelected[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 保存数据
	 */
	public void add(View view) {
		// A new entry keeps nums null until days are picked, so it cannot be saved before then.
		if (nums == null || nums.size() == 0) {
			Toast.makeText(this,
					getResources().getString(R.string.language128),
					Toast.LENGTH_SHORT).show();
		} else if (TimeSetActivity.deviceTimeVos.size() == 4 && deviceTimeVo == null) {
			Toast.makeText(this,
					getResources().getString(R.string.language122),
					Toast.LENGTH_SHORT).show();
			return;
		} else {

			Intent intent = new Intent(TimeItemSetActivity.this,
					TimeSetActivity.class);

			if (deviceTimeVo == null) {
				deviceTimeVo = new DeviceTimeVo();
				deviceTimeVo.uid = DeviceAdapter.deviceVo.getUid();
				deviceTimeVo.isStart = isStart;
				deviceTimeVo.dates = text;
				deviceTimeVo.h = h;
				deviceTimeVo.m = m;
				deviceTimeVo.nums = nums;
				TimeSetActivity.deviceTimeVos.add(deviceTimeVo);
			} else {
				TimeSetActivity.deviceTimeVos.get(position).isStart = isStart;
				TimeSetActivity.deviceTimeVos.get(position).dates = text;
				TimeSetActivity.deviceTimeVos.get(position).h = h;
				TimeSetActivity.deviceTimeVos.get(position).m = m;
				TimeSetActivity.deviceTimeVos.get(position).nums = nums;
			}

			// Entries are written last-first, each as day mask-state-HHMM-0000/
			String hms = "";
			// Each entry is put in front of the text built so far, so the final string lists the
			// entries in list order.
			for (int i = 0; i < TimeSetActivity.deviceTimeVos.size(); i++) {
				int index = TimeSetActivity.deviceTimeVos.size() - i - 1;
				StringBuffer stringBuffer = new StringBuffer("10000000");
				String state = "0";
				List<Integer> list = TimeSetActivity.deviceTimeVos.get(index).nums;
				if (list != null) {
					for (int j = 0; j < list.size(); j++) {
						// Day values become positions in the mask, counted from the right: value 1
						// sets position 7 and value 3 sets position 5, giving "10000101". Values 0
						// and 7 both set position 1. Position 0 always stays "1".
						int num = 8 - list.get(j);
						if (num == 8) {
							num = 1;
						}
						stringBuffer.replace(num, num + 1, "1");
					}
				}
				if (TimeSetActivity.deviceTimeVos.get(index).isStart) {
					state = "1";
				}
				int itemH = TimeSetActivity.deviceTimeVos.get(index).h;
				String hh = itemH < 10 ? "0" + itemH : itemH + "";
				int itemM = TimeSetActivity.deviceTimeVos.get(index).m;
				String mm = itemM < 10 ? "0" + itemM : itemM + "";

				hms = stringBuffer.toString() + "-" + state + "-" + hh + mm
						+ "-" + "0000" + "/" + hms;
				System.out.println("打印" + hms);
			}

			// Pad the unused timer slots up to four
			if (TimeSetActivity.deviceTimeVos.size() < 4) {
				// The size does not change inside this loop, so two entries give two padding
				// entries.
				for (int i = 0; i < 4 - TimeSetActivity.deviceTimeVos.size(); i++) {
					hms = hms + "00000111" + "-" + "0" + "-" + "0000"
							+ "-" + "0000" + "/";
				}
			}

			// The text holds only digits, "-" and "/", so its length is also its byte count. For
			// example, one running entry at 7:05 on day value 1 starts with
			// "10000001-1-0705-0000/".
			iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS,
					iViewsClient.SET_TIMER_INFO,
					DeviceAdapter.deviceVo.getUid(), hms.getBytes(),
					hms.length());
			startActivity(intent);
			finish();
		}
	}

	public void back(View view) {
		finish();
	}

	private void isoff() {
		if (isStart) {
			offImageButton.setBackgroundResource(R.drawable.on);
		} else {
			offImageButton.setBackgroundResource(R.drawable.off);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only a return from DateSetActivity picks up the newly chosen days; any other restart
		// keeps the label shown.
		if (isDateSet) {
			isDateSet = false;
			dateText(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.time_item_layout:
			// Set before leaving, so that onRestart knows to reload the day selection.
			isDateSet = true;
			startActivity(new Intent(TimeItemSetActivity.this,
					DateSetActivity.class));
			break;
		case R.id.time_item_off:
			// The on/off state changes only locally until add saves it.
			isStart = !isStart;
			isoff();
			break;
		default:
			break;
		}
	}

}
