/*
 * Controls one cleaning device from a single screen. Button presses in onClick and taps on
 * GridViewAdapter cells become byte commands, which sendData passes to iViewsClient after a delay.
 * Status reports arrive through updata and rewrite the shared flags isOff, isStand, isSwitch,
 * isCollision, dot, num, direction and status. The render methods orientation, off, stand,
 * switchOff, collision, dot and changedView redraw widgets only from those flags, so each path
 * sets the flags first and redraws after. Error codes, connection loss and work status 5 open
 * bottom dialogs through handler, handler2 and handler3, all sharing the single dialog field,
 * while status 4 starts a MyThread loop that repeats a busy toast.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DataContainer;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6wMyVacBot.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class OperateActivity extends Activity implements OnClickListener, UpdateActivity {
	private Button backImageButton;// 返回
	private Button goImageButton, counterImageButton, clockwiseImageButton;
	private ImageButton backImageButton1, counterImageButton1, clockwiseImageButton1,
			goImageButton1;
	private TextView modelTextView, stateTextView, goTextView, backTextView,
			counterTextView, clockwiseTextView, showTextView;// 显示文字
	private ImageButton standImageButton, muteImageButton, offButton,
			switchImageButton, collisionImageButton, nocollisionImageButton,
			timeImageButton;
	private Button dot1Button, dot2Button, dot3Button, dotButton1, dotButton2,
			dotButton3;

	private TextView dot2View, dot1View, dot3View;// 显示文字
	private ImageView lin2, lin3;

	private GridView gridView;
	/**
	 * Mode commands in the same order as the grid cells, so tapping cell i sends bytes.get(i);
	 * filled by initModeBytes before the adapter is created.
	 */
	private List<byte[]> bytes;
	/**
	 * Default cell icons; the length of this array, six, sets how many cells the grid shows.
	 */
	private Integer[] imagesD = { R.drawable.grid1, R.drawable.grid2,
			R.drawable.grid3, R.drawable.grid4, R.drawable.grid5,
			R.drawable.grid6 };
	/**
	 * Icons for the highlighted cell, picked when a cell's position equals num.
	 */
	private Integer[] imagesO = { R.drawable.grido1, R.drawable.grido2,
			R.drawable.grido4, R.drawable.grido3, R.drawable.grido6,
			R.drawable.grido5 };
	/**
	 * Mode labels by grid position, used both under the cells and by changedView for the mode
	 * text.
	 */
	private Integer[] texts = { R.string.language55, R.string.language56,
			R.string.language57, R.string.language58, R.string.language59,
			R.string.language60 };

	Button standbyButton;
	private GridViewAdapter adapter;
	/**
	 * Selected grid position: 0 to 5 highlights that cell and sets the mode label; -1, or any
	 * value outside 0 to 5, highlights nothing and leaves the labels as they are.
	 */
	private int num = -1;
	private AlertDialog dialog;

	TextView errorTextView;
	Button errorButton;

	/**
	 * isOff true means running: off() then draws the start drawable. isHasWorkStatus is set by
	 * updata for statuses 1, 3, 4 and 5 and decides whether an arrow press cancels work or starts
	 * auto cleaning.
	 */
	private boolean isStand = true, isCollision, isSwitch, isOff,
			isHasWorkStatus;
	/**
	 * Work status reported by the device; while it is 4, every control except the start/stop
	 * button only shows the busy toast.
	 */
	private int status;
	/**
	 * Cleaning area choice 1, 2 or 3; dot() treats any other value as 3. It is saved per device
	 * uid in the "config" preferences.
	 */
	private int dot = 3;
	private Toast toast;
	/**
	 * Gates the repeating busy toast; set in onResume and cleared in onPause and onDestroy.
	 */
	public boolean is_show_toast = true;
	public static boolean isE = true;
	boolean hasLiveStatus = false;
	private SharedPreferences sharedPreferences;
	byte[] data = new byte[4];
	/**
	 * Lit arrow: 1 go, 2 back, 3 counter, 4 clockwise, 6 none. Compared in onClick to decide
	 * between switching direction and cancelling.
	 */
	int direction = 0;
	int isSend = 0;
	Timer timer = new Timer();
	/**
	 * True while a MyThread loop runs; the loop reads it on its own thread to decide when to stop.
	 */
	boolean isLockToastLoop = false;
	private MyThread myThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.operate_activity);
		bytes = new ArrayList<>();
		initModeBytes();
		initView();
		initDevice();// 设备信息，设备状态
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Requests current status 200 ms after the screen starts, giving initView time to hand
		// this activity to MainActivity; any reply reaches this class through updata.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS, iViewsClient.GET_STATUS, DeviceAdapter.deviceVo.getUid(), new byte[4], 4);
			}
		}, 200);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the lock ends a running MyThread loop within its 2 s sleep.
		isLockToastLoop = false;
		if (toast != null) {
			toast.cancel();
		}
	}

	private void initDevice() {
		sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		String uid = DeviceAdapter.deviceVo.getUid();
		// Last area choice saved for this uid, or 3 if none has been saved yet.
		int sharedPreference = sharedPreferences.getInt(uid, 3);
		System.out.println(sharedPreference);

		// After 2 s, if no live report has reached updata, status falls back to
		// MainActivity.deviceStutas. That string is a uid followed by one status digit, as
		// onDestroy writes it: "abc4" gives uid "abc" and status 4. A one-character string is read
		// as the status alone, and a string for another uid leaves status unchanged.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!hasLiveStatus) {
					String dataString = MainActivity.deviceStutas;
					String data2 = null;
					if (dataString.length() > 1) {
						data2 = MainActivity.deviceStutas.substring(
								MainActivity.deviceStutas.length() - 1,
								MainActivity.deviceStutas.length());
						String uid = MainActivity.deviceStutas.substring(0,
								MainActivity.deviceStutas.length() - 1);
						if (!uid.equals(DeviceAdapter.deviceVo.getUid())) {
							return;
						}
						status = Integer.parseInt(data2);
					} else {
						status = Integer.parseInt(MainActivity.deviceStutas);

					}
					System.out.println(status);
				}
			};
		}, 2000);
		// Runs before the delayed fallback. initView has already drawn the default area 3, so the
		// saved value appears only at the next dot() call, for example from updata.
		dot = sharedPreference;
	}

	private void initModeBytes() {
		bytes.add(DataContainer.MODE_AUTOCLEANLING);
		bytes.add(DataContainer.MODE_FIXEDSCREW);
		bytes.add(DataContainer.MODE_BOWCLEAN);
		bytes.add(DataContainer.MODE_POLYGOY);
		bytes.add(DataContainer.MODE_BORDERCLEANL);
		bytes.add(DataContainer.MODE_CHARGEBACK);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("OperateActivity", "onPause: ");
		// Stops the busy toast from appearing while hidden and drops any open dialog along with
		// its reference.
		is_show_toast = false;
		if (toast != null) {
			toast.cancel();
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		is_show_toast = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isE = false;
		is_show_toast = false;
		MainActivity.setUpdateActivity(null);
		MainActivity.updateActivity = null;
		dialog = null;
		myThread = null;
		String uid = DeviceAdapter.deviceVo.getUid();
		// Caches the uid followed by status for initDevice's fallback; uid "abc" with status 4
		// becomes "abc4".
		MainActivity.deviceStutas = uid + status;

		// Stores the area choice under the device uid; commit writes it before onDestroy goes on
		// to release the device.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(uid, dot);
		editor.commit();

		iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
		System.gc();
	}

	private void initView() {
		// Passes this activity to MainActivity, and onDestroy passes null again, so updata and
		// coonError are meant to reach it only while it is alive.
		MainActivity.setUpdateActivity(this);

		String name = DeviceAdapter.deviceVo.getName();
		((TextView) findViewById(R.id.time_text)).setText(name);
		modelTextView = findViewById(R.id.operate_model_text);
		stateTextView = findViewById(R.id.operate_state_text);
		showTextView = findViewById(R.id.operate_show_text);
		goImageButton = findViewById(R.id.operate_button_go);
		backImageButton = findViewById(R.id.operate_button_buttom);
		counterImageButton = findViewById(R.id.operate_button_left);
		clockwiseImageButton = findViewById(R.id.operate_button_right);
		goImageButton1 = findViewById(R.id.operate_go_1);
		backImageButton1 = findViewById(R.id.operate_back_1);
		counterImageButton1 = findViewById(R.id.operate_counter_1);
		clockwiseImageButton1 = findViewById(R.id.operate_clockwise_1);
		standImageButton = findViewById(R.id.operate_stand);
		muteImageButton = findViewById(R.id.operate_mute);
		offButton = findViewById(R.id.operate_off);
		switchImageButton = findViewById(R.id.operate_off2);
		collisionImageButton = findViewById(R.id.operate_collision);
		nocollisionImageButton = findViewById(R.id.operate_nocollision);
		timeImageButton = findViewById(R.id.operate_next);
		lin2 = findViewById(R.id.lin2);
		lin3 = findViewById(R.id.lin3);
		dot1Button = findViewById(R.id.dot1);
		dot2Button = findViewById(R.id.dot2);
		dot3Button = findViewById(R.id.dot3);
		dotButton1 = findViewById(R.id.dot1_button);
		dotButton2 = findViewById(R.id.dot2_button);
		dotButton3 = findViewById(R.id.dot3_button);
		goTextView = findViewById(R.id.operate_text5);
		backTextView = findViewById(R.id.operate_text6);
		counterTextView = findViewById(R.id.operate_text7);
		clockwiseTextView = findViewById(R.id.operate_text8);
		dot2View = findViewById(R.id.dot2_text);
		dot1View = findViewById(R.id.dot1_text);
		dot3View = findViewById(R.id.dot3_text);
		gridView = findViewById(R.id.operate_gridview);
		adapter = new GridViewAdapter(this);
		gridView.setAdapter(adapter);
		goImageButton.setOnClickListener(this);
		backImageButton.setOnClickListener(this);
		counterImageButton.setOnClickListener(this);
		clockwiseImageButton.setOnClickListener(this);
		goImageButton1.setOnClickListener(this);
		backImageButton1.setOnClickListener(this);
		counterImageButton1.setOnClickListener(this);
		clockwiseImageButton1.setOnClickListener(this);
		offButton.setOnClickListener(this);
		standImageButton.setOnClickListener(this);
		muteImageButton.setOnClickListener(this);
		switchImageButton.setOnClickListener(this);
		collisionImageButton.setOnClickListener(this);
		nocollisionImageButton.setOnClickListener(this);
		timeImageButton.setOnClickListener(this);
		dot1Button.setOnClickListener(this);
		dot2Button.setOnClickListener(this);
		dot3Button.setOnClickListener(this);
		dotButton1.setOnClickListener(this);
		dotButton2.setOnClickListener(this);
		dotButton3.setOnClickListener(this);
		lin2.setOnClickListener(this);
		lin3.setOnClickListener(this);
		// First draw from default flags: stopped, standard suction, voice off, no collision
		// protection and area 3. Status reports redraw it later.
		off();
		stand();
		switchOff();
		collision();
		dot();
	}

	@Override
	public void onClick(View v) {

		// Status 4 is checked before the button: only the start/stop button acts, sending
		// ONOFF_START, and every other button, arrows included, shows the busy toast.
		switch (status) {

		case 4:
			// start
			switch (v.getId()) {
			case R.id.operate_off:
				sendData(DataContainer.ONOFF_START);
				return;
			default:
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(this, getString(R.string.language101),
						Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
		}

		switch (v.getId()) {
		case R.id.operate_back_1:// back
			// With isOff set, pressing the arrow already lit (direction 2) cancels the move and
			// clears all arrows, while any other arrow switches direction. With isOff clear the
			// press sends no direction: it cancels current work if the device reports some,
			// otherwise it starts auto cleaning.
			if (isOff) {
				off();
				changeShowText();
				if (direction == 2) {
					sendData(DataContainer.ONOFF_CANCEL);
					orientation(5);
				} else {
					sendData(DataContainer.ONOFF_DIRECTTION_BAC);
					orientation(2);
				}
				isOff = false;
			} else {
				isOff = true;
				if (isHasWorkStatus) {
					orientation(5);
					sendData(DataContainer.ONOFF_CANCEL);
				} else {
					sendData(DataContainer.MODE_AUTOCLEANLING);
				}
			}
			break;
		case R.id.operate_go_1:// go
			// Same rules as the back arrow, matched against direction 1.
			if (isOff) {
				off();
				changeShowText();
				isOff = false;
				if (direction == 1) {
					orientation(5);
					sendData(DataContainer.ONOFF_CANCEL);
				} else {
					sendData(DataContainer.ONOFF_DIRECTTION_FOR);
					orientation(1);
				}
			} else {
				isOff = true;
				if (isHasWorkStatus) {
					orientation(5);
					sendData(DataContainer.ONOFF_CANCEL);
				} else {
					sendData(DataContainer.MODE_AUTOCLEANLING);
				}
			}
			break;
		case R.id.operate_counter_1:// counter
			// Same rules as the back arrow, matched against direction 3.
			if (isOff) {
				off();
				changeShowText();
				if (direction == 3) {
					sendData(DataContainer.ONOFF_CANCEL);
					orientation(5);
				} else {
					orientation(3);
					sendData(DataContainer.ONOFF_DIRECTTION_LEF);
				}
				isOff = false;
			} else {
				isOff = true;

				if (isHasWorkStatus) {
					orientation(5);
					sendData(DataContainer.ONOFF_CANCEL);
				} else {
					sendData(DataContainer.MODE_AUTOCLEANLING);

				}
			}
			break;
		case R.id.operate_clockwise_1:// clockwise
			// Same rules as the back arrow, matched against direction 4.
			if (isOff) {
				off();
				changeShowText();
				if (direction == 4) {
					sendData(DataContainer.ONOFF_CANCEL);
					orientation(5);
				} else {
					sendData(DataContainer.ONOFF_DIRECTTION_RIG);
					orientation(4);
				}
				isOff = false;
			} else {
				isOff = true;
				if (isHasWorkStatus) {
					orientation(5);
					sendData(DataContainer.ONOFF_CANCEL);
				} else {
					sendData(DataContainer.MODE_AUTOCLEANLING);
				}
			}

			break;
		case R.id.operate_mute:// 安静
			isStand = false;
			sendData(DataContainer.POWERMODE_MUTE);
			stand();
			break;
		case R.id.operate_stand:// 标准
			isStand = true;
			sendData(DataContainer.POWERMODE_STAND);
			stand();
			break;
		case R.id.operate_off:// off
			// Flips the run state. Turning on sends auto cleaning. Turning off sends stop and sets
			// num to -1, so the next redraw highlights no grid cell.
			isOff = !isOff;
			off();
			if (isOff) {
				sendData(DataContainer.MODE_AUTOCLEANLING);
			} else {
				sendData(DataContainer.ONOFF_STOP);
				num = -1;
			}
			break;
		case R.id.operate_off2:// switch
			isSwitch = !isSwitch;
			if (isSwitch) {
				sendData(DataContainer.ONOFFVU_ON);
			} else {
				sendData(DataContainer.ONOFFVU_OFF);
			}
			switchOff();
			break;
		case R.id.operate_collision:// 防碰撞
			isCollision = true;
			sendData(DataContainer.COLLISION);
			collision();
			break;
		case R.id.operate_nocollision:// 不防碰撞
			isCollision = false;
			sendData(DataContainer.NOCOLLISION);
			collision();
			break;
		case R.id.operate_next:// next
			Intent intent = new Intent(this, TimeSetActivity.class);
			startActivity(intent);
			break;
		// The three area buttons send the 30, 80 and 120 area commands for dot 1, 2 and 3. lin2
		// and lin3 act like the dot2 and dot3 buttons.
		case R.id.dot1_button:// button1
			dot = 1;
			sendData(DataContainer.CLEANINGAREA_30);
			dot();
			break;
		case R.id.dot2_button:// button2
			dot = 2;
			sendData(DataContainer.CLEANINGAREA_80);
			dot();
			break;
		case R.id.dot3_button:// button3
			dot = 3;
			sendData(DataContainer.CLEANINGAREA_120);
			dot();
			break;
		case R.id.lin2:
			dot = 2;
			sendData(DataContainer.CLEANINGAREA_80);
			dot();
			break;
		case R.id.lin3:
			dot = 3;
			sendData(DataContainer.CLEANINGAREA_120);
			dot();
			break;
		}

	}

	private void orientation(int flag) {
		System.out.println(flag + "=--------=-");
		// Flags 1 to 4 light one arrow at alpha 0.2 and record it in direction. Any other flag,
		// including 5 and unknown values from directionState, hides all arrows and sets direction
		// to 6, which matches no arrow button.
		if (flag == 1) {
			goImageButton.setAlpha(0.2f);
			backImageButton.setAlpha(0.0f);
			counterImageButton.setAlpha(0.0f);
			clockwiseImageButton.setAlpha(0.0f);
			direction = 1;
		} else if (flag == 2) {
			direction = 2;
			goImageButton.setAlpha(0.0f);
			backImageButton.setAlpha(0.2f);
			counterImageButton.setAlpha(0.0f);
			clockwiseImageButton.setAlpha(0.0f);
		} else if (flag == 3) {
			direction = 3;
			goImageButton.setAlpha(0.0f);
			backImageButton.setAlpha(0.0f);
			counterImageButton.setAlpha(0.2f);
			clockwiseImageButton.setAlpha(0.0f);
		} else if (flag == 4) {
			direction = 4;
			goImageButton.setAlpha(0.0f);
			backImageButton.setAlpha(0.0f);
			counterImageButton.setAlpha(0.0f);
			clockwiseImageButton.setAlpha(0.2f);

		} else {
			direction = 6;

			goImageButton.setAlpha(0.0f);
			backImageButton.setAlpha(0.0f);
			counterImageButton.setAlpha(0.0f);
			clockwiseImageButton.setAlpha(0.0f);
		}
	}

	/**
	 * 清扫面积显示
	 */
	private void dot() {
		// All three labels hide first, so exactly one shows afterwards. Area 1 keeps lin2 and lin3
		// opaque, area 2 keeps only lin3, and any other value keeps neither.
		dot1View.setVisibility(View.INVISIBLE);
		dot2View.setVisibility(View.INVISIBLE);
		dot3View.setVisibility(View.INVISIBLE);
		if (dot == 1) {
			lin2.setAlpha(1.0f);
			lin3.setAlpha(1.0f);
			dot1View.setVisibility(View.VISIBLE);
			dot1Button.setAlpha(1.0f);
			dot2Button.setAlpha(0.0f);
			dot3Button.setAlpha(0.0f);
		} else if (dot == 2) {
			lin2.setAlpha(0.0f);
			lin3.setAlpha(1.0f);
			dot2View.setVisibility(View.VISIBLE);
			dot1Button.setAlpha(0.0f);
			dot2Button.setAlpha(1.0f);
			dot3Button.setAlpha(0.0f);
		} else {
			lin2.setAlpha(0.0f);
			lin3.setAlpha(0.0f);
			dot3View.setVisibility(View.VISIBLE);
			dot1Button.setAlpha(0.0f);
			dot2Button.setAlpha(0.0f);
			dot3Button.setAlpha(1.0f);
		}
	}

	/**
	 * 关闭开启
	 */
	private void switchOff() {
		if (isSwitch) {
			switchImageButton.setBackgroundResource(R.drawable.on);
		} else {
			switchImageButton.setBackgroundResource(R.drawable.off);
		}
	}

	/**
	 * 防碰撞
	 */
	private void collision() {
		if (isCollision) {
			collisionImageButton
					.setBackgroundResource(R.drawable.operate_collision_onclick);
			nocollisionImageButton
					.setBackgroundResource(R.drawable.operate_nocollision_default);

		} else {
			collisionImageButton
					.setBackgroundResource(R.drawable.operate_collision_default);
			nocollisionImageButton
					.setBackgroundResource(R.drawable.operate_nocollision_onclick);
		}
	}

	/**
	 * 模式点击
	 */
	private void stand() {
		if (isStand) {
			standImageButton
					.setBackgroundResource(R.drawable.operate_stand_onclick);
			muteImageButton
					.setBackgroundResource(R.drawable.operate_mute_default);

		} else {
			standImageButton
					.setBackgroundResource(R.drawable.operate_stand_default);
			muteImageButton
					.setBackgroundResource(R.drawable.operate_mute_onclick);
		}
	}

	/**
	 * 开启模式
	 */
	private void off() {
		// isOff true gives the running look: the start drawable plus the selected mode text.
		// Otherwise the labels reset and all arrows hide, but direction is left as it is.
		if (isOff) {
			offButton.setBackgroundResource(R.drawable.operate_start);
			changedView(num);
		} else {
			offButton.setBackgroundResource(R.drawable.operate_stop);
			modelTextView.setText(R.string.language50);
			stateTextView.setText(R.string.language51);
			goImageButton.setAlpha(0.0f);
			backImageButton.setAlpha(0.0f);
			counterImageButton.setAlpha(0.0f);
			clockwiseImageButton.setAlpha(0.0f);
		}
	}

	public void changedView(int num2) {
		changeShowText();
		// A position of 0 to 4 shows its mode label with state text language61. Position 5 shows
		// language60 for both, since texts[5] is that same string. Out-of-range values change no
		// text, but the grid still refreshes and rereads the num field, not num2.
		if (num2 < 6 && num2 >= 0) {
			modelTextView.setText(texts[num2]);
			if (num2 < 5 && num2 >= 0) {
				stateTextView.setText(R.string.language61);
			} else if (num2 == 5) {
				stateTextView.setText(R.string.language60);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void changeShowText() {
		// Each call posts its own hide after one second, so a hide from an earlier call can cut a
		// later showing short.
		showTextView.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				showTextView.setVisibility(View.INVISIBLE);
			}
		}, 1000);
	}

	public void back(View v) {
		// Sends a logout request for the device, releases it and closes the screen.
		iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0,
				DeviceAdapter.deviceVo.getUid(), new byte[1], 0);
		iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
		finish();
	}

	// 重写返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key sends the same logout as back(), then passes the key on to the default
			// handling.
			iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0,
					DeviceAdapter.deviceVo.getUid(), new byte[1], 0);
			iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 界面
	class GridViewAdapter extends BaseAdapter {
		private Context context;

		public GridViewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return imagesD.length;
		}

		@Override
		public Object getItem(int position) {
			return imagesD[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ImageButton imageButton;
			TextView textView;
			// A new cell view is inflated on every call, ignoring convertView, so each refresh
			// rereads num for the highlight.
			view = LayoutInflater.from(context).inflate(R.layout.grid_item,
					null);
			imageButton = view.findViewById(R.id.grid_item_image);
			textView = view.findViewById(R.id.grid_item_text);
			if (position == num) {
				imageButton.setBackgroundResource(imagesO[position]);
			} else {
				imageButton.setBackgroundResource(imagesD[position]);
			}
			textView.setText(texts[position]);
			imageButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same busy guard as onClick: while status is 4 a tap only shows the toast and
					// sends nothing.
					if (status == 4) {
						if (toast != null) {
							toast.cancel();
						}
						toast = Toast.makeText(OperateActivity.this,
								getString(R.string.language101),
								Toast.LENGTH_SHORT);
						toast.show();
						return;
					}
					// Sends the cell's mode and marks the cell selected. It switches to the
					// running look if the device was stopped, and clears all arrows without
					// changing direction.
					sendData(bytes.get(position));
					num = position;
					changedView(num);
					if (!isOff) {
						isOff = true;
						off();
					}
					goImageButton.setAlpha(0.0f);
					backImageButton.setAlpha(0.0f);
					counterImageButton.setAlpha(0.0f);
					clockwiseImageButton.setAlpha(0.0f);
					GridViewAdapter.this.notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	/**
	 * 发送
	 * 
	 * @param data
	 */
	public void sendData(final byte[] data) {
		// Every command waits 500 ms on the UI handler, so commands keep the order they were
		// issued. The array is read only when the runnable runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				iViewsClient.sendData(DeviceAdapter.deviceVo.getUid(), data, 4);
			}
		}, 500);

	}

	private String dataString = null;

	@Override
	public synchronized void updata() {
		// Setting hasLiveStatus stops the delayed fallback in initDevice from overwriting this
		// status later.
		hasLiveStatus = true;
		dataString = MainActivity.dataString;
		if (DataContainer.voiceState.equals("1")) {
			isSwitch = true;
		} else {
			isSwitch = false;
		}
		if (DataContainer.runState.equals("1")) {
			isOff = true;
		} else {
			isOff = false;
		}
		if (DataContainer.suctionState.equals("0")) {
			isStand = true;
		} else {
			isStand = false;
		}
		// A non-numeric workStatus throws NumberFormatException here, before any flag is redrawn.
		status = Integer.parseInt(DataContainer.workStatus);
		if (DataContainer.workStatus.equals("0")) {

		} else if (DataContainer.workStatus.equals("1")) {

		} else if (DataContainer.workStatus.equals("2")) {

		} else if (DataContainer.workStatus.equals("3")) {

		} else if (DataContainer.workStatus.equals("4")) {

		} else if (DataContainer.workStatus.equals("5")) {
			handler3.sendEmptyMessage(10);
		}
		// Area codes 0, 1 and 2 map to dot 3, 2 and 1; any other code keeps the current dot.
		if (DataContainer.areaState.equals("0")) {
			dot = 3;
		} else if (DataContainer.areaState.equals("1")) {
			dot = 2;
		} else if (DataContainer.areaState.equals("2")) {
			dot = 1;
		}
		if (DataContainer.collisionState.equals("1")) {
			isCollision = true;
		} else {
			isCollision = false;
		}
		// modeOrError holds a mode number in working states and an error code in status 2.
		int numD = Integer.parseInt(DataContainer.modeOrError);
		System.out.println(numD);
		if (status == 0) {
			isHasWorkStatus = false;
			// Status 0 maps mode numD to grid position numD - 1: mode 3 gives position 2, the
			// MODE_BOWCLEAN cell.
			num = numD - 1;
		} else if (status == 1) {
			isHasWorkStatus = true;
			// Status 1 swaps the first two modes: numD 1 gives position 1 and numD 2 gives
			// position 0; the rest give numD - 1.
			if (numD == 1) {
				num = 1;
			} else if (numD == 2) {
				num = 0;
			} else {
				num = numD - 1;
			}
		} else if (status == 2) {// ERROR
			isHasWorkStatus = false;
			// Error codes 1 to 9 each open the error dialog through handler2; any other code shows
			// nothing, and num keeps its old value.
			switch (numD) {
			case 1:
				handler2.sendEmptyMessage(1);
				break;
			case 2:
				handler2.sendEmptyMessage(2);
				break;
			case 3:
				handler2.sendEmptyMessage(3);
				break;
			case 4:
				handler2.sendEmptyMessage(4);
				break;
			case 5:
				handler2.sendEmptyMessage(5);
				break;
			case 6:
				handler2.sendEmptyMessage(6);
				break;
			case 7:
				handler2.sendEmptyMessage(7);
				break;
			case 8:
				handler2.sendEmptyMessage(8);
				break;
			case 9:
				handler2.sendEmptyMessage(9);
				break;
			}
		} else if (status == 4) {
			isHasWorkStatus = true;
			num = numD - 1;
			handler.sendEmptyMessage(121);
		} else if (status == 5) {
			isHasWorkStatus = true;
			num = numD - 1;
		} else if (status == 3) {
			isHasWorkStatus = true;
			num = numD - 1;
		}

		// Redraws from the flags just set, in the same order as handler case 120. changedView
		// comes last so the grid matches num.
		orientation(Integer.parseInt(DataContainer.directionState));
		switchOff();
		off();
		stand();
		collision();
		dot();
		changedView(num);
		// MyThread starts only on entry into status 4, and isLockToastLoop blocks a second thread
		// while one runs. Leaving status 4, or onStop, clears isLockToastLoop, which ends the loop
		// within 2 s.
		if (status == 4) {
			if (isLockToastLoop) {
				return;
			}
			isLockToastLoop = true;
			// Set after changedView so this busy text is not overwritten by the mode state text.
			stateTextView.setText(R.string.language125);
			new MyThread().start();
		} else {
			isLockToastLoop = false;
		}
	}

	/**
	 * 连接错误
	 */
	@Override
	public void coonError() {
		// The dialog is built inside handler, which runs on the main thread.
		handler.sendEmptyMessage(110);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				LayoutInflater inflater = LayoutInflater
						.from(OperateActivity.this);
				final View view = inflater.inflate(R.layout.prompt_activity,
						null);
				errorTextView = view.findViewById(R.id.prompt_text3);
				errorButton = view.findViewById(R.id.prompt_button);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OperateActivity.this).setCancelable(false);

				// Only one dialog is kept in dialog, so one already open is replaced by this one.
				// Its close button finishes the activity.
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = builder.create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams params = window.getAttributes();
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				params.width = metrics.widthPixels;
				// The dialog spans the full screen width and a third of its height, anchored at
				// the bottom.
				params.height = metrics.heightPixels / 3;
				window.setAttributes(params);
				dialog.setContentView(view);
				errorTextView.setText(R.string.language110);
				errorButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						dialog = null;
						finish();
					}
				});
				break;
			// Repeats the redraw and toast-loop start that updata does, but keeps the new thread
			// in myThread.
			case 120:
				orientation(Integer.parseInt(DataContainer.directionState));
				switchOff();
				off();
				stand();
				collision();
				dot();
				changedView(num);
				if (status == 4) {
					if (isLockToastLoop) {
						return;
					}
					isLockToastLoop = true;
					myThread = new MyThread();
					myThread.start();
				} else {
					isLockToastLoop = false;
				}
				break;
			case 123:
				System.out.println("handleMessage: case 123.........................................."
						+ getString(R.string.language101));
				// Cancels any previous toast first, so repeated messages replace each other
				// instead of queueing.
				if (is_show_toast) {
					if (toast != null) {
						toast.cancel();
					}
					toast = Toast.makeText(OperateActivity.this,
							getString(R.string.language101), Toast.LENGTH_SHORT);
					toast.show();
				}
				break;

			default:
				break;
			}

		}
	};

	class MyThread extends Thread {

		@Override
		public void run() {
			// Posts message 123 every 2 s, so the busy toast repeats while isLockToastLoop stays
			// true. The toast itself is shown on the UI thread, and only while is_show_toast is
			// set.
			while (isLockToastLoop) {
				handler.sendEmptyMessage(123);
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	Handler handler2 = new Handler() {
		@Override
		public void handleMessage(Message msg2) {
			// An open error dialog is reused, and its text is replaced by the message for the
			// newest error code. Any other open dialog is replaced by an error dialog.
			if (dialog == null || errorTextView.getId() != R.id.error_text3) {
				if (dialog != null) {
					dialog.dismiss();
				}
				LayoutInflater inflater = LayoutInflater
						.from(OperateActivity.this);
				final View view2 = inflater.inflate(R.layout.error_activity,
						null);
				errorTextView = view2.findViewById(R.id.error_text3);
				errorButton = view2.findViewById(R.id.error_button);
				standbyButton = view2
						.findViewById(R.id.btn_device_standby);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OperateActivity.this).setCancelable(false);

				dialog = builder.create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams params = window.getAttributes();
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				params.width = metrics.widthPixels;
				window.setAttributes(params);
				dialog.setContentView(view2);
			}
			// Listeners are set again on every message, so they close whichever error dialog is
			// current. The standby button also sends MODE_STANDBY.
			standbyButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sendData(DataContainer.MODE_STANDBY);
					dialog.dismiss();
					dialog = null;
				}
			});
			errorButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
					dialog = null;
				}
			});
			// Maps error codes 1 to 9 onto the message strings; other codes leave the previous
			// text.
			switch (msg2.what) {
			case 1:
				errorTextView.setText(R.string.language99);
				break;
			case 2:
				errorTextView.setText(R.string.language102);
				break;
			case 3:
				errorTextView.setText(R.string.language103);
				break;
			case 4:
				errorTextView.setText(R.string.language104);
				break;
			case 5:
				errorTextView.setText(R.string.language105);
				break;
			case 6:
				errorTextView.setText(R.string.language106);
				break;
			case 7:
				errorTextView.setText(R.string.language107);
				break;
			case 8:
				errorTextView.setText(R.string.language108);
				break;
			case 9:
				errorTextView.setText(R.string.language109);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void editPass(boolean flag) {

	}

	class Thread1 extends Thread {
		@Override
		public void run() {
			super.run();
			// Sends ONOFF_START every 250 ms with no exit condition, and sendData adds its own 500
			// ms delay to each send.
			while (true) {
				try {
					sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendData(DataContainer.ONOFF_START);
			}
		}
	}

	Handler handler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 10 comes from updata for work status 5. It replaces any open dialog with a
			// prompt showing language111 and puts the same text in the state label.
			if (msg.what == 10) {
				LayoutInflater inflater = LayoutInflater
						.from(OperateActivity.this);
				final View view = inflater.inflate(R.layout.prompt_activity,
						null);
				errorTextView = view.findViewById(R.id.prompt_text3);
				errorButton = view.findViewById(R.id.prompt_button);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						OperateActivity.this).setCancelable(false);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				dialog = builder.create();
				dialog.show();
				Window window = dialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				WindowManager.LayoutParams params = window.getAttributes();
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				params.width = metrics.widthPixels;
				params.height = metrics.heightPixels / 3;
				window.setAttributes(params);
				dialog.setContentView(view);
				errorTextView.setText(R.string.language111);
				stateTextView.setText(R.string.language111);
				errorButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();
						dialog = null;
					}
				});
			}
		}
	};
}
