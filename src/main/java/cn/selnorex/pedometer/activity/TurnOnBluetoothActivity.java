package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import cn.l28t.selnorex.pedometer.activity.R;

/**
 * First setup step after SetUpDeviceActivity's bind button: asks for Bluetooth to be on, then goes
 * on to TurnOnZefit. Back returns to SetUpDeviceActivity. Both finish this activity, as
 * TurnOnZefit does.
 */
public class TurnOnBluetoothActivity extends Activity {
	/**
	 * Matched only in onActivityResult, to recognise the answer to the enable request.
	 */
	private static final int REQUEST_ENABLE_BT = 111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.turnon_bluetooth_view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through btn_return_clicked, so it reopens SetUpDeviceActivity instead of
		// whatever lies below in the stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_return_clicked(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void btn_return_clicked(View v) {
		startActivity(new Intent(this, SetUpDeviceActivity.class));
		finish();
	}

	/**
	 * Goes on when Bluetooth is on; otherwise asks the system to turn it on and goes on once it
	 * has.
	 */
	public void btn_next_clicked(View v) {
		BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// There is no adapter when the device has no Bluetooth, so the setup stops here with a
		// toast.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
		} else if (mBluetoothAdapter.isEnabled()) {
			startActivity(new Intent(this, TurnOnZefit.class));
			finish();
		} else {
			// The user's answer arrives in onActivityResult.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK the check runs again through btn_next_clicked. A refusal leaves this screen
		// open.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			btn_next_clicked(null);
		}
	}
}
