/*
 * Shows a device setup step and sends the user either back to TurnOnBluetoothActivity or on to
 * DeviceSearchingActivity. The hardware back key and the return handler take the same path. Each
 * exit starts the next screen and then calls finish(), so this activity never stays underneath the
 * screen it opens.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.l28t.selnorex.pedometer.activity.R;

public class TurnOnZefit extends Activity {
	private static final String TAG = "SetUpDeviceActivity";

	
	private TextView top_title_battery,top_title_time;
	private Button btn_next=null;
	private static final int REQUEST_ENABLE_BT = 111;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turnon_zefit_view);
		initView();
	}
	
	private void initView(){
		((TextView)findViewById(R.id.title)).setText(R.string.app_name);
		btn_next = (Button)findViewById(R.id.btn_next);
	}
	
	/**
	 * Back is consumed here (true is returned) and routed to btn_return_clicked with a null View,
	 * which that method never reads; every other key gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean retValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			retValue = true;
			btn_return_clicked(null);
		} 
		else
			retValue = super.onKeyDown(keyCode, event);
		return retValue;
	}
	/**
	 * finish() after startActivity means pressing back on the Bluetooth screen will not come back
	 * here.
	 */
	public void btn_return_clicked(View v){
		 	Intent mIntent = new Intent(this,TurnOnBluetoothActivity.class);
			startActivity(mIntent);
			finish();
	}
	/**
	 * Moves forward to device searching, also finishing this screen so the flow cannot be walked
	 * backwards by the back stack.
	 */
	public void btn_next_clicked(View v){
		Intent mIntent = new Intent(this,DeviceSearchingActivity.class);
		startActivity(mIntent);
		finish();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	 @Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
	 }


	 
	
}
