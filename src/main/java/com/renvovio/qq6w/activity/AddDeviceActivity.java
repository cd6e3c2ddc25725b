/*
 * Lists devices found by a network search and lets the user add one from the list, enter one by
 * hand, or configure Wi-Fi. The field list aliases the static MainActivity.list, which search
 * results are read from. onResume and flush call searchDevices and, after a delay, send message
 * 110; its handler re-reads MainActivity.list and redraws FundAdapter. Tapping a row checks the
 * uid against devices saved through DeviceDao, then either shows a toast or opens
 * EnterDeviceActivity2. onStop and onDestroy empty the shared list, so each return to the screen
 * starts from a new search.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

import java.io.Serializable;
import java.util.List;

public class AddDeviceActivity extends Activity {

	private LinearLayout layout_add, layout_wifi;
	private List<DeviceVo> list;
	private FundAdapter adapter;
	private ListView listView;
	private Toast toast;
	private ImageButton backImageButton, flushImageButton;
	private WifiManager wifiManager;
	private boolean ist;
	private int status;

	iViewsClient.iViewsClientCallback callback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		
		listView = findViewById(R.id.fund_device);
		layout_add = findViewById(R.id.hand_add_layout);
		layout_wifi = findViewById(R.id.config_wifi);
		backImageButton = findViewById(R.id.add_back);
		flushImageButton = findViewById(R.id.flush_button);

		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		list = MainActivity.list;
		adapter = new FundAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				boolean b = false;

				String uid = list.get(position).getUid();
				DeviceDao dao = new DeviceDao(AddDeviceActivity.this);
				List<DeviceVo> vos = dao.findAll();

				if (list.size() > 0) {
					// The loop scans all saved devices without stopping at the first match. b ends
					// true if any saved uid equals the tapped one, and each match cancels the
					// previous toast so only one stays on screen.
					for (int i = 0; i < vos.size(); i++) {
						if (vos.get(i).getUid().equals(uid)) {
							if (toast != null) {
								toast.cancel();
							}
							toast = Toast.makeText(AddDeviceActivity.this,
									getString(R.string.language116),
									Toast.LENGTH_SHORT);
							toast.show();
							b = true;
						}
					}
				}

				if (!b) {
					Intent intent = new Intent(AddDeviceActivity.this,
							EnterDeviceActivity2.class);
					// The cast requires DeviceVo to implement Serializable; otherwise it throws
					// ClassCastException at runtime.
					intent.putExtra("device", (Serializable) list.get(position));
					startActivity(intent);
				}

			}

		});

		layout_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddDeviceActivity.this,
						EnterDeviceActivity.class);
				startActivity(intent);
			}

		});

		layout_wifi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				System.out.println(wifiManager.getWifiState());
				// Any state other than disabled, including enabling or unknown, goes to the config
				// screen.
				if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {// WIFI没打开

					LayoutInflater inflater = LayoutInflater
							.from(AddDeviceActivity.this);
					View view = inflater.inflate(R.layout.dialog_wifi_error,
							null);

					AlertDialog dialog = new AlertDialog.Builder(AddDeviceActivity.this)
							.create();
					// setContentView comes after show() because the AlertDialog installs its own
					// layout when it is first shown, which would otherwise replace the inflated
					// view.
					dialog.show();
					dialog.setContentView(view);

				} else {

					Intent intent = new Intent(AddDeviceActivity.this,
							WifiConfigActivity1.class);
					startActivity(intent);

				}

			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (toast != null) {
			toast.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("AddDeviceActivity", "onDestroy: ");
		ist = false;
		// Calling removeAll with the list itself empties it. While list still references
		// MainActivity.list, this also clears the shared search results.
		list.removeAll(list);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e("AddDeviceActivity", "onStop: ");
		ist = false;
		list.removeAll(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("AddDeviceActivity", "onResume: ");
		if (adapter != null && handler != null) {
			getList();
		}

	}
	/**
	 * Starts a search, then after 500 ms re-reads MainActivity.list and sends 110 to redraw. The
	 * adapter is only notified at that moment, so results that arrive later stay undrawn until the
	 * next refresh.
	 */
	public void getList(){
		iViewsClient.searchDevices();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				list=MainActivity.list;
				handler.sendEmptyMessage(110);
			}
		}, 500);
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 110) {
				list = MainActivity.list;
				adapter.notifyDataSetChanged();
			}
		}

	};

	public void back(View v) {
		finish();
	}

	public void flush(View v) {

		ist = true;
		list.removeAll(list);
		// When list and MainActivity.list are the same object, the removeAll above has already
		// emptied both, and this call finds nothing left.
		MainActivity.list.removeAll(MainActivity.list);

		iViewsClient.searchDevices();

		Log.e("AddDeviceActivity", "flush: ");

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.flush);
		flushImageButton.startAnimation(animation);
		
		// Redraws after 1 s to show whatever the search has added by then. The spin animation runs
		// for 5 s regardless of results.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(110);
			}
		}, 1000);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				flushImageButton.clearAnimation();
			}
		}, 5000);

	}

	class FundAdapter extends BaseAdapter {

		/**
		 * Reads the field on each call, so reassigning list in the handler takes effect on the
		 * next notifyDataSetChanged.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled row is offered. Reused rows carry their ViewHolder in
			// the tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddDeviceActivity.this)
						.inflate(R.layout.fund_item, null);
				holder.nameText = convertView
						.findViewById(R.id.fund_item_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameText.setText(list.get(position).getUid());
			return convertView;
		}

		class ViewHolder {
			TextView nameText;
		}

	}

}
