/*
 * Settings fragment for the pedometer's time format, length units and weight units, with the time
 * format also sent to the paired device over BLE. Picking 12 or 24 hours asks for confirmation.
 * Yes starts a sync: the fragment connects through the BluetoothLeService bound in onResume, sends
 * the current time once services are discovered, and steps through the device's replies in
 * parseBytesArray to the format command. The final result, or a delayed timeout tagged with
 * Randomcode, goes to mhander, which closes the connection and shows a dialog. onPause unbinds,
 * and flags such as Needresponse, IsSyning and isAlreadyReturn gate late broadcasts and messages.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.Calendar;
import java.util.Random;

public class TimeFormatActivity extends Fragment{

	private final String TAG = "TimeFormatActvity";
	/**
	 * Delay in milliseconds (10 s) before the timeout message posted by Syn_TimeFormatToDevice
	 * reaches mhander.
	 */
	private static final long MAXSYNTIME = 10*1000;

	private View rootView;
	private TextView tv_title;
	private ImageButton btn_left1;
	private ImageButton btn_left2;
	private ScrollView sv_advanced;
	private ScrollView sv_timeformat;
	private ScrollView sv_lengthunits;
	private ScrollView sv_weightunits;
	private RelativeLayout layout_country;
	private RelativeLayout layout_timeformat;
	private RelativeLayout layout_timeformat_12;
	private RelativeLayout layout_timeformat_24;
	private ImageView iv_timeformat_12;
	private ImageView iv_timeformat_24;
	private ImageView iv_lengthunits1;
	private ImageView iv_lengthunits2;
	private ImageView iv_weightunits1;
	private ImageView iv_weightunits2;
	private EditText reset_email;
	
	/**
	 * Message codes for mhander: parseBytesArray sends the OK and error codes, and
	 * Syn_TimeFormatToDevice posts the timeout code with the sync's Randomcode in arg1.
	 */
	final int SynTimeTypeOK = 0x1221;
	final int SYnTimeTypeError = 0x1222;
	final int SYnTimeTIMEOUT = 0x1223;
	private Boolean isSynTimeFormatSuccess = false;
	private Boolean IsSyning = false;

	/**
	 * Last chosen format, 12 or 24, written by SetTimeFormat and read by parseBytesArray to choose
	 * order 2 or 3 and the preference to store; being static, it is shared by every instance of
	 * this fragment.
	 */
	private static int ATimeType = 12;

	private static final int REQUEST_ENABLE_BT = 1111;
	/**
	 * orderType selects the frame in sendOrderToDevice; retValue stays 0 until the first 0x15
	 * reply of a sync, and that reply moves it to 1.
	 */
	private int orderType = 0;
	private int retValue = 0;
	private BluetoothGattService mGattPedometerService;
	private String mDeviceAddress;
	private Handler mhander=null;
	private Random rand=null;
	/**
	 * Token of the latest sync; a timeout message acts only if its arg1 still equals this value.
	 * If the service was null when a sync began, the previous value is kept.
	 */
	private int Randomcode=0;
	
	/**
	 * Gate for mGattUpdateReceiver: set true when the user confirms a sync, cleared in onPause so
	 * broadcasts arriving afterwards are ignored.
	 */
	private boolean Needresponse = false;

	private ProgressDialog mProgressDialog = null;
	private AlertDialog.Builder builder = null;
	
	/**
	 * One-shot flag so only the first services-discovered broadcast after a sync request starts
	 * the exchange.
	 */
	private boolean isNeedConnect = false;
	/**
	 * Set by the OK and error cases so that the sync's own timeout, arriving later with the same
	 * code, does nothing.
	 */
	private boolean isAlreadyReturn = false;
	private boolean mConnected = false;
	private boolean needSynUnit = false;
	private TextView top_title_time;
	private TextView top_title_battery;
	private int firmWareSubVersion;

	private int firmWareMainVer = 0;
	private int fireWareModVer = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(TAG,"----------->Create_View");
		// The view, handler and listeners are built only on the first call; later calls return the
		// cached rootView unchanged.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.time_view, container, false);
			findView();
			init();
			
			// Fixed seed 25, so every new fragment instance produces the same sequence of sync
			// codes in 0..9999.
			rand = new Random(25);
			
			mhander = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// Messages arriving after onPause has cleared mIsBind are dropped, so a
					// timeout firing after the user leaves shows no dialog.
					if(!mIsBind)
					{
						return;
					}
					switch(msg.what)
					{
						case SynTimeTypeOK:
							if(mBluetoothLeService!=null)
								mBluetoothLeService.close();
							isAlreadyReturn = true;
							IsSyning = false;
							isSynTimeFormatSuccess = true;
							closeProgressDiag();
							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.success);
							builder.setPositiveButton(getString(android.R.string.ok), null);
							builder.show();
							break;
						case SYnTimeTypeError:
							if(mBluetoothLeService!=null)
								mBluetoothLeService.close();
							isAlreadyReturn = true;
							IsSyning = false;
							isSynTimeFormatSuccess = false;
							closeProgressDiag();
							builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(R.string.tips);
							builder.setMessage(R.string.setting_failed);
							builder.setPositiveButton(getString(android.R.string.ok), null);
							builder.show();
							break;
						case SYnTimeTIMEOUT:
							// Example: sync A gets code 1234 and succeeds, which sets
							// isAlreadyReturn, so A's timeout 10 s later is skipped; if sync B has
							// begun meanwhile, B's new code no longer matches 1234 either.
							if(msg.arg1 == Randomcode && !isAlreadyReturn)
							{
								if(mBluetoothLeService!=null)
									mBluetoothLeService.close();
								IsSyning = false;
								isSynTimeFormatSuccess = false;
								closeProgressDiag();
								builder = new AlertDialog.Builder(getActivity());
								builder.setTitle(R.string.tips);
								builder.setMessage(R.string.setting_failed);
								builder.setPositiveButton(getString(android.R.string.ok), null);
								builder.show();
							}
							break;
						default:
							break;
					}
				}
			};

			// Read once here; Syn_TimeFormatToDevice reads the address again just before each
			// connect.
			mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), "setting",
					"MAC_KEY", ConfigHelper.DATA_STRING);

			setListeners();

		}
		return rootView;
	}

	private void findView() {
		tv_title = (TextView) rootView.findViewById(R.id.title);
		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
		btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
		btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);
		sv_advanced = (ScrollView) rootView.findViewById(R.id.sv_advanced);
		sv_timeformat = (ScrollView) rootView.findViewById(R.id.sv_timeformat);
		sv_lengthunits = (ScrollView) rootView.findViewById(R.id.sv_lengthunits);
		sv_weightunits = (ScrollView) rootView.findViewById(R.id.sv_weightunits);
		layout_country = (RelativeLayout) rootView.findViewById(R.id.layout_country);
		layout_timeformat = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat);
		layout_timeformat_12 = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_12);
		layout_timeformat_24 = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_24);
		iv_timeformat_12 = (ImageView) rootView.findViewById(R.id.iv_timeformat_12);
		iv_timeformat_24 = (ImageView) rootView.findViewById(R.id.iv_timeformat_24);
		iv_lengthunits1 = (ImageView) rootView.findViewById(R.id.iv_lengthunits1);
		iv_lengthunits2 = (ImageView) rootView.findViewById(R.id.iv_lengthunits2);
		iv_weightunits1 = (ImageView) rootView.findViewById(R.id.iv_weightunits1);
		iv_weightunits2 = (ImageView) rootView.findViewById(R.id.iv_weightunits2);
	}

	private void init() {
		// Opens straight onto the time-format panel and marks the stored choice.
		setTimeformat();
		
		// The cast assumes DATA_BOOLEAN makes ConfigHelper return a Boolean; a null result would
		// throw on unboxing.
		boolean is_cent_kilometers = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
				"is_cent_kilometers_key", ConfigHelper.DATA_BOOLEAN);
		if(is_cent_kilometers){
			iv_lengthunits1.setVisibility(View.VISIBLE);
			iv_lengthunits2.setVisibility(View.GONE);
		}else{
			iv_lengthunits1.setVisibility(View.GONE);
			iv_lengthunits2.setVisibility(View.VISIBLE);
		}
		
		boolean is_kg = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
				"is_kilograms_key", ConfigHelper.DATA_BOOLEAN);
		if(is_kg){
			iv_weightunits1.setVisibility(View.VISIBLE);
			iv_weightunits2.setVisibility(View.GONE);
		}else{
			iv_weightunits1.setVisibility(View.GONE);
			iv_weightunits2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each of these five views gets its own ClickListener instance; btn_left1 gets none here.
	 */
	public void setListeners() {
		btn_left2.setOnClickListener(new ClickListener());
		layout_country.setOnClickListener(new ClickListener());
		layout_timeformat.setOnClickListener(new ClickListener());
		layout_timeformat_12.setOnClickListener(new ClickListener());
		layout_timeformat_24.setOnClickListener(new ClickListener());
	}

	class ClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_left1:
			case R.id.btn_left2:
				Log.d(TAG, "---------onclick return1");
				// Returns to MainActivity with dateType "settings_item_key" in the extras, then
				// finishes the host activity with a slide animation.
				Intent mIntent=new Intent(getActivity(), MainActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("dateType", "settings_item_key");
				mIntent.putExtras(bundle);
				getActivity().startActivity(mIntent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.layout_country:
				Intent intent = new Intent();
				intent.setClass(getActivity(), CountryActivity.class);
				startActivity(intent);
				break;
			case R.id.layout_timeformat:
				setTimeformat();
				break;
			// The mark moves right away, before the device confirms; if the user answers No,
			// setTimeformat puts the marks back from the stored preference.
			case R.id.layout_timeformat_24:
				iv_timeformat_12.setVisibility(View.GONE);
				iv_timeformat_24.setVisibility(View.VISIBLE);
				SetTimeFormat(24);
				break;
			case R.id.layout_timeformat_12:
				iv_timeformat_12.setVisibility(View.VISIBLE);
				iv_timeformat_24.setVisibility(View.GONE);
				SetTimeFormat(12);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onStart()
	{
		Log.d(TAG,"-------->Start");
		super.onStart();
	}
	
	@Override
	public void onPause()
	{
		Log.d(TAG,"-------->Pause");
		
		Needresponse =false;
		Log.d(TAG, "--NeedResponse is false");
		
		// 注销ble监听
		if(mIsBind)
		{
			Log.d(TAG, "STOP bind servcie / unreg recver");
			// Unbinding and unregistering pair with bindLeService in onResume; mIsBind guards this
			// so an unregistered receiver is never unregistered, which would throw
			// IllegalArgumentException.
			getActivity().unbindService(mServiceConnection);
			getActivity().unregisterReceiver(mGattUpdateReceiver);
			if(mBluetoothLeService!=null)
				mBluetoothLeService.close();
			mBluetoothLeService = null;
			mIsBind=false;
			IsSyning = false;
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		Log.d(TAG, "----------->Destroy");
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		Log.d(TAG,"-------->Resume");
		// Binds on every resume, matching the release in onPause.
		bindLeService();
		super.onResume();
	}

	public void btn_return1_clicked(View v) {
		Log.d(TAG, ">>>>>>>>>>>return1");
		getActivity().finish();
	}

	public void btn_return2_clicked(View v) {
		btn_left1.setVisibility(View.VISIBLE);
		btn_left2.setVisibility(View.GONE);
		sv_advanced.setVisibility(View.VISIBLE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
	}
	
	public void layout_country_clicked(View v) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CountryActivity.class);
		startActivity(intent);
	}
	
	public void layout_timeformat_clicked(View v) {
		tv_title.setText(getString(R.string.timeformat));
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.VISIBLE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
	}
	
	public void layout_lengthunits_clicked(View v) {
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.VISIBLE);
		sv_weightunits.setVisibility(View.GONE);
	}

	public void layout_weightunits_clicked(View v) {
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.GONE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Unlike the ClickListener path, this stores the format preference directly and sends nothing
	 * to the device.
	 */
	public void layout_timeformat_12_clicked(View v) {
		Log.d(TAG, "-------------layout_timeformat_12_clicked");
		iv_timeformat_12.setVisibility(View.VISIBLE);
		iv_timeformat_24.setVisibility(View.GONE);
		ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "12");
		
	}
	
	public void layout_timeformat_24_clicked(View v) {
		Log.d(TAG, "-------------layout_timeformat_24_clicked");
		iv_timeformat_12.setVisibility(View.GONE);
		iv_timeformat_24.setVisibility(View.VISIBLE);
		ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "24");
		
	}

	public void layout_lengthunits1_clicked(View v) {
		Log.d(TAG, "-------------layout_lengthunits1_clicked");
		iv_lengthunits1.setVisibility(View.VISIBLE);
		iv_lengthunits2.setVisibility(View.GONE);
		
		// Writes both flags together so is_cent_kilometers_key and is_feetmiles_key always hold
		// opposite values; init reads only the first one.
		ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", true);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", false);
		
		ConfigHelper.setSharePref(getActivity(), "setting",
				"length_unit_key", getString(R.string.cent_kilometers));
		
	}

	public void layout_lengthunits2_clicked(View v) {
		Log.d(TAG, "-------------layout_lengthunits2_clicked");
		iv_lengthunits1.setVisibility(View.GONE);
		iv_lengthunits2.setVisibility(View.VISIBLE);
		
		ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", false);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", true);
		
		ConfigHelper.setSharePref(getActivity(), "setting",
				"length_unit_key", getString(R.string.feetmiles));
	}
	
	public void layout_weightunits1_clicked(View v) {
		Log.d(TAG, "-------------layout_weightunits1_clicked");
		iv_weightunits1.setVisibility(View.VISIBLE);
		iv_weightunits2.setVisibility(View.GONE);
		
		ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", true);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", false);
		
		ConfigHelper.setSharePref(getActivity(), "setting",
				"weight_unit_key", getString(R.string.kilograms));
	}

	public void layout_weightunits2_clicked(View v) {
		Log.d(TAG, "-------------layout_weightunits2_clicked");
		iv_weightunits1.setVisibility(View.GONE);
		iv_weightunits2.setVisibility(View.VISIBLE);
		
		ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", false);
		ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", true);
		
		ConfigHelper.setSharePref(getActivity(), "setting",
				"weight_unit_key", getString(R.string.pounds));
	}
	
	private boolean check(){
		// Returns true only when reset_email is non-empty and passes CommonUtil.emailFormat;
		// otherwise it shows the matching error dialog and returns false.
		boolean b = false;
		
		if("".equals(reset_email.getText().toString())){
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.reg_email_null));
		}else if(!CommonUtil.emailFormat(reset_email.getText().toString())){
			DialogUtil.commonDialog(getActivity(), getString(R.string.app_name), getString(R.string.reg_email_wrong));
		}else
			b = true;
		return b;
	}
	
	/**
	 * Shows the time-format panel and restores the marks from time_format_key; if that preference
	 * is neither "12" nor "24", for example when it is unset, the marks are left as they are.
	 */
	public void setTimeformat(){
		tv_title.setText(getString(R.string.timeformat));
		btn_left1.setVisibility(View.GONE);
		btn_left2.setVisibility(View.VISIBLE);
		sv_advanced.setVisibility(View.GONE);
		sv_timeformat.setVisibility(View.VISIBLE);
		sv_lengthunits.setVisibility(View.GONE);
		sv_weightunits.setVisibility(View.GONE);
		
		String time_format = (String) ConfigHelper.getSharePref(getActivity(), "setting",
				"time_format_key", ConfigHelper.DATA_STRING);
		if("12".equals(time_format)){
			iv_timeformat_12.setVisibility(View.VISIBLE);
			iv_timeformat_24.setVisibility(View.GONE);
		}else if("24".equals(time_format)){
			iv_timeformat_12.setVisibility(View.GONE);
			iv_timeformat_24.setVisibility(View.VISIBLE);
		}
		
	}
	

	
	//修改时间格式
	private void SetTimeFormat(int TimeType) 
	{
		// Stored before the dialog so the reply parsing later knows which format was asked for;
		// the preference itself is written only when the device acknowledges it.
		ATimeType = TimeType;
		// The minor firmware version comes from the version reply handled in parseBytesArray.
		int MinorVer = (Integer)ConfigHelper.getSharePref(getActivity(), "setting",
				"CURRENT_VER_MINOR_ITEM", ConfigHelper.DATA_INT);
		Log.d(TAG, "MinorVer:"+MinorVer);
		// Firmware from minor version 12 on takes the unit bits with the format.
		if(MinorVer<12)
			needSynUnit=false;
		else 
			needSynUnit = true;
		
		//开始设置 
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int id){
				// If PublicData.isBindingPedometer reports no bound pedometer, Yes does nothing;
				// with no adapter or with Bluetooth off, a toast or the enable request is shown
				// and no sync starts, so the user has to choose again.
				PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 3);
				if (PublicData.BindingPedometer)
				{
					Needresponse=true;
					final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
					if (mBluetoothAdapter == null)
					{
						Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
					}
					else if (!mBluetoothAdapter.isEnabled()) 
					{
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
					}
					else
					{
						//蓝牙开启，正常流程
						Syn_TimeFormatToDevice(TimeType);
					}
				}
			}
		});
		builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Undoes the optimistic mark change from ClickListener.
				setTimeformat();
			}
		});
		builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
		AlertDialog b1 = builder.create();
		b1.show();
	}
	
	//获取设置时间格式的命令
	public static byte[] getTimeorderBytes(Context mContext,boolean is24H,boolean isShowDate,boolean isShowBattery,int dateType){
		byte atime;
		boolean isKm = true;
		String unit = (String)ConfigHelper.getSharePref(mContext, "setting",
				"heightunit", ConfigHelper.DATA_STRING);
		if(unit!=null&&unit.length()>0){
			if("0".equals(unit))
				isKm = false;
			else 
				isKm = true;
		}
		if (is24H) {
			atime = 0;
		} else {
			atime = 0x01;
		}
		if (isKm) {
			atime |= 0;
		} else {
			atime |= 0x02;
		}
		if(isShowDate){
			atime |= 0x04;
		}
		if(isShowBattery)
		{
			atime |= 0x20;
		}
		switch(dateType){
			case 1:
				atime |= 0x08;
				break;
			case 2:
				atime |= 0x10;
				break;
			case 0:
				atime |= 0x00;
				break;
		}
		byte[] bytes = { 0x6E, 0x01, 0x34, atime, (byte) 0x8F };
		return bytes;
	}
	
	/**
	 * Same bit layout as getTimeorderBytes, except that the 0x02 bit follows the isKm argument
	 * instead of the heightunit preference.
	 */
	public static byte[] getTimeorderBytesWithUnit(Context mContext,boolean is24H,boolean isShowDate,boolean isShowBattery,int dateType,boolean isKm){
		byte atime;
		if (is24H) {
			atime = 0;
		} else {
			atime = 0x01;
		}

		if (isKm) {
			atime |= 0;
		} else {
			atime |= 0x02;
		}
		
		if(isShowDate){
			atime |= 0x04;
		}
		
		if(isShowBattery)
		{
			atime |= 0x20;
		}
		switch(dateType){
			case 1:
				atime |= 0x08;
				break;
			case 2:
				atime |= 0x10;
				break;
			case 0:
				atime |= 0x00;
				break;
		}
		byte[] bytes = { 0x6E, 0x01, 0x34, atime, (byte) 0x8F };
		return bytes;
	}
	
	//进行服务的绑定和监听
	private boolean mIsBind=false;
	/**
	 * Set in onServiceConnected; null before the service connects and after onPause.
	 */
	private BluetoothLeService mBluetoothLeService;
	
	public void bindLeService() {
		// mIsBind turns true at once, but binding is asynchronous, so the handler accepts messages
		// while mBluetoothLeService may still be null.
		mIsBind=true;
		// 蓝牙服务
		final Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
		getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
	}


	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			Log.i(TAG, "DISCONNECT...");

		}

	};
	
	// 蓝牙动作结果监听接收器
		private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// Drives the device exchange; broadcasts are ignored unless a confirmed sync made
				// Needresponse true.
				if(!Needresponse){
					Log.d(TAG, "--Not Need Response");
					return;
				}
				
				final String action = intent.getAction();
				Logger.i(TAG, "BroadcastReceiver.action=" + action);
				// Connect and disconnect only update mConnected; commands wait for service
				// discovery.
				if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
					Log.d(TAG, "Connected......................");
					mConnected = true;

				} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
					Log.d(TAG, "DisConnected......................");
					mConnected = false;
					
				} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
					// 只有当SERVICE被发现时，才能发送命令给硬件
					Log.d(TAG, "DISCOVERD......................");
					// Starts the exchange once per sync: retValue is reset and the current time
					// (order 1) is sent.
					if (isNeedConnect) {
						isNeedConnect = false;
						retValue = 0;
						orderType = 1;
						sendOrderToDevice(orderType);
					}
				}

				else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
					// Every notification payload from the device is handed to parseBytesArray.
					byte[] data = intent.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
					Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(data));
					parseBytesArray(data);
				}
			}
	};
	
	private byte[] SynTimeToZefit() {
		
		// 获得当前系统时间
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);// Calendar.YEAR 得到年份数据
		// The year is split low byte first, then high byte; the month gets +1 so it runs 1..12,
		// and the hour is the local 24-hour value.
		byte byte0 = (byte) year;
		byte byte1 = (byte) (year >> 8);// 得到8～15位数据
		// +1是因为Calender 类中的月份默认从0开始
		byte byte2 = (byte) (calendar.get(Calendar.MONTH) + 1);
		// 得到这个月的第几天
		byte byte3 = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		// 得到这天的第几个小时
		byte byte4 = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		// 得到分钟
		byte byte5 = (byte) calendar.get(Calendar.MINUTE);
		// 得到秒
		byte byte6 = (byte) calendar.get(Calendar.SECOND);

		// 11-byte frame: 0x6E, 0x01, command 0x15, the seven time bytes, then 0x8F.
		byte[] times = { 0x6E, 0x01, 0x15, byte0, byte1, byte2, byte3, byte4, byte5, byte6, (byte) 0x8F };

		return times;
	}
	
	private void sendOrderToDevice(int orderType) {
		// Does nothing while the service is unbound; heightunit is read on each call.
		if (mBluetoothLeService != null) {
			byte bytes[] = null;
			String unit = (String)ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
			Log.d(TAG, "unit,needsys:"+unit+","+needSynUnit);
			switch (orderType) {
				case 0:
					bytes = new byte[] { 0x6E, 0x01, 0x03, 0x03, (byte) 0x8F };
					break;
				case 1:
					bytes = SynTimeToZefit();
					break;
				case 2:
					// Without needSynUnit (older firmware) order 2 sends format byte 0x01 and
					// order 3 sends 0x00.
					if(needSynUnit){
						if("0".equals(unit))
							bytes = new byte[] { 0x6E, 0x01, 0x34, 0x03, (byte) 0x8F };
						else
							bytes = new byte[] { 0x6E, 0x01, 0x34, 0x01, (byte) 0x8F };
					}else{
							bytes = new byte[] { 0x6E, 0x01, 0x34, 0x01, (byte) 0x8F };
					}
					break;
				case 3:
					if(needSynUnit){
						if("0".equals(unit))
							bytes = new byte[] { 0x6E, 0x01, 0x34, 0x02, (byte) 0x8F };
						else 
							bytes = new byte[] { 0x6E, 0x01, 0x34, 0x00, (byte) 0x8F };
					}else{
						// A new Java byte array is zero-filled, so the fourth byte goes out as
						// 0x00.
						bytes = new byte[5];
						bytes[0] = 0x6E;
						bytes[1] = 0x01;
						bytes[2] = 0x34;
						bytes[4] = (byte) 0x8F;
						
					}
					break;
			}

			mBluetoothLeService.sendDataToPedometer(bytes);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bytes));
		}
	}
	
	private void parseBytesArray(byte[] data) {
			// Only 6-byte replies are acted on. The first 0x15 reply of a sync moves retValue to 1
			// and sends the time again, whatever its status byte. A later 0x15 reply with status
			// 0x00 sends the format frame, order 2 for 12 hours or 3 for 24. A 0x34 reply with
			// status 0x00 stores the format and reports success.
			if (data.length == 6 && data[0] == 0x6E && data[2] == 0x01) {
				if(retValue==0 && data[3]==0x15){ //设置时间成功
					retValue=1;
					orderType = 1;
					sendOrderToDevice(orderType);
				}else if (data[4] == 0x00 && data[3]==0x15) {
					if(ATimeType == 12)
						orderType = 2;
					else 
						orderType = 3;
					sendOrderToDevice(orderType);
				}else if(data[4]==0x00 && data[3]==0x34){//时间格式
					if(ATimeType == 12)
					ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "12");
					else 
					ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "24");
					mhander.sendEmptyMessage(SynTimeTypeOK);
				}
			} else if(data.length == 6 && data[4]==0x01 && data[3]==0x34){//时间格式错误消息
				mhander.sendEmptyMessage(SYnTimeTypeError);
			} 
			else if (data.length == 6 && data[0] == 0x6E && data[2] == 0x09 && data[5] == (byte) 0x8F) {
				// Version reply: the major and minor bytes are stored (the minor is what
				// SetTimeFormat compares with 12), then the time is sent. Java bytes are signed,
				// so a value above 0x7F is stored as a negative int.
				firmWareSubVersion = data[4];
				firmWareMainVer = data[3];
				
				ConfigHelper.setSharePref(getActivity(), "setting",
						"CURRENT_VER_MAJOR_ITEM", (int)data[3]);
				ConfigHelper.setSharePref(getActivity(), "setting",
						"CURRENT_VER_MINOR_ITEM", (int)data[4]);
				ConfigHelper.setSharePref(getActivity(), "setting",
						"CURRENT_MOD_MINOR_ITEM", -1);
				
					orderType = 1;
					sendOrderToDevice(orderType);
			}
	}

	
	@Override
	public void onStop()
	{
		Log.d(TAG,"STOP...................");
		super.onStop();
	}
	
		@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.d(TAG, "ONActivityReslutrequestcode:"+requestCode);
			// Only a cancelled Bluetooth-enable request is handled here, with a toast; every other
			// result goes to the superclass.
			if(requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED){
				Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
			}else {
				super.onActivityResult(requestCode, resultCode, data);
			}
	}
		
		//数据同步完成 
		private void closeProgressDiag()
		{
			// Only dismisses, so the same dialog object is shown again by the next sync.
			if(mProgressDialog!=null)
				mProgressDialog.dismiss();
		}
		
		//同步当前格式--转由蓝牙通知
		private void Syn_TimeFormatToDevice(int TimeType) {
			Log.d(TAG, "now begin Syn_time");
			// Returns without a new timeout while a sync is running; IsSyning is cleared by the
			// handler's OK, error or timeout cases, or by onPause when the service is released.
			if(IsSyning)
			{
				Log.d(TAG, "--already Syning..");
				return;
			}
			
			// Created once and reused; it can be cancelled with Back but not by touching outside
			// it.
			if (mProgressDialog == null)
				mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
			else 
				mProgressDialog.show();
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Without a bound service nothing connects and Randomcode is not renewed, but the
			// dialog and the timeout below still go ahead, so the sync ends as a failure after
			// MAXSYNTIME.
			if(mBluetoothLeService!=null)
			{
				isSynTimeFormatSuccess = false;
				isNeedConnect = true;
				
				isAlreadyReturn = false;
				mDeviceAddress = (String)ConfigHelper.getSharePref(getActivity(), "setting",
						"MAC_KEY", ConfigHelper.DATA_STRING);
				BluetoothLeService.NeedSynTime = true;

				mBluetoothLeService.connect(mDeviceAddress);
				IsSyning=true;
				
				// New token in 0..9999, drawn after connect is called; the timeout posted below
				// carries it in arg1.
				Randomcode = rand.nextInt(10000);
			}
			
			// Taken from the Message pool and posted in every case, including when the service was
			// null.
			Message msg = Message.obtain();
			msg.arg1 = Randomcode;
			msg.what = SYnTimeTIMEOUT;
			mhander.sendMessageDelayed(msg, MAXSYNTIME);
		}
}
