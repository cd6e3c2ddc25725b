/*
 * Same add-device form as the manual entry screen, but pre-filled from a DeviceVo passed in the
 * intent. On a valid submit it first bumps a counter in the "config" preferences, then refuses a
 * UID already stored. Otherwise it saves the device, flags the list as changed and returns to
 * MainActivity.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

import java.util.List;

public class EnterDeviceActivity2 extends Activity {

	/**
	 * Device read from the "device" intent extra; onCreate needs this extra to be present, since
	 * it reads the name, UID and password from it straight away.
	 */
	private DeviceVo deviceVo;
	private EditText nameText,uidText,passText;
	private Button okView;
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_device);
		
		nameText = findViewById(R.id.edit_name);
		uidText = findViewById(R.id.edit_uid);
		passText = findViewById(R.id.edit_pass);
		okView = findViewById(R.id.ok_text);
		getDevice();
		nameText.setText(deviceVo.getName());
		uidText.setText(deviceVo.getUid());
		passText.setText(deviceVo.getPassword());
	}
	
	private void getDevice(){
		Intent intent = getIntent();
		deviceVo = new DeviceVo();
		// The DeviceVo created above is replaced at once by the deserialised extra.
		deviceVo = (DeviceVo) intent.getSerializableExtra("device");
	}
	
	public void ok(View view){
		if(TextUtils.isEmpty(nameText.getText())){
			setToast(R.string.language133);
		}else if(TextUtils.isEmpty(uidText.getText())){
			setToast(R.string.language134);
		}else if(TextUtils.isEmpty(passText.getText())){
			setToast(R.string.language135);
		}else if(uidText.getText().toString().length()!=20){
			// Same order of checks as the manual form; only a UID of exactly 20 characters goes
			// on.
			setToast(R.string.language144);
		}else{

            
			SharedPreferences spf = getSharedPreferences("config", 0);
			// Counter defaults to 1, so the first valid submit stores 2. It is written before the
			// duplicate check, so a rejected duplicate still increments it.
			int count = spf.getInt("num", 1);
			SharedPreferences.Editor editor = spf.edit();
			editor.putInt("num", count+1);
			editor.commit();
			String name1 = nameText.getText().toString();
			 String pass = passText.getText().toString();
			 String uid = uidText.getText().toString();
			 
			        DeviceVo vo = new DeviceVo(name1, pass, uid);
					DeviceDao dao = new DeviceDao(this);
					List<DeviceVo> dList = dao.findAll();
					// Exact UID match against every stored device; a match shows a toast and keeps
					// the form open.
					for (int i = 0; i < dList.size(); i++) {
						if(dList.get(i).getUid().equals(uid)){
							setToast(R.string.language116);
							return;
						}
					}
					dao.addDevice(vo);
					// Tells MainActivity to reload its list; this activity then finishes.
					MainActivity.isDListChanged = true;
					Intent intent1 = new Intent(EnterDeviceActivity2.this, MainActivity.class);
					startActivity(intent1);
					finish();
				}
			}
		
		
		
	
	
	/**
	 * Cancels any earlier toast so rapid failures do not queue messages.
	 */
	private void setToast(int id){
		if(toast!=null){
			toast.cancel();
		}
		
		toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		toast.show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(toast!=null){
			toast.cancel();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			View localView = getCurrentFocus();
			if(localView!=null && localView.getWindowToken()!=null){
				imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			
		}
		return super.onTouchEvent(event);
	}
	
	public void back(View view){
		finish();
	}
	}
