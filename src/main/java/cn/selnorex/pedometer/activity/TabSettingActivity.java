package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import apps.utils.PublicData;

import cn.l28t.selnorex.pedometer.activity.R;

/**
 * The settings tab: one row per settings page. A row reopens MainActivity with the page's
 * settings_*_item_key, which puts that page in the settings tab; the band row opens
 * SetUpDeviceActivity, whose back button returns here (Is2ActivityIndex 3).
 */
public class TabSettingActivity extends Fragment {
	// Row ids and the dateType each one sends, in the same order.
	private static final int[] ROW_IDS = { R.id.setting_profile, R.id.setting_goals, R.id.setting_timeformat,
			R.id.setting_advanced, R.id.setting_notifications, R.id.setting_help, R.id.setting_about };
	/**
	 * Must be exactly as long as ROW_IDS. The click loop reads ROW_KEYS[i] for the matching
	 * ROW_IDS[i].
	 */
	private static final String[] ROW_KEYS = { "settings_my_profile_item_key", "settings_goals_item_key",
			"settings_timeformat_item_key", "settings_advanced_settings_item_key", "settings_notifi_item_key",
			"settings_help_item_key", "settings_about_us_item_key" };
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_setting_view, container, false);
			for (int id : ROW_IDS) {
				rootView.findViewById(id).setOnClickListener(clickListener);
			}
			// The band row is kept out of ROW_IDS, so it sends no dateType and opens the band
			// setup instead.
			rootView.findViewById(R.id.setting_band).setOnClickListener(clickListener);
		}
		return rootView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mIntent;
			if (v.getId() == R.id.setting_band) {
				PublicData.Is2ActivityIndex = 3;
				mIntent = new Intent(getActivity(), SetUpDeviceActivity.class);
			} else {
				mIntent = new Intent(getActivity(), MainActivity.class);
				// A click that matches no row opens MainActivity without a dateType.
				for (int i = 0; i < ROW_IDS.length; i++) {
					if (ROW_IDS[i] == v.getId()) {
						mIntent.putExtra("dateType", ROW_KEYS[i]);
					}
				}
			}
			getActivity().startActivity(mIntent);
			// The host is finished, so MainActivity replaces it instead of stacking on top.
			getActivity().finish();
			// overridePendingTransition only takes effect right after startActivity or finish, so
			// it must stay after them.
			getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	};
}
