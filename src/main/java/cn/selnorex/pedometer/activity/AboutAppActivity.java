package cn.selnorex.pedometer.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.l28t.selnorex.pedometer.activity.R;

/**
 * The settings tab's about page: the app's name and version. Its back button calls
 * MainActivity.btn_return_clicked, which returns to the settings list.
 */
public class AboutAppActivity extends Fragment {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is built once and returned again on later calls, so the version lookup runs
		// only the first time.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.about_app_view, container, false);
			// Falls back to "1.0" if the package lookup fails, as HelpActivity does.
			String mAppVersion = "1.0";
			try {
				// versionName comes from the installed package. The "1.0" above stays only if the
				// lookup throws.
				mAppVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			((TextView) rootView.findViewById(R.id.tv_app_version)).setText(getString(R.string.zefit_version) + mAppVersion);
		}
		return rootView;
	}
}
