package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import apps.utils.PublicData;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.service.DBOpenHelper;
import cn.selnorex.pedometer.service.RemindNotesAdapter;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminders tab: the remind notes stored in tb_remind_notes, listed through
 * RemindNotesAdapter. Without a bound band a button leads to SetUpDeviceActivity, whose back
 * button returns here (Is2ActivityIndex 2).
 */
public class TabRemindsActivity extends Fragment {
	private View rootView;
	private ListView lv_remind_notes;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.tab_reminds_view, container, false);
			lv_remind_notes = (ListView) rootView.findViewById(R.id.lv_remind_notes);
			lv_remind_notes.setEmptyView(rootView.findViewById(R.id.tv_remind_empty));
			rootView.findViewById(R.id.btn_remind_bind).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PublicData.Is2ActivityIndex = 2;
					getActivity().startActivity(new Intent(getActivity(), SetUpDeviceActivity.class));
					getActivity().finish();
				}
			});
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), false);
		rootView.findViewById(R.id.btn_remind_bind).setVisibility(PublicData.BindingPedometer ? View.GONE : View.VISIBLE);
		lv_remind_notes.setAdapter(new RemindNotesAdapter(getActivity(), getRemindNotes(), null, null, false));
	}

	/**
	 * Reads every remind note, earliest time of day first.
	 */
	private List<RemindNotesData> getRemindNotes() {
		List<RemindNotesData> list = new ArrayList<RemindNotesData>();
		SQLiteDatabase db = new DBOpenHelper(getActivity()).getReadableDatabase();
		Cursor cursor = db.rawQuery("select remind_key_pk_id, remind_type, remind_time_hours, remind_time_minutes, remind_week, remind_set_ok"
				+ " from tb_remind_notes order by remind_time_hours, remind_time_minutes", null);
		while (cursor.moveToNext()) {
			RemindNotesData mData = new RemindNotesData();
			mData.remind_id = cursor.getInt(0);
			mData.remind_type = cursor.getInt(1);
			mData.remind_time_hours = cursor.getInt(2);
			mData.remind_time_minutes = cursor.getInt(3);
			mData.remind_week = cursor.getString(4);
			mData.remind_set_ok = cursor.getInt(5);
			list.add(mData);
		}
		cursor.close();
		db.close();
		return list;
	}
}
