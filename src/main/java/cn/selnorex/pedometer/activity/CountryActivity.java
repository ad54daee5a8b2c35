/*
 * Shows the country list from R.array.countries and lets the user pick one, saving the choice as a
 * 1-based code under "country_code_key" in the "setting" preferences. init reads that code into
 * the 0-based lastPosition. onResume builds a fresh SimpleAdapter from getData, which marks the
 * row at lastPosition. A row click stores the new code and calls onResume again, so the list is
 * rebuilt with only the new row marked. The battery receiver fills the header with the charge
 * percent and the clock time whenever it gets ACTION_BATTERY_CHANGED.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import apps.utils.ConfigHelper;

import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CountryActivity extends Activity {
	private final String TAG = this.getClass().getName();
	private TextView tv_title;
	private ListView lv;
	private TextView top_title_time, top_title_battery;
	
	private SimpleAdapter adapter;
	List<Map<String, Object>> list = null;
	private String[] strs = null;
	/**
	 * 0-based index of the chosen row, always the stored code minus one: a stored code of 3 marks
	 * the third country.
	 */
	public int lastPosition = -1;
	/**
	 * Check-mark image of the row clicked last, kept so that a later click on another row can hide
	 * it.
	 */
	public ImageView lastSelectView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_view);
		
		findView();
		init();
		setListeners();
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.title);
		lv = (ListView) findViewById(R.id.lv_country);
		
		top_title_time = (TextView) findViewById(R.id.top_title_time);
		top_title_battery = (TextView) findViewById(R.id.top_title_battery);
	}

	public void init() {
		tv_title.setText(getString(R.string.country));
		// Turns the 1-based stored code into a list index; this runs in onCreate, before onResume
		// first reads it in getData.
		lastPosition = (Integer) ConfigHelper.getSharePref(this, "setting",
				"country_code_key", ConfigHelper.DATA_INT) - 1;
	}

	public void setListeners() {
		lv.setOnItemClickListener(mClickEvent);
	}
	
	/*Listener*/
	public AdapterView.OnItemClickListener mClickEvent = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Log.d(TAG, "----position:" + position);
			Log.d(TAG, "----id:" + id);
			String ItemTitle = (String) list.get(position).get("ItemTitle");
			Log.i(TAG, "ItemTitle:" + ItemTitle);

			// Re-reads the saved code so the hide test below compares against the stored choice
			// rather than a stale field value.
			lastPosition = (Integer) ConfigHelper.getSharePref(
					CountryActivity.this, "setting", "country_code_key", ConfigHelper.DATA_INT) - 1;
			ImageView imageView = (ImageView) view.findViewById(R.id.ItemImage);
			if (position != lastPosition && lastSelectView != null) {
				lastSelectView.setVisibility(View.INVISIBLE);
			}

			imageView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.advanced_select);

			lastSelectView = imageView;
			lastPosition = position;

			// Stores position + 1 to keep the code 1-based: clicking the fifth row (position 4)
			// saves 5.
			ConfigHelper.setSharePref(CountryActivity.this, "setting",
					"country_code_key", position + 1);

			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
			// onResume builds a new adapter from getData, which marks only the row equal to
			// lastPosition, so the view changes made above are replaced by a consistent list.
			onResume();
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 界面重启时，把数据重新显示一遍
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// A new adapter is built on each resume so the mark follows the current lastPosition.
		adapter = new SimpleAdapter(this, getData(),
				R.layout.country_item_view, new String[] { "ItemTitle",
						"ItemImage" },
				new int[] { R.id.ItemTitle, R.id.ItemImage });

		lv.setAdapter(adapter);
		// lastPosition may be -1 if the stored code is 0.
		lv.setSelectionFromTop(lastPosition, 0);

	}

	public void btn_return_clicked(View view) {
		finish();
	}

	/**
	 * 构造SimpleAdapter所使用的数据列表：the countries of R.array.countries, the chosen one marked
	 */
	private List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		strs = getResources().getStringArray(R.array.countries);
		for (int i = 0; i < strs.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", strs[i]);
			// A drawable of 0 leaves the image empty, so only the chosen row shows the check mark.
			map.put("ItemImage", i == lastPosition ? R.drawable.advanced_select : 0);
			list.add(map);
		}
		return list;
	}

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Integer percent, truncated: a level of 45 with a scale of 50 gives 90.
				int curPower = level * 100 / scale;
				Log.d(TAG, "===电量：" + curPower + "%");
				top_title_battery.setText(curPower + "%");
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};

	

}
