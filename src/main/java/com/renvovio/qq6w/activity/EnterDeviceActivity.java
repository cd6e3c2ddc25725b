/*
 * Form for adding a device by hand: it checks the name, UID and password fields and requires a UID
 * of exactly 20 characters. It refuses a UID already stored, otherwise saves the new DeviceVo. It
 * then flags MainActivity's device list as changed and returns to MainActivity.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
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

public class EnterDeviceActivity extends Activity {

	
	private EditText nameText,uidText,passText;
	private Button okView;
	/**
	 * One toast at a time: setToast cancels the previous one, and onPause cancels any still
	 * showing.
	 */
	private Toast toast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_device);
		
		nameText = findViewById(R.id.edit_name);
		uidText = findViewById(R.id.edit_uid);
		passText = findViewById(R.id.edit_pass);
		okView = findViewById(R.id.ok_text);
		

	}
	
	public void ok(View view){
		// The checks stop at the first failure; a 19- or 21-character UID shows the length
		// message.
		if(TextUtils.isEmpty(nameText.getText())){
			setToast(R.string.language133);
		}else if(TextUtils.isEmpty(uidText.getText())){
			setToast(R.string.language134);
		}else if(TextUtils.isEmpty(passText.getText())){
			setToast(R.string.language135);
		}else if(uidText.getText().toString().length()!=20){
			setToast(R.string.language144);
		}else{
			String name = nameText.getText().toString();
			String pass = passText.getText().toString();
			String uid = uidText.getText().toString();
			
			if(TextUtils.isEmpty(name)||TextUtils.isEmpty(pass)||TextUtils.isEmpty(uid)){
				setToast(R.string.language114);
				return;
			}else{
				DeviceVo vo = new DeviceVo(name, pass, uid);
				DeviceDao dao = new DeviceDao(this);
				// Linear scan of all stored devices; the UID match uses String.equals, so it is
				// exact and case-sensitive.
				List<DeviceVo> dList = dao.findAll();
				for (int i = 0; i < dList.size(); i++) {
					if(dList.get(i).getUid().equals(uid)){
						setToast(R.string.language116);
						return;
					}
				}
				dao.addDevice(vo);
				// Static flag that tells MainActivity its device list must be reloaded.
				MainActivity.isDListChanged = true;
				Intent intent = new Intent(EnterDeviceActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}
		
	}
	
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
