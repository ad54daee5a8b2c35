package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.l28t.selnorex.pedometer.activity.R;

/**
 * Shown by DeviceSearchingActivity when the band's firmware is older than the server's: says so,
 * and returns to the search.
 */
public class UpdateFirmware extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_firmware_view);
	}

	/**
	 * This only finishes, so it returns to whichever screen opened it.
	 */
	public void btn_return_clicked(View v) {
		finish();
	}
}
