/*
 * Lets the user tick any of seven days and hands the choice back through static fields. The caller
 * must set nums to the selected day indices before this screen starts. onCreate builds one row per
 * entry of texts, checked when its index appears in nums. Tapping a row flips its flag and redraws
 * the list. Leaving by the back button or the back key calls getDate, which rewrites nums and
 * isDaySelected from the rows.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.qq6wMyVacBot.R;

import java.util.ArrayList;
import java.util.List;

public class DateSetActivity extends Activity {

	public static Integer[] texts = { R.string.language85,
			R.string.language86, R.string.language87, R.string.language88,
			R.string.language89, R.string.language90, R.string.language91 };

	public static Integer[] texts2 = { R.string.language137,
			R.string.language138, R.string.language139, R.string.language140,
			R.string.language141, R.string.language142, R.string.language143 };

	public static boolean[] isDaySelected = new boolean[7];
	/**
	 * nums is never initialized here. It must be non-null before onCreate, or dataInit throws
	 * NullPointerException.
	 */
	public static ArrayList<Integer> nums;

	private ListView listView;
	private DateAdapter adapter;
	private List<TextHodler> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_set_activity);

		list = new ArrayList<TextHodler>();
		dataInit();

		adapter = new DateAdapter();
		listView = findViewById(R.id.date_listview);
		listView.setAdapter(adapter);

	}

	private void dataInit() {

		for (int i = 0; i < texts.length; i++) {
			TextHodler hodler = new TextHodler();
			hodler.text = texts[i];
			// Example: nums [0, 3] checks rows 0 and 3. Values outside 0 to 6 match no row and are
			// dropped on save.
			for(int k = 0;k<nums.size();k++){
				if (i==nums.get(k)) {
					hodler.isChecked = true;
				}
			}
			list.add(hodler);
		}

	}

	public void back(View v) {
		getDate();
		finish();
	}

	public void getDate() {
		// nums is cleared in place, so any other holder of the same list sees the new selection.
		// With rows 1 and 4 checked, nums becomes [1, 4] and isDaySelected becomes [false, true,
		// false, false, true, false, false]. The indices fit because list always has seven rows,
		// the length of isDaySelected.
		nums.removeAll(nums);
		for (int i = 0; i < list.size(); i++) {
			isDaySelected[i] = list.get(i).isChecked;
			if (list.get(i).isChecked) {
				nums.add(i);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			getDate();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class DateAdapter extends BaseAdapter {

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Inflates a new row on every call and ignores convertView, so each
			// notifyDataSetChanged rebuilds all rows from the isChecked flags.
			View view = LayoutInflater.from(DateSetActivity.this).inflate(
					R.layout.date_item, null);

			ImageButton imageButton = view
					.findViewById(R.id.date_item_dot);

			TextView textView = view.findViewById(R.id.date_item_text);
			textView.setText(getResources().getString(list.get(position).text));
			if(list.get(position).isChecked){
				imageButton.setBackgroundResource(R.drawable.date_dot_onclick);
			}else{
				imageButton.setBackgroundResource(R.drawable.date_dot_default);
			}
			
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					list.get(position).isChecked = !list.get(position).isChecked;
					adapter.notifyDataSetChanged();
				}
			});

			return view;
		}

	}

}
