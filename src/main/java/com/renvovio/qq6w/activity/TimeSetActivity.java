/*
 * Shows the device's alarm timers as a list and lets the user switch them on or off, delete them
 * or open an editor for one. On creation the activity registers itself with MainActivity as the
 * GetTime callback. It then sends the phone's local time to the device and asks for the timer
 * table. The device's reply comes back through getTime and is posted to the main handler, which
 * parses the four "/"-separated slots into the shared static list and refreshes the adapter.
 * Toggling or deleting rebuilds the full four-slot string, sends it with SET_TIMER_INFO and asks
 * again with GET_TIMER_INFO, so the list is always redrawn from the device's reply.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.vo.DeviceTimeVo;
import com.renvovio.qq6wMyVacBot.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSetActivity extends Activity implements GetTime{
	
	private TimeShowAdapter adapter ;
	/**
	 * Holds only the visible slots, in the device's slot order, so it has at most four entries.
	 * Being static, it outlives this activity, and the position sent to TimeItemSetActivity
	 * indexes into it.
	 */
	public static ArrayList<DeviceTimeVo> deviceTimeVos = new ArrayList<DeviceTimeVo>();
	
	private ListView listView;
	private ImageButton itnAdd;
	private int no=0;
	
	/**
	 * Latest raw timer reply; getTime writes it and the main handler reads it, so only the most
	 * recent reply is parsed.
	 */
	private String dataS = null;
	ArrayList<Integer> n = null;
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * parsing and adapter updates below run there, whatever thread delivers getTime.
	 */
	Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==110) {
				if (dataS==null) {
					return;
				}
				String str[] = dataS.split("/");
				// String.split drops trailing empty strings, so a reply that ends in "/" still
				// yields exactly four slots.
				if (str == null||str.length!=4) {
					return;
				}
				// The list is cleared only once the reply is checked, so a null or malformed reply
				// leaves the rows shown as they were.
				deviceTimeVos.removeAll(deviceTimeVos);
				for (int i = 0; i < str.length; i++) {
					//如果是隐藏的闹钟，则不显示
					if (!str[i].substring(0, 1).equals("1")) {
						continue;
					}
					// Slot layout is "MMMMMMMM-S-HHMM-0000". For example, "10000011-1-0730-0000"
					// is visible, has days [2,1], is on and fires at 07:30.
					DeviceTimeVo vo = new DeviceTimeVo();
					n = new ArrayList<Integer>();
					String numS = str[i].substring(0, 8);
					// Character 0 is the visibility flag and is skipped. Character 1 maps to day
					// 0, and characters 2 to 7 map to days 6 down to 1. The list therefore starts
					// with 0 if it is set, then holds the remaining days in descending order.
					for (int j = 0; j < numS.length(); j++) {
						if (numS.substring(j, j+1).equals("1")) {
							if (j==1) {
								n.add(0);
							}else if(j==0){
								continue;
							}else {
								n.add(8-j);
							}
						}
					}
					vo.nums = n;
					// Any state character other than "0" counts as on.
					String state = str[i].substring(9,10);
					if (state.equals("0")) {
						vo.isStart = false;
					}else {
						vo.isStart = true;
					}
					// Fixed offsets: hours at 11 to 12 and minutes at 13 to 14. A non-numeric
					// field throws NumberFormatException here.
					String hs = str[i].substring(11,13);
					vo.h = Integer.parseInt(hs);
					String ms = str[i].substring(13,15);
					vo.m = Integer.parseInt(ms);
					System.out.println(numS + "===" + state + "===" + hs + "==" + ms);
					deviceTimeVos.add(vo);
				}
				showAdd();
				adapter.notifyDataSetChanged();
				
			}
		}
	};
	/**
	 * Handles connection errors reported through coonError by showing a non-cancelable bottom
	 * dialog. Its button returns to MainActivity and closes this screen.
	 */
	Handler handler2 = new Handler(){
		private AlertDialog dialog;
		private Button errorButton;
		private TextView errorTextView;
		
		public void handleMessage(Message msg) {
			if (msg.what==110) {
				View view = LayoutInflater.from(TimeSetActivity.this).inflate(R.layout.prompt_activity, null);
				errorTextView = view.findViewById(R.id.prompt_text3);
				errorButton = view.findViewById(R.id.prompt_button);
				AlertDialog.Builder builder = new AlertDialog.Builder(TimeSetActivity.this).setCancelable(false);
				// The dialog is built and sized only while none is open; the button clears the
				// field when it is pressed.
				if (dialog==null) {
					dialog = builder.create();
					dialog.show();
					//设置对话框布局
					Window window = dialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
					DisplayMetrics dm = new DisplayMetrics();  //取得窗口属性
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					//分辨率
					p.width = dm.widthPixels;    //宽度为屏幕宽度全屏
					// The dialog spans the full screen width and a third of the screen height.
					p.height = dm.heightPixels/3;    //高度设置为屏幕高度的三分之一
					window.setAttributes(p);     //设置生效
					dialog.setContentView(view);
				}
				errorTextView.setText(R.string.language110);
				errorButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
						startActivity(new Intent(TimeSetActivity.this, MainActivity.class));
						finish();
					}
				});
				
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_set_activity);
		MainActivity.setGetTime(this);//在设备-timer的数据返回设备
		byte[] data2 = new byte[4];
		
		adapter = new TimeShowAdapter();
		//设置时间，发送
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		String sdfStr = sdf.format(new Date());
		String sdf2Str = sdf2.format(new Date());
		String s = sdfStr.substring(sdfStr.length()-5, sdfStr.length());
		s = s.substring(0, 3) + ":" + s.substring(3, s.length());
		sdf2Str = sdf2Str + " Zone:" + s;
		
		// The clock is set before the timers are requested, and this happens only on creation, not
		// on restart.
		iViewsClient.sendDataEx(iViewsClient.SET_DEVICE_TIME, 0x00, DeviceAdapter.deviceVo.getUid(), sdf2Str.getBytes(), sdf2Str.length());
		
		listView = findViewById(R.id.time_set_listview);
		//创建适配器并且指定数据源
		listView.setAdapter(adapter);
		
		// Requests the timer table with a four-byte empty payload. The reply arrives
		// asynchronously through getTime.
		iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS, iViewsClient.GET_TIMER_INFO, DeviceAdapter.deviceVo.getUid(), data2,data2.length);
		
		itnAdd = findViewById(R.id.itn_add);
		
	}
	
	
	/**
	 * The standalone add button is shown only while there are no visible timers and is hidden
	 * otherwise.
	 */
	private void showAdd(){
		if (deviceTimeVos!=null&&deviceTimeVos.size()!=0&&itnAdd!=null) {
			
			itnAdd.setVisibility(View.INVISIBLE);
			
		}else if(deviceTimeVos!=null&&deviceTimeVos.size()==0){
			
			itnAdd.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		byte[] data2 = new byte[4];
		// Asks for the table again when the user returns, for example from TimeItemSetActivity, so
		// edits made there are shown.
		iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS, iViewsClient.GET_TIMER_INFO, DeviceAdapter.deviceVo.getUid(), data2,data2.length);
	}
	
	public void add(View view){
		// Four is the number of slots in the device's table, so no further timer can be added once
		// all are visible.
		if (deviceTimeVos.size()==4) {
			Toast.makeText(TimeSetActivity.this, TimeSetActivity.this.getResources().getString(R.string.language122), Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(new Intent(TimeSetActivity.this,TimeItemSetActivity.class));
	}
	
	public void itnAdd(View view){
		if (deviceTimeVos.size() == 4) {
			Toast.makeText(TimeSetActivity.this, TimeSetActivity.this.getResources().getString(R.string.language122), Toast.LENGTH_SHORT).show();
			return;
		}
		startActivity(new Intent(TimeSetActivity.this,TimeItemSetActivity.class));
	}
	
	public void back(View view){
		finish();
	}
	
	
	/**
	 * Binds each DeviceTimeVo to a time_item row and handles the row's toggle, tap and long-press
	 * actions, each of which talks to the device.
	 */
	class TimeShowAdapter extends BaseAdapter{
		
		ViewHodler viewHodler = null;
		@Override
		public int getCount() {
			return deviceTimeVos.size();
		}
		
		@Override
		public Object getItem(int position) {
			return deviceTimeVos.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Rebuilds all four slots with the state of row index forced to on, or to off when isOff
		 * is true, and sends them to the device. Because each slot is prepended while walking the
		 * list from last to first, the string ends up in list order with a trailing "/".
		 */
		public void updateOff(int index , boolean isOff){
			String s = "";
			StringBuffer sb = null;
			for (int i = 0; i < deviceTimeVos.size(); i++) {
				int ii = deviceTimeVos.size() - i - 1;
				sb = new StringBuffer("10000000");
				String state = "0";
				List<Integer> l = deviceTimeVos.get(ii).nums;
				
				if (l!=null) {
					
					for (int j = 0; j < l.size(); j++) {
						// This is the inverse of the parser's mapping: day d sets character 8-d,
						// and day 0 sets character 1. For example, days [2,1] give "10000011".
						int ij = 8 - l.get(j);
						if (ij==8) {
							ij = 1;
						}
						sb.replace(ij, ij+1, "1");
					}
				}
				if (deviceTimeVos.get(ii).isStart) {
					state = "1";
				}else{
					state = "0";
				}
				
				if(index==ii){
					state = isOff?"0":"1";
				}
				
				String hs=deviceTimeVos.get(ii).h<10?"0" + deviceTimeVos.get(ii).h:""+deviceTimeVos.get(ii).h;
				String ms=deviceTimeVos.get(ii).m<10?"0" + deviceTimeVos.get(ii).m:""+deviceTimeVos.get(ii).m;
				s = sb.toString() + "-" + state + "-" + hs + ms + "-0000" + "/" + s;
				System.out.println("打印" + s);
			}
			// Empty slots pad the table to four entries. Slots that the parser skipped as hidden
			// are not in the list, so they are overwritten here.
			if (deviceTimeVos.size()<4) {
				for (int i = 0; i < 4-deviceTimeVos.size(); i++) {
					s = s + "00000000-0-0000-0000" + "/";
				}
			}
			byte[] data2 = new byte[4];
			iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS, iViewsClient.SET_TIMER_INFO, DeviceAdapter.deviceVo.getUid(), s.getBytes(), s.length());
			// Re-reading the table after writing it makes the list reflect what the device stored.
			iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS, iViewsClient.GET_TIMER_INFO, DeviceAdapter.deviceVo.getUid(), data2,data2.length);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				viewHodler = new ViewHodler();
				convertView = LayoutInflater.from(TimeSetActivity.this).inflate(R.layout.time_item, null);
				viewHodler.startTextView = convertView.findViewById(R.id.time_item_startText);
				viewHodler.timeTextView = convertView.findViewById(R.id.time_item_timeText);
				viewHodler.dateTextView = convertView.findViewById(R.id.time_item_dateText);
				viewHodler.imageButton = convertView.findViewById(R.id.time_item_button);
				convertView.setTag(viewHodler);
			}else{
				viewHodler = (ViewHodler) convertView.getTag();
			}
			
			convertView.setBackgroundResource(R.drawable.view_button);
			if(deviceTimeVos.get(position).isStart){
				viewHodler.startTextView.setText(R.string.language92);
			}else{
				viewHodler.startTextView.setText(R.string.language93);
			}
			String hs=deviceTimeVos.get(position).h<10?"0" + deviceTimeVos.get(position).h:""+deviceTimeVos.get(position).h;
			String ms=deviceTimeVos.get(position).m<10?"0" + deviceTimeVos.get(position).m:""+deviceTimeVos.get(position).m;
			viewHodler.timeTextView.setText(hs + ":" + ms);
			
			List<Integer> l = deviceTimeVos.get(position).nums;
			String s = "";
			// The date label is chosen by the day list: exactly [5,4,3,2,1] gives one fixed
			// string, all seven days another, and an empty list a third. Any other list joins the
			// per-day names from DateSetActivity.texts2, indexed by day number.
			if (l.size() == 5 && l.get(0) == 5 && l.get(1) == 4 && l.get(2) == 3 && l.get(3) == 2 && l.get(4) == 1) {
				s = TimeSetActivity.this.getString(R.string.language94);
			}else if (l.size()>0&&l.size()!=7) {
				for (int i = 0; i < l.size(); i++) {
					if (i!=l.size()-1) {
						s = s + TimeSetActivity.this.getResources().getString(DateSetActivity.texts2[l.get(i)]) + ",";
					}else{
						s = s + TimeSetActivity.this.getResources().getString(DateSetActivity.texts2[l.get(i)]);
					}
				}
			}else if(l.size() == 7){
				s = TimeSetActivity.this.getResources().getString(R.string.language113);
			}else{
				s = TimeSetActivity.this.getResources().getString(R.string.language84);
			}
			
			// The computed label is stored on the value object so the check below can compare
			// against it.
			deviceTimeVos.get(position).dates = s;
			
			//设置时间的文字颜色为灰色
			Time t = new Time();
			t.setToNow();
			int h = t.hour;
			int m = t.minute;
			// For a timer with no days, a time at or before the current hour and minute is drawn
			// grey with a different label. For example, 07:30 checked at 08:00 matches the first
			// branch, and 08:00 checked at 08:00 matches the second.
			if (deviceTimeVos.get(position).dates.equals(TimeSetActivity.this.getResources().getString(R.string.language84))) {
				viewHodler.dateTextView.setText(TimeSetActivity.this.getResources().getString(R.string.language84));
				if (Integer.parseInt(hs)<h) {
					viewHodler.dateTextView.setTextColor(0xffa6a6a6);
					viewHodler.timeTextView.setTextColor(0xffa6a6a6);
					viewHodler.dateTextView.setText(TimeSetActivity.this.getResources().getString(R.string.language127));
				}else if (Integer.parseInt(hs) == h && Integer.parseInt(ms)<=m) {
					viewHodler.dateTextView.setTextColor(0xffa6a6a6);
					viewHodler.timeTextView.setTextColor(0xffa6a6a6);
					viewHodler.dateTextView.setText(TimeSetActivity.this.getResources().getString(R.string.language127));
				}else{
					viewHodler.dateTextView.setTextColor(0xff333333);
					viewHodler.timeTextView.setTextColor(0xff333333);
				}
				
			}else{
				viewHodler.dateTextView.setTextColor(0xff333333);
				viewHodler.timeTextView.setTextColor(0xff333333);
				viewHodler.dateTextView.setText(s);
			}
			
			if (deviceTimeVos.get(position).isStart) {
				viewHodler.imageButton.setBackgroundResource(R.drawable.on);
			}else {
				viewHodler.imageButton.setBackgroundResource(R.drawable.off);
			}
			
			viewHodler.imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is flipped locally first and then sent to the device; the second
					// argument of updateOff is the new off state.
					deviceTimeVos.get(position).isStart = !deviceTimeVos.get(position).isStart;
					if (deviceTimeVos.get(position).isStart) {
						viewHodler.imageButton.setBackgroundResource(R.drawable.on);
						updateOff(position,false);
					}else{
						viewHodler.imageButton.setBackgroundResource(R.drawable.off);
						updateOff(position,true);
					}
					notifyDataSetChanged();
					
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TimeSetActivity.this,TimeItemSetActivity.class);
					// TimeItemSetActivity receives the row index into the static list.
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			
			//长按每一项，并弹出删除对话框
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					View view = LayoutInflater.from(TimeSetActivity.this).inflate(R.layout.dialog_delete, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(TimeSetActivity.this).setCancelable(false);
					TextView text = view.findViewById(R.id.delete_text);
					text.setText(R.string.language123);
					
					final AlertDialog dialog = builder.create();
					dialog.show();
					dialog.setContentView(view);
					Button deleteButton = view.findViewById(R.id.delete_ok);
					Button cancelButton = view.findViewById(R.id.delete_cancel);
					
					deleteButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String s = "";
							StringBuffer sb = null;
							for (int i = 0; i < deviceTimeVos.size(); i++) {
								int ii = deviceTimeVos.size() - i - 1;
								// The selected row is written back with its visibility flag and
								// state cleared but its days and time kept. For example,
								// "10000011-1-0730-0000" becomes "00000011-0-0730-0000", which the
								// parser then skips, so the row disappears after the refresh.
								sb = new StringBuffer("10000000");
								String state = "0";
								List<Integer> l = deviceTimeVos.get(ii).nums;
								
								if (l!=null) {
									
									for (int j = 0; j < l.size(); j++) {
										int ij = 8 - l.get(j);
										if (ij==8) {
											ij = 1;
										}
										sb.replace(ij, ij+1, "1");
									}
								}
								if (deviceTimeVos.get(ii).isStart) {
									state = "1";
								}
								String hs=deviceTimeVos.get(ii).h<10?"0" + deviceTimeVos.get(ii).h:""+deviceTimeVos.get(ii).h;
								String ms=deviceTimeVos.get(ii).m<10?"0" + deviceTimeVos.get(ii).m:""+deviceTimeVos.get(ii).m;
								if (position!=ii) {
									s = sb.toString() + "-" + state + "-" + hs + ms + "-0000" + "/" + s;
								}else{
									String s2 = sb.substring(1, 8);
									s2 = "0" + s2;
									s = s2 + "-0-" + hs + ms + "-0000" + "/" + s;
								}
								System.out.println("打印" + s);
							}
							if (deviceTimeVos.size()<4) {
								for (int i = 0; i < 4-deviceTimeVos.size(); i++) {
									s = s + "00000000-0-0000-0000" + "/";
								}
							}
							byte[] data2 = new byte[4];
							iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS, iViewsClient.SET_TIMER_INFO, DeviceAdapter.deviceVo.getUid(), s.getBytes(), s.length());
							iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS, iViewsClient.GET_TIMER_INFO, DeviceAdapter.deviceVo.getUid(), data2,data2.length);
							dialog.dismiss();
						}
					});
					cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Returning true consumes the long press, so the click listener does not also
					// run.
					return true;
				}
			});
			return convertView;
		}
		
	}
	class ViewHodler{
		TextView startTextView;
		TextView timeTextView;
		TextView dateTextView;
		ImageButton imageButton;
	}
	
	@Override
	public void getTime(String string) {
		dataS = string;
		handler.sendEmptyMessage(110);
	}
	
	@Override
	public void coonError() {
		handler2.sendEmptyMessage(110);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the GetTime reference in MainActivity so that later replies are not delivered to
		// this finished activity.
		MainActivity.getTime = null;
	}
	
	class DateRun implements Runnable{
		@Override
		public void run() {
		}
		
	}
}
