/*
 * Binds a list of DeviceVo objects to main_item rows, showing each name and dimming devices that
 * are offline and not searched. Rows reuse views through a holder kept in the view's tag. A tap on
 * a row or on its set button stores the chosen device in the static deviceVo and then calls
 * operateIntent or startIntent on the context, which must therefore be a MainActivity.
 */
package com.renvovio.qq6w.dbutil;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.vo.DeviceVo;
import com.renvovio.qq6wMyVacBot.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private Context context;
	private List<DeviceVo> deviceVos;
	/**
	 * Last device tapped in any row; it is assigned before the MainActivity call so that call can
	 * read it, and it is shared by every adapter instance.
	 */
	public static DeviceVo deviceVo;

	public DeviceAdapter(Context context, List<DeviceVo> deviceVos) {
		super();
		this.context = context;
		this.deviceVos = deviceVos;
	}

	/**
	 * Replaces the list reference without copying it and without notifying the view, so rows
	 * change only after notifyDataSetChanged is called; a null list throws at isEmpty.
	 */
	public void setList(List<DeviceVo> deviceVos) {
		this.deviceVos = deviceVos;
		if (!deviceVos.isEmpty()) {
			System.out.println(deviceVos.get(0).isOffline
					+ "=======================================================================");
		}
	}

	@Override
	public int getCount() {
		return deviceVos.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceVos.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is just the position, so it does not stay with a device when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder saves the three findViewById lookups; a new view stores it in its tag and a
		// recycled view reads it back.
		HanderView handerView = null;
		if (convertView == null) {
			handerView = new HanderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.main_item, null);

			handerView.button = convertView
					.findViewById(R.id.main_item_image);
			handerView.textView = convertView
					.findViewById(R.id.main_item);
			handerView.setImageButton = convertView
					.findViewById(R.id.set_button);
			convertView.setTag(handerView);
		} else {
			handerView = (HanderView) convertView.getTag();
		}
		handerView.textView.setText(deviceVos.get(position).getName());
		final int sp = position;
		// Colour and alpha are set in every branch because a recycled convertView keeps the
		// previous row's look. When isOffline is false the row always shows as online.
		if (deviceVos.get(position).isOffline) {
			if (deviceVos.get(position).isSearched) {
				handerView.textView.setTextColor(0xFF333333);
				handerView.button.setAlpha(1f);
				Log.e("ADAPTER", position + "-----getView: ONLINE");
			} else {
				handerView.textView.setTextColor(0xFFA6A6A6);
				handerView.button.setAlpha(0.5f);
				Log.e("ADAPTER", position + "-----getView: OFFLINE");
			}
		} else {
			handerView.textView.setTextColor(0xFF333333);
			handerView.button.setAlpha(1f);
			Log.e("ADAPTER", position + "-----getView: ONLINE");
		}

		// Listeners are set again on every call because a recycled view would otherwise still act
		// on the row it last showed.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deviceVo = deviceVos.get(sp);
				((MainActivity) context).operateIntent(position);
			}
		});
		handerView.setImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceVo = deviceVos.get(sp);
				((MainActivity) context).startIntent(sp);
			}
		});
		return convertView;
	}

	/**
	 * View holder kept in each row's tag; fields are filled once when the row is inflated.
	 */
	class HanderView {
		Button button;
		TextView textView;
		ImageButton setImageButton;
	}
}
