package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import com.renvovio.qq6wMyVacBot.R;

public class SplashActivity extends Activity {

	private SeekBar seekBar;
	private int progress;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				seekBar.setProgress(progress);
				// Progress starts at 0 and rises by 2, so it lands exactly on 950 after 475 steps
				// (about 2.4 s at 5 ms each); a step that skipped 950 would never open
				// MainActivity. Later messages that still see 950 find the screen finishing.
				if (progress == 950 && !isFinishing()) {
					Intent intent = new Intent(SplashActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash_activity);

		seekBar = findViewById(R.id.frist_seekbar);
		// With a max of 1000, the bar stops at 95% when the screen switches. It is disabled so the
		// user cannot drag it.
		seekBar.setMax(1000);
		seekBar.setEnabled(false);
		new Thread() {

			@Override
			public void run() {
				// Runs off the UI thread; only the handler touches the SeekBar.
				while (progress < 950) {
					try {
						sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progress += 2;
					System.out.println(progress);
					handler.sendEmptyMessage(100);
				}
			}

		}.start();

	}

}
