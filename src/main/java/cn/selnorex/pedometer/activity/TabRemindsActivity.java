/*
 * Lists the reminders and keeps their on/off switches in the database. onCreateView builds the
 * view once and reuses it across tab switches, while onResume rereads the binding state and the
 * notes each time the tab comes back. Flipping a switch writes remind_set_ok at once through
 * DBService.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import apps.utils.PublicData;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.RemindNotesAdapter;
import cn.l28t.selnorex.pedometer.activity.R;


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
			// The empty view is shown in place of the list whenever the adapter has no rows.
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
		// This is checked again on every resume, so the bind button hides once a band is bound and
		// comes back after it is unbound.
		PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), false);
		rootView.findViewById(R.id.btn_remind_bind).setVisibility(PublicData.BindingPedometer ? View.GONE : View.VISIBLE);
		// A new adapter over a new query on each resume shows notes changed on other screens.
		lv_remind_notes.setAdapter(new RemindNotesAdapter(getActivity(), new DBService(getActivity()).getRemindNotesList(), null, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the switch flipped is kept, so the list shows it again
				RemindNotesData mData = (RemindNotesData) v.getTag();
				// The tag holds the note this row was built from; changing it in place keeps the
				// list's copy the same as the stored row.
				mData.remind_set_ok = ((ToggleButton) v).isChecked() ? 1 : 0;
				new DBService(getActivity()).updateRemindSetOk(mData);
			}
		}, false));
	}
}
