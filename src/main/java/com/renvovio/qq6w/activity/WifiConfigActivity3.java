/*
 * Shows the final screen of the Wi-Fi setup, which WifiConfigActivity2 opens after a device is
 * found; its button leads back to MainActivity.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvovio.qq6wMyVacBot.R;

public class WifiConfigActivity3 extends Activity {

    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config3);

        okButton = findViewById(R.id.config3_button);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Starts MainActivity without finishing this screen or setting any intent flags.
                Intent intent = new Intent(WifiConfigActivity3.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

}
