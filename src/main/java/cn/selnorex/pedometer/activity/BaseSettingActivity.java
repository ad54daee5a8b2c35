/*
 * Profile settings screen, hosted as a Fragment, that edits the user's name, gender, birth date,
 * height, weight and password, and saves them to a server and, when a pedometer is bound, to the
 * device. initView reads the "setting" shared preferences, turns stored values into indexes into
 * the year, month, day and picker arrays, and fills paired text views: one for display, and a
 * "_tmp" one holding the raw number in the current unit. The height and weight pickers write back
 * into those views and into PublicData's global unit flags, and convert the other measure so both
 * stay in one unit system. Saving either runs mRunnable on a worker thread, or first launches
 * SynBaseInfoActivity and uploads when it returns. Workers report a result code to mHandler, which
 * on code 0 writes the edited values back to preferences. Separate Bluetooth LE members bind the
 * device service, send command frames and parse the replies.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.FileOpreateUtils;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import cn.selnorex.pedometer.UI.BirthdayWheelPopupWindow;
import cn.selnorex.pedometer.UI.NewHeightPop;
import cn.selnorex.pedometer.UI.NewWeightPop;
import cn.selnorex.pedometer.UI.SelectWheelPopupWindow2;
import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONObject;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class BaseSettingActivity extends Fragment {

	private static final String TAG = "BaseSettingActivity";
	/**
	 * Inflated once and kept, so a second onCreateView returns the same tree and initView does not
	 * run again for this fragment instance.
	 */
	private View rootView;
	private TextView title;
	private TextView top_title_time;
	private TextView top_title_battery;
	private TextView tv_gender;
	private EditText edittext_name;
	private TextView height_textview;
	/**
	 * Raw height behind the display text: whole inches when PublicData.heightVal_unit is 0,
	 * centimetres otherwise. The pickers, the save path and mRunnable all read it from here.
	 */
	private TextView height_textview_tmp;
	private TextView weight_textview;
	/**
	 * Raw weight behind the display text, in lbs when PublicData.weightVal_unit is 0 and in kg
	 * otherwise; the uploader and the Bluetooth sync both read it.
	 */
	private TextView weight_textview_tmp;
	private TextView tv_save;
	private TextView modify_password;
	private TextView textview_year;
	private TextView textview_month_day;
	private TextView tv_date_show;
	private TextView tv_height;
	private TextView tv_weight;
	private LinearLayout main;
	private LinearLayout layout_modify_password;
	private Button btn_save;
	private Button btn_modify_pwd;
	private EditText oldpassword;
	private EditText newpassword;
	private EditText repeatedpassword;
	private LinearLayout layout_gender;
	private LinearLayout layout_height;
	private LinearLayout layout_weight;
	private LinearLayout layout_birthdate;

	private BirthdayWheelPopupWindow wheelWindowBirth;
	private NewHeightPop wheelWindowHeight;
	private NewWeightPop wheelWindowWeight;
	private SelectWheelPopupWindow2 genderwheel;
	private DatePickerDialog mDatePickDialog;

	private String current_name;
	/**
	 * initView sets this to an index, the stored height minus 90; the height picker's save handler
	 * overwrites it with PublicData.heightVal_int.
	 */
	private Integer current_height_item;
	private Integer current_weight_item;
	/**
	 * Indexes into arrYear, arrMonth and arrDay, that is year minus 1900, month minus 1 and day
	 * minus 1. For example, 1982-03-07 is held as 82, 2, 6.
	 */
	private Integer current_year_item;
	private Integer current_month_item;
	private Integer current_day_item;
	/**
	 * Real calendar values with a 1-based month. getDate loads them from preferences on its first
	 * call, and an accepted date updates them; they seed the DatePickerDialog.
	 */
	private Integer current_year;
	private Integer current_month;
	private Integer current_day;
	/**
	 * Filled in initView so that index i maps to year 1900+i, month i+1 and day i+1.
	 */
	private String[] arrYear;
	private String[] arrMonth;
	private String[] arrDay;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothGattService mGattPedometerService;//步数服务
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_1;
	private BluetoothGattCharacteristic mGattPedometerCharacteristic_2;
	private String mDeviceAddress;

	public static String SAVED_FACE_IMG = "Zecircle002.jpg";
	public static String CROPED_FACE_IMG = "Zecircle001.jpg";
	private final static int CAMERA_REQUEST_CODE = 1303;
	private final static int IMAGE_REQUEST_CODE = 1302;
	private final static int RESULT_REQUEST_CODE = 1304;
	private final static int CROP_REQUEST_CODE = 1305;
	private Uri photoUri;
	private Integer cur_height_unit;// 0=ft/in;1=cm
	private String heightVal_s;
	private String weightVal_s;
	private Integer cur_height_dec;
	private Integer cur_weight_unit = 0;
	private Integer cur_weight_intem = 0;
	private Integer cur_weight_dec = 0;

	private final int crop = 96;
	private File imgfile = null;
	private String mHeight = "",mWeight="";
	private String mHeightUnit = "",mWeightUnit="";
	/**
	 * Unit system last applied, 0 for imperial and 1 for metric. It is passed to the height and
	 * weight popups when they are built. In initView the weight branch runs last, so there it ends
	 * up following the weight unit.
	 */
	private Integer mTmpUnit = 0;

	private AlertDialog dialog = null;
	private RelativeLayout layout_img = null;
	private List<String> countryList = null;
	private String regImgUrl = "";
	private String userName = "";
	private String sex = "";

	private HttpUtil httpUtil = new HttpUtil();
	private ProgressDialog mProgressDialog;
	private Thread mThread;
	/**
	 * Message code for closing the Bluetooth progress dialog. It is distinct from the server
	 * result codes 0 to 4 and -1 to -5 that mHandler also handles.
	 */
	private static final int PROGRESSBAR_HIDE = 5551;
	/**
	 * isConnected is cleared when a Bluetooth send starts and set by parseBytesArray on any
	 * received packet; PROGRESSBAR_HIDE reads it to decide whether to report that no device was
	 * found.
	 */
	private boolean mConnected = false;
	private boolean isConnected = false;

	private static final int REQUEST_ENABLE_BT = 111;

	/**
	 * Request and result pair for the SynBaseInfoActivity round trip: a RESULT_DATA_LOADED reply
	 * triggers the server upload in onActivityResult.
	 */
	private static final int REQUEST_DATA_LOADED = 222;
	private static final int RESULT_DATA_LOADED = 333;

	/**
	 * Milliseconds that sendOrder waits before posting PROGRESSBAR_HIDE, which bounds how long the
	 * progress dialog stays up to 30 seconds.
	 */
	private static final long SCAN_PERIOD = 30000;
	/**
	 * Set when the picked birth date lies after the current time; onDateSet then leaves the date
	 * fields unchanged.
	 */
	private boolean mBrithDayInvalid = false;
	/**
	 * The mBefore values start as snapshots of the display texts taken at the end of initView; on
	 * a successful upload each is replaced by its mCur counterpart.
	 */
	private String mBeforeWeight = "";
	private String mCurWeight = "";
	private String mBeforeHeight = "";
	private String mCurHeight = "";

	/**
	 * Bound to the looper of the thread that constructs the fragment, so the worker runnables can
	 * post here and the UI work happens on that thread. Each msg.what is a commonParse result
	 * code, PROGRESSBAR_HIDE, or -5.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// the page was left while its request ran
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			// Reached either 30 s after sendOrder or at once from parseBytesArray. If no packet
			// arrived in between, isConnected is still false and the "no device" toast is shown.
			case PROGRESSBAR_HIDE:
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (!isConnected) {
					Toast.makeText(getActivity(), R.string.no_found_device,
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Upload succeeded: the edited profile is persisted so that initView shows it on the
			// next creation.
			case 0:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), getActivity().getString(
								R.string.revisedsuccessfully));
				ConfigHelper.setSharePref(
						getActivity(),
						"setting",
						"CURRENT_NAME_ITEM",
						edittext_name.getText().toString());
				// SEX_ITEM is stored as a boolean that is true for male, which is sex "0";
				// initView reads it back the same way.
				boolean tmp =false;
				if(("0").equals(sex)){
					tmp = true;
				}
				mBeforeHeight = mCurHeight;
				mBeforeWeight = mCurWeight;
				
				if(mBrithDayInvalid){
					current_year_item = current_year_item - 1900;
					current_month_item = current_month_item -1;
					current_day_item = current_day_item -1;
				}

				ConfigHelper.setSharePref(getActivity(),
						"setting",
						"SEX_ITEM", tmp);
				// The actual year, month and day are stored, not the indexes. For example, year
				// index 82 gives arrYear[82] = "1982", which is stored as 1982, and initView
				// subtracts 1900 again when it reads it.
				ConfigHelper.setSharePref(getActivity(),
						"setting", "YEAR_ITEM",
						Integer.parseInt(arrYear[current_year_item]));
				ConfigHelper.setSharePref(getActivity(),
						"setting", "MONTH_ITEM",
						Integer.parseInt(arrMonth[current_month_item]));
				ConfigHelper.setSharePref(getActivity(),
						"setting", "DAY_ITEM",
						Integer.parseInt(arrDay[current_day_item]));

				ConfigHelper.setSharePref(getActivity(),
						"setting",
						"img_face_key", regImgUrl);
				// 拷贝文件
				FileOpreateUtils.copyfile(
						new File(PublicData.SAVE_IMG_PATH, CROPED_FACE_IMG),
						new File(PublicData.SAVE_IMG_PATH, SAVED_FACE_IMG),
						true);

				// The raw numbers are saved in whatever unit is current; the "heightunit" and
				// "weightunit" keys below record which unit that is.
				String hh = height_textview_tmp.getText().toString();
				String ww = weight_textview_tmp.getText().toString();
				mHeight = hh;
				mWeight = ww;
				// Empty values are skipped, so an unset height or weight keeps its earlier stored
				// value.
				if(!"".equals(mHeight)){
					ConfigHelper.setSharePref(getActivity(),
							"setting",
							"info_height", mHeight);
				}
				if(!"".equals(mWeight)){
					ConfigHelper.setSharePref(getActivity(),
							"setting",
							"info_weight", mWeight);
				}

				Log.d(TAG, "info_h:" + mHeight + " info_w: " + mWeight);
				// mRunnable sets these to "0" for imperial or "1" for metric before it posts the
				// success message, so they describe the upload that just finished.
				if(!"".equals(mHeightUnit)){
					ConfigHelper.setSharePref(getActivity(),
							"setting",
							"heightunit", mHeightUnit);
				}
				if(!"".equals(mWeightUnit)){
					ConfigHelper.setSharePref(getActivity(),
							"setting",
							"weightunit", mWeightUnit);
				}
				Log.d("new-test", "save height,weight,hu,wu"+mHeight+" ,"+mWeight+
						" ,"+mHeightUnit+" ,"+mWeightUnit);

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			// The server reported an error; msg.obj already holds the text mRunnable built from
			// the error code, so it is shown as it is.
			case 1:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), (String) msg.obj);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			// Codes 2 through -4 each show a fixed text or a string resource for that failure and
			// dismiss the progress dialog.
			case 2:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), "ERROR RESPOND INFO");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 3:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), "JSONException");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case 4:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), getActivity().getString(
								R.string.not_network));
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -1:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), getResources().getString(
								R.string.server_not_respond));
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -2:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), "ClientProtocolException");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -3:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), "ParseException");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			case -4:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(getActivity(), getActivity().getString(
						R.string.app_name), getResources().getString(
								R.string.NetWorkError));
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			// Sent by onActivityResult when the result code is 1112; it only shows a toast and
			// leaves any progress dialog alone.
			case -5:
				Toast.makeText(getActivity(),getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();

				break;
			}
		};
	};

	/**
	 * Inflates and initializes only on the first call. Later calls return the kept rootView, so
	 * the field values edited so far remain.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if ( rootView== null) {
			rootView = inflater.inflate(R.layout.base_setting_view, container, false);
			// Replaces the HttpUtil created at field initialization with one built from the
			// activity, which is only available from this point on.
			httpUtil = new HttpUtil(getActivity());

			initView();
		}

		return rootView;
	}


	private void initView() {
		title = (TextView) rootView.findViewById(R.id.title);
		title.setText(R.string.base_setting1);

		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);

		tv_gender = (TextView) rootView.findViewById(R.id.tvgender1);
		edittext_name = (EditText) rootView.findViewById(R.id.edittext_name);
		height_textview = (TextView) rootView
				.findViewById(R.id.height_textview);
		height_textview_tmp = (TextView) rootView
				.findViewById(R.id.height_textview_tmp);
		weight_textview = (TextView) rootView
				.findViewById(R.id.weight_textview);
		weight_textview_tmp = (TextView) rootView
				.findViewById(R.id.weight_textview_tmp);
		tv_save = (TextView) rootView.findViewById(R.id.tv_save);

		// Save labels of five or more characters are drawn at 15 sp so they fit.
		if(tv_save.getText().toString().length()>=5){
			tv_save.setTextSize(15.0f);
		}


		modify_password = (TextView) rootView
				.findViewById(R.id.modify_password);
		// Every clickable view gets its own ClickListener, and each one dispatches on the view id.
		tv_save.setOnClickListener(new ClickListener());
		modify_password.setOnClickListener(new ClickListener());
		textview_year = (TextView) rootView.findViewById(R.id.textview_year);
		textview_month_day = (TextView) rootView
				.findViewById(R.id.textview_month_day);
		tv_date_show = (TextView) rootView.findViewById(R.id.tv_date_show);

		main = (LinearLayout) rootView.findViewById(R.id.main);
		layout_modify_password = (LinearLayout) rootView
				.findViewById(R.id.layout_modify_password);
		btn_save = (Button) rootView.findViewById(R.id.btn_save);
		btn_modify_pwd = (Button) rootView.findViewById(R.id.btn_modify_pwd);
		btn_save.setOnClickListener(new ClickListener());
		btn_modify_pwd.setOnClickListener(new ClickListener());

		oldpassword = (EditText) rootView.findViewById(R.id.oldpassword);
		newpassword = (EditText) rootView.findViewById(R.id.newpassword);
		repeatedpassword = (EditText) rootView
				.findViewById(R.id.repeatedpassword);

		layout_gender = (LinearLayout) rootView
				.findViewById(R.id.layout_gender);
		layout_height = (LinearLayout) rootView
				.findViewById(R.id.layout_height);
		layout_weight = (LinearLayout) rootView
				.findViewById(R.id.layout_weight);
		layout_birthdate = (LinearLayout) rootView
				.findViewById(R.id.layout_birthdate);
		layout_gender.setOnClickListener(new ClickListener());
		layout_height.setOnClickListener(new ClickListener());
		layout_weight.setOnClickListener(new ClickListener());
		layout_birthdate.setOnClickListener(new ClickListener());

		// 3000 year strings from "1900" to "4899", 12 months from "1" to "12", and 31 days from
		// "1" to "31"; an index is the value minus its base.
		arrYear = new String[3000];
		for (int i = 0; i < arrYear.length; i++)
			arrYear[i] = Integer.toString(i + 1900);
		arrMonth = new String[12];
		for (int i = 0; i < arrMonth.length; i++)
			arrMonth[i] = Integer.toString(i + 1);
		arrDay = new String[31];
		for (int i = 0; i < arrDay.length; i++)
			arrDay[i] = Integer.toString(i + 1);

		// For the integer keys, the checks further down treat -1 as "nothing stored".
		current_name = (String) ConfigHelper.getSharePref(getActivity(),
				"setting", "CURRENT_NAME_ITEM",
				ConfigHelper.DATA_STRING);
		current_height_item = (Integer) ConfigHelper.getSharePref(
				getActivity(), "setting",
				"HEIGHT_ITEM", ConfigHelper.DATA_INT);
		current_weight_item = (Integer) ConfigHelper.getSharePref(
				getActivity(), "setting",
				"WEIGHT_ITEM", ConfigHelper.DATA_INT);



		String sheight = (String) ConfigHelper.getSharePref(
				getActivity(), "setting",
				"info_height", ConfigHelper.DATA_STRING);
		String sweight = (String) ConfigHelper.getSharePref(
				getActivity(), "setting",
				"info_weight", ConfigHelper.DATA_STRING);
		mHeight = sheight;
		mWeight = sweight;
		// These keep the stored item numbers as strings before the fields are turned into picker
		// indexes below.
		heightVal_s = Integer.toString(current_height_item);
		weightVal_s = Integer.toString(current_weight_item);

		current_year_item = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "YEAR_ITEM", ConfigHelper.DATA_INT);
		current_month_item = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "MONTH_ITEM", ConfigHelper.DATA_INT);
		current_day_item = (Integer) ConfigHelper.getSharePref(getActivity(),
				"setting", "DAY_ITEM", ConfigHelper.DATA_INT);

		Log.d(TAG, ">>>current_name:" + current_name);
		Log.d(TAG, ">>>current_height_item:" + current_height_item);
		Log.d(TAG, ">>>current_weight_item:" + current_weight_item);
		Log.d(TAG, ">>>current_year_item:" + current_year_item);
		Log.d(TAG, ">>>current_month_item:" + current_month_item);
		Log.d(TAG, ">>>current_day_item:" + current_day_item);

		String weight_unit = (String) ConfigHelper.getSharePref(getActivity(),
				"setting", "weight_unit_key", ConfigHelper.DATA_STRING);

		String height_unit = "";
		if ("".equals(weight_unit))
			height_unit = getString(R.string.kilograms);

		tv_height = (TextView) rootView.findViewById(R.id.tv_height);
		tv_weight = (TextView) rootView.findViewById(R.id.tv_weight);
		tv_height.setText(getString(R.string.height));
		tv_weight.setText(getString(R.string.weight));


		edittext_name.setText(current_name);

		// Stored height minus 90 gives the picker index. A missing value or one below 90 falls
		// back to index 80. For example, 175 gives 85 and 60 gives 80.
		if (current_height_item == -1) {
			current_height_item = 80;
		} else {
			int tmp = current_height_item - 90;
			if (tmp < 0) {
				current_height_item = 80;
			} else {
				current_height_item = tmp;
			}
		}

		// Stored weight minus 30 gives the index, with a fallback of 36 for missing or negative
		// results; for example, 70 gives 40.
		if (current_weight_item == -1) {
			current_weight_item = 36;
		} else {
			int tmp = current_weight_item - 30;
			if (tmp < 0) {
				current_weight_item = 36;
			} else {
				current_weight_item = tmp;
			}
		}

		// Stored year minus 1900 gives the index, with a fallback of 82 (arrYear[82] is "1982");
		// for example, 1990 gives 90.
		if (current_year_item == -1) {
			current_year_item = 82;
		} else {
			int tmp = current_year_item - 1900;
			if (tmp < 0) {
				current_year_item = 82;
			} else {
				current_year_item = tmp;
			}
		}

		// Month and day are stored 1-based, so subtracting 1 gives the array index; a missing
		// value maps to index 0, which shows "1".
		if (current_month_item == -1) {
			current_month_item = 0;
		} else {
			current_month_item = current_month_item-1;
		}

		if (current_day_item == -1) {
			current_day_item = 0;
		} else {
			current_day_item = current_day_item-1;
		}

		textview_year.setText(arrYear[current_year_item] + "-");
		textview_month_day.setText(arrMonth[current_month_item] + "-"
				+ arrDay[current_day_item]);
		// "heightunit" and "weightunit" hold "0" for imperial, as mHandler's success case writes
		// them; any other value, or none, means metric here.
		String h = (String) ConfigHelper.getSharePref(getActivity(),
				"setting", "heightunit",
				ConfigHelper.DATA_STRING);
		String w = (String) ConfigHelper.getSharePref(getActivity(),
				"setting", "weightunit",
				ConfigHelper.DATA_STRING);
		// a height or weight not given yet shows empty, as metric
		if("0".equals(h) && !"".equals(sheight)) {
			// 使用英制单位,需要转换
			float in = Float.parseFloat(sheight);
			// The stored imperial height is total inches; the cast binds before the division. For
			// example, "70.0" gives 70, so ft 5 and a 10, displayed as 5'10''.
			int ft = (int)in/12;
			int a = (int) in%12;

			height_textview.setText(ft+"'"+a +"''"+" ft"+" in");
			height_textview_tmp.setText((int) in+"");

			// Global unit flags shared with the pickers and the uploaders: 0 for imperial, 1 for
			// metric.
			PublicData.heightVal_unit = 0;
			mTmpUnit = 0;

		} else {
			height_textview.setText(sheight + " " + getString(R.string.cm));
			height_textview_tmp.setText(sheight);
			PublicData.heightVal_unit = 1;
			mTmpUnit = 1;
		}

		if("0".equals(w) && !"".equals(sweight)) {
			// 使用英制单位
			double t = Double.parseDouble(sweight);
			double t_new = 2.2065 * t;
			// The stored imperial weight is already in lbs, so it is shown unconverted with a
			// "lbs" suffix.
			weight_textview.setText(sweight + " " + "lbs");
			weight_textview_tmp.setText(sweight);
			
			PublicData.weightVal_unit = 0;
			mTmpUnit = 0;
		} else {
			weight_textview.setText(sweight + " " + getString(R.string.kg));
			weight_textview_tmp.setText(sweight);
			
			PublicData.weightVal_unit = 1;
			mTmpUnit = 1;
		}
		Log.d(TAG,"<<===init mTmpUnit:"+mTmpUnit);
		// The date order follows PublicData.currentLang: month/day/year for "en", year/month/day
		// for "zh", and day/month/year otherwise. For example, indexes 82, 0, 0 under "en" show "1
		// / 1 / 1982".
		if("en".equals(PublicData.currentLang)) {
			tv_date_show.setText(arrMonth[current_month_item] + " / "
					+ arrDay[current_day_item] + " / "
					+ arrYear[current_year_item]);
		} else if("zh".equals(PublicData.currentLang)) {
			tv_date_show.setText(arrYear[current_year_item] + " / "
					+ arrMonth[current_month_item] + " / "
					+ arrDay[current_day_item]);
		} else {
			tv_date_show.setText(arrDay[current_day_item] + " / "
					+ arrMonth[current_month_item] + " / "
					+ arrYear[current_year_item]);
		}

		regImgUrl = (String) ConfigHelper.getSharePref(getActivity(),
				"setting", "img_face_key", ConfigHelper.DATA_STRING);
		// sex is kept as the index into PublicData.arrgender, "0" when SEX_ITEM is true and "1"
		// otherwise, and the gender wheel parses it back to an int.
		boolean isMale = (Boolean) ConfigHelper.getSharePref(getActivity(),
				"setting", "SEX_ITEM", ConfigHelper.DATA_BOOLEAN);

		if (isMale) {
			sex = "0";
			tv_gender.setText(PublicData.arrgender[0]);

		} else {
			sex ="1";
			tv_gender.setText(PublicData.arrgender[1]);
		}

		mBeforeWeight = weight_textview.getText().toString();
		mBeforeHeight = height_textview.getText().toString();

	}


	/**
	 * Hides the soft keyboard using the name field's window token; ClickListener calls it before
	 * opening each picker.
	 */
	public void hindSoftWindow() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edittext_name.getWindowToken(), 0);
	}

	/**
	 * Builds and shows the birth date picker. On the first call the real date is read from
	 * preferences; after a date has been accepted, mIsFirst is false and the values from that date
	 * are reused.
	 */
	public void getDate() {
		String strDate = "";
		Calendar now = Calendar.getInstance();

		if (mIsFirst) {

			current_year = (Integer) ConfigHelper.getSharePref(getActivity(),
					"setting", "YEAR_ITEM", ConfigHelper.DATA_INT);
			current_month = (Integer) ConfigHelper.getSharePref(getActivity(),
					"setting", "MONTH_ITEM", ConfigHelper.DATA_INT);
			current_day = (Integer) ConfigHelper.getSharePref(getActivity(),
					"setting", "DAY_ITEM", ConfigHelper.DATA_INT);

		}

		// Negative indexes are reset to defaults before the dialog opens; the dialog itself is
		// seeded from current_year, current_month and current_day below.
		if (current_year_item<0) {
			current_year_item = 82;
		}

		if (current_month_item<0) {
			current_month_item = 1;
		}

		if (current_day_item<0) {
			current_day_item = 1;
		}

		int year = current_year;
		// DatePickerDialog takes a 0-based month, so the stored 1-based month is reduced by one;
		// for example, a stored 3 (March) is passed as 2.
		int month = current_month - 1;
		int day = current_day;
		Log.d(TAG,"year,month,day"+year+" , "+month+", "+day);
		mDatePickDialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				// The callback is acted on only while the picker's view is shown.
				if (view.isShown()) {
					
					Calendar cal = Calendar.getInstance();
					// cal keeps the current time of day, so only a day after today compares as
					// later than now. Such a date sets the flag and nothing else changes.
					cal.set(year, monthOfYear, dayOfMonth);
					if (cal.getTimeInMillis() > System.currentTimeMillis()) {
						mBrithDayInvalid = true;
					} else {
						
						mBrithDayInvalid = false;
						
						// Converts the accepted date to indexes and to real values. For example,
						// 1990 with monthOfYear 4 and day 15 gives items 90, 4, 14 and
						// current_month 5.
						current_day_item = dayOfMonth-1;
						current_month_item = monthOfYear;
						current_year_item = year-1900;

						mIsFirst = false;
						current_year = year;
						current_month = monthOfYear + 1;
						current_day = dayOfMonth;
						textview_year.setText(Integer.toString(year) + "-");
						textview_month_day.setText(arrMonth[current_month_item]
								+ "-" + arrDay[current_day_item]);

						if("en".equals(PublicData.currentLang)) {
							tv_date_show.setText(arrMonth[current_month_item]
									+ " / " + arrDay[current_day_item]
											+ " / " + arrYear[current_year_item]);
						} else if("zh".equals(PublicData.currentLang)) {
							tv_date_show.setText(arrYear[current_year_item]
									+ " / " + arrMonth[current_month_item]
											+ " / " + arrDay[current_day_item]);
						} else {
							tv_date_show.setText(arrDay[current_day_item]
									+ " / " + arrMonth[current_month_item]
											+ " / " + arrYear[current_year_item]);
						}
					}
				}
			}
		}, year, month, day);

		Calendar mNowTime = Calendar.getInstance();
		DatePicker dp = mDatePickDialog.getDatePicker();
		// Capping the picker at the current moment keeps future dates from being chosen in the
		// dialog itself.
		dp.setMaxDate(mNowTime.getTime().getTime());
		mDatePickDialog.show();

		Log.d(TAG, "----选择返回:" + strDate);
	}

	private void edittext_hide_input() {
	}

	public void btn_return_clicked(View view) {
		getActivity().finish();

	}

	/**
	 * Clears isConnected so that the delayed PROGRESSBAR_HIDE can tell whether the device
	 * answered. It acts only when PublicData.isBindingPedometer reports a bound pedometer and
	 * Bluetooth is on, and then shows a cancelable progress dialog and calls sendOrder.
	 */
	@SuppressLint("NewApi")
	public void btn_ok_clicked(View view) {
		isConnected = false;
		current_name = edittext_name.getText().toString().trim();

		PublicData.BindingPedometer = PublicData.isBindingPedometer(
				getActivity(), 3);

		if (PublicData.BindingPedometer) {
			BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (!mBluetoothAdapter.isEnabled()) {
				Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
			} else {
				mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_setting), true, true);
				mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
				sendOrder();
			}
		}
	}

	/**
	 * Requires a non-empty name, compared without trimming, and a non-empty sex; the first failing
	 * rule shows its dialog and the method returns false.
	 */
	private boolean check() {
		boolean true_flag = false;
		if ("".equals(edittext_name.getText().toString())) {
			DialogUtil.commonDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.reg_username_null));
		} else if ("".equals(sex)) {// sex
			DialogUtil.commonDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.reg_gender_null));
		} else {
			true_flag = true;
		}
		return true_flag;
	}
	
	/**
	 * Checks, in order: old password, new password and repeat are all filled, the repeat matches,
	 * and the new password is 6 to 16 characters inclusive. For example, a 5-character password
	 * fails the last check.
	 */
	private boolean checkpwd() {
		boolean true_flag = false;
		if ("".equals(oldpassword.getText().toString())) {
			DialogUtil.commonDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.inputoldpassword));
		}else if("".equals(newpassword.getText().toString())){
			DialogUtil.commonDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.inputnewpassword));
		}else if("".equals(repeatedpassword.getText().toString())){
			DialogUtil.commonDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.inputrepeatedpassword));
		}else if(!newpassword.getText().toString().equals(repeatedpassword.getText().toString())){
			DialogUtil.commonDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.notconformity));
		}else if(newpassword.getText().toString().length()<6||newpassword.getText().toString().length()>16){
			DialogUtil.commonDialog(getActivity(),
					getString(R.string.app_name),
					getString(R.string.password_length));
		}else{
			true_flag = true;
		}

		return true_flag;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {

		// Refreshes PublicData's language before resuming. On first creation initView runs in
		// onCreateView, which comes before this, so the first date text uses whatever language
		// value was already set.
		PublicData.getCurSystemLang(getActivity());
		
		super.onResume();
	}

	/**
	 * Starts the same Bluetooth send as btn_ok_clicked. If both pedometer characteristics are set,
	 * it then writes a frame built from the current date and time.
	 */
	@SuppressLint("NewApi")
	public void test(){
		PublicData.BindingPedometer = PublicData.isBindingPedometer(
				getActivity(), 3);
		Logger.d(TAG, ">>>>>>>BindingPedometer>>>>>:"+PublicData.BindingPedometer);
		if (PublicData.BindingPedometer) {//如果是支持蓝牙手环
			BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
			if (!mBluetoothAdapter.isEnabled()) {//如果蓝牙没有被打开
				Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
			} else {
				mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading_setting), true, true);
				mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
				sendOrder();

				Logger.i(TAG, "a======================================a");
				Logger.i(TAG, "mBluetoothLeService=["+mBluetoothLeService+"]");
				Logger.i(TAG, "Characteristic_1=" + mGattPedometerCharacteristic_1+" Characteristic_2=" + mGattPedometerCharacteristic_2);

				if ((mGattPedometerCharacteristic_1 != null)&&(mGattPedometerCharacteristic_2 != null)) {
					Calendar calendar = Calendar.getInstance();
					// Fixed leading and trailing bytes around the year (bytes 3 then 2 of
					// intToByteArray), the month (plus 1, since Calendar.MONTH is 0-based), the
					// day, the minute and the second.
					byte[] bytes2 = {(byte) 0x6e, (byte) 0x01, (byte) 0x15, NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[3], NumberUtils.intToByteArray(calendar.get(Calendar.YEAR))[2],//年
							NumberUtils.intToByteArray(calendar.get(Calendar.MONTH) + 1)[3],//月
							NumberUtils.intToByteArray(calendar.get(Calendar.DAY_OF_MONTH))[3],//日
							NumberUtils.intToByteArray(calendar.get(Calendar.MINUTE))[3], NumberUtils.intToByteArray(calendar.get(Calendar.SECOND))[3], (byte) 0x8f};

					SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Logger.i(TAG, "当前时间=" + s.format(calendar.getTime()));
					Logger.i(TAG, "设置的当前时间bytes2=" + NumberUtils.bytes2HexString(bytes2));
					mBluetoothLeService.sendDataToPedometer(bytes2);
				}
			}			
		}

	}

	public void birth_clicked(View view) {
		getDate();
	}

	/**
	 * Opens a fresh height picker each time: any earlier popup is dismissed and dropped first, so
	 * the null check below always builds a new one seeded from the current raw height.
	 */
	public void height_clicked(View view) {
		edittext_hide_input();

		cur_height_unit = PublicData.heightVal_unit;
		Log.d(TAG,"<<===mTmpUnit:"+mTmpUnit);
		if (wheelWindowHeight != null) {
			wheelWindowHeight.dismiss();
			wheelWindowHeight = null;
		}

		String sheight = height_textview_tmp.getText().toString();
		String sweight = weight_textview_tmp.getText().toString();
		int height_index1 = 0;
		int height_index2 = 0;

		try {
			// Imperial: index1 is total inches / 12 - 3 and index2 is inches % 12, so 70 gives 2
			// and 10. Metric: the integer part minus 90 and the first decimal digit, so "175.5"
			// gives 85 and 5, and "175" gives 85 and 0.
			if (cur_height_unit == 0) {// ft/in
				height_index1 = Integer.parseInt(sheight) / 12 - 3;
				height_index2 = Integer.parseInt(sheight) % 12;
			} else {// cm
				String s[] = sheight.split("\\.");
				if (s != null) {
					if (s.length == 1) {
						height_index1 = Integer.parseInt(s[0]) - 90;
						height_index2 = 0;
					} else if (s.length == 2) {
						height_index1 = Integer.parseInt(s[0]) - 90;
						height_index2 = Integer.parseInt(s[1].substring(0, 1));
					}
				}
			}

		} catch (Exception e) {

		}

		if (wheelWindowHeight == null) {
			wheelWindowHeight = new NewHeightPop(getActivity(),
					PublicData.arrHeight_Int, height_index1,
					null,
					height_index2,
					null,
					mTmpUnit,
					8,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.HeightWheelSave:

								// The save branch reads the unit and the wheel positions that
								// PublicData holds once the popup's save button is pressed.
								if (0 == PublicData.heightVal_unit) {// ft
									PublicData.heightVal_unit = 0;
									height_textview.setText((PublicData.arrHeightFt_Int[PublicData.heightVal_int])+ PublicData.heightVal_dec
										+"\" "
										+PublicData.arrHeightUnit[PublicData.heightVal_unit]//单位
										);

									current_height_item = PublicData.heightVal_int;// 设置英制单位
									heightVal_s = PublicData.arrHeightFt_Int[current_height_item];

									// Total inches are the number before the first apostrophe of
									// the feet entry, times 12, plus the inch wheel value. For
									// example, an entry starting "5'" with dec 10 gives 70.
									mHeight = String.valueOf(Integer.parseInt(heightVal_s.split("'")[0])*12+PublicData.heightVal_dec);// 以英寸为单位
									height_textview_tmp.setText(mHeight);

									mTmpUnit = 0;
									// a weight not given yet stays empty in either unit
									if(1==PublicData.weightVal_unit && !"".equals(weight_textview_tmp.getText().toString())){
										//由kgs->lbs
										PublicData.weightVal_unit = 0;
										// kg to lbs at 2.2046226, kept to two decimals; for
										// example, 70 kg gives "154.32".
										String swviewtext = weight_textview_tmp.getText().toString();
										float w = Float.valueOf(swviewtext);
										double new_weight = w * 2.2046226;
										String a0 = String.format("%.2f", new_weight);
										weight_textview.setText(a0+" "+PublicData.arrWeightUnit[PublicData.weightVal_unit]);
										weight_textview_tmp.setText(a0);
									}
									
									// The weight unit is forced to match the height unit even when
									// the weight was empty and not converted.
									PublicData.weightVal_unit = 0;
								} else {// cm
									PublicData.heightVal_unit = 1;

									height_textview.setText(
											(String.valueOf(PublicData.arrHeight_Int[PublicData.heightVal_int]))
											+ '.'
											+ PublicData.heightVal_dec
											+" "
											+PublicData.arrHeightUnit[PublicData.heightVal_unit]//单位
											);

									current_height_item = PublicData.heightVal_int;// 设置公制单位
									heightVal_s = PublicData.arrHeight_Int[current_height_item];
									// Metric height text is the integer entry, a dot and the
									// decimal wheel digit; for example, "175" and 5 give "175.5".
									mHeight = (new StringBuilder(String.valueOf(heightVal_s)).append(".").append(
											PublicData.heightVal_dec)).toString();
									height_textview_tmp.setText(mHeight);

									mTmpUnit = 1;
									if(0==PublicData.weightVal_unit && !"".equals(weight_textview_tmp.getText().toString())){
										//lbs--->kgs
										PublicData.weightVal_unit = 1;
										String swviewtext = weight_textview_tmp.getText().toString();
										float w = Float.valueOf(swviewtext);
										// lbs to kg at 0.4535924. The result is cut, not rounded,
										// to one decimal by taking up to two characters past the
										// dot; for example, 154.3 lbs gives about 69.989, shown as
										// "69.9".
										double new_weight = w * 0.4535924;
										String a0 = Double.toString(new_weight);

										int start = a0.indexOf(".");
										String s = "" + (int) new_weight;
										String temp_weight = "";
										try {
											temp_weight = a0.substring(0, start+2);
										} catch (Exception e) {
											// Used only when the substring call throws; it falls
											// back to two rounded decimals.
											temp_weight = String.format("%.2f", new_weight);
										}
										weight_textview.setText(temp_weight+" "+PublicData.arrWeightUnit[PublicData.weightVal_unit]);
										weight_textview_tmp.setText(temp_weight);
										
									}
										PublicData.weightVal_unit = 1;
								}
								Log.d(TAG,"<<===onclick save /mTmpUnit:"+String.valueOf(mTmpUnit));
								wheelWindowHeight.dismiss();
								break;
							default:
								wheelWindowHeight.dismiss();
								break;
							}
						}
					});
		}
		wheelWindowHeight.showAtLocation((View) getActivity().findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Gender wheel position, updated as scrolling ends and committed to sex only when the save
	 * button is pressed.
	 */
	int mCurrentItem = 0;

	/**
	 * The gender popup is built once and reused. Cancel puts the wheel back to the committed sex.
	 * Parsing sex works because initView always sets it to "0" or "1".
	 */
	public void gender_clicked(View view) {
		mCurrentItem = Integer.parseInt(sex);
		edittext_hide_input();

		if (genderwheel == null) {
			genderwheel = new SelectWheelPopupWindow2(getActivity(),
					PublicData.arrgender,
					8,
					Integer.parseInt(sex),
					new OnWheelScrollListener() {
						@Override
						public void onScrollingStarted(WheelView wheel) {

						}
						@Override
						public void onScrollingFinished(WheelView wheel) {
							mCurrentItem = wheel.getCurrentItem();
						}
					},
					null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.WheelSave:
								sex = Integer.toString(mCurrentItem);

								tv_gender.setText(PublicData.arrgender[Integer.parseInt(sex)]);
								genderwheel.dismiss();
								break;
							case R.id.WheelCancel:
								genderwheel.setWheelCurrentItem(Integer.parseInt(sex));
								genderwheel.dismiss();
								break;
							default:
								break;
							}
						}
					});
		}
		genderwheel.showAtLocation((View) getActivity().findViewById(R.id.main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Like height_clicked, rebuilds the popup each time. The integer part of the raw weight gives
	 * index1 with a base of 70 for lbs or 30 for kg, and index2 is the first decimal digit; for
	 * example, "154.3" lbs gives 84 and 3, and "70.0" kg gives 40 and 0.
	 */
	public void weight_clicked(View view) {
		edittext_hide_input();

		cur_weight_unit = PublicData.weightVal_unit;
		Log.d(TAG,"<<===mTmpUnit:"+mTmpUnit);
		if (wheelWindowWeight != null) {
			wheelWindowWeight.dismiss();
			wheelWindowWeight = null;
		}
		String sheight = height_textview_tmp.getText().toString();
		String sweight = weight_textview_tmp.getText().toString();
		int weight_index1 = 0;
		int weight_index2 = 0;
		try {
			String s[] = sweight.split("\\.");
			if (s != null) {
				if (s.length == 1) {
					if (cur_weight_unit == 0) {
						weight_index1 = Integer.parseInt(s[0]) - 70;
					} else {
						weight_index1 = Integer.parseInt(s[0]) - 30;
					}

					weight_index2 = 0;
				} else if (s.length == 2) {
					if (cur_weight_unit == 0) {
						weight_index1 = Integer.parseInt(s[0]) - 70;
					} else {
						weight_index1 = Integer.parseInt(s[0]) - 30;
					}

					weight_index2 = Integer.parseInt(s[1].substring(0, 1));
				}
			}
		} catch (Exception e) {
		}

		if (wheelWindowWeight == null) {
			wheelWindowWeight = new NewWeightPop(getActivity(),
					PublicData.arrWeight_Int, weight_index1,
					null,
					weight_index2,
					null,
					mTmpUnit,
					8,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.WeightWheelSave:
								if (PublicData.weightVal_unit ==0) {// lbs
									// 使用英制单位
									PublicData.weightVal_unit =0;
									weight_textview.setText(
											(String.valueOf(PublicData.arrWeightlbs_Int[PublicData.weightVal_int]))
											+ "."
											+ PublicData.weightVal_dec
											+ " "
											+PublicData.arrWeightUnit[PublicData.weightVal_unit]//单位
											); 

									// current_weight_item and weightVal_s follow the wheel index
									// just chosen, not the stored weight.
									current_weight_item = PublicData.weightVal_int;
									weightVal_s = PublicData.arrWeightlbs_Int[current_weight_item];

									mWeight = (new StringBuilder(String.valueOf(PublicData.arrWeightlbs_Int[PublicData.weightVal_int])).append(".").append(
											PublicData.weightVal_dec)).toString();
									weight_textview_tmp.setText(mWeight);

									mTmpUnit = 0;
									// a height not given yet stays empty in either unit
									if(1==PublicData.heightVal_unit && !"".equals(height_textview_tmp.getText().toString())){
										//由厘米--->英寸
										PublicData.heightVal_unit = 0;
										String text = height_textview_tmp.getText().toString();
										float h = Float.valueOf(text);

										// cm to inches: the cm value is truncated first, then
										// multiplied by 0.3937008 and truncated again. Feet are
										// clamped to 3..7 while inches stay as they are. For
										// example, 175.5 cm gives 68 in, that is 5'8"; 250 cm
										// gives 98 in, 8 ft clamped to 7, stored as 86.
										int new_height = (int)((int) h * 0.3937008);
										int ft_h = new_height/12;
										int in_h = new_height%12;
										
										if(ft_h>7){
											ft_h = 7;
										}else if(ft_h<3){
											ft_h = 3;
										}
										int temp_h = ft_h * 12 + in_h;
										height_textview.setText(ft_h+"'"+in_h+"\" "+PublicData.arrHeightUnit[PublicData.heightVal_unit]);//带英文单位
										height_textview_tmp.setText(String.valueOf(temp_h));
									}
									PublicData.heightVal_unit = 0;
								} else {// kg
									// 使用公制单位
									PublicData.weightVal_unit=1;
									weight_textview.setText(
											(String.valueOf(PublicData.arrWeight_Int[PublicData.weightVal_int]))
											+ '.'
											+ PublicData.weightVal_dec
											+" "
											+PublicData.arrWeightUnit[PublicData.weightVal_unit]//带英文单位
											);

									current_weight_item = PublicData.weightVal_int;
									weightVal_s = PublicData.arrWeight_Int[current_weight_item];

									mWeight = (new StringBuilder(String.valueOf(PublicData.arrWeight_Int[PublicData.weightVal_int])).append(".").append(
											PublicData.weightVal_dec)).toString();
									weight_textview_tmp.setText(mWeight);

									mTmpUnit = 1;
									if(0==PublicData.heightVal_unit && !"".equals(height_textview_tmp.getText().toString())){
										//由英寸---->>厘米
										PublicData.heightVal_unit = 1;
										String text = height_textview_tmp.getText().toString();
										float h = Float.valueOf(text);
										
										// Inches to cm at 2.54, truncated; for example, 68 in
										// gives 172 cm.
										int new_height = (int)((int) h * 2.54);

										height_textview.setText(String.valueOf(new_height)+" "+PublicData.arrHeightUnit[PublicData.heightVal_unit]);
										height_textview_tmp.setText(String.valueOf(new_height));
									}
									PublicData.heightVal_unit =1;
								}
								Log.d(TAG,"<<===onclick save /mTmpUnit:"+String.valueOf(mTmpUnit));
								wheelWindowWeight.dismiss();
								break;
							default:
								wheelWindowWeight.dismiss();
								break;
							}
							wheelWindowWeight.dismiss();

						}
					});

		}
		wheelWindowWeight.showAtLocation((View) getActivity()
				.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	
	/**
	 * Three outcomes. A refused Bluetooth enable shows a toast. A RESULT_DATA_LOADED reply from
	 * SynBaseInfoActivity starts the same upload as a direct save. A result code of 1112 from any
	 * request posts -5.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.i(TAG, "requestCode=" + requestCode + " resultCode=" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
		}else if(requestCode == REQUEST_DATA_LOADED && resultCode == RESULT_DATA_LOADED){
			if (httpUtil.isNetworkConnected()) {
				String title = getActivity().getString(R.string.app_name);
				String message = getActivity().getString(R.string.loading);
				mProgressDialog = DialogUtil.comProDialog(getActivity(), title,
						message);
				mProgressDialog.show();
				mThread = new Thread(mRunnable);
				mThread.start();
			} else {
				mHandler.obtainMessage(4, "Not NetworkConnected!")
				.sendToTarget();
			}
		}else if(resultCode == 1112){
			mHandler.obtainMessage(-5, "finish close").sendToTarget();
		}

	}

	/**
	 * Compares only the height unit. It reports a change when no "heightunit" is stored or when
	 * the stored value differs from PublicData.heightVal_unit; for example, stored "1" against a
	 * current 0 gives true.
	 */
	private boolean isUnitChanged() {
		String tmpUnit = (String) ConfigHelper.getSharePref(getActivity(),
				"setting", "heightunit",
				ConfigHelper.DATA_STRING);
		if(tmpUnit == null || tmpUnit.equals("")
				|| PublicData.heightVal_unit != Integer.parseInt(tmpUnit)){
			return true;
		}else{
			return false;
		}

	}

	/**
	 * After check() passes, it uploads directly when no pedometer id is stored or the height unit
	 * is unchanged. Otherwise it sends the profile to the device through SynBaseInfoActivity,
	 * which leads to the upload when it returns RESULT_DATA_LOADED.
	 */
	public void btn_save_clicked(View view) {
		Log.d(TAG,">>>>>>>>>>>>>>>>>>>>>>");
		
		if (check()) {
			String pedometerMac = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
			int ver_minor = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", ConfigHelper.DATA_INT);
			Log.d(TAG,"<<===ver_minor:"+ver_minor);
			if (pedometerMac == null || "".equals(pedometerMac) 
					||!isUnitChanged()) {  // 直接上传
				Log.d(TAG,"<<===直接上传");
				if (httpUtil.isNetworkConnected()) {
					String title = getActivity().getString(R.string.app_name);
					String message = getActivity().getString(R.string.loading);
					mProgressDialog = DialogUtil.comProDialog(getActivity(), title, message);
					mProgressDialog.show();
					mThread = new Thread(mRunnable);
					mThread.start();
				} else {
					mHandler.obtainMessage(4, "Not NetworkConnected!").sendToTarget();
				}
			} else {  // 蓝牙同步基础数据
				BluetoothManager mBluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
				// A null adapter means the phone has no Bluetooth.
				if (mBluetoothAdapter == null) {
					Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
					return;
				}else if (!mBluetoothAdapter.isEnabled()) {//如果没有被开启
					// Only asks the system to turn Bluetooth on; the sync is not started here, so
					// the user has to save again once Bluetooth is on.
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				}else {
					String height = height_textview_tmp.getText().toString();
					String weight = weight_textview_tmp.getText().toString();
					// an empty height or weight goes as it is, and SynBaseInfoActivity fills it in
					if (PublicData.heightVal_unit == 0 && !"".equals(height)) {//把英寸转换为cm
						int in = (int)Float.parseFloat(height);
						height = Float.toString((int)(in * 2.54));//cm
					}
					if (PublicData.weightVal_unit == 0 && !"".equals(weight)) {
						//把lbs转换为kgs
						double t = Double.parseDouble(weight);
						weight = Double.toString(0.4535924 * t);
					}


					mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
					Intent mIntent = new Intent(getActivity(), SynBaseInfoActivity.class);
					mIntent.putExtra("mac", mDeviceAddress);
					mIntent.putExtra("sex", sex);//男的参数是0，女的参数是1
					mIntent.putExtra("height", height);//数值单位是cm
					mIntent.putExtra("weight", weight);//数值单位是kg
					mIntent.putExtra("year", arrYear[current_year_item]);
					mIntent.putExtra("month", arrMonth[current_month_item]);
					mIntent.putExtra("day", arrDay[current_day_item]);
					mIntent.putExtra("unit", PublicData.heightVal_unit);
					startActivityForResult(mIntent, REQUEST_DATA_LOADED);

				}
			}
		}
	}

	/**
	 * Switches the screen to password mode: it hides the profile layout and both save controls,
	 * and shows the password layout and its button.
	 */
	public void btn_changepwd_clicked(View view){
		title.setText(R.string.newpassword);
		main.setVisibility(View.GONE);
		layout_modify_password.setVisibility(View.VISIBLE);
		btn_save.setVisibility(View.GONE);
		tv_save.setVisibility(View.GONE);
		btn_modify_pwd.setVisibility(View.VISIBLE);
	}
	
	/**
	 * After the password checks pass, runs mRunnable2 on a new thread behind a progress dialog;
	 * with no network it posts code 4 straight away.
	 */
	public void btn_modifypwd_clicked(View view){
		if(checkpwd()){
			if (httpUtil.isNetworkConnected()) {
				String title = getActivity().getString(R.string.app_name);
				String message = getActivity().getString(R.string.loading);
				mProgressDialog = DialogUtil.comProDialog(getActivity(), title,
						message);
				mProgressDialog.show();
				mThread = new Thread(mRunnable2);
				mThread.start();
			} else {
				mHandler.obtainMessage(4, "Not NetworkConnected!")
				.sendToTarget();
			}
		}
		
	}
	
	/**
	 * True until a date is accepted in the picker; while true, getDate reloads the real date from
	 * preferences.
	 */
	boolean mIsFirst = true;
	/**
	 * Routes clicks by view id. tv_save and btn_save both lead to btn_save_clicked, and the four
	 * picker rows hide the keyboard before opening.
	 */
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.tv_save:// 完成
				btn_save_clicked(v);
				break;
			case R.id.modify_password:
				btn_changepwd_clicked(v);
				break;
			case R.id.layout_gender: // 选择性别
				hindSoftWindow();
				gender_clicked(v);
				break;
			case R.id.layout_height: // 选择身高
				hindSoftWindow();
				height_clicked(v);
				break;
			case R.id.layout_weight: // 选择体重
				hindSoftWindow();
				weight_clicked(v);
				break;
			case R.id.layout_birthdate: // 选择生日
				hindSoftWindow();
				birth_clicked(v);
				break;
			case R.id.btn_save:
				btn_save_clicked(v);
				break;
			case R.id.btn_modify_pwd:
				btn_modifypwd_clicked(v);
				break;
			default:

				break;
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on a worker thread. It builds the profile upload from the current view texts, posts it,
	 * and forwards the result code from commonParse to mHandler.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "---mRunnable---");

			int respondStatus = 0;
			String respondBody = "";
			PropertiesUtil pu = new PropertiesUtil();
			// The endpoint is read from the raw "server" properties resource under
			// "server.set.userinfo", with a built-in default.
			pu.initResRawPropFile(getActivity(), R.raw.server);
			Properties props = pu.getPropsObj();
			String url = props.getProperty("server.set.userinfo",
					"http://api.example/sport/api/set_user_info");
			Log.d(TAG, "请求地址：" + url);
			String params = "";
			String method = "post";

			String userId = (String) ConfigHelper.getCommonSharePref(
					getActivity(), "setting",
					"CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
			String mail = (String) ConfigHelper.getSharePref(getActivity(),
					"setting", "CURRENT_EMAIL_ITEM1",
					ConfigHelper.DATA_STRING);

			String height = height_textview_tmp.getText().toString();
			String weight = weight_textview_tmp.getText().toString();
			Log.d("new-test","cur_h_w "+height +" ,"+weight);
			String heightUnit = "0";
			Log.d(TAG,"<<==height>>:"+height);
			Log.d(TAG, "<<==mail>>:"+mail);
			
			// The server's unit flags use the opposite values to the local ones: imperial sends
			// "1" while mHeightUnit and mWeightUnit record "0", and metric sends "0" and records
			// "1".
			if (PublicData.heightVal_unit == 0) {
				heightUnit = "1";
				mHeightUnit = "0";
			} else {
				mHeightUnit = "1";
			}

			String weightUnit = "0";
			if (PublicData.weightVal_unit == 0) {
				weightUnit = "1";
				mWeightUnit = "0";
			}else{
				mWeightUnit = "1";
			}

			// birthDay joins the two date texts; for example, "1982-" and "3-7" give "1982-3-7".
			String year = textview_year.getText().toString();
			String monthandday = textview_month_day.getText().toString();

			// the name is quoted as JSON text, and the whole value encoded as form data
			params = "userInfo=" + formEncode("{" + "\"userId\":\"" + userId + "\"" + ",\"userName\":"
					+ JSONObject.quote(edittext_name.getText().toString()) + ",\"gender\":\"" + sex + "\"" + ",\"email\":\""
					+ mail + "\"" + ",\"height\":\"" + height + "\"" + ",\"heightUnit\":\"" + heightUnit + "\""
					+ ",\"weight\":\"" + weight + "\"" + ",\"weightUnit\":\"" + weightUnit + "\"" + ",\"birthDay\":\""
					+ year + monthandday + "\"" + ",\"nickName\":" + JSONObject.quote(edittext_name.getText().toString())
					+ ",\"telephone\":\"" + "" + "\"" + ",\"city\":\"" + "" + "\"" + ",\"imgUrl\":\"" + "" + "\""
					+ ",\"QQ\":\"" + "" + "\"" + ",\"weibo\":\"" + "" + "\"" + "}");

			Log.d(TAG, "update params: " + params);
			// The status comes back from the call, and the body is read from the shared HttpUtil
			// field right after it.
			respondStatus = httpUtil.httpReq(method, url, params);
			respondBody = httpUtil.httpResponseResult;
			// If the fragment was detached during the request, getActivity is null and the result
			// is dropped.
			if (getActivity() == null) {
				return;
			}
			HttpResDataService httpResDataService = new HttpResDataService(
					getActivity().getApplicationContext());
			int i = httpResDataService.commonParse(respondStatus, respondBody,
					"3");

			Log.i(TAG, "------------->>>:" + i);
			// 1 ERROR,2 ERROR RESPOND INFO,3 JSONException
			// ,-1 SERVER IS NOT RESPOND, -2 ClientProtocolException, -3
			// ParseException, -4 IOException
			switch (i) {
			case 0:
				mHandler.obtainMessage(0, "operation success!").sendToTarget();
				Intent intent = new Intent();
				break;
			case 1:
				String msg = "";
				String errCode = httpResDataService.getResultCode();
				// Known server error codes map to string resources, and any other code becomes a
				// bracketed text; for example, "1234" gives "[1234]ERROR!".
				if ("9999".equals(errCode)) {
					msg = BaseSettingActivity.this
							.getString(R.string.program_exception);// 程序出错
				} else if ("4001".equals(errCode)) {
					msg = BaseSettingActivity.this
							.getString(R.string.login_username_exist);// 用户名已经存在
				} else if ("7794".equals(errCode)) {
					msg = BaseSettingActivity.this
							.getString(R.string.nickname_exist);// 用户昵称已经存在
				}
				if ("".equals(msg)) {
					msg = "[" + errCode + "]ERROR!";
				}
				Log.e(TAG, "msg=>>" + msg);
				mHandler.obtainMessage(1, msg).sendToTarget();
				break;
			case 2:
				mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
				break;
			case 3:
				mHandler.obtainMessage(3, "JSONException!").sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!")
				.sendToTarget();
				break;
			case -2:
				mHandler.obtainMessage(-2, "ClientProtocolException!")
				.sendToTarget();
				break;
			case -3:
				mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
				break;
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Password change on a worker thread, with the same request and result flow as mRunnable.
	 * Success posts code 0, so mHandler then runs the same profile-saving steps as after a profile
	 * upload.
	 */
	Runnable mRunnable2 = new Runnable() {

		@Override
		public void run() {
			Log.d(TAG, "---mRunnable2---");

			int respondStatus = 0;
			String respondBody = "";
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(getActivity(), R.raw.server);
			Properties props = pu.getPropsObj();
			String url = props.getProperty("server.modify.password",
					"http://api.example/sport/api/modify_password");
			Log.d(TAG, "请求地址：" + url);
			String params = "";
			String method = "post";

			String regId = (String) ConfigHelper.getSharePref(getActivity(), "setting",
					"CURRENT_REGID_ITEM", ConfigHelper.DATA_STRING);
			String oldPassword = oldpassword.getText().toString();
			String newPassword = newpassword.getText().toString();

			// Each form value is URL-encoded separately, so characters such as & or = in a
			// password cannot split the parameters.
			params = "accountId=" + formEncode(regId) + "&oldPassword=" + formEncode(oldPassword)
					+ "&newPassword=" + formEncode(newPassword);

			respondStatus = httpUtil.httpReq(method, url, params);
			respondBody = httpUtil.httpResponseResult;
			if (getActivity() == null) {
				return;
			}
			HttpResDataService httpResDataService = new HttpResDataService(
					getActivity().getApplicationContext());
			int i = httpResDataService.commonParse(respondStatus, respondBody,
					"");

			Log.i(TAG, "------------->>>:" + i);
			// 1 ERROR,2 ERROR RESPOND INFO,3 JSONException
			// ,-1 SERVER IS NOT RESPOND, -2 ClientProtocolException, -3
			// ParseException, -4 IOException
			switch (i) {
			case 0:
				mHandler.obtainMessage(0, "operation success!").sendToTarget();
				Intent intent = new Intent();
				break;
			case 1:
				String msg = "";
				String errCode = httpResDataService.getResultCode();
				// Only "1111" has its own message, the wrong-old-password text; every other code
				// uses the bracketed fallback.
				if ("1111".equals(errCode)) {
					msg = getString(R.string.oldincorrect);// 旧密码错误
				}
				if ("".equals(msg)) {
					msg = "[" + errCode + "]ERROR!";
				}
				Log.e(TAG, "msg=>>" + msg);
				mHandler.obtainMessage(1, msg).sendToTarget();
				break;
			case 2:
				mHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
				break;
			case 3:
				mHandler.obtainMessage(3, "JSONException!").sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!")
				.sendToTarget();
				break;
			case -2:
				mHandler.obtainMessage(-2, "ClientProtocolException!")
				.sendToTarget();
				break;
			case -3:
				mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
				break;
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * URL-encodes as UTF-8 for form bodies; for example, "a b&c" becomes "a+b%26c". A null input
	 * yields the text "null". The catch returns the input unchanged, though UTF-8 is a charset
	 * every Java platform must support.
	 */
	private static String formEncode(String value) {
		if (value == null) {
			return String.valueOf(value);
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * On a battery-changed broadcast, shows the percentage as level * 100 / scale (for example, 45
	 * of 50 gives 90%), with defaults of 0 and 100 when an extra is missing, and refreshes the
	 * HH:mm clock.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				int percent = level * 100 / scale;
				Log.d(TAG, "===电量："+percent+"%");
				top_title_battery.setText(percent+"%");
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};

	/**
	 * Binding with BIND_AUTO_CREATE leads to mServiceConnection.onServiceConnected, which connects
	 * to mDeviceAddress. The GATT receiver is registered with the filter the service provides.
	 */
	private void bindLeService() {
		Intent gattServiceIntent = new Intent(getActivity(),BluetoothLeService.class);
		getActivity().bindService(gattServiceIntent, mServiceConnection,Context.BIND_AUTO_CREATE);
		getActivity().registerReceiver(mGattUpdateReceiver,BluetoothLeService.makeGattUpdateIntentFilter());
	}

	/**
	 * When the service is bound, it reconnects to the stored MAC. Either way it schedules
	 * PROGRESSBAR_HIDE 30 s later, which closes the progress dialog if nothing else has.
	 */
	private void sendOrder() {
		if (mBluetoothLeService != null) {
			mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
			boolean result = mBluetoothLeService.connect(mDeviceAddress);
			Log.d(TAG,"mBluetoothLeService.connect(mDeviceAddress)--》clicked--》"+result);
		}
		Logger.i(TAG, "bindLeService()-sendOrder");
		mHandler.sendEmptyMessageDelayed(PROGRESSBAR_HIDE, SCAN_PERIOD);
	}

	/**
	 * On connection it keeps the service and connects to whatever mDeviceAddress holds at that
	 * moment. On disconnection it clears the reference, so sendOrder skips reconnecting.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.connect(mDeviceAddress);

			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + String.valueOf(mBluetoothLeService));
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	/**
	 * Tracks the connection state from the GATT connected and disconnected actions, and passes the
	 * payload of data-available broadcasts to parseBytesArray.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				Log.d(TAG,"<<==>>BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)");

			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				byte[] extras = intent.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
				Logger.i(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(extras));
				parseBytesArray(extras);
			}
		}
	};

	/**
	 * Any packet marks the device as connected. Two 6-byte replies with the same fixed bytes are
	 * recognized, told apart by byte 3 (0x0c or 0x15), which matches byte 2 of the outgoing
	 * profile and time frames.
	 */
	private void parseBytesArray(byte[] byteArray) {

		Log.d(TAG,"<<==>>进入解析数据");
		isConnected = true;
		if (byteArray.length == 6
				&& byteArray[0] == 0x6e
				&& byteArray[1] == 0x01 
				&& byteArray[2] == 0x01 
				&& byteArray[3] == 0x0c 
				&& byteArray[5] == (byte) 0x8f) {
			// A zero byte 4 is the case treated as success, and the profile is persisted; the
			// progress dialog then stays until the delayed PROGRESSBAR_HIDE from sendOrder. Any
			// other value closes it at once.
			if(byteArray[4] == 0){//设置设备基础数据成功
				ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", current_name);
				ConfigHelper.setSharePref(getActivity(), "setting", "SEX_ITEM", Integer.parseInt(sex));
				ConfigHelper.setSharePref(getActivity(), "setting", "YEAR_ITEM", current_year_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "MONTH_ITEM", current_month_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "DAY_ITEM", current_day_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "HEIGHT_ITEM", current_height_item);
				ConfigHelper.setSharePref(getActivity(), "setting", "WEIGHT_ITEM", current_weight_item);
			}else{
				mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
			}
		}else if (byteArray.length == 6 
				&& byteArray[0] == 0x6e 
				&& byteArray[1] == 0x01
				&& byteArray[2] == 0x01 
				&& byteArray[3] == 0x15 
				&& byteArray[5] == (byte) 0x8f) {
			mHandler.sendEmptyMessage(PROGRESSBAR_HIDE);
			byte result = byteArray[4];
		}
	}

	/**
	 * Builds a 12-byte profile frame, starting from preset bytes and overwriting them from
	 * preferences. Out-of-range values are replaced: height outside 50..280 with 170, weight
	 * outside 2000..40000 with 7500, a year below 1900 with 2014, and a month or day outside range
	 * with 1. If a read throws, the bytes set so far are returned.
	 */
	private byte[] getSynPerSonData() {
		byte[] cmds = new byte[12];
		cmds[0] = 110;
		cmds[1] = 1;
		cmds[2] = 12;
		cmds[4] = 7;
		cmds[5] = (byte) 186;
		cmds[6] = 8;
		cmds[7] = 2;
		cmds[8] = (byte) 170;
		cmds[9] = 88;
		cmds[10] = 27;
		cmds[11] = (byte) 143;
		try {
			boolean maleflag = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "SEX_ITEM", ConfigHelper.DATA_BOOLEAN);
			int current_height = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "HEIGHT_ITEM", ConfigHelper.DATA_INT);
			int current_weight = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "WEIGHT_ITEM", ConfigHelper.DATA_INT);
			int current_year = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "YEAR_ITEM", ConfigHelper.DATA_INT);
			int current_month = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", ConfigHelper.DATA_INT);
			int current_day = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "DAY_ITEM", ConfigHelper.DATA_INT);

			if (maleflag) {
				cmds[3] = 0;// 0 man
			} else {
				cmds[3] = 1;// 1 woman
			}

			if (current_height < 50 || current_height > 280) {
				current_height = 170;
			}

			if (current_weight < 2000 || current_weight > 40000) {
				current_weight = 7500;
			}

			if (current_year < 1900) {
				current_year = 2014;
			}

			if (current_month < 1 || current_month > 12) {
				current_month = 1;
			}

			if (current_day < 1 || current_day > 31) {
				current_day = 1;
			}

			// The year, and the weight times 100, are each split into bytes 3 then 2 of
			// NumberUtils.intToByteArray.
			cmds[4] = NumberUtils.intToByteArray(current_year)[3];
			cmds[5] = NumberUtils.intToByteArray(current_year)[2];
			cmds[6] = (byte) current_month;
			cmds[7] = (byte) current_day;
			cmds[8] = (byte) current_height;
			cmds[9] = NumberUtils.intToByteArray(current_weight * 100)[3];
			cmds[10] = NumberUtils.intToByteArray(current_weight * 100)[2];
			Log.d(TAG, NumberUtils.binaryToHexString(cmds));
		} catch (Exception e) {

		}
		return cmds;
	}

	/**
	 * Gets the pedometer GATT service. When both characteristics are set, it sends a profile frame
	 * built by turning the index fields back into values. For example, indexes 82, 0, 0, 85, 40
	 * give 1982, month 1, day 1, 175 cm and a weight field of 7000.
	 */
	private void getGattServiceAndSendData() {

		mGattPedometerService = mBluetoothLeService.getPedometerGattService();
		Logger.i(TAG, "Characteristic_1=" + mGattPedometerCharacteristic_1+" Characteristic_2=" + mGattPedometerCharacteristic_2);
		if ((mGattPedometerCharacteristic_1 != null)&&(mGattPedometerCharacteristic_2 != null)) {
			byte[] values = new byte[12];
			values[0] = (byte) 0x6e;
			values[1] = (byte) 0x01;
			values[2] = (byte) 0x0C;
			if (Integer.parseInt(sex)==0) {
				values[3] = 0x00;// 男
			} else {
				values[3] = 0x01;// 女
			}
			values[4] = NumberUtils.intToByteArray(current_year_item + 1900)[3];
			values[5] = NumberUtils.intToByteArray(current_year_item + 1900)[2];
			values[6] = NumberUtils.intToByteArray(current_month_item + 1)[3];
			values[7] = NumberUtils.intToByteArray(current_day_item + 1)[3];
			values[8] = NumberUtils.intToByteArray(current_height_item + 90)[3];
			values[9] = NumberUtils.intToByteArray((current_weight_item + 30) * 100)[3];
			values[10] = NumberUtils.intToByteArray((current_weight_item + 30) * 100)[2];
			values[11] = (byte) 0x8f;
			Logger.i(TAG, "设置的bytes=" + NumberUtils.bytes2HexString(values));
			mBluetoothLeService.sendDataToPedometer(values);
		}
	}
}
