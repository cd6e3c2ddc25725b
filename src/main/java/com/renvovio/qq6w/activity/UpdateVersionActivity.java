/*
 * Shows the old and new version strings passed in the starting intent, sends the device an update
 * request when ok is tapped, and animates a progress bar once MainActivity calls updateOk.
 * updateOk posts message 101; the handler then starts a thread that raises progress and posts
 * message 100 per step. At 100 a dialog counts down, then stores the new version and opens
 * SetActivity. Message 102 only shows a toast.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

public class UpdateVersionActivity extends Activity implements UpdateOk{

	private TextView oldTextView;
	private TextView newTextView;
	private SeekBar seekBar;
	private TextView barTextView;
	private Button okButton;
	private RelativeLayout layout;
	
	private String version;
	private String oldVersion;
	/**
	 * Shared between the counting thread, which writes it, and the handler, which reads it; it
	 * runs from 0 up to 100.
	 */
	private int progress;
	
	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_version_activity);
		oldTextView = findViewById(R.id.update_old_version);
		newTextView = findViewById(R.id.update_new_version);
		seekBar = findViewById(R.id.update_seekBar);
		// Disabled so the user cannot drag it; only the handler moves the bar.
		seekBar.setEnabled(false);
		seekBar.setClickable(false);
		barTextView = findViewById(R.id.update_bar_text);
		
		okButton = findViewById(R.id.update_ok);
		
		layout = findViewById(R.id.update_relative);
		
		// Must run after the views are looked up, because initData writes into oldTextView and
		// newTextView.
		initData();
		//将UpdateOk接口设置为本类
		MainActivity.setOk(UpdateVersionActivity.this);
	}

	/**
	 * 初始化要传递的版本
	 */
	private void initData() {
		Intent intent = getIntent();
		version = intent.getStringExtra("version");
		oldVersion = intent.getStringExtra("oldVersion");
		oldTextView.setText(oldVersion);
		newTextView.setText(version);
	}

	public void back(View view){
		finish();
	}
	
	/**
	 * 点击ok给设备发送升级指令
	 */
	public void ok(View view){
		DeviceVo deviceVo = DeviceAdapter.deviceVo;
		byte[] b = new byte[4];
		// Sends the update request with a four-byte zeroed payload to the device in
		// DeviceAdapter.deviceVo; the progress bar starts only when updateOk is called back.
		iViewsClient.sendDataEx(iViewsClient.GET_UPDATE_DEVICE, 0, deviceVo.getUid(), b, 0);
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting 100 makes the counting thread's loop end at its next check, so it stops posting
		// messages after the screen is gone.
		progress = 100;
	}

	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 100){
				seekBar.setProgress(progress);
				// The label is the string resource followed by the percent, e.g. progress 37 shows
				// the text plus "37%".
				barTextView.setText(getResources().getString(R.string.language45)+progress+"%");
				
				// The thread's last message is sent just after progress reaches 100, so the dialog
				// opens once per run.
				if (progress == 100) {
					//升级成功就将version写入本地
					View inflate = LayoutInflater.from(UpdateVersionActivity.this).inflate(R.layout.dialog_update, null);
					textView = inflate.findViewById(R.id.update_dialog_text);
					AlertDialog.Builder builder = new AlertDialog.Builder(UpdateVersionActivity.this);
					final AlertDialog create = builder.create();
					create.show();
					create.setContentView(inflate);
					@SuppressWarnings("deprecation")
					CountDownTimer timer = new CountDownTimer(5000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							textView.setText(millisUntilFinished/1000+"");
						}
						@Override
						public void onFinish() {
							SharedPreferences sharedPreferences = 
									UpdateVersionActivity.this.getSharedPreferences("config", MODE_PRIVATE);
							SharedPreferences.Editor edit = sharedPreferences.edit();
							// The new version is saved only after the countdown ends, not when the
							// request is sent.
							edit.putString("version", version);
							edit.commit();
							create.dismiss();
							//跳转到设置界面
 							Intent intent = new Intent(UpdateVersionActivity.this, SetActivity.class);
							startActivity(intent);
						}
					};
					timer.start();
				}
			}else if(msg.what == 101){
				okButton.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				//传输开始后开始掉用seekbar动画
				new Thread(){
					public void run() {
						//模拟下载进度，每200毫秒加1
						while(progress < 100){
							try {
								sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							progress=progress+1;
							handler.sendEmptyMessage(100);
						}
					};
				}.start();
			}else if(msg.what == 102){
				Toast.makeText(UpdateVersionActivity.this, getResources().getString(R.string.language130), Toast.LENGTH_SHORT).show();
			}
		}; 
	};
	@Override
	public void updateOk(int type) {
		// The type argument is not used; every callback starts the progress display.
		handler.sendEmptyMessage(101);
	}
}
