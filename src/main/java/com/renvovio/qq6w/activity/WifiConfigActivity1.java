/*
 * First step of Wi-Fi configuration: next opens WifiConfigActivity2, and cancel closes this
 * screen.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvovio.qq6wMyVacBot.R;

public class WifiConfigActivity1 extends Activity {

	private Button cancelButton;
	private Button nextButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config1);
		cancelButton = findViewById(R.id.config1_cancel);
		nextButton = findViewById(R.id.config1_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen is not finished here, so pressing back in step two returns to it.
				Intent intent = new Intent(WifiConfigActivity1.this, WifiConfigActivity2.class);
				startActivity(intent);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
