/*
 * Settings menu for the device currently held in DeviceAdapter.deviceVo. It opens DetailActivity
 * or AboutActivity, or shows a delete confirmation. Deleting removes that device by id from the
 * database, flags MainActivity's list for reload and starts MainActivity.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6wMyVacBot.R;

public class SetActivity extends Activity implements View.OnClickListener{

	private LinearLayout detailLayout,aboutLayout,deleteLayout;
	private ImageButton backImageButton;
	private int position;
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		
		detailLayout = findViewById(R.id.device_detail);
		aboutLayout = findViewById(R.id.device_about);
		deleteLayout = findViewById(R.id.device_delete);
		backImageButton = findViewById(R.id.set_back);
		
		detailLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		deleteLayout.setOnClickListener(this);
		
		// Defaults to -1 when the intent carries no position.
		position= getIntent().getIntExtra("position", -1);

	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; the back button is not registered here and is handled by back()
		// instead.
		switch (v.getId()) {
		case R.id.device_detail:
			// DetailActivity reads its device from DeviceAdapter.deviceVo, so no extras are
			// passed.
			Intent intent = new Intent(SetActivity.this,DetailActivity.class);
			startActivity(intent);
			break;
		case R.id.device_about:
			Intent intent1 = new Intent(SetActivity.this,AboutActivity.class);
			startActivity(intent1);
			break;
		case R.id.device_delete:
			// 对话框
			View view = LayoutInflater.from(SetActivity.this).inflate(R.layout.dialog_delete, null);
			// Local dialog used by both buttons below; it is shown before setContentView so the
			// inflated layout replaces the default content.
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.setContentView(view);
			Button ok = view.findViewById(R.id.delete_ok);
			Button cancel = view.findViewById(R.id.delete_cancel);
			ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DeviceDao dao = new DeviceDao(SetActivity.this);
					// Deletes by the id of the shared DeviceAdapter.deviceVo, so it must still
					// point to the device this screen was opened for.
					dao.deleteDevice(DeviceAdapter.deviceVo.getId());
					MainActivity.isDListChanged = true;
					Toast.makeText(SetActivity.this, R.string.language150,Toast.LENGTH_SHORT).show();
					Intent intent3 = new Intent(SetActivity.this, MainActivity.class);
					// MainActivity is started but this activity is not finished.
					startActivity(intent3);
					dialog.dismiss();
				}
			});
			
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			break;

		default:
			break;
		}
	}
	
	public void back(View view){
		finish();
	}
	
}
