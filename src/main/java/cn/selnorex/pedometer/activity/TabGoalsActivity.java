/*
 * Shows and edits five daily goals (steps, distance, active minutes, calories, sleep) kept in the
 * "setting" shared preferences, and sends chosen values to a bound Bluetooth pedometer and a web
 * server. Wheel pickers set indices into fixed value arrays. Saving steps, distance or calories
 * sets synGoalMode and opens the SynClick prompt, which connects through BluetoothLeService and
 * arms a timeout. Device replies arrive as broadcasts; parseBytesArray answers each one with the
 * next command and finally starts SetGoalRunnable. Results return through mHandler, which saves
 * goals and shows a dialog. Sleep goes to the server only. The service is bound in onResume and
 * released in onPause.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import cn.selnorex.pedometer.UI.SelectWheelPopupWindow;
import cn.selnorex.pedometer.UI.SelectWheelPopupWindow2;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

/**
 * State lives in instance fields that are written by the UI thread, by worker threads
 * (connectBluetooth, the upload runnables) and by the broadcast receiver, and read back on the
 * main thread in mHandler.
 */
public class TabGoalsActivity extends Fragment {
	private static final String TAG = "TabGoalsActivity";
	public static boolean is_showupdatefirm = false;
	private BluetoothGattService mGattPedometerService;// 蓝牙服务

	private View rootView;
	private TextView top_title_time;
	private TextView top_title_battery;
	private TextView dis_unit;
	private ImageButton btn_notes_edit;
	private ImageButton btn_notes_edit_ok;
	private LinearLayout rl_step;
	private LinearLayout rl_distance;
	private LinearLayout rl_minutes;
	private LinearLayout rl_calories;
	private LinearLayout rl_sleep;
	private TextView tv_goal_bar_step_val;
	private TextView tv_goal_bar_distance_val;
	private TextView tv_goal_bar_active_minutes_val;
	private TextView tv_goal_bar_calories_val;
	private TextView tv_goal_bar_sleep_val;
	private EditText et_goal_bar_step_val;
	private EditText et_goal_bar_distance_val;
	private EditText et_goal_bar_active_minutes_val;
	private EditText et_goal_bar_calories_val;
	private EditText et_goal_bar_sleep_val;
	/**
	 * 同步按钮
	 */
	private ImageButton btn_syn = null;

	private Intent mIntent;
	/**
	 * When false, the next onResume skips ReadGoalData, so in-memory wheel choices survive the
	 * return from the enable-Bluetooth screen; onResume sets it back to true afterwards.
	 */
	private boolean CanReLoadData=true;


	/**
	 * Goals数据
	 */
	/**
	 * 目标步数
	 */
	private int targetSteps;
	/**
	 * 目标距离
	 */
	private int targetDistance;
	/**
	 * 目标活跃时间
	 */
	private int targetActiveMinutes;
	/**
	 * 目标卡路里
	 */
	private int targetCalories;
	/**
	 * 目标睡眠
	 */
	private int targetSleep;
	/**
	 * 0-表示同步目标功能；1-表示仅仅步数；2-表示仅仅卡路里，3-表示仅仅卡距离。
	 */
	private int synGoalMode  = 0;
	/**
	 * Gate for mGattUpdateReceiver: broadcasts are handled only while this is true. SynClick sets
	 * it once the user confirms and a pedometer is bound; it is cleared just before an upload
	 * starts and in onPause.
	 */
	private boolean Needresponse=false;

	private Boolean isSynTimeFormatSuccess = false;

	private Boolean IsSyning = false;
	/**
	 * Counts GATT disconnects seen while a sync is waiting; a reconnect is tried only while the
	 * incremented count is below 3.
	 */
	private int reCount = 0;
	/**
	 * Command last sent through sendOrderToDevice (0 to 3); parseBytesArray reads it to tell a
	 * calorie acknowledgement from a distance acknowledgement.
	 */
	private int orderType = 0;
	/**
	 * 0 until the first 6-byte reply after service discovery; that reply flips it to 1 and
	 * re-sends command 0, and only later replies are treated as goal acknowledgements.
	 */
	private int retValue = 0;
	/**
	 * Version bytes taken from the 7-byte reply in parseBytesArray and compared when
	 * IsNeedSynCalDis is chosen.
	 */
	private int firmWareSubVersion = 0;
	private int firmWareMainVersion = 0;
	private boolean mConnected = false;
	/**
	 * Set by connectBluetooth and before each reconnect; the next service-discovery broadcast
	 * clears it and sends command 0, so a discovery without it sends nothing.
	 */
	private boolean needConnect = false;
	/**
	 * True between bindLeService and onPause. mHandler ignores every message while it is false, so
	 * results that arrive after the fragment paused are dropped.
	 */
	private boolean mIsBind = false;

	private ProgressDialog mProgressDialog = null;

	AlertDialog.Builder builder = null;
	/**
	 * 蓝牙服务
	 */
	private BluetoothLeService mBluetoothLeService = null;



	private static final int REQUEST_ENABLE_BT = 5111;
	/**
	 * Delay in milliseconds before the SYNGOAL_TIMEOUT message posted by connectBluetooth is
	 * handled.
	 */
	private static final long SCAN_PERIOD = 20000;


	/**
	 * MAC address read from preferences in connectBluetooth and reused by the receiver for
	 * reconnects.
	 */
	private String mDeviceAddress;

	/**
	 * Set when a result is handled and on every resume; a pending timeout then shows nothing.
	 * connectBluetooth clears it for each new attempt.
	 */
	private boolean AlreadyReturn = false;
	/**
	 * Message codes for mHandler: success and failure come from the upload runnables, the
	 * sleep-only success from SetSleepGoalRunnable, the timeout from connectBluetooth.
	 */
	private final int SYNGOAL_TIMEOUT = 5601;
	private final int SYNGOAL_SUCCESS = 5602;
	private final int SYNGOAL_FAIL = 5603;
	private final int SYNSLEEPGOAL_SUCCESS = 5608;
	private final int CLOUD_SET_SUCCESS = 5606;		//云端同步目标成功
	private final int CLOUD_SET_FAIL = 5607;		//云端同步目标失败



	/**
	 * True after a success message; a later timeout for the same attempt sees it and stays silent.
	 */
	private boolean IsSynsuccessed = false;
	private boolean IsTimeOut = false;
	/**
	 * 选择器
	 */
	/**
	 * 当前步数所在项目
	 */
	private Integer current_step_item;
	/**
	 * 当前距离所在项目
	 */
	private Integer current_distance_item;
	/**
	 * 当前活跃分钟所在项目
	 */
	private Integer current_minutes_item;
	/**
	 * 当前卡路里时间所在项目
	 */
	private Integer current_calories_item;
	/**
	 * 当前睡眠时间所在项目
	 */
	private Integer current_sleep_item;
	/**
	 * 目标步数 可选数列
	 */
	private String[] arrStep;
	/**
	 * 目标距离 可选数列
	 */
	private String[] arrDistance;
	/**
	 * 目标活跃分钟 可选数列
	 */
	private String[] arrMinutes;
	/**
	 * 目标卡路里 可选数列
	 */
	private String[] arrCalories;
	/**
	 * 目标睡眠 可选数列
	 */
	private String[] arrSleep;

