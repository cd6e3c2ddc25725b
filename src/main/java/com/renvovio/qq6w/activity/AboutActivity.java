/*
 * Shows the app's version and the selected device's firmware version, and offers an update when
 * the device reports a different one. onCreate shows the firmware version cached in
 * SharedPreferences under uid + "version", sends a GET_VERSION request, and registers this
 * activity with MainActivity so that replies reach version(String). That method splits the reply
 * and posts message 1 to the handler. The handler refreshes the text, saves the current version
 * and shows the update button only when the two parts differ.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

public class AboutActivity extends Activity implements updateVersion {
	private TextView textView1, textView2;
	private Button button;
	private String version;
	private String oldVersion;
	private SharedPreferences preferences;
	private String uid;
	private boolean isUpdate;
	private ImageButton imageButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);

		textView1 = findViewById(R.id.about_text1);
		textView2 = findViewById(R.id.about_text2);

		button = findViewById(R.id.about_ok);

		imageButton = findViewById(R.id.about_back);

		uid = DeviceAdapter.deviceVo.getUid();

		preferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		// This is an empty string when no version has been cached for this uid yet.
		oldVersion = preferences.getString(uid + "version", "");
		textView1.setText("v" + getVersion());
		textView2.setText(getString(R.string.language24) + "\t" + oldVersion);
		version();

		// Until a reply arrives, version equals the cached value, so ok() sends the same string as
		// both extras.
		version = oldVersion;
		isUpdate = false;
		MainActivity.setUpdateVersion(this);
	}

	public void back(View v) {
		finish();
	}

	public void ok(View v) {
		Intent intent = new Intent(AboutActivity.this,
				UpdateVersionActivity.class);
		intent.putExtra("oldVersion", oldVersion);
		intent.putExtra("version", version);
		startActivity(intent);
	}

	public void version() {

		DeviceVo deviceVo = DeviceAdapter.deviceVo;
		byte[] sendBytes = new byte[4];
		iViewsClient.sendDataEx(iViewsClient.GET_VERSION, 0,
				deviceVo.getUid(), sendBytes, 0);

	}

	public String getVersion() {

		PackageManager packageManager = getPackageManager();
		// Stays empty if the package lookup fails, so the label then reads just "v".
		String versionname = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			versionname = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionname;
	}

	/**
	 * The handler is created during construction on the main thread, so it binds to that thread's
	 * looper. Views are then updated there, whichever thread calls version(String).
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			textView2.setText(getResources().getString(R.string.language24)
					+ "\t" + oldVersion);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(uid + "version", oldVersion);
			editor.commit();
			if (msg.what == 1) {

				if (!oldVersion.equals(version)) {
					button.setVisibility(View.VISIBLE);
					button.setText(getResources().getString(R.string.language26)
							+ version);
				} else {
					button.setVisibility(View.INVISIBLE);
				}
			}

		}

	};

	@Override
	public void version(String version) {
		// expected format: "current/latest"
		String[] s = version.split("/");
		// A reply with no slash, or with nothing after it, is ignored: "1.2/" splits to one
		// element. For "1.2/1.3", oldVersion becomes 1.2 and version becomes 1.3, and the handler
		// shows the update button labelled with 1.3.
		if (s.length > 1) {
			AboutActivity.this.version = s[1];
			oldVersion = s[0];
			handler.sendEmptyMessage(1);
		}

	}

}
