/*
 * Lets the user edit the device held in DeviceAdapter.deviceVo, and either saves the edited name,
 * UID and password to the local database or, when new-password fields are filled, asks the device
 * itself to change its password. The activity registers itself with MainActivity as the
 * UpdatePassActivity, so loginPass, editPass and isLocad reach it, and they turn those into
 * handler messages. The password path is a chain of fixed delays: ok() connects, logs in after 1 s
 * and waits up to 7 s for loginPass. A successful login sends the change request, shows the result
 * at 5 s and saves or gives up at 7 s. Shared flags isLoginAnswered and isPassChanged carry the
 * device's answers between these timed steps.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

/** 详细界面 */
public class DetailActivity extends Activity implements UpdatePassActivity {

	private ImageButton backButton;
	private Button btnConfirm;
	private EditText nameEditText, uidEditText, passEditText;
	private EditText editpassEditText1, editpassEditText2;
	/**
	 * Snapshot of the record's values as loaded; the text watchers and isDetailChanged compare the
	 * fields against these to decide whether the confirm button is enabled.
	 */
	private String deviceName, deviceUid, devicePassword;
	private DeviceVo vo;
	private WifiManager wifiManager;
	private RelativeLayout relativeLayout;
	/**
	 * New password taken from the first new-password field in ok(); the message-1 steps send it to
	 * the device and store it in the record.
	 */
	public String pass;
	private TextView text;
	TextView textView;
	AlertDialog.Builder builder;
	/**
	 * Set only through editPass(true) and never reset here; the 5 s and 7 s steps after a
	 * successful login read it to choose between the failure text and saving.
	 */
	public boolean isPassChanged;
	/**
	 * Cleared in ok() before the 7 s login timeout is posted and set by loginPass; if still false
	 * at the timeout, the activity logs out and exits the device.
	 */
	public boolean isLoginAnswered;
	AlertDialog dialog;
	/**
	 * Current password read in ok(); sent as the login payload 1 s after the connect thread
	 * starts.
	 */
	String passText;
	View view;
	public iViewsClient.iViewsClientCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_device);
		// Callback object kept as a public field; its method only prints the arguments.
		callback = new iViewsClient.iViewsClientCallback() {

			@Override
			public void callback(String task_uid, int flag, int index, byte[] data,
					int len) {
				// 接收包过程，
				System.out.println("data" + data + "len" + len);
			}
		};
		// Registers for the device callbacks; onDestroy clears the same static so a finished
		// activity is no longer called.
		MainActivity.setUpdatePassActivity(this);
		// Precondition: DeviceAdapter.deviceVo must already point to the chosen device, or the
		// getters below throw.
		vo = DeviceAdapter.deviceVo;
		backButton = findViewById(R.id.detail_back);
		btnConfirm = findViewById(R.id.detail_ok);
		nameEditText = findViewById(R.id.detail_name);
		uidEditText = findViewById(R.id.detail_uid);
		passEditText = findViewById(R.id.detail_pass);
		editpassEditText1 = findViewById(R.id.edit_pass1);
		editpassEditText2 = findViewById(R.id.edit_pass2);
		relativeLayout = findViewById(R.id.pass_layout);
		text = findViewById(R.id.edit_pass_text);
		deviceName = vo.getName();
		deviceUid = vo.getUid();
		devicePassword = vo.getPassword();
		nameEditText.setText(vo.getName());
		uidEditText.setText(vo.getUid());
		passEditText.setText(vo.getPassword());
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The handler field is initialised before onCreate runs, so it can be used here; the
		// device search starts 100 ms after setup.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				iViewsClient.searchDevices();
			}
		}, 100);
		// The new-password area stays hidden until isLocad posts message 55.
		text.setVisibility(View.INVISIBLE);
		relativeLayout.setVisibility(View.INVISIBLE);
		initEvent();
	}

	/**
	 * Handles three codes: 1 is a successful login and runs the password-change sequence, 2 is a
	 * failed login, and 55 reveals the new-password area.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Delays count from this message. If loginPass arrives 3 s after ok(), the change
			// request goes out at 4 s, the result dialog at 8 s and the save-or-dismiss at 10 s.
			if (msg.what == 1) {
				// 修改密码
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						iViewsClient.sendDataEx(iViewsClient.REQUEST_MODIFY_PASSWORD,
								0, vo.getUid(), pass.getBytes(), pass
										.getBytes().length);
					}
				}, 1000);

				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// builder is created in ok(), so this step requires ok() to have run
						// before message 1 arrives; the progress dialog is replaced by a new one
						// built from the same builder.
						dialog.dismiss();
						View view = LayoutInflater.from(DetailActivity.this)
								.inflate(R.layout.dialog_success, null);
						TextView textView = view
								.findViewById(R.id.pass_success);
						dialog = builder.create();
						dialog.show();
						dialog.setContentView(view);
						// isPassChanged still false at 5 s shows the failure text; otherwise the
						// layout's own text stays.
						if (isPassChanged == false) {
							textView.setText(R.string.language121);
							return;
						}

					}
				}, 5000);
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Only a confirmed change updates the stored record, with the new password
						// and the current name field, and moves on to SetActivity; either way the
						// device session is closed below.
						if (isPassChanged == true) {

							String name = nameEditText.getText().toString();
							vo.setPassword(pass);
							vo.setName(name);
							DeviceDao dao = new DeviceDao(DetailActivity.this);
							dao.update(vo.getId(), vo);
							dialog.dismiss();
							Intent intent = new Intent(DetailActivity.this,
									SetActivity.class);
							startActivity(intent);
							finish();
						} else {
							dialog.dismiss();
						}
						iViewsClient.exitDevice(vo.getUid());
					}
				}, 7000);

			} else if (msg.what == 2) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(DetailActivity.this, getResources().getString(R.string.language36), Toast.LENGTH_SHORT).show();
			} else if (msg.what == 55) {
				text.setVisibility(View.VISIBLE);
				relativeLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Attaches one watcher to each of the five fields. Each watcher looks only at its own field,
	 * so the field edited last decides the button state.
	 */
	private void initEvent() {
		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Typing back the original value, or clearing the field, disables and greys the
				// confirm button.
				if (arg0.toString().equals(deviceName)
						|| arg0.toString().equals("")) {
					btnConfirm.setClickable(false);
					btnConfirm.setBackgroundResource(R.color.ColorHint);

				} else {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.color.ColorBlue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		uidEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0.toString().equals(deviceUid)
						|| arg0.toString().equals("")) {
					btnConfirm.setClickable(false);
					btnConfirm.setBackgroundResource(R.color.ColorHint);

				} else {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.color.ColorBlue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		passEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0.toString().equals(devicePassword)
						|| arg0.toString().equals("")) {
					btnConfirm.setClickable(false);
					btnConfirm.setBackgroundResource(R.color.ColorHint);

				} else {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.color.ColorBlue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		editpassEditText1.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// An empty new-password field greys the button only when the name, UID and current
				// password are all unchanged; any text enables it.
				if (arg0.toString().equals("")) {
					if (isDetailChanged()) {

					} else {
						btnConfirm.setClickable(false);
						btnConfirm.setBackgroundResource(R.color.ColorHint);
					}
				} else {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.color.ColorBlue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});

		editpassEditText2.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				if (arg0.toString().equals("")) {
					if (isDetailChanged()) {

					} else {
						btnConfirm.setClickable(false);
						btnConfirm.setBackgroundResource(R.color.ColorHint);
					}
				} else {
					btnConfirm.setClickable(true);
					btnConfirm.setBackgroundResource(R.color.ColorBlue);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
	}

	/** 输入框内容是否改变 */
	private boolean isDetailChanged() {
		// Returns true as soon as any one of the three fields differs from its loaded value; for
		// example, changing only the name gives true.
		boolean nameSame = nameEditText.getText().toString()
				.equals(deviceName);
		boolean uidSame = uidEditText.getText().toString().equals(deviceUid);
		boolean passSame = passEditText.getText().toString().equals(
				devicePassword);
		if (nameSame && uidSame && passSame) {
			return false;
		} else {
			return true;
		}
	}

	// 返回
	public void back(View view) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the callback target and ends the device session for the shown UID.
		MainActivity.updatePassActivity = null;
		iViewsClient.exitDevice(vo.getUid());
	}

	// 确定
	public void ok(View view) {
		// Checks run in order and stop at the first empty field, so only one toast is shown.
		if (TextUtils.isEmpty(nameEditText.getText())) {
			Toast.makeText(DetailActivity.this, R.string.language133,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(uidEditText.getText())) {
			Toast.makeText(DetailActivity.this, R.string.language134,
					Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(passEditText.getText())) {
			Toast.makeText(DetailActivity.this, R.string.language135,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String passString1 = editpassEditText1.getText().toString();
		String passString2 = editpassEditText2.getText().toString();
		passText = passEditText.getText().toString();
		// Both new-password fields empty means a local edit only: name, password and UID are
		// written to the database and SetActivity is started without finishing this one.
		if (TextUtils.isEmpty(passString1) && TextUtils.isEmpty(passString2)) {
			// 修改基本信息
			String name = nameEditText.getText().toString();
			String password = passEditText.getText().toString();
			vo.setPassword(password);
			vo.setName(name);
			vo.setUid(uidEditText.getText().toString());
			DeviceDao dao = new DeviceDao(DetailActivity.this);
			dao.update(vo.getId(), vo);
			Intent intent = new Intent(DetailActivity.this, SetActivity.class);
			startActivity(intent);

		} else {
			// 修改密码
			int wifiState = wifiManager.getWifiState();
			// Changing the device password needs Wi-Fi on.
			if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
				Toast.makeText(this, R.string.language129, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			// The two new-password entries must match exactly; connecting runs on its own thread
			// and login is sent 1 s later.
			if (passString1.equals(passString2)) {
				// 连接设备
				Thread thread = new Thread() {
					@Override
					public void run() {
						iViewsClient.connectDevice(vo.getUid(), MainActivity.callback);
					}
				};
				thread.start();
				// 登录
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGIN, 0, vo
								.getUid(), passText.getBytes(), passText
								.getBytes().length);
					}
				}, 1000);
				pass = passString1;
				isLoginAnswered = false;
				// Not cancelable, so the user cannot close the progress dialog; only the handler
				// steps dismiss it.
				builder = new AlertDialog.Builder(this).setCancelable(false);
				// 修改密码
				view = LayoutInflater.from(DetailActivity.this).inflate(
						R.layout.dialog_edit_pass, null);
				dialog = builder.create();
				dialog.show();
				dialog.setContentView(view);

				// Login timeout: 7 s after ok(), the dialog is dismissed; with no loginPass answer
				// yet, a logout request with an empty payload is sent and the device session is
				// ended.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (isLoginAnswered == false) {
							iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0,vo.getUid(),new byte[1],0);
							iViewsClient.exitDevice(vo.getUid());
							Toast.makeText(DetailActivity.this, getResources().getString(R.string.language121), Toast.LENGTH_SHORT).show();
						
						}
					}
				}, 7000);
			} else {
				// 两次密码不相同
				Toast.makeText(this, R.string.language20, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void editPass(boolean flag) {
		// isPassChanged only moves from false to true; a false flag leaves it as it is.
		if (flag == true) {
			isPassChanged = flag;
		}
	}

	@Override
	public void loginPass(boolean flag) {
		// Marks the login as answered before posting, so the 7 s timeout in ok() does not log out
		// a session that got a reply.
		isLoginAnswered = true;
		if (flag) {
			handler.sendEmptyMessage(1);
		} else {
			handler.sendEmptyMessage(2);
		}

	}

	@Override
	public void isLocad(boolean flag) {
		// The flag is ignored; any call shows the new-password area.
		handler.sendEmptyMessage(55);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch down that reaches the activity, outside any view that consumes it, hides the
		// soft keyboard for the focused view.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			View localView = getCurrentFocus();
			if (localView != null && localView.getWindowToken() != null) {
				imm.hideSoftInputFromWindow(localView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

		}
		return super.onTouchEvent(event);
	}

}