	/**
	 * Fixed-seed generator used only to draw RandCode tags.
	 */
	private Random rand = new Random(25);
	/**
	 * Tag of the newest connect attempt. The timeout message carries it in arg2 and mHandler acts
	 * only when it still matches, so a timeout armed by an earlier attempt is ignored.
	 */
	private int RandCode = 0;

	/**
	 * Set in parseBytesArray from the firmware version before calories are sent.
	 */
	private boolean IsNeedSynCalDis = false;

	/**
	 * Created in onCreateView. The runnables read its httpResponseResult field right after
	 * httpReq, so status and body come from the same call.
	 */
	private HttpUtil mHttpUtil;

	List<Map<String, Object>> list = null;

	private SelectWheelPopupWindow wheelWindowMinutes;
	private SelectWheelPopupWindow2 wheelWindowSleep;
	private SelectWheelPopupWindow2 wheelWindowCalories;
	private SelectWheelPopupWindow2 wheelWindowDistance;
	/**
	 * Each window is built on first use and then reused, so its array and listeners are fixed by
	 * whichever code creates it first; wheelWindowStep is also created by step_clicked with
	 * different listeners.
	 */
	private SelectWheelPopupWindow2 wheelWindowStep;

	/**
	 * Dismiss listener that opens the sync prompt with whatever synGoalMode already holds.
	 */
	private OnDismissListener ls1 = new OnDismissListener() {

		@Override
		public void onDismiss() {
			SynClick.onClick(null);

		}
	};


	/**
	 * Dismiss listeners that select a single-goal mode before opening the sync prompt: steps 1,
	 * calories 2, distance 3.
	 */
	private OnDismissListener lsStep = new OnDismissListener() {

		@Override
		public void onDismiss() {
			synGoalMode=1;
			SynClick.onClick(null);

		}
	};
	private OnDismissListener lsCal = new OnDismissListener() {

		@Override
		public void onDismiss() {
			synGoalMode=2;
			SynClick.onClick(null);

		}
	};
	private OnDismissListener lsDis = new OnDismissListener() {

		@Override
		public void onDismiss() {
			synGoalMode=3;
			SynClick.onClick(null);

		}
	};
	/**
	 * Sleep is not sent to the pedometer; dismissing this window posts the sleep goal to the
	 * server only.
	 */
	private OnDismissListener lsSleep = new OnDismissListener() {

		@Override
		public void onDismiss() {
			ShowProgressDiag();
			new Thread(SetSleepGoalRunnable).start();//sleep单独设置
		}
	};

	/**
	 * Posts all five goals to the server on a worker thread and reports through mHandler. Values
	 * come from the arrays at the current indices, not from preferences, so the server receives
	 * what the wheels show.
	 */
	Runnable SetGoalRunnable = new Runnable() {

		@Override
		public void run() {

			Log.d(TAG,"--SetGoalRunable---");
			// The server address comes from the raw properties resource; the literal default is
			// used only when the key is absent.
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(getActivity(), R.raw.server);
			String url = pu.getPropsObj().getProperty("server.goal.set",
					"http://goals-server.example/api/sport-info/target/set");

			String method = "post";
			String uid =  (String) ConfigHelper.getCommonSharePref(getActivity(),"setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			// The user id is used both as a path segment and as the personId parameter.
			url = url+"/"+uid;
			Log.d(TAG,"请求地址："+url);
			// Form-encoded body. With default indices it sends stepsTarget=7000, distanceTarget=5,
			// activeTimeTarget=60, caloriesTarget=350, sleepTarget=8.
			String params = "personId="+uid+"&stepsTarget="+arrStep[current_step_item]+""
					+"&distanceTarget="+arrDistance[current_distance_item]+"&activeTimeTarget="+arrMinutes[current_minutes_item]
					+"&caloriesTarget="+arrCalories[current_calories_item]+"&sleepTarget="+arrSleep[current_sleep_item];
			Log.d(TAG,"请求Params："+params);
			int httpStatusCode = mHttpUtil.httpReq(method, url, params);
			String httpResBodyData = mHttpUtil.httpResponseResult;

			HttpResDataService hds = new HttpResDataService(getActivity().getApplicationContext());
			// commonParse receives status, body and an expected code; only a result of 0 counts as
			// success, and every other value is posted as SYNGOAL_FAIL.
			int resCode = hds.commonParse(httpStatusCode, httpResBodyData,"7");



			Log.i(TAG,"------------->>>:"+resCode);
			switch (resCode) {
			case 0:
				// sendToTarget hands the result to the main-thread handler, so dialogs and views
				// are touched only there.
				mHandler.obtainMessage(SYNGOAL_SUCCESS, "BingOK!")
						.sendToTarget();
				break;
			default:
				mHandler.obtainMessage(SYNGOAL_FAIL, "BingNO!").sendToTarget();
				break;
			}
		}
	};

	/**
	 * Posts only the sleep goal, under its own property key and with "200" as the expected code.
	 * Success posts SYNSLEEPGOAL_SUCCESS, which saves just the sleep value and leaves the
	 * Bluetooth service alone.
	 */
	Runnable SetSleepGoalRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG,"--SetSleepGoalRunable---");
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(getActivity(), R.raw.server);


			// Same lookup as SetGoalRunnable but with a separate key, so the sleep endpoint can
			// differ from the all-goals one.
			String url = pu.getPropsObj().getProperty("server.upload_sleepgoal",
					"http://goals-server.example/api/sport-info/target/set");

			String method = "post";
			String uid =  (String) ConfigHelper.getCommonSharePref(getActivity(),"setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);

			url = url+"/"+uid;
			Log.d(TAG,"请求地址："+url);
			String params = "personId="+uid+"&"+"target="+arrSleep[current_sleep_item];

			Log.d(TAG,"请求Params："+params);
			int httpStatusCode = mHttpUtil.httpReq(method, url, params);
			String httpResBodyData = mHttpUtil.httpResponseResult;

			HttpResDataService hds = new HttpResDataService(getActivity().getApplicationContext());
			int resCode = hds.commonParse(httpStatusCode, httpResBodyData,"200");


			Log.i(TAG,"------------->>>:"+resCode);
			switch (resCode) {
				case 0:
					mHandler.obtainMessage(SYNSLEEPGOAL_SUCCESS, "BingOK!")
							.sendToTarget();
					break;
				default:
					mHandler.obtainMessage(SYNGOAL_FAIL, "BingNO!").sendToTarget();
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in rootView, so later calls return the same tree without
		// re-running initView or creating another HttpUtil.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.goals_view, container, false);
			initView();
			mHttpUtil = new HttpUtil(getActivity());
		}

		return rootView;
	}

