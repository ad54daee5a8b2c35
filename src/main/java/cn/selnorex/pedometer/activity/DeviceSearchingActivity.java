/*
 * Runs the pairing screen for a wearable: it scans for nearby BLE devices whose names carry a
 * fixed prefix, lets the user pick one of up to four, and takes that device through a command
 * exchange before registering the binding with a server. Commands go out through a bound
 * BluetoothLeService. Its broadcasts reach mGattUpdateReceiver, and each acknowledgement that
 * parseBytesArray recognises sets orderType to the next step and calls sendOrderToDevice again.
 * After the serial number is read, worker-thread runnables call the server in a chain and post
 * their results to mHandler on the UI thread. The handler then either reconnects to push the
 * user's settings or ends on a success or failure screen. The steps coordinate through shared
 * flags such as orderType, Needresponse, isNeedConnect and NotReConnect, and through the
 * randomCode token that lets a delayed timeout ignore an attempt that has since been replaced.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSearchingActivity extends Activity {
	private final static String TAG = "DeviceSearchingActivity";
	private static final int REQUEST_ENABLE_BT = 2111;
	/**
	 * What-codes for mHandler messages. They differ from the codes -4 to 3 that the network
	 * runnables post, so those codes fall through to the handler's default branch.
	 */
	private static final int BindingSuccess = 2819;
	private static final int Alreadybinding_FAIL = 2820;
	private static final int SameTypeBinding_FAIL = 2821;
	private static final int NetWorkError = 2822;
	private static final int BINDTIMEOUT = 2823;
	private static final int SCANLISTTIMEOUT = 2824;
	private static final int ContinueBinding = 2839;
	private BluetoothHeadset mBluetoothHeadset;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private Handler mHandler;
	private boolean IsFindDevice = false;
	/**
	 * Scan-window and bind timeouts, both in milliseconds: 10 seconds to list devices and 60
	 * seconds for a whole bind attempt.
	 */
	private static final long SCAN_DEVLIST_PERIOD = 10000;
	private static final long BIND_PERIOD = 60000;
	private ProgressDialog mProgressDialog = null;
	private ImageButton btn_left;
	private Button btn_next = null;
	private FrameLayout layout_devlist;
	private ImageView imageview_pedometer;
	private TextView tv_result;
	private ImageView img_result;
	private TextView tv_tip;
	private TextView tv_dev1;
	private TextView tv_dev2;
	private TextView tv_dev3;
	private TextView tv_dev4;

	private String mDeviceAddress;
	private boolean DisMissH1 = false;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattService mGattPedometerService;
	private DBService dbService;
	private UIHelper mUiHelper;
	private String Sn = "";
	private String hardWareVersion = "";
	/**
	 * Current step of the device command sequence. sendOrderToDevice builds the command for this
	 * step, and parseBytesArray advances it as acknowledgements arrive. Because the step is kept
	 * here, the reconnect paths can resend whichever step was cut off.
	 */
	private int orderType = 0;
	private int retValue = 0;
	/**
	 * Static, so the last firmware version read stays set across instances of this screen. It is
	 * filled from the device reply and read when the version is uploaded and compared with the
	 * server's.
	 */
	private static int firmWareSubVersion = 0;
	private static int firmWareMainVersion = 0;
	/**
	 * Counts reconnects and resent commands within one attempt. Once it reaches 50, the disconnect
	 * and timeout handlers stop retrying.
	 */
	private int reconnectCount = 0;
	private boolean reconnectFlag = false;
	/**
	 * Set once a result has been shown, or on a later resume. While it is set, the bind and scan
	 * timeouts do nothing. A new scan or a new device tap clears it.
	 */
	private boolean AlreadyReturn = false;
	/**
	 * Gate for parseBytesArray. It is set when a connect starts and cleared by every result,
	 * timeout and cancel, so replies outside an exchange are ignored.
	 */
	private boolean Needresponse = false;
	/**
	 * Entry n-1 of this list backs row tv_devn, for the first four entries.
	 */
	private List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();// 周边设备列表
	private boolean mIsBind = false;
	private Random rand;
	/**
	 * Token drawn for each scan and each bind attempt. A delayed timeout message acts only if its
	 * arg1 still equals this value.
	 */
	private int randomCode;
	private boolean isFirstCreate = false;
	public boolean is_showupdatefirm = false;

	private boolean mConnected = false;

	/**
	 * Makes the next services-discovered broadcast send a command. That broadcast consumes the
	 * flag, so a later rediscovery without a new connect request sends nothing.
	 */
	private boolean isNeedConnect = false;

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver." + "action=" + action);
			if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;

				Log.d(TAG, "disconcted  ordertype:" + orderType + "reconnectcount:" + reconnectCount
						+ "  CanContinueBind:" + CanContinueBind);
				// Reconnects only while orderType is 8 or lower and fewer than 50 retries have
				// been made. For example, a drop while the calorie goal (step 7) is being sent
				// triggers a reconnect, and because reconnectFlag is set, discovery keeps step 7
				// and resends that command. NotReConnect suppresses this after the serial number
				// has been read and the link closed on purpose.
				if (orderType <= 8 && reconnectCount < 50)
				{
					if (NotReConnect) {
						Log.d(TAG, "Not allow reconnect");
					} else {
						Log.d(TAG, ">>reconnect... ordertype:" + orderType);
						reconnectFlag = true;
						isNeedConnect = true;
						retValue = 0;
						reconnectCount++;
						// Steps 1 and below (the identification reads) reconnect with NeedSynTime
						// off, and later steps reconnect with it on.
						if (orderType <= 1)
							BluetoothLeService.NeedSynTime = false;
						else
							BluetoothLeService.NeedSynTime = true;
						Needresponse = true;
						BluetoothLeService.SendTimeOut = true;
						mBluetoothLeService.connect(mDeviceAddress);

					}

				}
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)) {
				Log.d(TAG, "Bluetooth TIMEOUT .....");
				// A send timeout from the service resends the current command over the existing
				// link instead of reconnecting. It uses the same step limit and the same
				// reconnectCount as a disconnect.
				if (orderType <= 8 && reconnectCount < 50)
				{
					if (NotReConnect) {
						Log.d(TAG, "Not allow reconnect");
					} else {
						Log.d(TAG, ">>reconnect... ordertype:" + orderType);
						reconnectFlag = true;
						isNeedConnect = true;
						retValue = 0;
						reconnectCount++;
						sendOrderToDevice(orderType);

					}

				}
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				//是发现服务（连接上手表）后，再发送命令。
				if (mBluetoothLeService != null) {
					BluetoothLeService.SendTimeOut = true; // 通信正常，重启发送超时机制
				}

				Log.d(TAG, "DISOVERD:" + reconnectFlag + "ordertype:" + orderType + " isNeedConnect:" + isNeedConnect);
				//服务发现后，必须发现isNeedConnect为true，才会发送指令。
				if (isNeedConnect) {
					isNeedConnect = false;
					NotReConnect = false;
					retValue = 0;
					Log.d(TAG, "reflag:" + reconnectFlag + "ordertype:" + orderType);
					// CanContinueBind is set true only by the ContinueBinding handler, so the
					// first discovery after the server checks starts the settings push at step 2.
					// Otherwise a fresh connection starts at step 0, and a reconnect resumes its
					// saved step.
					if (CanContinueBind) {
						orderType = 2;
						CanContinueBind = false;
					} else {
						if (!reconnectFlag) {
							orderType = 0;
						}
					}
					sendOrderToDevice(orderType);
				}

			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				// Raw notification bytes from the device. parseBytesArray drops them unless a
				// reply is awaited.
				byte[] buffer = intent.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
				Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(buffer));
				parseBytesArray(buffer);

			}
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			// Keeps the service instance from the local binder. Until this runs,
			// mBluetoothLeService is null, so sendOrderToDevice and the null-checked connect calls
			// skip their work.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
		}
	};

	/**
	 * Builds the set-time command from the phone's local clock. The year is sent low byte first,
	 * so 0x07D0 goes out as 0xD0 then 0x07. One is added to the month because Calendar months
	 * count from 0, so the twelfth month is sent as 12.
	 */
	private byte[] SynTimeToZefit() {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);

		byte[] botimedata = new byte[] { 0x6e, 0x01, 0x15, (byte) year, (byte) (year >> 8),
				(byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND), (byte) 0x8f };
		return botimedata;
	}

	@Override
	public void onStop() {
		// Undoes bindLeService only if onResume actually bound. Clearing mIsBind also makes
		// mHandler ignore any late messages from threads still running.
		if (mIsBind) {
			this.unbindService(mServiceConnection);
			// 取消注册接收的广播receiver
			unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null)
				mBluetoothLeService.close();

			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onStop();

	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_searching_view);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);;
		dbService = new DBService(this);
		mUiHelper = new UIHelper(this);

		// Sets the service's static last-send timestamp to 30 seconds after now, before any
		// command has been sent from this screen.
		BluetoothLeService.lastSendCommandTime = System.currentTimeMillis() + 30000;
		// The fixed seed gives the same sequence of randomCode draws on every launch. A draw is
		// taken each time a scan or a bind attempt starts.
		rand = new Random(65);

		initView();
		mHttpUtil = new HttpUtil(this);
		// set by LoginActivity when the server has newer firmware than it had seen
		is_showupdatefirm = (Integer) ConfigHelper.getSharePref(this, "setting", "ISSHOW_SERVER_FW_UPDATE", ConfigHelper.DATA_INT) == 1;
		// Lets the first onResume start a scan by itself; later resumes only close the dialog.
		isFirstCreate = true;
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		Needresponse = false;

		// Created on the main thread with no looper argument, so messages posted from the network
		// threads are handled on the UI thread. Every message is dropped while mIsBind is false.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (mIsBind) {
					switch (msg.what) {
					// The server confirmed the binding. The handler closes the link and marks the
					// attempt finished so pending timeouts do nothing. It then stores the device
					// address and serial number as the current bound device.
					case BindingSuccess:
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}

						Needresponse = false;
						AlreadyReturn = true; // 完成动作了 以后的超时都不做相应了
						mScanning = false;

						Log.i(TAG, "bindok......................");
						closeProgressDiag(); // 关闭进度框，并显示结果。
						ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "MAC_KEY",
								mDeviceAddress);
						ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting",
								"CURRENT_BIND_ID_ITEM", Sn);

						PublicData.BindingPedometer = true;
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						Calendar cal1 = Calendar.getInstance();
						String curDay = sdf.format(cal1.getTime());
						// Today's date string is passed as both ends of the range, so only today's
						// cached sports data is deleted. The reminder notes table is emptied as
						// well.
						dbService.delSportsCacheData(curDay, curDay);
						Log.d(TAG, "bind  delete today data :" + curDay);
						IsFindDevice = true;
						dbService.deleteRemindNotesTableData();
						DisMissH1 = true;
						// Setting IsFindDevice turns the next button into the way to the main
						// screen. Status 1 sets mIsBindSuccess, so the back key then does nothing.
						Set_DisplayStatus(1);
						break;
					case Alreadybinding_FAIL:
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AlreadyReturn = true; // 完成动作了 以后的超时都不做相应了
						Needresponse = false;
						Log.d(TAG, (String) msg.obj);
						DisMissH1 = true;
						closeProgressDiag();
						DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(R.string.app_name),
								getString(R.string.ZefitAlreadyBind) + "\n D/N: " + Sn);
						Set_DisplayStatus(2);

						break;
					case SameTypeBinding_FAIL:
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AlreadyReturn = true; // 完成动作了 以后的超时都不做相应了
						closeProgressDiag();
						Needresponse = false;
						DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(R.string.app_name),
								getString(R.string.NotAllowSameTypeBind));
						Set_DisplayStatus(2);
						break;

					case BINDTIMEOUT: {
						// Acts only if no newer attempt has replaced randomCode, no result has
						// arrived, and the screen is still in the connecting step. The failure
						// view appears only when no bind has succeeded.
						if (randomCode == msg.arg1) {
							if (!AlreadyReturn && curBindStep == 2) {
								Needresponse = false;

								mScanning = false;
								mBluetoothAdapter.stopLeScan(mLeScanCallback);

								closeProgressDiag();
								if (!IsFindDevice) {
									Set_DisplayStatus(2);
								}
							}
						}

					}

						break;
					case SCANLISTTIMEOUT: {
						// Ends the scan window if this is still the latest scan and no device has
						// been tapped (curBindStep is still 1). The found devices stay listed.
						if (randomCode == msg.arg1) {
							if (!AlreadyReturn && curBindStep == 1) {
								Needresponse = false;

								mScanning = false;
								mBluetoothAdapter.stopLeScan(mLeScanCallback);

								closeProgressDiag();
							}
						}

					}

						break;
					case ContinueBinding: {

						// 判断App是否需要升级固件
						Log.i(TAG, "Continue Bind......................");
						int serverFWMainVer = 0;
						int serverFWsubVer = 0;
						// Splits serverFWVer on dots, so "1.20" gives main 1 and sub 20. An empty
						// or undotted string yields fewer than two parts and leaves both numbers
						// at 0.
						String[] verlist = serverFWVer.split("\\.");
						if (verlist != null && verlist.length > 1) {
							serverFWMainVer = Integer.parseInt(verlist[0].trim());
							serverFWsubVer = Integer.parseInt(verlist[1].trim());
						}
						// Device firmware counts as current when its main version is higher, or
						// when the main versions are equal and its sub version is at least as
						// high. Against server 1.20, device 1.20 or 2.05 continues binding, but
						// device 1.10 does not. Continuing sets CanContinueBind and reconnects, so
						// discovery begins the settings push at step 2 without a time sync.
						if (firmWareMainVersion >= serverFWMainVer
								&& (firmWareSubVersion >= serverFWsubVer || firmWareMainVersion > serverFWMainVer)) {
							CanContinueBind = true;
							orderType = 2;
							isNeedConnect = true;
							NotReConnect = false;
							if (mBluetoothLeService != null) {
								BluetoothLeService.NeedSynTime = false;
								Needresponse = true;
								BluetoothLeService.SendTimeOut = true;
								mBluetoothLeService.connect(mDeviceAddress);;
							}
						} else {
							// An outdated device opens the firmware update screen once, if the
							// login flag was set. With the flag off, or already used, binding goes
							// on whatever the version.
							if (is_showupdatefirm) {
								is_showupdatefirm = false;
								Intent intent = new Intent(DeviceSearchingActivity.this, UpdateFirmware.class);
								startActivity(intent);

							} else {
								CanContinueBind = true;
								orderType = 2;
								isNeedConnect = true;
								NotReConnect = false;
								if (mBluetoothLeService != null) {
									BluetoothLeService.NeedSynTime = false;
									Needresponse = true;
									BluetoothLeService.SendTimeOut = true;
									mBluetoothLeService.connect(mDeviceAddress);;
								}
							}

						}

						break;
					}

					// The network codes -4 to 3 posted by the runnables land here. Code -4 gets
					// the network error text and every other code gets the server-not-responding
					// text.
					default:
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AlreadyReturn = true; // 完成动作了 以后的超时都不做相应了
						Needresponse = false;
						closeProgressDiag();
						Log.d(TAG, (String) msg.obj);
						String tip = getResources().getString(R.string.server_not_respond);
						if (msg.what == -4)
							tip = getResources().getString(R.string.NetWorkError);
						DialogUtil.commonDialog(DeviceSearchingActivity.this, getString(R.string.app_name), tip);
						break;
					}

				} // if(mIsBind)
			}
		};

	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		super.onDestroy();
	}

	/**
	 * Stops any LE scan when the screen leaves the foreground.
	 */
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
	}

	/**
	 * Called on every resume. It sets mIsBind first so mHandler starts handling messages, then
	 * binds the service and registers for its GATT broadcasts; onStop undoes all three.
	 */
	public void bindLeService() {
		mIsBind = true;
		// 绑定蓝牙服务
		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		this.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		// 注册接收广播
		registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}

	/**
	 * 给Zefit 发送通讯指令，通过指令参数传递
	 * 
	 * 
	 * @param orderType
	 *            
	 */

	private void sendOrderToDevice(int orderType) {
		// Builds the command for one step number and hands it to the service, and does nothing
		// while the service is not bound. The acknowledgements in parseBytesArray pick the order:
		// 0, 1 and -1 during identification, then 2 to 9 for the settings push. The commands built
		// in this class open with 0x6e 0x01 and close with 0x8f.
		byte[] ordertemp = null;

		if (mBluetoothLeService != null) {
			switch (orderType) {
			case -1:
				// 读取SN
				ordertemp = new byte[] { 0x6e, 0x01, 0x03, 0x02, (byte) 0x8f };
				break;
			case 0:
				// 读取Hardware Version 
				ordertemp = new byte[] { 0x6e, 0x01, 0x03, 0x03, (byte) 0x8f };
				break;

			case 1:
				// 读取Firmware Version or Firmware Update Mode
				ordertemp = new byte[] { 0x6e, 0x01, 0x04, 0x01, (byte) 0x8f };
				break;

			case 2:
				// 同步用户信息
				ordertemp = GetSynPerSonData();
				// Set_DisplayStatus has no case for 3, so this call only clears mIsBindSuccess.
				Set_DisplayStatus(3);
				break;
			case 3:
				ordertemp = SynTimeToZefit();
				break;

			case 4:
				// Clean Reminds
				ordertemp = CleanReminds();
				break;
			case 5:
				// Set Unit
				ordertemp = SetDisPlayUnit();
				break;
			case 6:
				// StepGoal 
				int step = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
				// Clamps the step goal before encoding: 99500 becomes 99999, 99000 stays as it is,
				// and 0 or a negative value becomes 7000.
				if (step > 99000)
					step = 99999;
				else if (step <= 0)
					step = 7000;
				ordertemp = TabGoalsActivity.GetStepsBytes(step);
				break;

			case 7:
				// Cal
				int cals = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_calories_key", ConfigHelper.DATA_INT);
				// The calorie goal falls back to 350 when unset or not positive, and is capped at
				// 5000.
				if (cals <= 0)
					cals = 350;
				if (cals > 5000)
					cals = 5000;
				ordertemp = TabGoalsActivity.GetCalorieBytes(cals);
				break;
			case 8:
				// Dis
				int dis = (Integer) ConfigHelper.getSharePref(this, "setting", "total_target_distance_key", ConfigHelper.DATA_INT);
				// Keeps the distance goal between 1 and 500 in the user's unit, with 5 as the
				// default, and sends it in meters.
				if (dis <= 0)
					dis = 5;
				if (dis > 500)
					dis = 500;
				String unit = (String) ConfigHelper.getSharePref(this, "setting", "heightunit", ConfigHelper.DATA_STRING);
				// Computed for both units but used only for unit "0". For example, 5 miles gives
				// 8046.72, which is truncated to 8046 m. Any other unit sends 5 km as 5000 m.
				final double meters = dis * 1609.344;

				if (unit.equals("0")) {
					// mile
					ordertemp = TabGoalsActivity.GetDistanceBytes((int) meters);
				} else {
					// km
					dis = dis * 1000;
					ordertemp = TabGoalsActivity.GetDistanceBytes(dis);
				}
				break;
			case 9:
				ordertemp = getNotificationBytes();
				break;
			case 16:
				ordertemp = getAutoSleepTimeBytes();
				break;
			case 17:
				ordertemp = getAntiActivityBytes();
				break;

			default:
				break;

			}

			mBluetoothLeService.sendDataToPedometer(ordertemp);
			Logger.w(TAG, "要发送的命令是="+NumberUtils.bytes2HexString(ordertemp));

		}
	}

	/**
	 * Builds the inactivity reminder command from stored settings. Byte 4 holds the switch and
	 * weekday flags, byte 5 the interval, bytes 6 to 9 the start and end as hour and minute, and
	 * byte 10 the value 100.
	 */
	private byte[] getAntiActivityBytes() {
		byte[] info = null;
		boolean isInactivitySwON = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_SW_KEY", ConfigHelper.DATA_BOOLEAN);
		int inactivity_interval = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_INTERVAL_KEY", ConfigHelper.DATA_INT);
		// Intervals below 30 are raised to 30.
		if (inactivity_interval < 30)
			inactivity_interval = 30;
		
		int inactivity_start = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_START_KEY", ConfigHelper.DATA_INT);
		// Start and end are stored as minutes after midnight. Values below 1 fall back to 600 and
		// 1200, which the encoding below sends as 10:00 and 20:00.
		if (inactivity_start < 1)
			inactivity_start = 600;
		

		int inactivity_end = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_END_KEY", ConfigHelper.DATA_INT);
		if (inactivity_end < 1)
			inactivity_end = 1200;
		
		
		String inactivity_weeks = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"INACTIVITY_WEEKS_KEY", ConfigHelper.DATA_STRING);
		// The weekday string must be exactly seven characters long. A null string, or one of any
		// other length, clears every day.
		if (inactivity_weeks == null || inactivity_weeks.length() != 7)
			inactivity_weeks = "0000000";

		// Character i of the weekday string sets bit 1<<i, and the switch sets 0x80. With the
		// switch on and "1000001", flags becomes 0x80|0x01|0x40 = 0xC1.
		int flags = 0x00;
		
		StringBuilder sb = new StringBuilder();
		if (isInactivitySwON) {
			flags |= 0x80;
		}
		if (inactivity_weeks.charAt(0) =='1') {
			flags |= 0x01;
			sb.append('1');
		}else{
			sb.append('0');
		}
		if (inactivity_weeks.charAt(1) =='1') {
			sb.append('1');
			flags |= 0x02;
		}else{
			sb.append('0');
		}
		if (inactivity_weeks.charAt(2) =='1') {
			sb.append('1');
			flags |= 0x04;
		}else{
			sb.append('0');
		}

		if (inactivity_weeks.charAt(3) =='1') {
			sb.append('1');
			flags |= 0x08;
		}else{
			sb.append('0');
		}
		if (inactivity_weeks.charAt(4) =='1') {
			sb.append('1');
			flags |= 0x10;
		}else{
			sb.append('0');
		}
		if (inactivity_weeks.charAt(5) =='1') {
			sb.append('1');
			flags |= 0x20;
		}else{
			sb.append('0');
		}
		if (inactivity_weeks.charAt(6) =='1') {
			sb.append('1');
			flags |= 0x40;
		}else{
			sb.append('0');
		}

		info = new byte[13];
		info[0] = 0x6e;
		info[1] = 0x01;
		info[2] = 0x43;
		info[3] = 0x01;
		info[4] = (byte) flags;
		info[5] = (byte) inactivity_interval;
		// For example, 570 minutes goes out as hour 9 and minute 30.
		info[6] = (byte) (inactivity_start / 60);
		info[7] = (byte) (inactivity_start % 60);
		
		info[8] = (byte) (inactivity_end/ 60);
		info[9] = (byte) (inactivity_end % 60);
		//user threshold
		info[10] = (byte) 100;
		info[11] =0;
		info[12] = (byte) 0x8f;
		
		return info;
	}

	
	
	
	
	/**
	 * Builds the notification switch command. The preset byte 3 is overwritten with flags from
	 * seven stored switches, one bit each from 0x01 to 0x40 in the order they are read.
	 */
	private byte[] getNotificationBytes() {
		byte[] info = new byte[8];
		info[0] = 0x6e;
		info[1] = 0x01;
		info[2] = (byte) 0xB4;
		info[3] = 0x41;
		info[4] = 0x00;
		info[5] = 0x00;
		info[6] = 0x00;
		info[7] = (byte) 0x8f;
		byte notiFlags = (byte) 0x00;
		boolean is_call_on = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
				"NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
		boolean is_miscall_on = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
				"NOTI_MISCALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
		boolean is_sms_on = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
				"NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);

		boolean is_email_on = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
				"NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
		boolean is_soc_on = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
				"NOTI_SOCSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
		boolean is_cal_on = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
				"NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
		boolean is_antilost_on = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
				"NOTI_ANTILOST_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
		Log.d(TAG, "getNOtiBytes  original data :" + is_call_on + is_miscall_on + is_sms_on + is_email_on + is_soc_on
				+ is_cal_on + is_antilost_on);
		// With only the call and SMS switches on, notiFlags becomes 0x01|0x04 = 0x05. No switch
		// sets bit 0x80.
		if (is_call_on)
			notiFlags = (byte) (notiFlags | 0x01);
		if (is_miscall_on)
			notiFlags = (byte) (notiFlags | 0x02);
		if (is_sms_on)
			notiFlags = (byte) (notiFlags | 0x04);
		if (is_email_on)
			notiFlags = (byte) (notiFlags | 0x08);
		if (is_soc_on)
			notiFlags = (byte) (notiFlags | 0x10);
		if (is_cal_on)
			notiFlags = (byte) (notiFlags | 0x20);
		if (is_antilost_on)
			notiFlags = (byte) (notiFlags | 0x40);
		info[3] = notiFlags;
		return info;

	}

	/**
	 * Builds the auto-sleep command with bedtime and wake time as hour and minute bytes. The 23:00
	 * to 7:00 defaults apply when reading the settings throws or any of the four values is
	 * negative.
	 */
	private byte[] getAutoSleepTimeBytes() {
		byte[] info;
		int sleep_bedTimeH = 0;
		int sleep_bedTimeM = 0;

		int sleep_awakeTimeH = 0;
		int sleep_awakeTimeM = 0;
		try {
			sleep_bedTimeH = (Integer) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
					"SLEEP_BEDTIMEH_KEY", ConfigHelper.DATA_INT);
			sleep_bedTimeM = (Integer) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
					"SLEEP_BEDTIMEM_KEY", ConfigHelper.DATA_INT);
			sleep_awakeTimeH = (Integer) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
					"SLEEP_AWAKETIMEH_KEY", ConfigHelper.DATA_INT);
			sleep_awakeTimeM = (Integer) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
					"SLEEP_AWAKETIMEM_KEY", ConfigHelper.DATA_INT);
		} catch (Exception e) {
			sleep_bedTimeH = 23;
			sleep_bedTimeM = 0;
			sleep_awakeTimeH = 7;
		}
		if (sleep_bedTimeH < 0 || sleep_bedTimeM < 0 || sleep_awakeTimeH < 0 || sleep_awakeTimeM < 0) {
			sleep_bedTimeH = 23;
			sleep_bedTimeM = 0;

			sleep_awakeTimeH = 7;
			sleep_awakeTimeM = 0;
		}

		boolean isAutoSleep = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
				"AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
		// With the auto-sleep switch off, all four time bytes are zero.
		if (isAutoSleep) {
			info = new byte[] { 0x6e, 0x01, 0x36, (byte) sleep_bedTimeH, (byte) sleep_bedTimeM, (byte) sleep_awakeTimeH,
					(byte) sleep_awakeTimeM, (byte) 0x8f };
		} else {
			info = new byte[8];
			info[0] = 0x6e;
			info[1] = 0x01;
			info[2] = 0x36;
			info[3] = 0x00;
			info[4] = 0x00;
			info[5] = 0x00;
			info[6] = 0x00;
			info[7] = (byte) 0x8f;
		}

		return info;

	}

	/**
	 * Maps the stored time-format string onto three flags for AdvancedActivity.getTimeorderBytes.
	 * The 12 or 24 prefix picks the clock, _d adds the date, and _b adds the battery. A string
	 * matching none of the six options leaves all three false, the same as "12".
	 */
	private byte[] SetDisPlayUnit() {
		byte[] ordertemp;
		boolean is24H = false;
		boolean isShowDate = false;
		boolean isShowBattery = false;
		String time_format = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this,
				"setting", "time_format_key", ConfigHelper.DATA_STRING);

		int dateType = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
				"DATE_TYPE_ITEM_KEY", ConfigHelper.DATA_INT);

		Log.d(TAG, "test 2 Time Type:" + dateType + "time_format:" + time_format);
		// An unset format means 24-hour with date type 0, overriding whatever date type was
		// stored.
		if (time_format == null || "".equals(time_format)) {
			time_format = "24";
			dateType = 0;
		}
		if ("12".equals(time_format)) {
			is24H = false;
			isShowDate = false;
			isShowBattery = false;
		} else if ("24".equals(time_format)) {
			is24H = true;
			isShowDate = false;
			isShowBattery = false;
		} else if ("24_d".equals(time_format)) {
			is24H = true;
			isShowDate = true;
			isShowBattery = false;
		} else if ("24_d_b".equals(time_format)) {
			is24H = true;
			isShowDate = true;
			isShowBattery = true;
		} else if ("12_d".equals(time_format)) {
			is24H = false;
			isShowDate = true;
			isShowBattery = false;
		} else if ("12_d_b".equals(time_format)) {
			is24H = false;
			isShowDate = true;
			isShowBattery = true;
		}
		ordertemp = AdvancedActivity.getTimeorderBytes(DeviceSearchingActivity.this, is24H, isShowDate, isShowBattery,
				dateType);

		Log.d(TAG, "now set device Unit : data :" + NumberUtils.binaryToHexString(ordertemp));
		return ordertemp;
	}

	/**
	 * Builds the user profile command. Byte 3 holds sex, bytes 4 and 5 the stored year, bytes 6
	 * and 7 the month and day, byte 8 the height in cm, and bytes 9 and 10 the weight in
	 * hundredths of a kilogram.
	 */
	private byte[] GetSynPerSonData() {
		byte[] Res = new byte[] { 0x6e, 0x01, 0x12, 0x00, (byte) 0xba, 0x07, 0x08, 0x02, (byte) 0xaa, 0x58, 0x1b,
				(byte) 0x8f };

		try {
			boolean IsMal = (Boolean) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting", "SEX_ITEM", ConfigHelper.DATA_BOOLEAN);
			String S_height = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
					"info_height", ConfigHelper.DATA_STRING);
			String S_weight = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
					"info_weight", ConfigHelper.DATA_STRING);
			int current_year = (Integer) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting", "YEAR_ITEM",
					ConfigHelper.DATA_INT);
			int current_month = (Integer) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting",
					"MONTH_ITEM", ConfigHelper.DATA_INT);
			int current_day = (Integer) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting", "DAY_ITEM",
					ConfigHelper.DATA_INT);

			// An unset or non-numeric height or weight throws here. The catch below then returns
			// the preset array untouched.
			double d_height = Double.parseDouble(S_height);
			double d_weight = Double.parseDouble(S_weight);

			// The sex byte is 0 when SEX_ITEM is true and 1 otherwise.
			if (IsMal)
				Res[3] = (byte) 0x00;
			else
				Res[3] = (byte) 0x01;

			String unit = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this, "setting", "heightunit", ConfigHelper.DATA_STRING);
			// Unit "0" converts inches to whole centimeters and pounds to hundredths of a
			// kilogram. For example, 70 in gives 177.8, kept as 177, and 150 lb gives 6803.886,
			// kept as 6803. Any other unit only scales kilograms, so 70.5 kg becomes 7050.
			if ("0".equals(unit)) {
				// 英制转公制
				d_height = 2.54 * d_height;
				d_height = (int) d_height;
				d_weight = 0.4535924 * d_weight * 100;
				d_weight = (int) d_weight;

			} else {
				// 公制单位
				d_weight = d_weight * 100;
				d_weight = (int) d_weight;

			}

			// Holds the weight between 3000 and 27700, so a computed 2500 is sent as 3000.
			if (d_weight < 3000 || d_weight > 27700) {
				if (d_weight < 3000) {
					d_weight = 3000;
				} else if (d_weight > 27700) {
					d_weight = 27700;
				}
			}
			Log.d(TAG, "height is " + d_height + "weight is " + d_weight);
			// Stores the values actually sent, after conversion and clamping, under the _OLD_
			// keys.
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "SEX_OLD_ITEM", IsMal);
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "HEIGHT_OLD_ITEM", (int) d_height);
			ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "WEIGHT_OLD_ITEM", d_weight);
	
			// Out-of-range date parts are replaced by the fixed defaults before encoding.
			if (current_year < 1900)
				current_year = 2014;
			if (current_month < 1 || current_month > 12)
				current_month = 1;
			if (current_day < 1 || current_day > 31)
				current_day = 1;
			// The year and the weight each fill two bytes, taken from index 3 and then index 2 of
			// NumberUtils.intToByteArray.
			Res[4] = NumberUtils.intToByteArray(current_year)[3];
			Res[5] = NumberUtils.intToByteArray(current_year)[2];
			Res[6] = (byte) (current_month);
			Res[7] = (byte) (current_day);
			Res[8] = (byte) d_height;
			Res[9] = NumberUtils.intToByteArray((int) d_weight)[3];
			Res[10] = NumberUtils.intToByteArray((int) d_weight)[2];
			Log.d(TAG, NumberUtils.binaryToHexString(Res));
		} catch (Exception e) {
		}

		return Res;
	}

	private byte[] CleanReminds() {
		byte[] Res;
		Res = new byte[] { 0x6e, 0x01, 0x21, 0x01, (byte) 0x8f };
		return Res;
	}

	// 发送完成一个写数据命令后，考虑到分包的问题，所以在接收有关的识别
	private void parseBytesArray(byte[] buffer) {
		// Handles a notification only while a reply is awaited and SynBlueToothDataService is not
		// in auto-sync mode. Frames are told apart by length and byte 2. A 24-byte frame carries
		// the serial number or hardware version as 20 ASCII bytes, and a 7-byte frame carries the
		// firmware version. A 6-byte frame acknowledges a command, with the command code in byte 3
		// and status 0 in byte 4.
		if (buffer != null) {
			if (Needresponse && !SynBlueToothDataService.isInAutoSynMode) {

				// The serial number reply ends identification. The value is kept in Sn for the
				// server calls, and the link is closed before the check starts.
				if (buffer.length == 24 && buffer[0] == 0x6e && buffer[2] == 0x04 && buffer[23] == (byte) 0x8f) {
					try {
						Sn = new String(Arrays.copyOfRange(buffer, 3, 23), "US-ASCII");
						Log.d(TAG, "SN :" + Sn);
						Toast.makeText(this, "D/N:" + Sn, Toast.LENGTH_SHORT).show();
						retValue = 1;
						CanContinueBind = false;

						Log.d(TAG, "SN get success ,now check bind....");
						// Set before close so the disconnect broadcast that follows does not
						// trigger a reconnect while the server is consulted.
						NotReConnect = true;
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}

						Thread thread = new Thread(CheckBindRunnable);
						thread.start();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				} else if (buffer.length == 24 && buffer[0] == 0x6e && buffer[2] == 0x08 && buffer[23] == (byte) 0x8f) {

					try {
						// The hardware version reply moves on to the firmware read.
						hardWareVersion = new String(Arrays.copyOfRange(buffer, 3, 23), "US-ASCII");
						Log.d(TAG, "hardWareVersion :" + hardWareVersion);
						// 成功获取应答
						orderType = 1;
						sendOrderToDevice(orderType);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

				// Get Firmware command
				} else if (buffer.length == 7 && buffer[0] == 0x6e && buffer[2] == 0x09 && buffer[6] == (byte) 0x8f) {
					// In the firmware reply, byte 3 is the main version and byte 4 the sub
					// version. Both are kept in the static fields and in settings, and then the
					// serial number is read last.
					firmWareMainVersion = buffer[3];
					firmWareSubVersion = buffer[4];

					ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "CURRENT_VER_MAJOR_ITEM",
							(int) buffer[3]);
					ConfigHelper.setSharePref(DeviceSearchingActivity.this, "setting", "CURRENT_VER_MINOR_ITEM",
							(int) buffer[4]);
					// 成功获取应答
					orderType = -1;
					sendOrderToDevice(orderType);
				}
				// 针对Set User info指令被拆包时的逻辑	
				else if (buffer.length == 6 && buffer[0] == 0x6e && buffer[2] == 0x01) {
					if (retValue == 100) {
						if (!reconnectFlag) {
							orderType = 1;
						}
						retValue = 1;
						sendOrderToDevice(orderType);
					} else if (buffer[4] == 0x00 && buffer[3] == 0x15) // Time Set
																		// Successful
					{
						// A time acknowledgement that arrives outside step 3 resends the current
						// step's command.
						if (orderType == 3) {
							// 同步时间成功，那么清除提醒
							orderType = 4;
							sendOrderToDevice(orderType);
						} else {
							sendOrderToDevice(orderType);

						}
					} else if (buffer[4] == 0x00 && buffer[3] == 0x12) // User
																		// info
																		// Set
																		// Successful
					{
						//同步完成后，Show Loading
						if (mProgressDialog == null) {
							// Reuses the dialog if one exists. It can still be cancelled with
							// back, but not by touching outside it.
							mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading), true,
									true);
						} else {
							mProgressDialog.show();
						}
						mProgressDialog.setCanceledOnTouchOutside(false);
						Set_DisplayStatus(4);
						orderType = 3;
						sendOrderToDevice(orderType);

					} else if (buffer[4] == 0x00 && buffer[3] == (byte) 0xB0) // clear
																				// data
																				// Successful
					{
						// Acknowledgement code 0xB0 restarts at the firmware read, step 1.
						orderType = 1;
						sendOrderToDevice(orderType);

					} else if (buffer[4] == 0x00 && buffer[3] == 0x21) {
						// Clean Reminds Sucessful
						orderType = 5;
						sendOrderToDevice(orderType);

					} else if (buffer[4] == 0x00 && buffer[3] == 0x34) {
						// Set Unit Sucessful
						Log.d(TAG, "unit set successful");
						orderType = 6;
						sendOrderToDevice(orderType);

					} else if (buffer[4] == 0x00 && buffer[3] == 0x0D) {
						// Set Step Sucessful
						// 成功获取应答
						Log.d(TAG, "step goal set successful");
						orderType = 7;
						sendOrderToDevice(orderType);
					} else if (buffer[4] == 0x00 && buffer[3] == (byte) 0xA2) {
						// The calorie and distance goals share acknowledgement code 0xA2, so the
						// step just sent tells them apart.
						if (orderType == 7) {
							Log.d(TAG, "cal goal set successful");
							orderType = 8;
							sendOrderToDevice(orderType);
						} else {
							Log.d(TAG, "Dis Goal set Successful");
							orderType = 9;
							sendOrderToDevice(orderType);
						}

					} else if (buffer[4] == 0x00 && buffer[3] == (byte) 0xB4) {
						Log.d(TAG, "Notification  set Successful");
						// After the notification acknowledgement, the server bind runs on a worker
						// thread because it waits for an HTTP response.
						Thread thread = new Thread(BindRunnable);
						thread.start();

					}else if (buffer[4] == 0x00 && buffer[3] == 0x36) {

						Log.d(TAG, "AutoSleepTime set Successful");
						Log.d(TAG, "now Proc ServerReg..");
						// Acknowledgement 0x36 goes on to the inactivity command, step 17.
						orderType = 17;
						sendOrderToDevice(orderType);
					} else if (buffer[4] == 0x00 && buffer[3] == (byte) 0x43) {
						Log.d(TAG, "set AntiActivity Sucessful!");

						
						// The inactivity acknowledgement also ends in the server bind.
						orderType+=1;
						Thread thread = new Thread(BindRunnable);
						thread.start();
					}

				}
			} else {
				Log.d(TAG, "not needResponese");
			}
		}
	}

	/**
	 * Looks up the views, sets the tip text size in pixels from UIHelper, and starts in the empty
	 * device-list state (status 0). All four rows share one click listener.
	 */
	private void initView() {

		TextView title = (TextView) findViewById(R.id.title);
		btn_left = (ImageButton) findViewById(R.id.btn_left);
		title.setText(R.string.app_name);

		IsFindDevice = false;
		btn_next = (Button) findViewById(R.id.btn_next);
		layout_devlist = (FrameLayout) findViewById(R.id.layout_devlist);

		tv_tip = (TextView) findViewById(R.id.tv_tip);
		int fontSize = mUiHelper.getFontSizeByPic(34, 1280);
		tv_tip.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

		tv_result = (TextView) findViewById(R.id.tv_result);
		img_result = (ImageView) findViewById(R.id.imgResult);

		imageview_pedometer = (ImageView) findViewById(R.id.imageview_pedometer);
		tv_dev1 = (TextView) findViewById(R.id.tv_devlist_1);
		tv_dev2 = (TextView) findViewById(R.id.tv_devlist_2);
		tv_dev3 = (TextView) findViewById(R.id.tv_devlist_3);
		tv_dev4 = (TextView) findViewById(R.id.tv_devlist_4);
		Set_DisplayStatus(0);

		tv_dev1.setOnClickListener(clicklisten1);
		tv_dev2.setOnClickListener(clicklisten1);
		tv_dev3.setOnClickListener(clicklisten1);
		tv_dev4.setOnClickListener(clicklisten1);
	}

	/**
	 * Removes the check-mark drawable from all four rows so that only one row is marked at a time.
	 */
	private void clean_selectState() {
		tv_dev1.setCompoundDrawables(null, null, null, null);
		tv_dev2.setCompoundDrawables(null, null, null, null);
		tv_dev3.setCompoundDrawables(null, null, null, null);
		tv_dev4.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * Row n picks deviceList entry n-1, and a tap on a row with no device behind it does nothing.
	 * A valid tap marks the row, stops scanning, shows the connecting dialog, arms a 60-second
	 * bind timeout, and connects one second later.
	 */
	private OnClickListener clicklisten1 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BluetoothDevice device;
			int selectIndex = 0;
			device = null;
			switch (v.getId()) {
			case R.id.tv_devlist_1:
				selectIndex = 1;
				if (deviceList.size() > 0)
					device = deviceList.get(0);
				break;
			case R.id.tv_devlist_2:
				selectIndex = 2;
				if (deviceList.size() > 1)
					device = deviceList.get(1);
				break;
			case R.id.tv_devlist_3:
				selectIndex = 3;
				if (deviceList.size() > 2)
					device = deviceList.get(2);
				break;
			case R.id.tv_devlist_4:
				selectIndex = 4;
				if (deviceList.size() > 3)
					device = deviceList.get(3);
				break;

			}
			if (device != null) {
				clean_selectState();
				final Drawable nav_up = getResources().getDrawable(R.drawable.advanced_select);
				nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
				switch (selectIndex) {
				case 1:
					tv_dev1.setCompoundDrawables(null, null, nav_up, null);
					break;
				case 2:
					tv_dev2.setCompoundDrawables(null, null, nav_up, null);
					break;
				case 3:
					tv_dev3.setCompoundDrawables(null, null, nav_up, null);
					break;
				case 4:
					tv_dev4.setCompoundDrawables(null, null, nav_up, null);
					break;
				}
				// Moves the timeouts to the connecting step, so a pending scan timeout is ignored
				// and the bind timeout can act.
				curBindStep=2;
				mDeviceAddress = device.getAddress();
				scanLeDevice(false);

				// 显示绑定的提示框，并结束之前的搜索动作
				if (!mProgressDialog.isShowing()) {
					mProgressDialog = ProgressDialog.show(DeviceSearchingActivity.this, null,
							getString(R.string.connect), true, true);
				}
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Any key on the connecting dialog stops waiting for replies and cancels
						// the send on discovery. The connection itself is left to the service.
						if (mBluetoothLeService != null) {
							Needresponse = false;
							isNeedConnect = false;
						}
						return false;
					}
				});
				// A fresh token makes every earlier bind or scan timeout stale.
				Message msg = Message.obtain();
				randomCode = rand.nextInt(20000); // 产生随机数
				msg.arg1 = randomCode;
				msg.what = BINDTIMEOUT;
				mHandler.sendMessageDelayed(msg, BIND_PERIOD);

				if (mBluetoothLeService != null) {
					// Resets every per-attempt flag just before connecting, so discovery sends
					// step 0 with no reconnect history and an empty serial number.
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							AlreadyReturn = false;
							isNeedConnect = true;
							reconnectFlag = false;
							NotReConnect = false;
							CanContinueBind = false;
							orderType = 0;
							BluetoothLeService.NeedSynTime = false;
							Sn = "";
							hardWareVersion = "";

							reconnectCount = 0;
							Needresponse = true;
							BluetoothLeService.SendTimeOut = true;
							mBluetoothLeService.connect(mDeviceAddress);
						}
					}, 1000);
				}
			}
		}
	};
	/**
	 * True only while the success screen is shown; it makes back do nothing.
	 */
	boolean mIsBindSuccess = false;

	/**
	 * 显示设备绑定的各种状态
	 * 
	 * @param Atype
	 *            0.为搜索设备 ，1.绑定成功，2.绑定失败 3.同步用户信息
	 */
	private void Set_DisplayStatus(int Atype) {
		// Cleared on every call; only status 1 sets it again.
		mIsBindSuccess = false;
		// 设备搜索返回
		switch (Atype) {
		case 0: {
			// Scan finish
			btn_next.setText(R.string.rescannle);
			tv_result.setVisibility(View.GONE);
			img_result.setVisibility(View.GONE);

			imageview_pedometer.setImageResource(R.drawable.bind_select_image2);
			imageview_pedometer.setVisibility(View.VISIBLE);
			layout_devlist.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);
			cleanDeviceList();
		}
			break;
		case 1:
			// 绑定完毕
			mIsBindSuccess = true;
			btn_next.setText(R.string.completed);
			tv_tip.setVisibility(View.VISIBLE);
			tv_result.setVisibility(View.GONE);

			tv_tip.setText(R.string.SuccessfulSetUp);
			imageview_pedometer.setImageResource(R.drawable.bind_select_image2);
			img_result.setImageResource(R.drawable.pair_ok);
			img_result.setVisibility(View.VISIBLE);
			layout_devlist.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);
			btn_left.setVisibility(View.INVISIBLE);

			break;
		case 2: { // Make sure your Zefit is turned on
			// and then click to tab again"
			btn_next.setText(R.string.again);
			tv_tip.setVisibility(View.VISIBLE);
			tv_result.setVisibility(View.VISIBLE);

			tv_tip.setText(R.string.SetUpFailed);
			tv_result.setText(R.string.make_sure_zefit);
			imageview_pedometer.setImageResource(R.drawable.bind_select_image2);
			img_result.setImageResource(R.drawable.pair_error);
			img_result.setVisibility(View.VISIBLE);
			layout_devlist.setVisibility(View.GONE);
			btn_next.setVisibility(View.VISIBLE);

		}
			break;
		// Status 4, shown once the user info is acknowledged, returns to the device-list layout
		// with the other pedometer image.
		case 4: {
			btn_next.setText(R.string.again);
			tv_result.setVisibility(View.GONE);
			img_result.setVisibility(View.GONE);
			imageview_pedometer.setImageResource(R.drawable.bind_select_image);
			imageview_pedometer.setVisibility(View.VISIBLE);
			layout_devlist.setVisibility(View.VISIBLE);
			btn_next.setVisibility(View.VISIBLE);

		}
			break;

		}

	}

	/**
	 * The back key goes through btn_return_clicked and is always consumed, so the default back
	 * handling never runs here.
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btn_return_clicked(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * While scanning, back cancels the scan and resets the list. Otherwise it opens the
	 * first-pairing screen or the device setup screen, depending on PublicData.BindingPedometer,
	 * and finishes this screen. After a successful bind it does nothing.
	 */
	public void btn_return_clicked(View view) {
		if (!mIsBindSuccess) {
			if (mScanning) {
				scanLeDevice(false);
				// 更新UI被隐藏并取消掉提示框
				closeProgressDiag();
				Set_DisplayStatus(0);

				if (mBluetoothLeService != null)

				{
					Log.d(TAG, "return click, .Disconnect bluetooth connection...");
					Needresponse = false;
					isNeedConnect = false;
				}
			} else {
				Intent mIntent;
				if (!PublicData.BindingPedometer) {
					// 初次绑定返回，回到首页
					mIntent = new Intent(DeviceSearchingActivity.this, TurnOnZefit.class);
				} else {// 换绑返回，回到设置界面
					mIntent = new Intent(DeviceSearchingActivity.this, SetUpDeviceActivity.class);
				}
				startActivity(mIntent);
				finish();
			}
		}
	}

	public void btn_searching_clicked(View view) {

	}

	// 根据当前的手机状态把发现的List设备先显示
	private void listBleDev(Context context) {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothAdapter.getProfileProxy(context, mProfileListener, BluetoothProfile.HEADSET);

		List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
		for (BluetoothDevice device : devices) {
		}
	}

	/**
	 * Keeps the headset profile proxy when the system delivers it, and drops it when that profile
	 * disconnects.
	 */
	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = (BluetoothHeadset) proxy;
			}
		}

		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				mBluetoothHeadset = null;
			}
		}
	};

	/**
	 * Moves each scan result onto the UI thread, because the callback updates the row views.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@SuppressLint("NewApi")
		// 添加周边的有效设备
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.i(TAG, "device.getUuids=" + device.getUuids());
					Logger.i(TAG, "device.getdevice=" + device.getName());

					// Accepts names longer than 8 characters whose first four letters match the
					// fixed prefix, ignoring case. Devices without a name are skipped.
					if (device.getName() != null && device.getName().length() > 8
							&& "L28T".toUpperCase().equals(device.getName().toUpperCase().subSequence(0, 4))) {
						Logger.d(TAG, ">>>>>>>>>>>>3333");
						// BluetoothDevice equality compares addresses, so repeated advertisements
						// from one device add it only once.
						if (!deviceList.contains(device)) {
							Log.d(TAG, "find a dev: " + device.getAddress());
							deviceList.add(device);
							// Only the first four devices get a row. A fifth is kept in deviceList
							// but is never shown or selectable.
							switch (deviceList.size()) {
							case 0:
								tv_dev1.setText("");
								tv_dev2.setText("");
								tv_dev3.setText("");
								tv_dev4.setText("");
								break;
							case 1:
								tv_dev1.setText(device.getName());
								break;
							case 2:
								tv_dev2.setText(device.getName());
								break;
							case 3:
								tv_dev3.setText(device.getName());
								break;
							case 4:
								tv_dev4.setText(device.getName());
								break;
							}

						}
						Log.d(TAG, "find a device:" + mDeviceAddress);
					}
				}
			});
		}
	};

	/**
	 * 如果是第一个，先开启扫描器，并且每次传入的设备名都需要以"L28T"开头 开始扫描，或者扫描到蓝牙设备，都注册队列返回时间;
	 * 停止扫描，恢复文本提示
	 * 
	 * @param enable
	 */
	private void scanLeDevice(final boolean enable) {

		// With enable true, starts a scan session: it resets the list and per-attempt flags, draws
		// a new token, arms the 10-second list timeout, and starts the LE scan. With enable false,
		// it only stops scanning.
		if (enable) {
			curBindStep=1;
			cleanDeviceList();
			Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

			// 如果蓝牙已经连接，优先连接
			if (BluetoothLeService.isConnected && BluetoothLeService.bluetoothdevice != null) {
				deviceList.add(BluetoothLeService.bluetoothdevice);
				tv_dev1.setText(BluetoothLeService.bluetoothdevice.getName());
			} else if (BluetoothLeService.lastpairedble != null) {
				deviceList.add(BluetoothLeService.lastpairedble);
				tv_dev1.setText(BluetoothLeService.lastpairedble.getName());
			}

			if (pairedDevices != null)
				for (BluetoothDevice bledev : pairedDevices) {
					if (bledev.getName() != null && bledev.getName().length() > 8
							&& "L28T".toUpperCase().equals(bledev.getName().toUpperCase().subSequence(0, 4))
							&& !deviceList.contains(bledev)) {
						Log.d(TAG, "get addr:" + bledev.getAddress() + " 2 addr:" + BluetoothLeService.mDeviceAddress);
						// A bonded device with the prefix is listed only when it is the one the
						// service is connected to. Other bonded devices have to be found by the
						// scan.
						if (BluetoothLeService.isConnected && bledev.getAddress()
								.equals(BluetoothLeService.mDeviceAddress)) { // isConnected
							deviceList.add(bledev);
							switch (deviceList.size()) {
							case 0:
								tv_dev1.setText("");
								tv_dev2.setText("");
								tv_dev3.setText("");
								tv_dev4.setText("");
								break;
							case 1:
								tv_dev1.setText(bledev.getName());
								break;
							case 2:
								tv_dev2.setText(bledev.getName());
								break;
							case 3:
								tv_dev3.setText(bledev.getName());
								break;
							case 4:
								tv_dev4.setText(bledev.getName());
								break;
							}
						}
					}
				}
			// 在扫描到之前，都是未完成动作
			randomCode = rand.nextInt(20000); // 产生随机数
			// Until a device is tapped, no command is pending and replies from the device are
			// ignored.
			AlreadyReturn = false;
			isNeedConnect = false;
			reconnectFlag = false;
			reconnectCount = 0;
			orderType = 0;
			NotReConnect = false;
			Needresponse = false;

			// 十秒后返回搜索蓝牙状态
			Message msg = Message.obtain();
			// The token in arg1 lets the SCANLISTTIMEOUT branch skip this message if a newer scan
			// or a tap has drawn a new one.
			msg.arg1 = randomCode;
			msg.what = SCANLISTTIMEOUT;
			mHandler.sendMessageDelayed(msg, SCAN_DEVLIST_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// 2.停止搜索
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		} // if(enable)
	}

	/**
	 * Empties the list and all four row labels together, which keeps row n tied to entry n-1.
	 */
	private void cleanDeviceList() {
		deviceList.clear();
		tv_dev1.setText("");
		tv_dev2.setText("");
		tv_dev3.setText("");
		tv_dev4.setText("");

	}

	/**
	 * Written on the CheckNewFirmWare thread and read by the ContinueBinding handler.
	 */
	private String serverFWVer = "";
	private int curBindStep = 0; // 1.scanning,2.connecting

	private HttpUtil mHttpUtil = null;
	private boolean CanContinueBind = false;
	private boolean NotReConnect = false;

	/**
	 * Returns data.version when the response contains the result, message and data keys and result
	 * is "0". Any other result, a missing key or a JSON error returns an empty string, which the
	 * ContinueBinding comparison treats as version 0.0.
	 */
	private String parseServerNewFW(String rst) {
		String server_newver = "";
		try {

			// {"result":"0","message":"","data":{"version":"1.20",
			// "file_name":"firmware_load24.bin",
			// "status":"0","description":"Fix some bugs."}}

			if (rst.indexOf("\"result\"") == -1 || rst.indexOf("\"message\"") == -1 || rst.indexOf("\"data\"") == -1)
				return server_newver;

			JSONObject jsonObj = new JSONObject(rst);
			String result = jsonObj.getString("result");

			if ("0".equals(result)) {

				JSONObject dataInfo = jsonObj.getJSONObject("data");
				server_newver = dataInfo.getString("version");
				Log.d("TAG", "Check Server FW ver :" + server_newver);
			}

		} catch (JSONException e) {
		}
		return server_newver;

	}

	
	//申请要绑定的url
	Runnable CheckBindRunnable = new Runnable() {
		@Override
		public void run() {
			// First server call after the serial number is read, made on a worker thread with the
			// endpoint taken from the server properties resource. The code from HttpResDataService
			// decides what happens next: 7789 goes on to report the firmware, 0 counts as already
			// bound, and every other code is posted to mHandler as an error.
			Log.d(TAG, "---BindRunnable---");
			int httpStatus = 0;
			// 从内存中读取请求的URL地址
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(DeviceSearchingActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty("server.bind.check", "127.0.0.1");
			Log.d(TAG, "请求地址：" + url);
			String m_method = "post";
			String params = "watchId=" + Sn;
			httpStatus = mHttpUtil.httpReq(m_method, url, params);

			String respondBody = mHttpUtil.httpResponseResult; // 服务器返回的JSON数据；

			HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());
			int code = httpResDataService.commonParse(httpStatus, respondBody, "18");
			Log.i(TAG, "------------->>>:" + code);
			switch (code) {
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			case -3:
				mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
				break;
			case -2:
				mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
				break;
			case 2:
				mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
				break;
			case 3:
				mHandler.obtainMessage(3, "JSONException!").sendToTarget();
				break;
			// The stored OTHER_BINDEMAIL_ITEM value travels as msg.obj, which the handler only
			// logs; the dialog shows the serial number.
			case 0: {
				String msg = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this,
						"setting", "OTHER_BINDEMAIL_ITEM", ConfigHelper.DATA_STRING);
				Log.e(TAG, "msg=>>" + msg);
				mHandler.obtainMessage(Alreadybinding_FAIL, msg).sendToTarget();
			}
				break;
			case 7789: {
				// the band's firmware, read before its SN, is reported and the server's fetched;
				// CheckNewFirmWare then goes on binding
				new Thread(UploadFwVerRunnable).start();

			}
				break;

			// Unrecognised codes are reported as -4, the network error.
			default:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			}
		}// run
	};


	Runnable UploadFwVerRunnable = new Runnable() {
		@Override
		public void run() {
			// Reports the firmware version read from the device for this serial number, and on
			// code 0 starts the server firmware check.
			Log.d(TAG, "---UploadFwVerRunnable---");
			int httpStatus = 0;
			// 从内存中读取请求的URL地址
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(DeviceSearchingActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty("server.uploadFwVer", "127.0.0.1");
			Log.d(TAG, "请求地址：" + url);

			String m_method = "post";
			// The sub version is zero-padded to two digits, so main 1 and sub 5 are sent as
			// "1.05".
			String params = "watchId=" + Sn + "&firmwareVersion=" + firmWareMainVersion + "."
					+ String.format("%02d", firmWareSubVersion);

			Log.d(TAG, "upload firmWare Ver params: " + params);
			httpStatus = mHttpUtil.httpReq(m_method, url, params);

			String respondBody = mHttpUtil.httpResponseResult; // 服务器返回的JSON数据；
			HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());
			int code = httpResDataService.commonParse(httpStatus, respondBody, "100");
			Log.i(TAG, "------------->>>:" + code);
			switch (code) {
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			case -3:
				mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
				break;
			case -2:
				mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
				break;

			case 2:
				mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
				break;
			case 3:
				mHandler.obtainMessage(3, "JSONException!").sendToTarget();
				break;
			case 0:
				Log.e(TAG, "upload FirmWare Version Sucessful!");
				new Thread(CheckNewFirmWare).start();
				break;

			default:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			}
		}// run
	};

	
	Runnable CheckNewFirmWare = new Runnable() {
		@Override
		public void run() {
			// Fetches the server's firmware info by GET and posts ContinueBinding afterwards
			// whatever the response. A response that cannot be used leaves serverFWVer empty.
			Log.d(TAG, "---CheckNewFireWare---");

			// 从内存中读取请求的URL地址
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(DeviceSearchingActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty("server.fireware.check",
					"http://app.example/common/api/get_firmware_info");
			Log.d(TAG, "请求地址：" + url);

			mHttpUtil.httpGetReq(url);

			String respondBody = mHttpUtil.httpResponseResult; // 服务器返回的JSON数据；

			serverFWVer = parseServerNewFW(respondBody);

			mHandler.obtainMessage(ContinueBinding, "ContinueBind!").sendToTarget();
		}// run
	};


	// 绑定成功后，同步信息，发消息，其他失败提示
	Runnable BindRunnable = new Runnable() {
		@Override
		public void run() {
			// Final server call, made after the device accepted its settings. It registers the
			// serial number to the current user with the phone's local date, then posts success or
			// the matching failure to mHandler.
			Log.d(TAG, "---BindRunnable---");
			int httpStatus = 0;
			// 从内存中读取请求的URL地址
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(DeviceSearchingActivity.this, R.raw.server);
			Properties props = pu.getPropsObj();
			String url = props.getProperty("server.bind.bind", "http://app.example/sport/api/device_bind");
			Log.d(TAG, "请求地址：" + url);

			String m_method = "post";

			String uid = (String) ConfigHelper.getCommonSharePref(DeviceSearchingActivity.this,
					"setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar cal1 = Calendar.getInstance();
			String watchTime = sdf.format(cal1.getTime());
			// String userId, String watchId, String watchType, String
			// isDefault, String watchTime
			String params = "userId=" + uid + "&watchId=" + Sn + "&watchType=L28&isDefault=1&watchTime=" + watchTime;
			httpStatus = mHttpUtil.httpReq(m_method, url, params);
			String respondBody = mHttpUtil.httpResponseResult; // 服务器返回的JSON数据；
			HttpResDataService httpResDataService = new HttpResDataService(getApplicationContext());
			int code = httpResDataService.commonParse(httpStatus, respondBody, "4");

			Log.i(TAG, "------------->>>:" + code);
			switch (code) {
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			case -3:
				mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
				break;
			case -2:
				mHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
				break;
			case 2:
				mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
				break;
			case 3:
				mHandler.obtainMessage(3, "JSONException!").sendToTarget();
				break;
			case 0: {

				mHandler.obtainMessage(BindingSuccess, "BingOK!").sendToTarget();
			}
				break;

			// 7782 gets the same already-bound handling as code 0 in the check, and 7795 is shown
			// as a refusal of a same-type binding.
			case 7782: {

				String msg = (String) ConfigHelper.getSharePref(DeviceSearchingActivity.this,
						"setting", "OTHER_BINDEMAIL_ITEM", ConfigHelper.DATA_STRING);
				Log.e(TAG, "msg=>>" + msg);
				mHandler.obtainMessage(Alreadybinding_FAIL, msg).sendToTarget();
			}
				break;
			case 7795: {
				mHandler.obtainMessage(SameTypeBinding_FAIL, "").sendToTarget();
			}
				break;

			default:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			}
		}// run
	};

	/**
	 * Can be called when no dialog exists or none is showing.
	 */
	private void closeProgressDiag() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Does nothing while a scan runs. Before a bind succeeds, it starts a new scan once the
	 * network and Bluetooth checks pass; after success, it opens the main screen.
	 */
	public void btn_next_clicked(View view) {
		if (!mScanning) {
			if (!IsFindDevice) {
				tv_tip.setVisibility(View.GONE);
				// The network is checked first because every bind attempt ends in server calls.
				if (!mHttpUtil.isNetworkConnected()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(R.string.os_hint_title);
					builder.setMessage(R.string.NetWorkError);
					builder.setPositiveButton(getString(android.R.string.ok), null);
					builder.show();
				} else {
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

					if (mBluetoothAdapter == null) {

						Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();

					} else {

						// If Bluetooth is off, only the system enable prompt is shown and no scan
						// starts.
						if (!mBluetoothAdapter.isEnabled()) {
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
						} else {
							// 显示搜索的提示框,如果中断搜索，不允许其他动作
							mProgressDialog = ProgressDialog.show(this, null, getString(R.string.Scanning), true,
									true);
							mProgressDialog.setCanceledOnTouchOutside(false);
							// Any key on the scanning dialog, back included, stops the scan, and
							// the key is not consumed.
							mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									scanLeDevice(false);
									return false;
								}
							});
							Set_DisplayStatus(0);
							// rescan Zefit device ,dismiss dialog
							DisMissH1 = false;
							clean_selectState();
							// Scanning starts one second after the dialog appears.
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (mBluetoothLeService != null) {
										Log.d(TAG, "before scan dev , disconnect...");
									}
									scanLeDevice(true);
								}
							}, 1000);
						}

					}

				}
			} else {
				// After success, the next button opens the main screen with an empty dateType
				// extra.
				Intent mIntent = new Intent(DeviceSearchingActivity.this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("dateType", "");
				mIntent.putExtras(bundle);
				startActivity(mIntent);
				finish();
			}
		}
	}

	/**
	 * Binds the service and registers the receiver on every resume, matching the unbinding in
	 * onStop.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bindLeService();
		// The first resume after onCreate starts a scan as if next had been pressed. Later
		// resumes, such as coming back from the firmware update screen, close the dialog and set
		// AlreadyReturn so pending timeouts take no action.
		if (isFirstCreate) {
			isFirstCreate = false;
			btn_next_clicked(null);
		} else {
			closeProgressDiag();
			AlreadyReturn = true;
		}
	}

}