	/**
	 * 绑定广播服务
	 */
	public void bindLeService() {
		// mIsBind is set first so onPause knows there is a binding and a registered receiver to
		// release. mBluetoothLeService stays null until onServiceConnected runs.
		mIsBind = true;
		Intent gattServiceIntent = new Intent(getActivity(),
				BluetoothLeService.class);
		getActivity().bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver,
				BluetoothLeService.makeGattUpdateIntentFilter());
	}

	/**
	 * Builds an 11-byte time command from the local clock. Calendar.MONTH counts from 0, hence the
	 * +1; the year is split low byte first, then high byte.
	 */
	private byte[] SynTimeToZefit() {

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		byte[] temp_b = { 0x6E, 0x01, 0x15, (byte) year, (byte) (year >> 8),
				(byte) (calendar.get(Calendar.MONTH) + 1),
				(byte) calendar.get(Calendar.DAY_OF_MONTH),
				(byte) calendar.get(Calendar.HOUR_OF_DAY),
				(byte) calendar.get(Calendar.MINUTE),
				(byte) calendar.get(Calendar.SECOND), (byte) 0x8F };
		return temp_b;
	}

	/**
	 * 根据命令类型发送命令到蓝牙远程终端。
	 *
	 * @param ordertype
	 */
	private void sendOrderToDevice(int ordertype) {
		// Nothing is sent while the service is unbound. Commands are built from the current wheel
		// indices, so the device gets the same values the server later receives.
		if (mBluetoothLeService != null) {
			byte[] CMD_BIND = null;
			switch (ordertype) {
				case 0:
					// Command 0 starts each device exchange; parseBytesArray moves on to a goal
					// command once a 7-byte reply carrying firmware version bytes arrives.
					byte[] cmd_mac = new byte[] { 0x6E, 0x01, 0x03, 0x03,
							(byte) 0x8F };
					CMD_BIND = cmd_mac;
					break;
				case 1:
					// 发送设置步数的命令
					int Steps=Integer.valueOf(arrStep[current_step_item]);
					// Step values above 99000 are capped at 99999: the largest wheel value,
					// 100000, is sent as 99999, while 99000 is sent unchanged.
					if(Steps>99000)Steps=99999;
					byte[] cmd_steps = GetStepsBytes(Steps);
					CMD_BIND = cmd_steps;
					break;
				case 2:
					// 发送设置消耗卡路里的命令
					byte[] cmd_ka = GetCalorieBytes(Integer.valueOf(arrCalories[current_calories_item]));
					CMD_BIND = cmd_ka;

					break;
				case 3:
					// 发送设置运动距离的命令
					String heightunit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
					// When heightunit is "0" the wheel value is taken as miles and converted at
					// 1609.344 metres per mile, then truncated: 5 gives 8046.72, sent as 8046.
					// Otherwise it is kilometres times 1000, so 5 gives 5000.
					double mymeter=Integer.valueOf(arrDistance[current_distance_item])*1609.344;
					if(heightunit.equals("0")){
						byte[] cmd_dis = GetDistanceBytes((int) mymeter);
						CMD_BIND = cmd_dis;
					}else{
						byte[] cmd_dis = GetDistanceBytes(Integer.valueOf(arrDistance[current_distance_item])*1000);
						CMD_BIND = cmd_dis;
					}

					break;
			}

			if(mBluetoothLeService != null){
				mBluetoothLeService.sendDataToPedometer(CMD_BIND);
				Logger.w(TAG, "要发送的命令是="+ NumberUtils.bytes2HexString(CMD_BIND));

			}

		}

	}

	/**
	 * Nine-byte command: four fixed bytes, the value in bytes 4 to 7, and a closing byte. The four
	 * bytes from NumberUtils.intToByteArray are copied in reverse index order, element 3 first.
	 * GetDistanceBytes differs only in byte 3.
	 */
	public static byte[] GetCalorieBytes(int Calories) {
		final byte[] cmd_bind = new byte[9];
		cmd_bind[0] = 0x6E;
		cmd_bind[1] = 0x01;
		cmd_bind[2] = (byte) 0xA2;
		cmd_bind[3] = (byte) 0x01;
		cmd_bind[8] = (byte) 0x8F;
		cmd_bind[4] = NumberUtils.intToByteArray(Calories)[3];
		cmd_bind[5] = NumberUtils.intToByteArray(Calories)[2];
		cmd_bind[6] = NumberUtils.intToByteArray(Calories)[1];
		cmd_bind[7] = NumberUtils.intToByteArray(Calories)[0];
		return cmd_bind;
	}

	/**
	 * Same layout as GetCalorieBytes with 0x02 in byte 3. Replies to both carry 0xA2 in position
	 * 3, which parseBytesArray compares as -94 because Java bytes are signed.
	 */
	public static byte[] GetDistanceBytes(int Distance) {
		final byte[] cmd_bind = new byte[9];
		cmd_bind[0] = 0x6E;
		cmd_bind[1] = 0x01;
		cmd_bind[2] = (byte) 0xA2;
		cmd_bind[3] = (byte) 0x02;
		cmd_bind[8] = (byte) 0x8F;
		cmd_bind[4] = NumberUtils.intToByteArray(Distance)[3];
		cmd_bind[5] = NumberUtils.intToByteArray(Distance)[2];
		cmd_bind[6] = NumberUtils.intToByteArray(Distance)[1];
		cmd_bind[7] = NumberUtils.intToByteArray(Distance)[0];
		return cmd_bind;
	}

	/**
	 * Eight-byte command with no sub-code: three fixed bytes, the step count in bytes 3 to 6 in
	 * the same reversed order as GetCalorieBytes, then the closing byte. Its acknowledgement
	 * carries 0x0D in position 3.
	 */
	public static byte[] GetStepsBytes(int Steps) {
		final byte[] cmd_bind = new byte[8];
		cmd_bind[0] = 0x6E;
		cmd_bind[1] = 0x01;
		cmd_bind[2] = 0x0D;
		cmd_bind[7] = (byte) 0x8F;
		cmd_bind[3] = NumberUtils.intToByteArray(Steps)[3];
		cmd_bind[4] = NumberUtils.intToByteArray(Steps)[2];
		cmd_bind[5] = NumberUtils.intToByteArray(Steps)[1];
		cmd_bind[6] = NumberUtils.intToByteArray(Steps)[0];
		return cmd_bind;
	}

	// 解析手环返回的数据，依次发送步数、卡路里、运动距离
	private void parseBytesArray(byte[] myresponseByteArr) {
		// Drives the command chain from device replies. A full sync (mode 0) runs command 0,
		// version reply, steps, calories, distance, then upload; modes 1, 2 and 3 send only their
		// own goal before uploading. A reply matching neither shape checked below is ignored.
		byte[] retArr = myresponseByteArr;
		if (retArr.length == 6 && retArr[0] == 0x6E && retArr[2] == 0x01) {
			// The first 6-byte reply after discovery only re-sends command 0; goal
			// acknowledgements are recognised from the second such reply on.
			if (retValue == 0) {
				retValue = 1;
				orderType = 0;
				sendOrderToDevice(orderType);
			} else {
				// Step acknowledgement: byte 4 is 0 and byte 3 echoes the 0x0D step code.
				if (retArr[4] == 0x00 && retArr[3] == 0x0D) {
					// 如果是发送步数的命令，则返回一个应答，
					if(synGoalMode == 1){
						//如果当前发送的只是步数，那么就单独启动一个线程上传服务器
						Log.d(TAG,"start A new Thread ......");
						// Clearing Needresponse first makes the receiver drop any further device
						// broadcasts while the upload runs.
						Needresponse = false;
						new Thread(SetGoalRunnable).start();
					}else{
						// False only when both version parts are low: version 1.5 gives false,
						// while 1.7 and 2.0 give true.
						if (firmWareMainVersion < 2 && firmWareSubVersion < 6) {
							IsNeedSynCalDis = false;
						}else {
							IsNeedSynCalDis = true;
						}
						// A full sync continues with calories after the step acknowledgement.
						orderType = 2;
						sendOrderToDevice(orderType);
					}
					Log.d(TAG, "step2");

				} else if (retArr[4] == 0x00 && retArr[3] == -94) {
					// The 0xA2 code is shared by calorie and distance commands, so orderType
					// decides which one was acknowledged.
					Log.d(TAG,"now ......");
					// 分别判断当前步数，卡路里，运动距离是哪一个。然后做相应的处理

					if (orderType == 2) {
						// In calorie-only mode the upload starts here; otherwise distance is sent
						// next.
						if(synGoalMode == 2){
							//如果当前发送的只是卡路里，那么就单独启动一个线程上传服务器
							Needresponse = false;
							new Thread(SetGoalRunnable).start();
						}else{
							orderType = 3;
							sendOrderToDevice(orderType);
						}
					} else if (orderType == 3) {
						Log.d(TAG,"start A new Thread ......");
						Needresponse = false;
						new Thread(SetGoalRunnable).start();

					}

				} else {
					// 目前暂时不处理失败的情况
					if ((retArr[4]) == 0x00) {

					} else {

					}
				}
			}
		} else if (retArr.length == 7 && retArr[0] == 0x6E
				&& retArr[2] == 0x09 && retArr[6] == (byte) 0x8F) {
			// Bytes 3 and 4 of the 7-byte reply are kept in memory and in preferences as major and
			// minor version; then the first goal command for the current mode goes out, and modes
			// 0 and 1 both begin with steps.
			firmWareMainVersion = retArr[3];
			firmWareSubVersion = retArr[4];
			ConfigHelper.setSharePref(getActivity(), "setting",
					"CURRENT_VER_MAJOR_ITEM", (int)retArr[3]);
			ConfigHelper.setSharePref(getActivity(), "setting",
					"CURRENT_VER_MINOR_ITEM", (int)retArr[4]);
			switch (synGoalMode) {
				case 0:
				case 1:
					orderType = 1;
					break;
				case 2:
					orderType = 2;
					break;
				case 3:
					orderType = 3;
					break;
				default:
					orderType = 1;
					break;
			}
			sendOrderToDevice(orderType);
		}

	}

	/**
	 * Releases everything bindLeService set up, closing the service first, and clears Needresponse
	 * so a sync in progress stops reacting to broadcasts. Clearing mIsBind also makes mHandler
	 * drop later results.
	 */
	@Override
	public void onPause() {
		Needresponse = false;
		Log.d(TAG, "===onPause()");
		if (mIsBind) {
			Log.d(TAG, "STOP bind servcie / unreg recver");
			getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);
			if (mBluetoothLeService != null) {
				mBluetoothLeService.close();
			}
			mBluetoothLeService = null;
			mIsBind = false;
		}
		super.onPause();

	}

	@Override
	public void onStop() {
		Log.d(TAG, "STOP...................");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Logger.w(TAG, "onDestroy()-->");
		super.onDestroy();
	}

	/**
	 * Re-binds on every resume, reloads goals unless a Bluetooth-enable request is returning, and
	 * sets AlreadyReturn so a timeout still pending from before shows no failure dialog.
	 */
	@Override
	public void onResume() {
		Log.d(TAG, "===onResume()");
		bindLeService();
		if(CanReLoadData){
			ReadGoalData();
		}
		CanReLoadData = true;
		CloseProgressDiag();
		AlreadyReturn = true;
		super.onResume();
	}

	/**
	 * Looks up views, wires listeners and fills the wheel arrays. It has to finish before
	 * ReadGoalData, which indexes those arrays and writes to these views.
	 */
	private void initView() {
		//head title
		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText(R.string.goals_title);

		dis_unit = (TextView) rootView.findViewById(R.id.dis_unit);
		// heightunit "0" selects the feet/miles label; any other value, null included, selects
		// kilometres. sendOrderToDevice applies the same test when converting distance.
		String hUnit = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "heightunit", ConfigHelper.DATA_STRING);
		if("0".equals(hUnit)){
			dis_unit.setText(getResources().getString(R.string.feetmiles));
		}else{
			dis_unit.setText(getResources().getString(R.string.km));
		}


		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
		btn_notes_edit = (ImageButton) rootView.findViewById(R.id.btn_notes_edit);
		btn_notes_edit_ok = (ImageButton) rootView.findViewById(R.id.btn_notes_edit_ok);
		rl_step = (LinearLayout) rootView.findViewById(R.id.rl_step);
		rl_distance = (LinearLayout) rootView.findViewById(R.id.rl_distance);;
		rl_minutes = (LinearLayout) rootView.findViewById(R.id.rl_minutes);;
		rl_calories = (LinearLayout) rootView.findViewById(R.id.rl_calories);
		rl_sleep = (LinearLayout) rootView.findViewById(R.id.rl_sleep);;
		tv_goal_bar_step_val = (TextView) rootView.findViewById(R.id.goal_bar_step_val);;
		tv_goal_bar_distance_val = (TextView) rootView.findViewById(R.id.goal_bar_distance_val);
		tv_goal_bar_active_minutes_val = (TextView) rootView.findViewById(R.id.goal_bar_active_minutes_val);
		tv_goal_bar_calories_val = (TextView) rootView.findViewById(R.id.goal_bar_calories_val);
		tv_goal_bar_sleep_val = (TextView) rootView.findViewById(R.id.goal_bar_sleep_val);
		et_goal_bar_step_val = (EditText) rootView.findViewById(R.id.et_goal_bar_step_val);
		et_goal_bar_distance_val = (EditText) rootView.findViewById(R.id.et_goal_bar_distance_val);
		et_goal_bar_active_minutes_val = (EditText) rootView.findViewById(R.id.et_goal_bar_active_minutes_val);
		et_goal_bar_calories_val = (EditText) rootView.findViewById(R.id.et_goal_bar_calories_val);
		et_goal_bar_sleep_val = (EditText) rootView.findViewById(R.id.et_goal_bar_sleep_val);

		btn_syn = (ImageButton) rootView.findViewById(R.id.btn_right_bluetooth);
		btn_syn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title-bar button always syncs every goal.
				synGoalMode = 0;//同步蓝牙所有目标
				SynClick.onClick(null);
			}
		});
		btn_notes_edit.setOnClickListener(clickListener);
		btn_notes_edit_ok.setOnClickListener(clickListener);
		rl_step.setOnClickListener(clickListener);
		rl_distance.setOnClickListener(clickListener);
		rl_minutes.setOnClickListener(clickListener);
		rl_calories.setOnClickListener(clickListener);
		rl_sleep.setOnClickListener(clickListener);

		/**
		 * 可选数列 -数据-初始化
		 */
		arrStep = new String[100];
		// The value at index i is step × (i + 1): steps 1000 to 100000, distance 1 to 500, minutes
		// 15 to 510, calories 50 to 5000, sleep 1 to 24. ReadGoalData inverts this by dividing by
		// the step and subtracting 1.
		int step = 1000;
		for (int i = 0; i < arrStep.length; i++) {
			arrStep[i] = (step * i + step) + "";
		}
		arrDistance = new String[500];
		int distance = 1;
		for (int i = 0; i < arrDistance.length; i++) {
			arrDistance[i] = (distance * i + distance) + "";
		}
		arrMinutes = new String[34];
		int minutes = 15;
		for (int i = 0; i < arrMinutes.length; i++) {
			arrMinutes[i] = (minutes * i + minutes) + "";
		}
		arrCalories = new String[100];
		int calories = 50;
		for (int i = 0; i < arrCalories.length; i++) {
			arrCalories[i] = (calories * i + calories) + "";
		}
		arrSleep = new String[24];
		int sleep = 1;
		for (int i = 0; i < arrSleep.length; i++) {
			arrSleep[i] = (sleep * i + sleep) + "";
		}

		// Indices and labels can be set only now that the arrays exist.
		ReadGoalData();
	}

	/**
	 * Sets each target and wheel index from preferences, falling back to a default whose index
	 * points at the same value, then shows the targets in both the labels and the edit fields. A
	 * value that is not a multiple of its step keeps its exact text but gets the rounded-down
	 * index: 7500 steps shows 7500 with index 6, which is 7000.
	 */
	private void ReadGoalData() {
		// 目标值-设置-当前值
		// 目标：步数
		targetSteps = 7000;
		// Each stored goal is mapped to a wheel index by the array step: steps / 1000 − 1, for
		// example 7000 → 6. Values of 0 or less fall back to the default index. A value above the
		// array range (above 100000 steps) is held at the last index.
		int total_step = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_steps_key", ConfigHelper.DATA_INT);
		if (total_step > 0) {
			targetSteps = total_step;
			current_step_item = (total_step / 1000) - 1;
			if (current_step_item < 0) {
				current_step_item = 0;
			}
			current_step_item = Math.min(current_step_item, arrStep.length - 1);
		} else {
			current_step_item = 6;
		}
		targetDistance = 5;
		int shpDistance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", ConfigHelper.DATA_INT);
		// Distance maps directly as value − 1, so 5 gives index 4.
		if (shpDistance > 0) {
			targetDistance = shpDistance;
			current_distance_item = shpDistance - 1;
			if (current_distance_item < 0) {
				current_distance_item = 0;
			}
			current_distance_item = Math.min(current_distance_item, arrDistance.length - 1);
		} else {
			current_distance_item = 4;
		}
		targetActiveMinutes = 60;
		int shpActiveMinutes = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"total_target_active_minutes_key", ConfigHelper.DATA_INT);
		// Active minutes count as stored only above 15; 15 or less keeps the 60-minute default at
		// index 3. A stored 45 gives 45 / 15 − 1 = 2.
		if (shpActiveMinutes > 15) {
			targetActiveMinutes = shpActiveMinutes;
			current_minutes_item = (shpActiveMinutes / 15) - 1;
			if (current_minutes_item < 0) {
				current_minutes_item = 0;
			}
			current_minutes_item = Math.min(current_minutes_item, arrMinutes.length - 1);
		} else {
			current_minutes_item = 3;
		}
		targetCalories = 350;
		int shpCalories = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_calories_key", ConfigHelper.DATA_INT);
		if (shpCalories > 0) {
			targetCalories = shpCalories;
			// 350 calories gives 350 / 50 − 1 = 6.
			current_calories_item = (shpCalories / 50) - 1;
			if (current_calories_item < 0) {
				current_calories_item = 0;
			}
			current_calories_item = Math.min(current_calories_item, arrCalories.length - 1);
		} else {
			current_calories_item = 6;
		}
		targetSleep = 8;
		int shpSleep = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_sleep_key", ConfigHelper.DATA_INT);
		if (shpSleep > 0) {
			targetSleep = shpSleep;
			// 8 hours gives index 7; anything above 24 is held at index 23.
			current_sleep_item = shpSleep - 1;
			if (current_sleep_item < 0) {
				current_sleep_item = 0;
			}
			current_sleep_item = Math.min(current_sleep_item, arrSleep.length - 1);
		} else {
			current_sleep_item = 7;
		}

		// 目标值-显示
		tv_goal_bar_step_val.setText("" + targetSteps);
		tv_goal_bar_distance_val.setText("" + targetDistance);
		tv_goal_bar_active_minutes_val.setText("" + targetActiveMinutes);
		tv_goal_bar_calories_val.setText("" + targetCalories);
		tv_goal_bar_sleep_val.setText("" + targetSleep);

		// 目标值-编辑-显示
		et_goal_bar_step_val.setText("" + targetSteps);
		et_goal_bar_distance_val.setText("" + targetDistance);
		et_goal_bar_active_minutes_val.setText("" + targetActiveMinutes);
		et_goal_bar_calories_val.setText("" + targetCalories);
		et_goal_bar_sleep_val.setText("" + targetSleep);
	}

	/**
	 * 监听
	 */
	private OnClickListener clickListener = new OnClickListener() {
		// Handles the edit toggle and row taps. mCurrentItem holds the wheel position scrolled to
		// but not yet saved; all wheels here share it, and it is reset to the tapped row's index
		// before each window opens, so Cancel leaves the saved index untouched.
		int mCurrentItem=0;

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_notes_edit:
				// 编辑
				btn_notes_edit.setVisibility(View.GONE);
				btn_notes_edit_ok.setVisibility(View.VISIBLE);
				// 显示
				tv_goal_bar_step_val.setVisibility(View.GONE);
				tv_goal_bar_distance_val.setVisibility(View.GONE);
				tv_goal_bar_active_minutes_val.setVisibility(View.GONE);
				tv_goal_bar_calories_val.setVisibility(View.GONE);
				tv_goal_bar_sleep_val.setVisibility(View.GONE);
				// 编辑
				et_goal_bar_step_val.setVisibility(View.VISIBLE);
				et_goal_bar_distance_val.setVisibility(View.VISIBLE);
				et_goal_bar_active_minutes_val.setVisibility(View.VISIBLE);
				et_goal_bar_calories_val.setVisibility(View.VISIBLE);
				et_goal_bar_sleep_val.setVisibility(View.VISIBLE);
				break;
			// Saving edits copies the text into the labels, stores each field through parseGoal,
			// then lets ReadGoalData recompute indices and rewrite both views from preferences.
			// Nothing is sent to the device or server on this path.
			case R.id.btn_notes_edit_ok:
				// 编辑
				btn_notes_edit.setVisibility(View.VISIBLE);
				btn_notes_edit_ok.setVisibility(View.GONE);
				// 显示
				tv_goal_bar_step_val.setText(et_goal_bar_step_val.getText()
						.toString());
				tv_goal_bar_distance_val.setText(et_goal_bar_distance_val
						.getText().toString());
				tv_goal_bar_active_minutes_val
						.setText(et_goal_bar_active_minutes_val.getText()
								.toString());
				tv_goal_bar_calories_val.setText(et_goal_bar_calories_val
						.getText().toString());
				tv_goal_bar_sleep_val.setText(et_goal_bar_sleep_val.getText()
						.toString());

				// 存储
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"total_target_steps_key",
						parseGoal(et_goal_bar_step_val, "total_target_steps_key"));
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"total_target_distance_key",
						parseGoal(et_goal_bar_distance_val, "total_target_distance_key"));
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"total_target_active_minutes_key",
						parseGoal(et_goal_bar_active_minutes_val, "total_target_active_minutes_key"));
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"total_target_calories_key",
						parseGoal(et_goal_bar_calories_val, "total_target_calories_key"));
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"total_target_sleep_key",
						parseGoal(et_goal_bar_sleep_val, "total_target_sleep_key"));
				// Re-reading also normalises the edit fields to what was stored; an unparseable
				// step field shows the previous value again.
				ReadGoalData();
				// 显示
				tv_goal_bar_step_val.setVisibility(View.VISIBLE);
				tv_goal_bar_distance_val.setVisibility(View.VISIBLE);
				tv_goal_bar_active_minutes_val.setVisibility(View.VISIBLE);
				tv_goal_bar_calories_val.setVisibility(View.VISIBLE);
				tv_goal_bar_sleep_val.setVisibility(View.VISIBLE);
				// 编辑
				et_goal_bar_step_val.setVisibility(View.GONE);
				et_goal_bar_distance_val.setVisibility(View.GONE);
				et_goal_bar_active_minutes_val.setVisibility(View.GONE);
				et_goal_bar_calories_val.setVisibility(View.GONE);
				et_goal_bar_sleep_val.setVisibility(View.GONE);
				break;
			case R.id.rl_step:
				// 目标设定-步数
				mCurrentItem = current_step_item;
				if (wheelWindowStep == null) {
					wheelWindowStep = new SelectWheelPopupWindow2(
							getActivity(), arrStep, 8, current_step_item,
							new OnWheelScrollListener() {
								@Override
								public void onScrollingStarted(WheelView wheel) {
								}
								@Override
								public void onScrollingFinished(WheelView wheel) {
									mCurrentItem = wheel.getCurrentItem();
								}
							}, null, new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									switch (arg0.getId()) {
										case R.id.WheelCancel:
											// Cancel rolls the wheel back to the saved index, so
											// the next opening starts from it.
											wheelWindowStep.setWheelCurrentItem(current_step_item);
											wheelWindowStep.dismiss();
											break;
										case R.id.WheelSave:
											// Save commits the scrolled index, shows the new value
											// and asks to sync the steps goal only.
											current_step_item = mCurrentItem;
											tv_goal_bar_step_val.setText(arrStep[current_step_item]);
											wheelWindowStep.dismiss();
											synGoalMode=1;
											SynClick.onClick(null);
											break;
										default:
											break;
									}
								}
							});
				}
				wheelWindowStep.showAtLocation((View) getActivity().findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_distance:
				// 目标设定-距离
				mCurrentItem = current_distance_item;
				if (wheelWindowDistance == null) {
					wheelWindowDistance = new SelectWheelPopupWindow2(
							getActivity(), arrDistance, 8,
							current_distance_item, new OnWheelScrollListener() {
								@Override
								public void onScrollingStarted(WheelView wheel) {
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									mCurrentItem = wheel.getCurrentItem();
								}
							}, null,new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									switch (arg0.getId()) {
										case R.id.WheelCancel:
											wheelWindowDistance.setWheelCurrentItem(current_distance_item);
											wheelWindowDistance.dismiss();
											break;
										case R.id.WheelSave:
											current_distance_item = mCurrentItem;
											tv_goal_bar_distance_val.setText(arrDistance[current_distance_item]);
											wheelWindowDistance.dismiss();
											// Distance-only sync (mode 3) runs version reply,
											// distance command, then upload.
											synGoalMode=3;
											SynClick.onClick(null);
											break;
										default:
											break;
									}
								}
							});
				}
				wheelWindowDistance.showAtLocation((View) getActivity().findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_minutes:
				// 目标设定-活跃分钟
				if (wheelWindowMinutes == null) {
					// Active minutes use the other popup type with only a scroll listener: each
					// finished scroll updates the index and label at once, and this branch starts
					// no sync.
					wheelWindowMinutes = new SelectWheelPopupWindow(
							getActivity(), arrMinutes, 8, current_minutes_item,
							new OnWheelScrollListener() {
								@Override
								public void onScrollingStarted(WheelView wheel) {
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									current_minutes_item = wheel.getCurrentItem();
									tv_goal_bar_active_minutes_val.setText(arrMinutes[current_minutes_item]);
								}
							});
				}
				wheelWindowMinutes.showAtLocation((View) getActivity().findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_calories:
				mCurrentItem = current_calories_item;
				// 目标设定-卡路里
				if (wheelWindowCalories == null) {
					wheelWindowCalories = new SelectWheelPopupWindow2(
							getActivity(), arrCalories, 8,
							current_calories_item, new OnWheelScrollListener() {
								@Override
								public void onScrollingStarted(WheelView wheel) {
								}

								@Override
								public void onScrollingFinished(WheelView wheel) {
									mCurrentItem = wheel.getCurrentItem();

								}
							},
							null,new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									switch (arg0.getId()) {
										case R.id.WheelCancel:
											wheelWindowCalories.setWheelCurrentItem(current_calories_item);
											wheelWindowCalories.dismiss();
											break;
										case R.id.WheelSave:
											current_calories_item = mCurrentItem;
											tv_goal_bar_calories_val.setText(arrCalories[current_calories_item]);
											wheelWindowCalories.dismiss();
											// Calorie-only sync (mode 2) runs version reply,
											// calorie command, then upload.
											synGoalMode = 2;
											SynClick.onClick(null);

											break;
										default:
											break;
									}
								}
							});
				}
				wheelWindowCalories.showAtLocation((View) getActivity().findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.rl_sleep:
				mCurrentItem = current_sleep_item;
				// 目标设定-睡眠时间
				if (wheelWindowSleep == null) {
					wheelWindowSleep = new SelectWheelPopupWindow2(
							getActivity(), arrSleep, 8, current_sleep_item,
							new OnWheelScrollListener() {
								@Override
								public void onScrollingStarted(WheelView wheel) {}
								@Override
								public void onScrollingFinished(WheelView wheel) {
									mCurrentItem = wheel.getCurrentItem();
								}
							},null, new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							switch (arg0.getId()) {
								case R.id.WheelCancel:
									wheelWindowSleep.setWheelCurrentItem(current_sleep_item);
									wheelWindowSleep.dismiss();
									break;
								case R.id.WheelSave:
									// Sleep save posts to the server only; no Bluetooth connection
									// is opened on this path.
									current_sleep_item = mCurrentItem;
									tv_goal_bar_sleep_val.setText(arrSleep[current_sleep_item]);
									wheelWindowSleep.dismiss();
									ShowProgressDiag();
									new Thread(SetSleepGoalRunnable).start();
									break;
								default:
									break;
							}
						}
					});
				}
				wheelWindowSleep.showAtLocation((View) getActivity().findViewById(R.id.main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
		}
	}};

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The service instance arrives asynchronously after bindService; until then
			// sendOrderToDevice sends nothing.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
					+ String.valueOf(mBluetoothLeService));
		}

		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			Log.i(TAG, "SERVICE DISCONNECT...");
		}
	};
	/**
	 * 广播服务
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Handles GATT broadcasts only while a sync is waiting and the service is not in its
		// automatic sync mode. Service discovery starts the command chain only when needConnect is
		// set, so a discovery from another source sends nothing.
		@Override
		public void onReceive(Context context, Intent intent) {


			if(Needresponse && !SynBlueToothDataService.isInAutoSynMode){
				final String action = intent.getAction();
				Logger.i(TAG, "BroadcastReceiver.action=" + action);
				if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
					Log.d(TAG, "Connected......................");
					mConnected = true;
				} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
						.equals(action)) {
					Log.d(TAG, "DisConnected......................");
					if (mBluetoothLeService != null && Needresponse) {
						reCount++;
						// With reCount starting at 0, the first two disconnects reconnect and the
						// third does not.
						if (reCount < 3) {
							// 进行重连操作
							Log.d(TAG, "ReConnected......................");
							needConnect = true;
							mBluetoothLeService.connect(mDeviceAddress);
						}
					}
				} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
						.equals(action)) {
					Log.d(TAG, "DISCOVERD......................");
					if (needConnect) {
						needConnect = false;
						// Resetting retValue makes the next 6-byte reply re-send command 0 before
						// acknowledgements are counted.
						retValue = 0;
						orderType = 0;
						sendOrderToDevice(orderType);
					}

				} else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE"
						.equals(action)) {

					byte[] myresponseByteArr = intent
							.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
					Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(myresponseByteArr) + "ordertype:" + orderType);

					// Every data broadcast during a sync is parsed; the shape of the reply decides
					// the next step.
					parseBytesArray(myresponseByteArr);
				}
			}

		}
	};

	/**
	 * 电量，和系统时间
	 */
	public BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		// Shows battery percent and the current time as HH:mm. percent = level × 100 / scale in
		// integer arithmetic: level 45 of 100 gives 45%, level 3 of 4 gives 75%; with both extras
		// missing the defaults give 0%.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {

				int level = intent.getIntExtra("level", 0);

				int scale = intent.getIntExtra("scale", 100);

				int percent = level * 100 / scale;

				Log.d(TAG, "===电量：" + percent + "%");
				top_title_battery.setText(percent + "%");

				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};

	/**
	 * 处理同步结果和连接超时
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread and is the only place sync outcomes reach the UI and the saved
		// goals.
		public void handleMessage(Message msg) {
			if(mIsBind){
				Log.d(TAG,"MSG is "+msg.what);
				switch (msg.what) {
					case SYNGOAL_TIMEOUT:

						// A timeout acts only for the newest attempt and only when neither a
						// result nor a resume came within the delay; it closes the connection and
						// reports failure.
						if (RandCode == msg.arg2
								&& !AlreadyReturn
								&& !IsSynsuccessed) {

							if (mBluetoothLeService != null) {
								mBluetoothLeService.close();
							}
							IsSynsuccessed = false;
							CloseProgressDiag();
							DialogUtil.commonDialog(getActivity(),
									getString(R.string.app_name),
									getString(R.string.setting_failed));
						}
						break;
					case SYNGOAL_SUCCESS:
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AlreadyReturn = true;
						IsSynsuccessed = true;
						// On success all five goals are saved from the current indices, so a
						// stored value that was not a multiple of its step is replaced by the
						// wheel value: 7500 steps becomes 7000.
						ConfigHelper.setSharePref(getActivity(), "setting",
								"total_target_steps_key",
								Integer.valueOf(arrStep[current_step_item]));
						ConfigHelper.setSharePref(getActivity(), "setting",
								"total_target_distance_key",
								Integer.valueOf(arrDistance[current_distance_item]));
						ConfigHelper.setSharePref(getActivity(), "setting",
								"total_target_calories_key",
								Integer.valueOf(arrCalories[current_calories_item]));
						ConfigHelper.setSharePref(getActivity(), "setting",
								"total_target_sleep_key",
								Integer.valueOf(arrSleep[current_sleep_item]));
						ConfigHelper
								.setSharePref(
										getActivity(),
										"setting",
										"total_target_active_minutes_key",
										Integer.valueOf(arrMinutes[current_minutes_item]));
						CloseProgressDiag();
						DialogUtil.commonDialog(getActivity(),
								getString(R.string.app_name),
								getString(R.string.success));
						break;
					// Failure from either runnable closes the connection; preferences keep their
					// old values, while a label set by Save may already show the new choice.
					case SYNGOAL_FAIL:
						if (mBluetoothLeService != null) {
							mBluetoothLeService.close();
						}
						AlreadyReturn = true;
						IsSynsuccessed = false;
						CloseProgressDiag();
						DialogUtil.commonDialog(getActivity(),
								getString(R.string.app_name),
								getString(R.string.setting_failed));
						break;
					// Sleep success saves only the sleep goal and leaves the Bluetooth service as
					// it is.
					case SYNSLEEPGOAL_SUCCESS:
						AlreadyReturn = true;
						IsSynsuccessed = true;
						ConfigHelper.setSharePref(getActivity(), "setting",
								"total_target_sleep_key",
								Integer.valueOf(arrSleep[current_sleep_item]));
						CloseProgressDiag();
						DialogUtil.commonDialog(getActivity(),
								getString(R.string.app_name),
								getString(R.string.success));
						break;
				}
			}


		}
	};

	/**
	 * 同步按钮事件
	 */
	private OnClickListener SynClick = new OnClickListener() {
		// Asks for confirmation and syncs only when a pedometer is bound. With Bluetooth off it
		// asks the system to enable it and starts no connection on this pass; with Bluetooth on,
		// connectBluetooth starts the exchange.
		@Override
		public void onClick(View v) {

			AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());

			// 给builder设置一些参数，显示出来
			builder1.setPositiveButton(getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							/**
							 * 是否绑定了多功能手环
							 */
							PublicData.BindingPedometer = PublicData
									.isBindingPedometer(getActivity(), 3);
							if (PublicData.BindingPedometer) {
								Needresponse = true;
								// 通过获取BluetoothAdapter实例对象
								final BluetoothManager bluetoothManager = (BluetoothManager) getActivity()
										.getSystemService(
												Context.BLUETOOTH_SERVICE);
								BluetoothAdapter mBluetoothAdapter = bluetoothManager
										.getAdapter();
								// 检查设备蓝牙支持
								if (mBluetoothAdapter == null) {
									Toast.makeText(getActivity(),
											R.string.error_bluetooth_not_supported,
											Toast.LENGTH_SHORT).show();
								} else if (!mBluetoothAdapter.isEnabled()) {
									Intent enableBtIntent = new Intent(
											BluetoothAdapter.ACTION_REQUEST_ENABLE);
									// Keeps onResume from reloading preferences when the enable
									// screen returns, so wheel choices not yet saved stay in
									// memory.
									CanReLoadData=false;
									getActivity()
											.startActivityForResult(
													enableBtIntent,
													REQUEST_ENABLE_BT);
								} else {
									// orderType is reset before connecting; the receiver sets it
									// again once services are discovered.
									orderType = 0;
									connectBluetooth();
								}
							}
						}
					});
			builder1.setNegativeButton(getString(android.R.string.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

						}
					});
			builder1.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
			AlertDialog b1 = builder1.create();
			b1.show();
		}
	};

	/**
	 * Shows progress, then on a worker thread resets the result flags, connects to the stored MAC
	 * and posts a timeout tagged with a fresh RandCode after SCAN_PERIOD (20 s). needConnect makes
	 * the next service discovery send command 0.
	 */
	private void connectBluetooth() {
		ShowProgressDiag();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {

					IsSynsuccessed = false;
					AlreadyReturn = false;
					needConnect = true;
					mDeviceAddress = (String) ConfigHelper.getSharePref(
							getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
					Log.d(TAG, "maddr is :" + mDeviceAddress);
					boolean result = mBluetoothLeService
							.connect(mDeviceAddress);
					Log.d(TAG,
							"mBluetoothLeService.connect(mDeviceAddress)--》clicked--》"
									+ result);

					RandCode = rand.nextInt(10000);
					Message msg = Message.obtain();
					msg.arg2 = RandCode;
					msg.what = SYNGOAL_TIMEOUT;
					IsTimeOut = false;
					// Posted whatever connect returned, so a failed connect still ends in the
					// failure dialog after 20 seconds unless a result or a resume comes first.
					mHandler.sendMessageDelayed(msg, SCAN_PERIOD);// 20s之后connect无响应就会跳转
				} catch (Exception e) {

				}
			}

		}.start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled enable request is handled here, with a toast; every other result goes
		// to the superclass.
		if (requestCode == REQUEST_ENABLE_BT
				&& resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), R.string.open_bluetooth_device,
					Toast.LENGTH_SHORT).show();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@SuppressWarnings("unchecked")
	private void GetCloudGoals() {
		ShowProgressDiag();
	}

	/**
	 * Reuses a single ProgressDialog created as cancelable; touching outside does not dismiss it,
	 * but the back key can.
	 */
	private void ShowProgressDiag() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(getActivity(), null,
					getString(R.string.syndata), true, true);
		} else {
			mProgressDialog.show();
		}
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void CloseProgressDiag() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Empty or non-numeric text falls back to the value already stored under key, so a bad edit
	 * keeps the old goal: "abc" with 7000 stored saves 7000 again.
	 */
	private int parseGoal(EditText et, String key) {
		try {
			return Integer.valueOf(et.getText().toString());
		} catch (NumberFormatException e) {
			return (Integer) ConfigHelper.getSharePref(getActivity(), "setting", key, ConfigHelper.DATA_INT);
		}
	}


	/**
	 * Alternative step picker: scrolling writes current_step_item at once, and each dismissal,
	 * through lsStep, asks to sync steps only. It shares wheelWindowStep with the row tap, so
	 * whichever creates the window first fixes its listeners.
	 */
	public void step_clicked(View view) {



		// 目标设定-步数
		if (wheelWindowStep == null) {
			wheelWindowStep = new SelectWheelPopupWindow2(
					getActivity(), arrStep, 8, current_step_item,
					new OnWheelScrollListener() {
						@Override
						public void onScrollingStarted(WheelView wheel) {

						}

						@Override
						public void onScrollingFinished(WheelView wheel) {
							current_step_item = wheel.getCurrentItem();

						}
					},lsStep, new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					switch (arg0.getId()) {
						case R.id.WheelCancel:
							break;
						case R.id.WheelSave:
							break;
						default:
							break;
					}
				}
			});
		}
		wheelWindowStep.showAtLocation((View) getActivity().findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}
}
