/*
 * Settings screen for a pedometer band. It switches between scroll panes for clock and date style,
 * call and SMS push, brightness, preset sleep and an inactivity reminder, keeps each choice in the
 * "setting" preferences, and writes it to the band over Bluetooth LE. A confirmed change goes to a
 * start method, which sets orderType and flags, connects the bound BluetoothLeService to the saved
 * MAC_KEY address, and posts a 15-second timeout tagged with Randomcode. mGattUpdateReceiver sends
 * the order once services are discovered and hands each reply to parseBytesArray, which reports to
 * mhander. Sleep and inactivity results are also posted to the server on a worker thread before
 * they are saved.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * A support-library Fragment whose view, handler and listeners are built once per instance. The
 * rest of its state is kept in the fields below, and each start method sets that state again for
 * its own sync.
 */
public class AdvancedActivity extends Fragment
{
    private static final String TAG = AdvancedActivity.class.getSimpleName();
    /**
     * Time limit for one device sync, in milliseconds (15 s). Each start method posts its timeout
     * message this far ahead.
     */
    private static final long MAXSYNTIME = 15000L;
    /**
     * Request code sent with the Bluetooth enable intent. onActivityResult matches it so a
     * declined request shows a toast.
     */
    private static final int REQUEST_ENABLE_BT = 1111;

    /**
     * Inflated once in onCreateView and then reused, so later calls return the same tree with
     * every field still bound to it.
     */
    private View rootView;

    private ImageButton btn_left1;
    private ImageButton btn_left2;
    private TextView tv_title;
    private TextView top_title_time;
    private TextView top_title_battery;

    private ScrollView sv_advanced;
    // time format
    private ScrollView sv_timeformat;
    // sleep setup
    private ScrollView sv_sleepSet;
    private TextView tv_sleepsw;
    private CheckBox cbxSleepSW;
    private ImageView img_bri01;
    private ImageView img_bri02;
    private ImageView img_bri03;
    private TextView tv_awakeTime;
    private TextView tv_bedTime;
    private RelativeLayout layout_sleep_bedtime;
    private RelativeLayout layout_sleep_awakeTime;
    /**
     * Shared by all time pickers. Each click that opens a picker replaces it with a new dialog.
     */
    private TimePickerDialog tmPicker;

    private ScrollView sv_lengthunits;
    private ScrollView sv_weightunits;
    private ScrollView sv_scrollpushView;
    private ScrollView sv_dateformat;

    private ImageView iv_lengthunits1;
    private ImageView iv_lengthunits2;

    private ImageView iv_weightunits1;
    private ImageView iv_weightunits2;

    private RelativeLayout sv_notifications;

    private RelativeLayout layout_country;
    private RelativeLayout layout_timeformat;
    private RelativeLayout layout_dateform;

    private RelativeLayout layout_timeformat_12;
    private RelativeLayout layout_timeformat_24;

    private RelativeLayout layout_timeformat_24_date;
    private RelativeLayout layout_timeformat_24_date_battery;
    private RelativeLayout layout_timeformat_24_vertical;
    private RelativeLayout layout_timeformat_12_vertical;
    private RelativeLayout layout_timeformat_12_date;
    private RelativeLayout layout_timeformat_12_date_battery;

    private ToggleButton tog_callpush;
    private ToggleButton tog_smspush;

    private ImageView iv_timeformat_12;
    private ImageView iv_timeformat_24;

    private ImageView iv_timeformat_12_vertical;
    private ImageView iv_timeformat_24_vertical;

    private ImageView iv_timeformat_24_date;
    private ImageView iv_timeformat_24_date_battery;
    private ImageView iv_timeformat_12_date;
    private ImageView iv_timeformat_12_date_battery;

    private ImageView iv_datetype_dd;
    private ImageView iv_datetype_mm;
    private ImageView iv_datetype_yy;
    
    private RelativeLayout layout_date_dd;
    private RelativeLayout layout_date_mm;
    private RelativeLayout layout_date_yy;
    private RelativeLayout layout_sleepsetup;
    // inactivity reminder
    private RelativeLayout layout_inactivity;

    private ScrollView sv_inactivity;
    private CheckBox cbx_inactivitysw;
    private RelativeLayout layout_inactivity_interval;
    private RelativeLayout layout_inactivity_start;
    private RelativeLayout layout_inactivity_end;

    private TextView tv_interval;
    private TextView tv_start;
    private TextView tv_end;
    private TextView tv_save;

    /**
     * Seven day toggles. Toggle n matches character n-1 of inactivity_weeks and bit n-1 of the day
     * mask that order 10 sends.
     */
    private ToggleButton togglebutton_time1;
    private ToggleButton togglebutton_time2;
    private ToggleButton togglebutton_time3;
    private ToggleButton togglebutton_time4;
    private ToggleButton togglebutton_time5;
    private ToggleButton togglebutton_time6;
    private ToggleButton togglebutton_time7;
    private EditText reset_email;

    /**
     * Last saved call-push state, not the toggle's current state. IsNeedSynDevice_PushCall
     * compares the two to decide whether the device needs a new frame.
     */
    private boolean is_callpush = false;

    /**
     * Last saved SMS-push state. It is only replaced after a successful push sync or a change that
     * needs no sync.
     */
    private boolean is_smspush = false;
    private boolean isSetPush = false;
    /**
     * Result of IsNeedSynDevice_PushCall. 0 means save locally only; 1 and 2 choose which push
     * frame sendOrderToDevice builds.
     */
    private int synPushType = 1;

    /**
     * 1-来电提醒2-短信提醒
     * */
    private int gpush_type = 1;

    /**
     * Raised by set_inactivitysw around a programmatic setChecked, so the switch listener does not
     * open its confirmation dialog.
     */
    private boolean isSkip_inactivitysw = false;
    /**
     * Same guard for the preset sleep switch, raised by setAutoSleepSw.
     */
    private boolean skipSleepSw = false;
    /**
     * True while the sleep order comes from setAutoSleepToDevice. parseBytesArray then routes a
     * successful 0x36 reply to the server post path. The bed-time and wake-up pickers clear it.
     */
    private boolean isSynAutoSleepSW = false;

    /**
     * Static, so bed and wake-up times are shared by every instance of this class. They are loaded
     * by initPresetSleepStatus, changed by the pickers, sent in order 9 and posted by
     * SetSleepTimeRunnable.
     */
    private static int sleep_bedTimeH;
    private static int sleep_bedTimeM;
    private static int sleep_awakeTimeH;
    private static int sleep_awakeTimeM;
    /**
     * Last type code passed to setTimeFormat. It is held statically and forwarded to
     * Syn_TimeFormatToDevice.
     */
    private static int ATimeType = 0;
    /**
     * Brightness level from 1 to 3. It is set before the sync starts, sent as level minus one, and
     * saved only when the device confirms. init treats 0 or less as nothing saved.
     */
    private static int brinessValue = 0;
    private BluetoothLeService mBluetoothLeService;
    private String mDeviceAddress;
    private BluetoothGattService mGattPedometerService;
    /**
     * Date order: 0 is day-month, 1 is month-day, 2 is year-month-day. It picks the date tick, and
     * values 1 and 2 add bit 0x08 or 0x10 to the clock-format byte.
     */
    private int showdateType = 0;
    private Spinner inActInterSpn = null;
    private ArrayAdapter<String> inActInterAdapter;
    private List<String> inActInterList = null;
    /**
     * Reminder switch as saved. It is refreshed from the checkbox each time order 10 is built.
     */
    private boolean isInactivitySwON = false;
    /**
     * Reminder interval in minutes, a multiple of 15 when set from the spinner: position p gives
     * (p + 1) * 15, so position 5 gives 90.
     */
    private int inactivity_interval = 0;
    /**
     * Start and end are minutes after midnight. For example, 630 is shown and sent as 10:30.
     */
    private int inactivity_start = 0;
    private int inactivity_end = 0;
    /**
     * Seven '0' or '1' characters, one per day toggle in order. Order 10 rebuilds it from the
     * toggles, and it is saved once the server accepts the reminder.
     */
    private String inactivity_weeks = "0000000";
    /**
     * Selects the pane the save button acts on: 1 for inactivity, 2 for preset sleep.
     */
    private int setPageMode = 0;

    /**
     * Message codes for mhander. Timeouts are posted by the start methods with Randomcode in arg1.
     * The other codes come from parseBytesArray or the server threads.
     */
    final int SynTimeTypeOK = 0x1221;
    final int SYnTimeTypeError = 0x1222;
    final int SynTimeTIMEOUT = 0x1223;
    final int SynInactivityTIMEOUT = 0x1235;
    final int SynInactivityERROR = 0x1236;
    final int SynInactivityOK = 0x1237;

    final int SynPushTypeOK = 0x1224;
    final int SynPushTypeERROR = 0x1225;
    final int SynPushTypeTIMEOUT = 0x1226;
    final int SynSleepTimeOK = 0x1227;
    final int SynBrightnessOK = 0x1228;
    final int SYNSleepTime_SUCCESS = 0x1229;
    final int SynAutoSleepTIMEOUT = 0x1231;
    final int SynAutoSleepOK = 0x1232;
    final int SynAutoSleepFAIL = 0x1233;
    final int SynAutoSleepToSERVEROK = 0x1234;

    private Boolean isSynTimeFormatSuccess = false;
    /**
     * Set to 1 while the date pane was opened from a date clock style. The back button then
     * returns to the clock-style pane instead of the main list, and resets this to 0.
     */
    private int setupType = 0;

    /**
     *  false -> syn_time
     *  true  -> syn_Push
     * */
    private Boolean isSynPushData = false;

    /**
     * True from a sync start until its outcome is handled. syn_pushtoDevice is the one start
     * method that refuses to begin while it is set.
     */
    private Boolean IsSyning = false;
    /**
     *  1-->Time Order
     *  4-->Push Order
     *  9-->Autosleep Time
     * */
    private int orderType = 1;
    /**
     * Set to 0 when services are discovered. The first 0x15 acknowledgement then sets it to 1 and
     * sends the pending orderType.
     */
    private int retValue = 0;
    /**
     * Built on the main thread in onCreateView. Server threads post their results here, and all UI
     * and preference changes for a sync outcome happen in handleMessage.
     */
    private Handler mhander = null;

    /**
     * Seeded with 25, so each new instance draws the same token sequence. Each start method takes
     * its new Randomcode from it.
     */
    private Random rand = null;
    /**
     * Token of the latest sync. Timeout messages, and the failure cases that share their branches,
     * act only when arg1 equals it, so a timeout left over from an earlier sync does nothing.
     */
    private int Randomcode = 0;
    /**
     * Gate for mGattUpdateReceiver. It is set when a sync is confirmed or started, and cleared in
     * onPause.
     */
    private boolean Needresponse = false;

    /**
     * True from bindLeService until onPause unbinds. handleMessage drops every message while it is
     * false.
     */
    private boolean mIsBind = false;

    /**
     * One progress dialog reused by every sync. It is created on first use, shown again
     * afterwards, and dismissed by closeProgressDiag.
     */
    private ProgressDialog mProgressDialog = null;
    private AlertDialog.Builder builder = null;
    /**
     * When true, the services-discovered broadcast sends the pending order. Each start method sets
     * it before connecting.
     */
    private boolean isNeedConnect = false;

    /**
     * Current clock-style flags. They are set by the clicks or by initTimeFormat, read by
     * getTimeorderBytes when order 2 is built, and read by the SynTimeTypeOK branch to pick the
     * key to save.
     */
    private boolean is24H;
    private boolean isShowDate;
    private boolean isShowBattery;
    /**
     * Set once a sync's outcome has been handled, and on resume. Pending timeouts check it and do
     * nothing once it is true.
     */
    private boolean isAlreadyReturn = false;

    /**
     * Shared HTTP helper. The server threads read its httpResponseResult after each httpReq call.
     */
    private HttpUtil mHttpUtil;

    private boolean mConnected = false;

    private boolean needSynUnit = false;
    private int firmWareSubVersion = 0;
    private int firmWareMainVersion = 0;
    /**
     * Starts true, so the first sendOrderToDevice sends the version query in place of the order.
     * The version reply clears it and resends. The start methods other than syn_pushtoDevice clear
     * it before connecting.
     */
    private boolean isNeedGetVersion = true;

    /**
     * Builds the view on the first call only. The order matters: findView binds the fields, init
     * draws the preset sleep pane, and setListeners runs last, so the setChecked calls made during
     * init trigger no listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "----------->Create_View");
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.advanced_view, container, false);
            mHttpUtil = new HttpUtil(getActivity());
            findView();
            init();
            setupType = 0;
            rand = new Random(25);
            // The single place where sync outcomes reach the UI and preferences. Outcome branches
            // close the service connection, mark the sync as handled, dismiss the progress dialog
            // and show a result dialog.
            mhander = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Messages that arrive after onPause unbound the service are dropped here,
                    // including late timeouts and server results.
                    if (!mIsBind)
                    {
                        return;
                    }
                    Log.d(TAG, "msg.what:" + msg.what);
                    switch (msg.what)
                    {
                        // Shared failure path for clock format, for a failed sleep reply or server
                        // post, and for brightness. It acts without a token check. initTimeFormat
                        // redraws the clock tick from saved preferences, which removes the unsaved
                        // selection.
                        case SYnTimeTypeError:
                            isSynPushData = false;
                            if (mBluetoothLeService != null)
                            {
                                mBluetoothLeService.close();
                            }

                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = false;
                            closeProgressDiag();
                            builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.setting_failed).setPositiveButton(getString(android.R.string.ok),
                                    null);
                            builder.show();
                            initTimeFormat();
                            break;
                        // The click flipped the push toggle before the sync started, so the failed
                        // one is flipped back. gpush_type says which toggle that was.
                        case SynPushTypeERROR:
                            isSynPushData = false;
                            if (gpush_type == 1)
                            {
                                tog_callpush.setChecked(!tog_callpush.isChecked());
                            }
                            else
                            {
                                tog_smspush.setChecked(!tog_smspush.isChecked());
                            }

                            if (mBluetoothLeService != null)
                            {
                                mBluetoothLeService.close();
                            }

                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = false;
                            closeProgressDiag();
                            builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.setting_failed).setPositiveButton(getString(android.R.string.ok),
                                    null);
                            builder.show();
                            break;
                        // Reached only after the device accepted the sleep order and the server
                        // accepted SetSleepTimeRunnable's post. Only now are the times saved. They
                        // are shown as two-digit 24-hour text, so 7 and 5 display as 07:05.
                        case SYNSleepTime_SUCCESS:
                            isSynPushData = false;
                            if (mBluetoothLeService != null)
                            {
                                mBluetoothLeService.close();
                            }

                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;
                            tv_awakeTime.setText(String.format("%02d", sleep_awakeTimeH) + ":"
                                    + String.format("%02d", sleep_awakeTimeM));
                            tv_bedTime.setText(String.format("%02d", sleep_bedTimeH) + ":"
                                    + String.format("%02d", sleep_bedTimeM));
                            ConfigHelper.setSharePref(getActivity(), "setting", "SLEEP_AWAKETIMEH_KEY",
                                    sleep_awakeTimeH);
                            ConfigHelper.setSharePref(getActivity(), "setting", "SLEEP_AWAKETIMEM_KEY",
                                    sleep_awakeTimeM);
                            ConfigHelper.setSharePref(getActivity(), "setting", "SLEEP_BEDTIMEH_KEY",
                                    sleep_bedTimeH);
                            ConfigHelper.setSharePref(getActivity(), "setting", "SLEEP_BEDTIMEM_KEY",
                                    sleep_bedTimeM);
                            ConfigHelper.setSharePref(getActivity(), "setting", "AUTOSLEEP_SW_ITEM_KEY",
                                    cbxSleepSW.isChecked());

                            closeProgressDiag();
                            builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success).setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        // The arg1 check ties this branch to the current sync. On a live failure
                        // the switch is reset to the last saved value through setAutoSleepSw,
                        // which does not reopen the confirmation dialog.
                        case SynAutoSleepFAIL:
                        case SynAutoSleepTIMEOUT:
                            if (msg.arg1 == Randomcode)
                            {
                                if (!isAlreadyReturn)
                                {
                                    if (mBluetoothLeService != null)
                                    {
                                        mBluetoothLeService.close();
                                    }

                                    IsSyning = false;

                                    isAlreadyReturn = true;

                                    boolean autoSleep = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
                                            "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
                                    setAutoSleepSw(autoSleep);

                                    closeProgressDiag();

                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(R.string.tips);
                                    builder.setMessage(R.string.setting_failed).setPositiveButton(
                                            getString(android.R.string.ok), null);
                                    builder.show();
                                }
                            }
                            break;
                        // The switch is saved before the thread starts because
                        // SetSleepTimeRunnable reads it back from preferences to fill the status
                        // field. isAlreadyReturn stays false here, so the pending timeout still
                        // counts while the server post runs.
                        case SynAutoSleepToSERVEROK:
                            ConfigHelper.setSharePref(getActivity(), "setting", "AUTOSLEEP_SW_ITEM_KEY",
                                    cbxSleepSW.isChecked());
                            new Thread(SetSleepTimeRunnable).start();
                            break;
                        // Timeout shared by clock-format, brightness and sleep syncs. It acts only
                        // while Randomcode still matches and no outcome has been handled.
                        // initTimeFormat then restores the saved clock tick.
                        case SynTimeTIMEOUT:
                            if (msg.arg1 == Randomcode)
                            {
                                if (!isAlreadyReturn)
                                {
                                    isSynPushData = false;
                                    if (mBluetoothLeService != null)
                                    {
                                        mBluetoothLeService.close();
                                    }

                                    IsSyning = false;
                                    isSynTimeFormatSuccess = false;
                                    closeProgressDiag();
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(R.string.tips);
                                    builder.setMessage(R.string.setting_failed).setPositiveButton(
                                            getString(android.R.string.ok), null);
                                    builder.show();
                                    initTimeFormat();
                                }
                            }
                            break;
                        // Maps the three flags to the key that initTimeFormat reads back: 12 or
                        // 24, plus _d with a date, or _d_b with date and battery. For example,
                        // 12-hour with date and battery saves 12_d_b. The date order is saved only
                        // when a date is shown.
                        case SynTimeTypeOK:
                            isSynPushData = false;
                            if (!isShowDate)
                            {
                                if (is24H)
                                {
                                    ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "24");
                                }
                                else
                                {
                                    ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key", "12");
                                }
                            }
                            else
                            {
                                if (is24H)
                                {
                                    if (isShowBattery)
                                    {
                                        ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key",
                                                "24_d_b");
                                    }
                                    else
                                    {
                                        ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key",
                                                "24_d");
                                    }

                                }
                                else
                                {
                                    if (isShowBattery)
                                    {
                                        ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key",
                                                "12_d_b");
                                    }
                                    else
                                    {
                                        ConfigHelper.setSharePref(getActivity(), "setting", "time_format_key",
                                                "12_d");
                                    }

                                }
                                ConfigHelper.setSharePref(getActivity(), "setting", "DATE_TYPE_ITEM_KEY",
                                        showdateType);
                            }

                            if (mBluetoothLeService != null)
                            {
                                mBluetoothLeService.close();
                            }

                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;
                            closeProgressDiag();
                            builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success).setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        // Same token and handled checks as the other timeouts. The toggle flipped
                        // by the click is flipped back.
                        case SynPushTypeTIMEOUT:
                            if (msg.arg1 == Randomcode)
                            {
                                if (!isAlreadyReturn)
                                {
                                    isSynPushData = false;
                                    if (gpush_type == 1)
                                    {
                                        tog_callpush.setChecked(tog_callpush.isChecked() ? false : true);
                                    }
                                    else
                                    {
                                        tog_smspush.setChecked(tog_smspush.isChecked() ? false : true);
                                    }

                                    if (mBluetoothLeService != null)
                                    {
                                        mBluetoothLeService.close();
                                    }

                                    IsSyning = false;
                                    isSynTimeFormatSuccess = false;
                                    closeProgressDiag();
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(R.string.tips);
                                    builder.setMessage(R.string.setting_failed).setPositiveButton(
                                            getString(android.R.string.ok), null);
                                    builder.show();
                                }
                            }
                            break;
                        // Only on success does the toggle state become the saved push state, which
                        // later calls to IsNeedSynDevice_PushCall compare against.
                        case SynPushTypeOK:
                            isSynPushData = false;
                            if (gpush_type == 1)
                            {
                                is_callpush = tog_callpush.isChecked();
                                ConfigHelper.setSharePref(getActivity(), "setting", "is_call_push", is_callpush);
                            }
                            else
                            {
                                is_smspush = tog_smspush.isChecked();
                                ConfigHelper.setSharePref(getActivity(), "setting", "is_sms_push", is_smspush);
                            }

                            if (mBluetoothLeService != null)
                            {
                                mBluetoothLeService.close();
                            }

                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;
                            closeProgressDiag();
                            builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success).setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        // The brightness icons change only after the device confirms. Before that,
                        // only brinessValue has moved.
                        case SynBrightnessOK:
                            isSynPushData = false;
                            if (mBluetoothLeService != null)
                            {
                                mBluetoothLeService.close();
                            }

                            isAlreadyReturn = true;
                            IsSyning = false;
                            isSynTimeFormatSuccess = true;
                            // set brightness
                            setBrightnessStaus(brinessValue);
                            // save
                            ConfigHelper.setSharePref(getActivity(), "setting", "BRIGHTNESS_ITEM_KEY", brinessValue);
                            closeProgressDiag();
                            builder = new android.app.AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success).setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        // Device and server have both accepted the reminder. This is the only
                        // branch that writes its settings to preferences, including
                        // inactivity_weeks as rebuilt when the order was sent.
                        case SynInactivityOK:
                            isAlreadyReturn = true;
                            IsSyning = false;
                            ConfigHelper.setSharePref(getActivity(), "setting", "INACTIVITY_SW_KEY",
                                    cbx_inactivitysw.isChecked());
                            ConfigHelper.setSharePref(getActivity(), "setting", "INACTIVITY_INTERVAL_KEY",
                                    inactivity_interval);
                            ConfigHelper.setSharePref(getActivity(), "setting", "INACTIVITY_START_KEY",
                                    inactivity_start);
                            ConfigHelper.setSharePref(getActivity(), "setting", "INACTIVITY_END_KEY",
                                    inactivity_end);
                            ConfigHelper.setSharePref(getActivity(), "setting", "INACTIVITY_WEEKS_KEY",
                                    inactivity_weeks);

                            closeProgressDiag();
                            builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(R.string.tips);
                            builder.setMessage(R.string.success).setPositiveButton(getString(android.R.string.ok), null);
                            builder.show();
                            break;
                        // The timeout and error codes share this branch and both are filtered by
                        // arg1 against Randomcode.
                        case SynInactivityTIMEOUT:
                        case SynInactivityERROR:
                            if (msg.arg1 == Randomcode)
                            {
                                if (!isAlreadyReturn)
                                {
                                    if (mBluetoothLeService != null)
                                    {
                                        mBluetoothLeService.close();
                                    }
                                    IsSyning = false;
                                    isAlreadyReturn = true;
                                    closeProgressDiag();
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(R.string.tips);
                                    builder.setMessage(R.string.setting_failed).setPositiveButton(
                                            getString(android.R.string.ok), null);
                                    builder.show();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            // Read once here. The start methods read MAC_KEY again just before connecting, so a
            // band bound later is picked up.
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            setListeners();
        }
        return rootView;
    }

    /**
     * Opens the date-order pane from a date clock style. setupType 1 makes the back button return
     * to the clock-style pane. The tick follows the saved DATE_TYPE_ITEM_KEY, read through
     * PublicData.appContext2, and a value outside 0 to 2 leaves the ticks as they were.
     */
    private void initDateTypes()
    {
        setupType = 1;
        btn_left2.setVisibility(View.VISIBLE);
        btn_left1.setVisibility(View.GONE);
        setTitleName(getString(R.string.advanced_setting1));
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
        sv_scrollpushView.setVisibility(View.GONE);
        sv_dateformat.setVisibility(View.VISIBLE);

        int showDateType = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "DATE_TYPE_ITEM_KEY", ConfigHelper.DATA_INT);
        showdateType = showDateType;
        switch (showDateType)
        {
            case 0:
                iv_datetype_dd.setVisibility(View.VISIBLE);
                iv_datetype_mm.setVisibility(View.INVISIBLE);
                iv_datetype_yy.setVisibility(View.INVISIBLE);
                break;
            case 1:
                iv_datetype_dd.setVisibility(View.INVISIBLE);
                iv_datetype_mm.setVisibility(View.VISIBLE);
                iv_datetype_yy.setVisibility(View.INVISIBLE);
                break;
            case 2:
                iv_datetype_dd.setVisibility(View.INVISIBLE);
                iv_datetype_mm.setVisibility(View.INVISIBLE);
                iv_datetype_yy.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * findViewById
     */
    private void findView()
    {
        // Each view used later is looked up once here from advanced_view. An id missing from that
        // layout leaves its field null, and the first use of that field fails.
        tv_title = (TextView) rootView.findViewById(R.id.title);
        tv_sleepsw = (TextView) rootView.findViewById(R.id.tv_sleepsw);
        cbxSleepSW = (CheckBox) rootView.findViewById(R.id.btn_sleepsw);
        top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
        img_bri01 = (ImageView) rootView.findViewById(R.id.img_bri01);
        img_bri02 = (ImageView) rootView.findViewById(R.id.img_bri02);
        img_bri03 = (ImageView) rootView.findViewById(R.id.img_bri03);
        tv_awakeTime = (TextView) rootView.findViewById(R.id.tv_awakeTime);
        tv_bedTime = (TextView) rootView.findViewById(R.id.tv_bedtime);
        layout_sleep_bedtime = (RelativeLayout) rootView.findViewById(R.id.layout_sleep_bedtime);
        layout_sleep_awakeTime = (RelativeLayout) rootView.findViewById(R.id.layout_sleep_wakeuptime);
        sv_sleepSet = (ScrollView) rootView.findViewById(R.id.sv_sleepSet);
        btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
        btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);
        sv_advanced = (ScrollView) rootView.findViewById(R.id.sv_advanced);
        sv_lengthunits = (ScrollView) rootView.findViewById(R.id.sv_lengthunits);
        sv_weightunits = (ScrollView) rootView.findViewById(R.id.sv_weightunits);
        sv_scrollpushView = (ScrollView) rootView.findViewById(R.id.scroll_pushView);
        sv_notifications = (RelativeLayout) rootView.findViewById(R.id.layout_pushset);
        layout_country = (RelativeLayout) rootView.findViewById(R.id.layout_country);

        sv_timeformat = (ScrollView) rootView.findViewById(R.id.sv_timeformat);
        sv_dateformat = (ScrollView) rootView.findViewById(R.id.sv_DateForm);
        layout_timeformat = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat);
        layout_dateform = (RelativeLayout) rootView.findViewById(R.id.layout_dateform);
        layout_timeformat_12 = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_12);
        layout_timeformat_24 = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_24);
        layout_timeformat_24_date = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_24_date);
        layout_timeformat_24_date_battery = (RelativeLayout) rootView
                .findViewById(R.id.layout_timeformat_24_date_battery);
        layout_timeformat_24_vertical = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_24_vertical);
        layout_timeformat_12_vertical = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_12_vertical);
        layout_timeformat_12_date = (RelativeLayout) rootView.findViewById(R.id.layout_timeformat_12_date);
        layout_timeformat_12_date_battery = (RelativeLayout) rootView
                .findViewById(R.id.layout_timeformat_12_date_battery);
        tog_callpush = (ToggleButton) rootView.findViewById(R.id.togCall);
        tog_smspush = (ToggleButton) rootView.findViewById(R.id.togSMS);
        iv_timeformat_12 = (ImageView) rootView.findViewById(R.id.iv_timeformat_12);
        iv_timeformat_24 = (ImageView) rootView.findViewById(R.id.iv_timeformat_24);
        iv_timeformat_24_date = (ImageView) rootView.findViewById(R.id.iv_timeformat_24_date);
        iv_timeformat_24_date_battery = (ImageView) rootView.findViewById(R.id.iv_timeformat_24_date_battery);
        iv_timeformat_24_vertical = (ImageView) rootView.findViewById(R.id.iv_timeformat_24_vertical);
        iv_timeformat_12_vertical = (ImageView) rootView.findViewById(R.id.iv_timeformat_12_vertical);
        iv_timeformat_12_date = (ImageView) rootView.findViewById(R.id.iv_timeformat_12_date);
        iv_timeformat_12_date_battery = (ImageView) rootView.findViewById(R.id.iv_timeformat_12_date_battery);
        iv_lengthunits1 = (ImageView) rootView.findViewById(R.id.iv_lengthunits1);
        iv_lengthunits2 = (ImageView) rootView.findViewById(R.id.iv_lengthunits2);
        iv_weightunits1 = (ImageView) rootView.findViewById(R.id.iv_weightunits1);
        iv_weightunits2 = (ImageView) rootView.findViewById(R.id.iv_weightunits2);
        iv_datetype_dd=(ImageView)rootView.findViewById(R.id.imgdd);
        iv_datetype_mm=(ImageView)rootView.findViewById(R.id.imgmm);
        iv_datetype_yy=(ImageView)rootView.findViewById(R.id.imgyy);
        
        layout_date_dd=(RelativeLayout)rootView.findViewById(R.id.layout_date_dd);
        layout_date_mm=(RelativeLayout)rootView.findViewById(R.id.layout_date_mm);
        layout_date_yy=(RelativeLayout)rootView.findViewById(R.id.layout_date_yy);
        
        layout_sleepsetup = (RelativeLayout) rootView.findViewById(R.id.layout_presetsleep);
        layout_inactivity = (RelativeLayout) rootView.findViewById(R.id.layout_inactivity);
        sv_inactivity = (ScrollView) rootView.findViewById(R.id.sv_inactivity);
        cbx_inactivitysw = (CheckBox) rootView.findViewById(R.id.cbx_inactivitysw);
        layout_inactivity_interval = (RelativeLayout) rootView.findViewById(R.id.layout_inactivity_interval);
        layout_inactivity_start = (RelativeLayout) rootView.findViewById(R.id.layout_inactivity_start);
        layout_inactivity_end = (RelativeLayout) rootView.findViewById(R.id.layout_inactivity_end);
        tv_interval = (TextView) rootView.findViewById(R.id.tv_interval);
        tv_start = (TextView) rootView.findViewById(R.id.tv_start);
        tv_end = (TextView) rootView.findViewById(R.id.tv_end);
        togglebutton_time1 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time1);
        togglebutton_time2 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time2);
        togglebutton_time3 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time3);
        togglebutton_time4 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time4);
        togglebutton_time5 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time5);
        togglebutton_time6 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time6);
        togglebutton_time7 = (ToggleButton) rootView.findViewById(R.id.togglebutton_time7);
        // spinner init
        inActInterSpn = (Spinner) rootView.findViewById(R.id.intervalSpn);
        tv_save = (TextView) rootView.findViewById(R.id.tv_save);
    }

    /**
     * Sets the three brightness icons for levels 1 to 3: the middle icon changes from level 2 up,
     * and the right icon changes at level 3. Any other value leaves the icons as they are.
     */
    private void setBrightnessStaus(int level)
    {
        switch (level)
        {
            case 1:
                img_bri01.setImageResource(R.drawable.briness_lf);
                img_bri02.setImageResource(R.drawable.briness_me);
                img_bri03.setImageResource(R.drawable.briness_re);
                break;
            case 2:
                img_bri01.setImageResource(R.drawable.briness_lf);
                img_bri02.setImageResource(R.drawable.briness_mf);
                img_bri03.setImageResource(R.drawable.briness_re);
                break;
            case 3:
                img_bri01.setImageResource(R.drawable.briness_lf);
                img_bri02.setImageResource(R.drawable.briness_mf);
                img_bri03.setImageResource(R.drawable.briness_rf);
                break;
        }
    }

    /**
     * Runs once with the view. It opens on the preset sleep pane and draws the saved brightness; a
     * stored level of 0 or less leaves the icons as the layout drew them.
     */
    private void init()
    {
        initPresetSleepStatus();
        brinessValue = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "BRIGHTNESS_ITEM_KEY", ConfigHelper.DATA_INT);
        if (brinessValue > 0)
        {
            setBrightnessStaus(brinessValue);
        }
    }

    /**
     * Turns the saved time_format_key back into a tick and the three flags, the inverse of the
     * SynTimeTypeOK mapping. A missing, empty or unknown key matches no branch, so the tick and
     * flags keep their previous state.
     */
    private void initTimeFormat()
    {
        String time_format = (String) ConfigHelper.getSharePref(getActivity(), "setting", "time_format_key", ConfigHelper.DATA_STRING);
        if (time_format == null || time_format.equals(""))
        {
            time_format = "";
        }
        Log.d(TAG, "timeformat read :" + time_format);
        // showdateType is reloaded as well, so on a failed sync an unsaved date choice is dropped
        // together with the clock choice.
        showdateType = (Integer) ConfigHelper
                .getSharePref(getActivity(), "setting", "DATE_TYPE_ITEM_KEY", ConfigHelper.DATA_INT);
        
        if ("12".equals(time_format))
        {
            showSelectImageView(iv_timeformat_12);
            is24H = false;
            isShowDate = false;
            isShowBattery = false;
        }
        else if ("24".equals(time_format))
        {
            showSelectImageView(iv_timeformat_24);
            is24H = true;
            isShowDate = false;
            isShowBattery = false;
        }
        else if ("24_d".equals(time_format))
        {
            showSelectImageView(iv_timeformat_24_date);
            is24H = true;
            isShowDate = true;
            isShowBattery = false;
        }
        else if ("24_d_b".equals(time_format))
        {
            showSelectImageView(iv_timeformat_24_date_battery);
            is24H = true;
            isShowDate = true;
            isShowBattery = true;
        }
        else if ("12_d".equals(time_format))
        {
            showSelectImageView(iv_timeformat_12_date);
            is24H = false;
            isShowDate = true;
            isShowBattery = false;
        }
        else if ("12_d_b".equals(time_format))
        {
            showSelectImageView(iv_timeformat_12_date_battery);
            is24H = false;
            isShowDate = true;
            isShowBattery = true;
        }
    }

    /**
     * Sixteen labels in 15-minute steps; only their positions matter to the code. The spinner
     * listener turns position p into (p + 1) * 15 minutes, and initInActivityStatus selects
     * interval / 15 - 1. For example, 90 minutes selects index 5, "1h 30 min".
     */
    private List<String> getIntervalData()
    {
        List<String> list = new ArrayList<String>();
        list.add("15 minutes");
        list.add("30 minutes");
        list.add("45 minutes");
        list.add("1 hour");
        list.add("1h 15 min");
        list.add("1h 30 min");
        list.add("1h 45 min");
        list.add("2 hours");
        list.add("2h 15 min");
        list.add("2h 30 min");
        list.add("2h 45 min");
        list.add("3  hours");
        list.add("3h 15 min");
        list.add("3h 30 min");
        list.add("3h 45 min");
        list.add("4  hours");

        return list;
    }

    /**
     * set listeners
     */
    public void setListeners()
    {
        // Each view gets a new ClickListener. ClickListener keeps no state of its own, so all
        // instances act on the fragment's fields.
        btn_left2.setOnClickListener(new ClickListener());
        layout_country.setOnClickListener(new ClickListener());
        layout_timeformat.setOnClickListener(new ClickListener());
        layout_dateform.setOnClickListener(new ClickListener());
        sv_notifications.setOnClickListener(new ClickListener());
        tog_callpush.setOnClickListener(new ClickListener());
        tog_smspush.setOnClickListener(new ClickListener());
        layout_timeformat_12.setOnClickListener(new ClickListener());
        layout_timeformat_24.setOnClickListener(new ClickListener());
        layout_timeformat_24_date.setOnClickListener(new ClickListener());
        layout_timeformat_24_date_battery.setOnClickListener(new ClickListener());
        layout_timeformat_24_vertical.setOnClickListener(new ClickListener());
        layout_timeformat_12_vertical.setOnClickListener(new ClickListener());
        layout_timeformat_12_date.setOnClickListener(new ClickListener());
        layout_timeformat_12_date_battery.setOnClickListener(new ClickListener());
        layout_date_dd.setOnClickListener(new ClickListener());
        layout_date_mm.setOnClickListener(new ClickListener());
        layout_date_yy.setOnClickListener(new ClickListener());
        img_bri01.setOnClickListener(new ClickListener());
        img_bri02.setOnClickListener(new ClickListener());
        img_bri03.setOnClickListener(new ClickListener());
        layout_sleep_awakeTime.setOnClickListener(new ClickListener());
        layout_sleep_bedtime.setOnClickListener(new ClickListener());
        layout_sleepsetup.setOnClickListener(new ClickListener());
        layout_inactivity.setOnClickListener(new ClickListener());
        layout_inactivity_end.setOnClickListener(new ClickListener());
        layout_inactivity_interval.setOnClickListener(new ClickListener());
        layout_inactivity_start.setOnClickListener(new ClickListener());
        tv_save.setOnClickListener(new ClickListener());

        // Only switching the reminder off asks for confirmation and syncs at once; switching it on
        // waits for the save button. Programmatic changes skip the dialog through
        // isSkip_inactivitysw.
        cbx_inactivitysw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!isSkip_inactivitysw)
                {
                    if (!isChecked)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Syn_InactivityToDevice();
                            }
                        });

                        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // No reverses the user's change. set_inactivitysw keeps that
                                // reversal from reopening this dialog.
                                set_inactivitysw(!cbx_inactivitysw.isChecked());
                            }
                        });

                        builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        });

        inActInterSpn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
            {
                // Position 0 gives 15 minutes and the last position, 15, gives 240. Nothing is
                // sent until the reminder is saved.
                inactivity_interval = (position + 1) * 15;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView)
            {
            }

        });

        // The label is updated on every change, programmatic ones included, before the skip check.
        // As with the reminder, only switching off syncs at once.
        cbxSleepSW.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    tv_sleepsw.setText(R.string.adseting_presetsleep_disable);
                }
                else
                {
                    tv_sleepsw.setText(R.string.adseting_presetsleep_enable);
                }

                if (!skipSleepSw)
                {
                    if (!isChecked)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The switch is off at this point, so sendOrderToDevice builds the
                                // sleep frame with all four time bytes zero.
                                setAutoSleepToDevice(cbxSleepSW.isChecked());
                            }
                        });

                        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                setAutoSleepSw(!cbxSleepSW.isChecked());
                            }
                        });

                        builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    }
                }
            }
        });
    }

    /**
     * Changes the reminder switch without the confirmation dialog. setChecked calls the listener
     * before it returns, so the flag can be lowered right after.
     */
    private void set_inactivitysw(boolean itemc)
    {
        isSkip_inactivitysw = true;
        cbx_inactivitysw.setChecked(itemc);
        isSkip_inactivitysw = false;
    }

    @Override
    public void onStart()
    {
        Log.d(TAG, "-------->Start");
        super.onStart();
    }

    /**
     * Releases what a sync holds: the receiver stops answering, the service is unbound and closed,
     * and mIsBind false makes handleMessage drop late messages. The progress dialog is left open
     * here; onResume closes it.
     */
    @Override
    public void onPause()
    {
        Log.d(TAG, "-------->Pause");
        Needresponse = false;
        if (mIsBind)
        {
            Log.d(TAG, "STOP bind servcie / unreg recver");
            getActivity().unbindService(mServiceConnection);
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            if (mBluetoothLeService != null)
            {
                mBluetoothLeService.close();
            }
            mBluetoothLeService = null;
            mIsBind = false;
            IsSyning = false;
        }
        Log.d(TAG, "--NeedResponse is false");
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "----------->Destroy");
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Rebinds the service and receiver, reloads the push toggles from preferences, and marks any
     * earlier sync as handled so its timeout does nothing. mIsBind is set at once, but
     * mBluetoothLeService arrives later through onServiceConnected.
     */
    @Override
    public void onResume()
    {
        Log.d(TAG, "-------->Resume");
        bindLeService();
        is_callpush = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "is_call_push", ConfigHelper.DATA_BOOLEAN);
        is_smspush = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "is_sms_push", ConfigHelper.DATA_BOOLEAN);
        Log.d(TAG, "<<<==is_push:" + is_callpush);
        tog_callpush.setChecked(is_callpush);
        tog_smspush.setChecked(is_smspush);

        closeProgressDiag();

        isAlreadyReturn = true;
        IsSyning = false;

        super.onResume();
    }

    /**
     * Ends the hosting activity.
     */
    public void btn_return1_clicked(View v)
    {
        Log.d(TAG, ">>>>>>>>>>>return1");
        getActivity().finish();
    }

    /**
     * Shows the main list and hides the clock, unit and sleep panes. The title, the save button
     * and the remaining panes are left as they are.
     */
    public void btn_return2_clicked(View v)
    {
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
        sv_advanced.setVisibility(View.VISIBLE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
        sv_sleepSet.setVisibility(View.GONE);
    }

    public void layout_country_clicked(View v)
    {
        Intent intent = new Intent();
        intent.setClass(getActivity(), CountryActivity.class);
        startActivity(intent);
    }

    /**
     * Shows the clock-style pane without reloading the saved tick from preferences, unlike
     * timeFormatClick.
     */
    public void layout_timeformat_clicked(View v)
    {
        setTitleName(getString(R.string.adseting_clocktype_title));
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_scrollpushView.setVisibility(View.GONE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.VISIBLE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
    }

    /**
     * Shows the call and SMS push pane with its title. The toggles hold what onResume loaded.
     */
    public void layout_pushset_clicked(View v)
    {
        tv_title.setText(getString(R.string.push_callAndSms2));
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);

        sv_scrollpushView.setVisibility(View.VISIBLE);
    }

    public void layout_lengthunits_clicked(View v)
    {
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.VISIBLE);
        sv_weightunits.setVisibility(View.GONE);
    }

    public void layout_weightunits_clicked(View v)
    {
        btn_left1.setVisibility(View.GONE);
        btn_left2.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the tick between the 12-hour and 24-hour rows only; nothing is saved or sent.
     */
    public void layout_timeformat_12_clicked(View v)
    {
        Log.d(TAG, "-------------layout_timeformat_12_clicked");
        iv_timeformat_12.setVisibility(View.VISIBLE);
        iv_timeformat_24.setVisibility(View.GONE);
    }

    public void layout_timeformat_24_clicked(View v)
    {
        Log.d(TAG, "-------------layout_timeformat_24_clicked");
        iv_timeformat_12.setVisibility(View.GONE);
        iv_timeformat_24.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the two length flags as an opposite pair, together with the display label, so readers
     * of either flag agree.
     */
    public void layout_lengthunits1_clicked(View v)
    {
        Log.d(TAG, "-------------layout_lengthunits1_clicked");
        iv_lengthunits1.setVisibility(View.VISIBLE);
        iv_lengthunits2.setVisibility(View.GONE);

        ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key",
                getString(R.string.cent_kilometers));
    }

    /**
     * Opposite pair to the method above, with the feet and miles label.
     */
    public void layout_lengthunits2_clicked(View v)
    {
        Log.d(TAG, "-------------layout_lengthunits2_clicked");
        iv_lengthunits1.setVisibility(View.GONE);
        iv_lengthunits2.setVisibility(View.VISIBLE);

        ConfigHelper.setSharePref(getActivity(), "setting", "is_cent_kilometers_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_feetmiles_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "length_unit_key", getString(R.string.feetmiles));
    }

    /**
     * Saves the two weight flags as an opposite pair, together with the display label.
     */
    public void layout_weightunits1_clicked(View v)
    {
        Log.d(TAG, "-------------layout_weightunits1_clicked");
        iv_weightunits1.setVisibility(View.VISIBLE);
        iv_weightunits2.setVisibility(View.GONE);

        ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key", getString(R.string.kilograms));
    }

    public void layout_weightunits2_clicked(View v)
    {
        Log.d(TAG, "-------------layout_weightunits2_clicked");
        iv_weightunits1.setVisibility(View.GONE);
        iv_weightunits2.setVisibility(View.VISIBLE);

        ConfigHelper.setSharePref(getActivity(), "setting", "is_kilograms_key", false);
        ConfigHelper.setSharePref(getActivity(), "setting", "is_pounds_key", true);
        ConfigHelper.setSharePref(getActivity(), "setting", "weight_unit_key", getString(R.string.pounds));
    }

    private boolean check()
    {
        if ("".equals(reset_email.getText().toString()))
        {
            DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.reg_email_null));
            return false;
        }
        if (!CommonUtil.emailFormat(reset_email.getText().toString()))
        {
            DialogUtil.commonDialog(getActivity(), getString(R.string.app_name),
                    getString(R.string.reg_email_wrong));
            return false;
        }
        return true;
    }

    /**
     * Titles longer than 12 characters are drawn at size 16 and shorter ones at 22. For example, a
     * 15-character title gets 16.
     */
    private void setTitleName(String sti)
    {
        tv_title.setText(sti);
        if (sti.length() > 12)
        {
            tv_title.setTextSize(16);
        }
        else
        {
            tv_title.setTextSize(22);
        }
    }

    /**
     * @param itemc 是否可点击
     */
    public void setClickAble(boolean itemc)
    {
        if (itemc)
        {
            cbx_inactivitysw.setClickable(true);
            layout_inactivity_interval.setClickable(true);
            layout_inactivity_start.setClickable(true);
            layout_inactivity_end.setClickable(true);
            inActInterSpn.setClickable(true);

            togglebutton_time1.setClickable(true);
            togglebutton_time2.setClickable(true);
            togglebutton_time3.setClickable(true);
            togglebutton_time4.setClickable(true);
            togglebutton_time5.setClickable(true);
            togglebutton_time6.setClickable(true);
            togglebutton_time7.setClickable(true);
        }
        else
        {
            cbx_inactivitysw.setClickable(false);
            layout_inactivity_interval.setClickable(false);
            layout_inactivity_start.setClickable(false);
            layout_inactivity_end.setClickable(false);
            inActInterSpn.setClickable(false);

            togglebutton_time1.setClickable(false);
            togglebutton_time2.setClickable(false);
            togglebutton_time3.setClickable(false);
            togglebutton_time4.setClickable(false);
            togglebutton_time5.setClickable(false);
            togglebutton_time6.setClickable(false);
            togglebutton_time7.setClickable(false);
        }
    }

    /**
     * Routes each click by view id to a pane change, a sync start or a picker.
     */
    class ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // Back from the main list starts MainActivity with a settings marker in the
                // extras, finishes the current activity and plays the slide animation.
                case R.id.btn_left1:
                    Log.d(TAG, "---------onclick return1");
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "settings_item_key");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                // Back inside a sub-pane. From a date pane reached through a date clock style it
                // returns to the clock-style pane; otherwise it returns to the main list and hides
                // the save button.
                case R.id.btn_left2:
                    Log.d(TAG, "left2 click...");
                    if (setupType == 1)
                    {
                        timeFormatClick();
                        setupType = 0;
                    }
                    else
                    {
                        btn_left1.setVisibility(View.VISIBLE);
                        btn_left2.setVisibility(View.GONE);
                        setTitleName(getString(R.string.advanced_setting1));

                        sv_advanced.setVisibility(View.VISIBLE);
                        sv_timeformat.setVisibility(View.GONE);
                        sv_lengthunits.setVisibility(View.GONE);
                        sv_weightunits.setVisibility(View.GONE);

                        sv_scrollpushView.setVisibility(View.GONE);
                        sv_dateformat.setVisibility(View.GONE);

                        sv_sleepSet.setVisibility(View.GONE);
                        sv_inactivity.setVisibility(View.GONE);
                        tv_save.setVisibility(View.INVISIBLE);
                    }
                    break;
                // Save asks for confirmation first. No does nothing, which leaves the edits on
                // screen but neither sent nor saved.
                case R.id.tv_save:
                    Log.d(TAG, "now setpageMode :" + setPageMode);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
                    {
                        @SuppressLint("NewApi")
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Save acts on the page marked in setPageMode: 1 for inactivity, 2 for
                            // preset sleep. Any other value does nothing.
                            if (setPageMode == 1)
                            {
                                Syn_InactivityToDevice();
                            }
                            else if (setPageMode == 2)
                            {
                                setAutoSleepToDevice(cbxSleepSW.isChecked());
                            }
                        }
                    });

                    builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    });

                    builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                    break;
                // The date-order rows set showdateType and start a clock-format sync that carries
                // the flags from the last clock-style choice. For example, a 24-hour date style
                // with month-day and the default unit sends the format byte 0x04 | 0x08 = 0x0C.
                case R.id.layout_date_dd:
                	iv_datetype_dd.setVisibility(View.VISIBLE);
                	iv_datetype_mm.setVisibility(View.INVISIBLE);
                	iv_datetype_yy.setVisibility(View.INVISIBLE);
                	showdateType=0;
                	setTimeFormat(3);
                	break;
                case R.id.layout_date_mm:
                	iv_datetype_dd.setVisibility(View.INVISIBLE);
                	iv_datetype_mm.setVisibility(View.VISIBLE);
                	iv_datetype_yy.setVisibility(View.INVISIBLE);
                	showdateType =1;
                	setTimeFormat(2); 
                	break;
                case R.id.layout_date_yy:
                	iv_datetype_dd.setVisibility(View.INVISIBLE);
                	iv_datetype_mm.setVisibility(View.INVISIBLE);
                	iv_datetype_yy.setVisibility(View.VISIBLE);
                	showdateType =2; 
                	setTimeFormat(4);
                	break;
                // Bed time can be picked only while preset sleep is on. The picker opens at the
                // current static time in 24-hour mode and changes only the screen and the fields,
                // not preferences or the device.
                case R.id.layout_sleep_bedtime:
                    boolean isShowTimePicker = cbxSleepSW.isChecked();
                    if (isShowTimePicker)
                    {
                        tmPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
                        {
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                            {
                                if (view.isShown())
                                {
                                    // Clearing the flag takes the next 0x36 reply off the server
                                    // post path in parseBytesArray.
                                    isSynAutoSleepSW = false;
                                    Log.d(TAG, "isSynAutoSleepSW :" + isSynAutoSleepSW);
                                    sleep_bedTimeH = hourOfDay;
                                    sleep_bedTimeM = minute;
                                    tv_bedTime.setText(String.format("%02d", sleep_bedTimeH) + ":"
                                            + String.format("%02d", sleep_bedTimeM));
                                }
                            }
                        }, sleep_bedTimeH, sleep_bedTimeM, true);
                        tmPicker.show();
                    }
                    break;
                // Wake-up time works like bed time and is likewise only open while preset sleep is
                // on.
                case R.id.layout_sleep_wakeuptime:
                    boolean isShowTimePicker2 = cbxSleepSW.isChecked();
                    if (isShowTimePicker2)
                    {
                        int sH = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                                "SLEEP_AWAKETIMEH_KEY",
                                ConfigHelper.DATA_INT);
                        int sM = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                                "SLEEP_AWAKETIMEM_KEY",
                                ConfigHelper.DATA_INT);

                        tmPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
                        {
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                            {
                                if (view.isShown())
                                {
                                    isSynAutoSleepSW = false;
                                    Log.d(TAG, "isSynAutoSleepSW :" + isSynAutoSleepSW);
                                    sleep_awakeTimeH = hourOfDay;
                                    sleep_awakeTimeM = minute;
                                    tv_awakeTime.setText(String.format("%02d", sleep_awakeTimeH) + ":"
                                            + String.format("%02d", sleep_awakeTimeM));
                                }
                            }
                        }, sleep_awakeTimeH, sleep_awakeTimeM, true);
                        tmPicker.show();
                    }
                    break;
                // Opens CountryActivity as a separate screen.
                case R.id.layout_country:
                    isSetPush = false;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), CountryActivity.class);
                    startActivity(intent);
                    break;
                // Opens the date pane directly without changing setupType.
                case R.id.layout_dateform:
                    isSetPush = false;
                    setTitleName(getString(R.string.timeformat));
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);

                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);

                    sv_scrollpushView.setVisibility(View.GONE);
                    sv_dateformat.setVisibility(View.VISIBLE);
                    sv_inactivity.setVisibility(View.GONE);
                    break;
                // Each brightness icon starts a sync for its own level, from 1 to 3.
                case R.id.img_bri01:
                    synBrightness(1);
                    break;
                case R.id.img_bri02:
                    synBrightness(2);
                    break;
                case R.id.img_bri03:
                    synBrightness(3);
                    break;
                case R.id.layout_timeformat:
                    timeFormatClick();
                    break;
                // Opening the reminder pane points save at it (setPageMode 1) and reloads every
                // control from preferences, which drops unsaved edits.
                case R.id.layout_inactivity:
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);

                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);

                    sv_dateformat.setVisibility(View.GONE);
                    sv_sleepSet.setVisibility(View.GONE);
                    sv_inactivity.setVisibility(View.VISIBLE);
                    tv_save.setVisibility(View.VISIBLE);
                    setPageMode = 1;
                    initInActivityStatus();
                    break;
                // Same for preset sleep, with setPageMode 2. Only the switch is reloaded here; the
                // times keep their current static values.
                case R.id.layout_presetsleep:
                    setTitleName(getString(R.string.adseting_presetsleep_title));
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);

                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);

                    sv_dateformat.setVisibility(View.GONE);
                    sv_sleepSet.setVisibility(View.VISIBLE);
                    sv_inactivity.setVisibility(View.GONE);
                    tv_save.setVisibility(View.VISIBLE);

                    setPageMode = 2;
                    boolean isAutoSleep = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
                            "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
                    setAutoSleepSw(isAutoSleep);

                    break;
                case R.id.layout_pushset:
                    tv_title.setText(getString(R.string.push_callAndSms2));
                    btn_left1.setVisibility(View.GONE);
                    btn_left2.setVisibility(View.VISIBLE);

                    sv_advanced.setVisibility(View.GONE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);

                    sv_scrollpushView.setVisibility(View.VISIBLE);
                    sv_dateformat.setVisibility(View.GONE);
                    break;
                case R.id.layout_inactivity_interval:
                    // open the interval spinner
                    inActInterSpn.performClick();
                    break;
                // The time is kept as minutes after midnight; picking 21:45 stores 21 * 60 + 45 =
                // 1305.
                case R.id.layout_inactivity_start:
                    // show hour and mininute
                    tmPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
                    {
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                        {
                            if (view.isShown())
                            {
                                inactivity_start = hourOfDay * 60 + minute;
                                tv_start.setText(String.format("%02d", inactivity_start / 60) + ":"
                                        + String.format("%02d", inactivity_start % 60));
                            }
                        }
                    }, inactivity_start / 60, inactivity_start % 60, true);
                    tmPicker.show();
                    break;
                // The end time is stored the same way, as minutes after midnight.
                case R.id.layout_inactivity_end:
                    tmPicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener()
                    {
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute)
                        {
                            if (view.isShown())
                            {
                                inactivity_end = hourOfDay * 60 + minute;
                                tv_end.setText(String.format("%02d", inactivity_end / 60) + ":"
                                        + String.format("%02d", inactivity_end % 60));
                            }
                        }
                    }, inactivity_end / 60, inactivity_end % 60, true);
                    tmPicker.show();
                    break;
                // The toggle has already flipped when this runs. set_callPush decides from the
                // saved states whether the device needs the change.
                case R.id.togCall:
                    Log.d(TAG, "<<==enter tb_push");
                    set_callPush(1);
                    break;
                case R.id.togSMS:
                    set_callPush(2);
                    break;
                // Plain clock styles show no date and reset showdateType to 0. The frame that is
                // sent is built from the flags set here, and the number passed to setTimeFormat
                // only goes into ATimeType.
                case R.id.layout_timeformat_24:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_24);
                    is24H = true;
                    isShowDate = false;
                    isShowBattery = false;
                    showdateType = 0;
                    setTimeFormat(24);
                    break;
                case R.id.layout_timeformat_12:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_12);
                    is24H = false;
                    isShowDate = false;
                    isShowBattery = false;
                    showdateType = 0;
                    setTimeFormat(12);
                    break;
                // Date styles also open the date pane through initDateTypes, which reloads
                // showdateType from preferences before any sync starts.
                case R.id.layout_timeformat_24_date:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_24_date);
                    initDateTypes();
                    is24H = true;
                    isShowDate = true;
                    isShowBattery = false;
                    setTimeFormat(15);
                    break;
                case R.id.layout_timeformat_12_date:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_12_date);
                    initDateTypes();
                    is24H = false;
                    isShowDate = true;
                    isShowBattery = false;
                    setTimeFormat(18);
                    break;
                case R.id.layout_timeformat_24_date_battery:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_24_date_battery);
                    initDateTypes();
                    is24H = true;
                    isShowDate = true;
                    isShowBattery = true;
                    setTimeFormat(16);
                    break;
                case R.id.layout_timeformat_12_date_battery:
                    isSetPush = false;
                    showSelectImageView(iv_timeformat_12_date_battery);
                    initDateTypes();
                    is24H = false;
                    isShowDate = true;
                    isShowBattery = true;
                    setTimeFormat(17);
                    break;
            }
        }

        /**
         * Opens the clock-style pane and redraws its tick and flags from preferences through
         * initTimeFormat.
         */
        private void timeFormatClick()
        {
            isSetPush = false;
            setTitleName(getString(R.string.adseting_clocktype_title));
            btn_left1.setVisibility(View.GONE);
            btn_left2.setVisibility(View.VISIBLE);

            sv_advanced.setVisibility(View.GONE);
            sv_timeformat.setVisibility(View.VISIBLE);
            sv_lengthunits.setVisibility(View.GONE);
            sv_weightunits.setVisibility(View.GONE);
            sv_scrollpushView.setVisibility(View.GONE);
            sv_dateformat.setVisibility(View.GONE);
            initTimeFormat();
        }
    }

    /**
     * show selected image
     */
    public void showSelectImageView(ImageView iv)
    {
        // All eight ticks are hidden first, so only the given view stays visible when it is one of
        // them.
        iv_timeformat_12.setVisibility(View.GONE);
        iv_timeformat_24.setVisibility(View.GONE);
        iv_timeformat_12_vertical.setVisibility(View.GONE);
        iv_timeformat_24_vertical.setVisibility(View.GONE);

        iv_timeformat_24_date.setVisibility(View.GONE);
        iv_timeformat_24_date_battery.setVisibility(View.GONE);
        iv_timeformat_12_date.setVisibility(View.GONE);
        iv_timeformat_12_date_battery.setVisibility(View.GONE);
        iv.setVisibility(View.VISIBLE);
    }

    /**
     * Makes preset sleep the visible pane at start-up, sets setPageMode 2 so save syncs sleep, and
     * loads the switch and the four time fields.
     */
    private void initPresetSleepStatus()
    {
        setTitleName(getString(R.string.adseting_presetsleep_title));
        setPageMode = 2;
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
        tv_save.setVisibility(View.VISIBLE);
        sv_advanced.setVisibility(View.GONE);
        sv_timeformat.setVisibility(View.GONE);
        sv_lengthunits.setVisibility(View.GONE);
        sv_weightunits.setVisibility(View.GONE);
        sv_dateformat.setVisibility(View.GONE);
        sv_sleepSet.setVisibility(View.VISIBLE);
        sv_inactivity.setVisibility(View.GONE);

        boolean isAutoSleep = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
                "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        setAutoSleepSw(isAutoSleep);
        // If any stored value cannot be read as an Integer, all four fall back to a 23:00 bed time
        // and a 07:00 wake-up.
        try
        {
            sleep_bedTimeH = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                    "SLEEP_BEDTIMEH_KEY", ConfigHelper.DATA_INT);
            sleep_bedTimeM = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                    "SLEEP_BEDTIMEM_KEY", ConfigHelper.DATA_INT);
            sleep_awakeTimeH = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                    "SLEEP_AWAKETIMEH_KEY", ConfigHelper.DATA_INT);
            sleep_awakeTimeM = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                    "SLEEP_AWAKETIMEM_KEY", ConfigHelper.DATA_INT);
        }
        catch (Exception ex)
        {
            sleep_bedTimeH = 23;
            sleep_bedTimeM = 0;
            sleep_awakeTimeH = 7;
            sleep_awakeTimeM = 0;
        }

        // A negative value in any one of the four also resets all four to those defaults.
        if (sleep_bedTimeH < 0 || sleep_bedTimeM < 0 || sleep_awakeTimeH < 0 || sleep_awakeTimeM < 0)
        {
            sleep_bedTimeH = 23;
            sleep_bedTimeM = 0;
            sleep_awakeTimeH = 7;
            sleep_awakeTimeM = 0;
        }

        tv_awakeTime.setText(String.format("%02d", sleep_awakeTimeH) + ":" + String.format("%02d", sleep_awakeTimeM));
        tv_bedTime.setText(String.format("%02d", sleep_bedTimeH) + ":" + String.format("%02d", sleep_bedTimeM));
    }

    /**
     * Fills the interval spinner and loads every reminder control from preferences through
     * PublicData.appContext2.
     */
    private void initInActivityStatus()
    {
        // The interval spinner is filled here, on the page that shows it.
        inActInterList = getIntervalData();
        inActInterAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, inActInterList);
        inActInterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        inActInterSpn.setAdapter(inActInterAdapter);

        isInactivitySwON = (Boolean) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_SW_KEY", ConfigHelper.DATA_BOOLEAN);
        set_inactivitysw(isInactivitySwON);

        inactivity_interval = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_INTERVAL_KEY", ConfigHelper.DATA_INT);
        // Values under 15, such as 0, become 15, which selects index 0.
        if (inactivity_interval < 15)
        {
            inactivity_interval = 15;
        }
        inActInterSpn.setSelection((inactivity_interval / 15) - 1);

        inactivity_start = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_START_KEY", ConfigHelper.DATA_INT);
        // A stored start below 1, midnight included, becomes 600 (10:00). The end below works the
        // same way, with 1200 (20:00).
        if (inactivity_start < 1)
        {
            inactivity_start = (10 * 60);
        }
        tv_start.setText(String.format("%02d", inactivity_start / 60) + ":"
                + String.format("%02d", inactivity_start % 60));

        inactivity_end = (Integer) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_END_KEY", ConfigHelper.DATA_INT);
        if (inactivity_end < 1)
        {
            inactivity_end = (20 * 60);
        }
        tv_end.setText(String.format("%02d", inactivity_end / 60) + ":" + String.format("%02d", inactivity_end % 60));

        inactivity_weeks = (String) ConfigHelper.getSharePref(PublicData.appContext2, "setting",
                "INACTIVITY_WEEKS_KEY", ConfigHelper.DATA_STRING);
        // A missing string, or one not exactly 7 long, becomes all days off, which keeps the
        // charAt calls below in range.
        if (inactivity_weeks == null || inactivity_weeks.length() != 7)
        {
            inactivity_weeks = "0000000";
        }
        // Character i drives day toggle i + 1. For example, 1010000 checks toggles 1 and 3 and
        // clears the rest.
        if (inactivity_weeks.charAt(0) == '1')
        {
            togglebutton_time1.setChecked(true);
        }
        else
        {
            togglebutton_time1.setChecked(false);
        }

        if (inactivity_weeks.charAt(1) == '1')
        {
            togglebutton_time2.setChecked(true);
        }
        else
        {
            togglebutton_time2.setChecked(false);
        }

        if (inactivity_weeks.charAt(2) == '1')
        {
            togglebutton_time3.setChecked(true);
        }
        else
        {
            togglebutton_time3.setChecked(false);
        }

        if (inactivity_weeks.charAt(3) == '1')
        {
            togglebutton_time4.setChecked(true);
        }
        else
        {
            togglebutton_time4.setChecked(false);
        }

        if (inactivity_weeks.charAt(4) == '1')
        {
            togglebutton_time5.setChecked(true);
        }
        else
        {
            togglebutton_time5.setChecked(false);
        }

        if (inactivity_weeks.charAt(5) == '1')
        {
            togglebutton_time6.setChecked(true);
        }
        else
        {
            togglebutton_time6.setChecked(false);
        }

        if (inactivity_weeks.charAt(6) == '1')
        {
            togglebutton_time7.setChecked(true);
        }
        else
        {
            togglebutton_time7.setChecked(false);
        }
    }

    /**
     * Sets the sleep switch and its label without opening the confirmation dialog. Labels longer
     * than 20 characters are drawn at size 14, others at 18.
     */
    private void setAutoSleepSw(boolean isChecked)
    {
        skipSleepSw = true;
        if (isChecked)
        {
            cbxSleepSW.setChecked(true);
            tv_sleepsw.setText(R.string.adseting_presetsleep_disable);
        }
        else
        {
            cbxSleepSW.setChecked(false);
            tv_sleepsw.setText(R.string.adseting_presetsleep_enable);
        }
        skipSleepSw = false;
        if (tv_sleepsw.getText().length() > 20)
        {
            tv_sleepsw.setTextSize(14);
        }
        else
        {
            tv_sleepsw.setTextSize(18);
        }
    }

    @Override
    public void onStop()
    {
        Log.d(TAG, "STOP...................");
        super.onStop();
    }

    /***********************
     * bluetooth service
     ********************/
    private ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service)
        {
            // The service reference arrives here some time after bindService. Until then the start
            // methods find it null and do not connect.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + mBluetoothLeService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName)
        {
            mBluetoothLeService = null;
            Log.i(TAG, "DISCONNECT...");
        }
    };

    /**
     * Drives the device exchange for this screen. On services discovered it sends the pending
     * order, and each data notification goes to parseBytesArray.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Broadcasts are ignored unless a sync from this screen is expected, and also while
            // SynBlueToothDataService.isInAutoSynMode is set.
            if (!Needresponse || SynBlueToothDataService.isInAutoSynMode)
            {
                Log.d(TAG, "--Not Need Response");
                return;
            }
            String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action);
            if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action))
            {
                Log.d(TAG, "Connected......................");
                mConnected = true;
            }
            else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action))
            {
                Log.d(TAG, "DisConnected......................");
                mConnected = false;
            }
            else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action))
            {
                Log.d(TAG, "DISCOVERD......................");
                Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
                if (isNeedConnect)
                {
                    // retValue is reset, so the next 0x15 acknowledgement counts as the first one
                    // for this connection.
                    retValue = 0;
                    Log.d(TAG, "<<<==orderType:" + orderType);
                    // A clock-format sync (orderType 2) first sends the current-time frame of
                    // order 1; its acknowledgement in parseBytesArray then sends order 2. Other
                    // orders go out directly.
                    if (orderType == 2)
                    {
                        sendOrderToDevice(1);
                    }
                    else
                    {
                        sendOrderToDevice(orderType);
                    }
                }
            }
            else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action))
            {
                byte[] values = intent.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
                Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(values));
                parseBytesArray(values);
            }
        }
    };

    /**
     * Binds with BIND_AUTO_CREATE and registers the receiver. onPause undoes both while mIsBind is
     * set.
     */
    public void bindLeService()
    {
        mIsBind = true;
        Log.d(TAG, "bind le Service");
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    /**
     * Builds the current-time frame from the phone clock. The year goes low byte first, then high
     * byte; the month is shifted to 1 to 12 because Calendar counts from 0; then come the day, the
     * 24-hour hour, the minute and the second.
     */
    private byte[] SynTimeToZefit()
    {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        final byte[] timeorder = new byte[] { 0x6e, 0x01, 0x15, (byte) year, (byte) (year >> 8),
                (byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DATE), (byte) cal.get(Calendar.HOUR_OF_DAY),
                (byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND), (byte) 0x8F };
        return timeorder;
    }

    /**
     * 发送指令
     */
    private void sendOrderToDevice(int type)
    {
        // Builds the frame for orderType 1 (current time), 2 (clock format), 4 (push), 8
        // (brightness), 9 (preset sleep) or 10 (inactivity) and writes it through the service.
        // Nothing is built or sent while the service is null.
        byte[] orderbyte = null;
        if (mBluetoothLeService != null)
        {
            String unit = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);
            Log.d(TAG, "unit,needsys:" + unit + "," + needSynUnit);
            switch (type)
            {
                case 0:
                    orderbyte = new byte[] { 0x6e, 0x01, 0x03, 0x03, (byte) 0x8f };
                    break;
                case 1:
                    orderbyte = SynTimeToZefit();
                    break;
                case 2:
                    orderbyte = getTimeorderBytes(getActivity(), is24H, isShowDate, isShowBattery, showdateType);
                    break;
                case 4:
                    // synPushType 1 puts 0x09 in byte 3 and 2 puts 0x00 there. Those are the two
                    // values set_callPush lets through to a sync.
                    if (synPushType == 1)
                    {
                        orderbyte = new byte[] { 0x6e, 0x01, (byte) 0xb0, 0x09, (byte) 0x8f };
                    }
                    else
                    {
                        orderbyte = new byte[] { 0x6e, 0x01, (byte) 0xb0, 0x00, (byte) 0x8f };
                    }
                    break;
                case 5:
                    orderbyte = new byte[] { 0x6e, 0x01, (byte) 0xb1, 0x02, (byte) 0x8f };
                    break;
                case 6:
                    orderbyte = new byte[] { 0x6e, 0x01, (byte) 0xb2, 0x31, 0x33, 0x38, 0x30, 0x30, 0x31, 0x33, 0x38,
                            0x30, 0x30, 0x30, 0x00, 0x00, 0x00, 0x00, (byte) 0x8f };
                    break;
                case 8:
                    orderbyte = new byte[] { 0x6e, 0x01, 0x37, 0x00, (byte) 0x8f };
                    // Level 1 to 3 goes out as 0 to 2.
                    orderbyte[3] = (byte) (brinessValue - 1);
                    break;
                case 9:
                    // With the switch on, bytes 3 to 6 carry the bed hour, bed minute, wake hour
                    // and wake minute, so 23:00 to 07:00 gives 23, 0, 7, 0. With it off, all four
                    // are sent as zero.
                    if (cbxSleepSW.isChecked())
                    {
                        orderbyte = new byte[] { 0x6e, 0x01, 0x36, 0x00, 0x00, 0x00, 0x00, (byte) 0x8f };
                        orderbyte[3] = (byte) sleep_bedTimeH;
                        orderbyte[4] = (byte) sleep_bedTimeM;
                        orderbyte[5] = (byte) sleep_awakeTimeH;
                        orderbyte[6] = (byte) sleep_awakeTimeM;
                    }
                    else
                    {
                        orderbyte = new byte[] { 0x6e, 0x01, 0x36, 0x00, 0x00, 0x00, 0x00, (byte) 0x8f };
                    }
                    break;
                case 10:
                    // Byte 4 is a mask: bit 7 for the switch and bits 0 to 6 for day toggles 1 to
                    // 7, built alongside inactivity_weeks. For example, the switch on with days 1
                    // and 3 gives 0x85 and the string 1010000.
                    int ccv = 0;
                    isInactivitySwON = cbx_inactivitysw.isChecked();
                    StringBuilder sb = new StringBuilder();
                    if (isInactivitySwON)
                    {
                        ccv |= 0x80;
                    }
                    if (togglebutton_time1.isChecked())
                    {
                        ccv |= 0x01;
                        sb.append('1');
                    }
                    else
                    {
                        sb.append('0');
                    }
                    if (togglebutton_time2.isChecked())
                    {
                        sb.append('1');
                        ccv |= 0x02;
                    }
                    else
                    {
                        sb.append('0');
                    }
                    if (togglebutton_time3.isChecked())
                    {
                        sb.append('1');
                        ccv |= 0x04;
                    }
                    else
                    {
                        sb.append('0');
                    }
                    if (togglebutton_time4.isChecked())
                    {
                        sb.append('1');
                        ccv |= 0x08;
                    }
                    else
                    {
                        sb.append('0');
                    }
                    if (togglebutton_time5.isChecked())
                    {
                        sb.append('1');
                        ccv |= 0x10;
                    }
                    else
                    {
                        sb.append('0');
                    }
                    if (togglebutton_time6.isChecked())
                    {
                        sb.append('1');
                        ccv |= 0x20;
                    }
                    else
                    {
                        sb.append('0');
                    }
                    if (togglebutton_time7.isChecked())
                    {
                        sb.append('1');
                        ccv |= 0x40;
                    }
                    else
                    {
                        sb.append('0');
                    }
                    inactivity_weeks = sb.toString();
                    Log.d(TAG, "inactivity v1 :" + ccv);
                    orderbyte = new byte[] { 0x6e, 0x01, 0x43, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x64, 0x00, (byte) 0x8f };
                    // Bytes 5 to 9 carry the interval in minutes, then the start and end as hour
                    // and minute. Start 600 and end 1200 give 10, 0, 20, 0.
                    orderbyte[4] = (byte) ccv;
                    orderbyte[5] = (byte) inactivity_interval;
                    orderbyte[6] = (byte) (inactivity_start / 60);
                    orderbyte[7] = (byte) (inactivity_start % 60);

                    orderbyte[8] = (byte) (inactivity_end / 60);
                    orderbyte[9] = (byte) (inactivity_end % 60);

                    orderbyte[10] = 100;
                    break;
            }
            // While the version is unknown the order is replaced by the version query. The version
            // reply clears the flag and calls this method again with the same orderType.
            if (isNeedGetVersion)
            {
                orderbyte = new byte[] { 0x6e, 0x01, 0x03, 0x03, (byte) 0x8f };
            }
            mBluetoothLeService.sendDataToPedometer(orderbyte);
            Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(orderbyte));
        }
    }

    /**
     * is24H|是否24小时制 isDate|是否显示日期 isBattery|是否显示电量 dateType
     * |0-日、月；1-月、日；2-年、月、日
     * 
     * @return 设置时间格式的指令
     */
    public static byte[] getTimeorderBytesWithUnit(Context context, boolean is24H, boolean isDate,
            boolean isBattery, int dateType, boolean isMiUnit)
    {
        // Bits of the format byte: 0x01 for 12-hour, 0x02 when isMiUnit is false, 0x04 for a date,
        // 0x08 for dateType 1, 0x10 for dateType 2, and 0x20 for battery. For example, 12-hour
        // with date, battery, dateType 2 and isMiUnit true gives 0x35; dateType 0 adds nothing.
        byte atime = 0x00;
        if (!is24H)
        {
            atime = 0x01;
        }
        if (!isMiUnit)
        {
            atime |= 0x02;
        }
        if (isDate)
        {
            atime |= 0x04;
        }
        if (isBattery)
        {
            atime |= 0x20;
        }
        switch (dateType)
        {
            case 1:
                // mm/dd
                atime |= 0x08;
                break;
            case 2:
                // yyyy/mm/dd
                atime |= 0x10;
                break;
            default:
                break;
        }

        final byte[] timeorder = new byte[] { 0x6e, 0x01, 0x34, atime, (byte) 0x8f };
        return timeorder;
    }

    /**
     * @return 设置时间格式的指令，单位取自已保存的 heightunit
     */
    public static byte[] getTimeorderBytes(Context context, boolean is24H, boolean isDate, boolean isBattery,
            int dateType)
    {
        // isMiUnit stays true when heightunit is missing or empty. Only the exact value "0" clears
        // it, which sets bit 0x02. The rest of the byte is built as in getTimeorderBytesWithUnit.
        boolean isMiUnit = true;
        String unit = (String) ConfigHelper.getSharePref(context, "setting", "heightunit", ConfigHelper.DATA_STRING);
        if (unit != null && unit.length() > 0)
        {
            if ("0".equals(unit))
            {
                isMiUnit = false;
            }
            else
            {
                isMiUnit = true;
            }
        }
        byte atime = 0x00;
        if (!is24H)
        {
            atime = 0x01;
        }
        if (!isMiUnit)
        {
            atime |= 0x02;
        }
        if (isDate)
        {
            atime |= 0x04;
        }
        if (isBattery)
        {
            atime |= 0x20;
        }
        switch (dateType)
        {
            case 1:
                // mm/dd
                atime |= 0x08;
                break;
            case 2:
                // yyyy/mm/dd
                atime |= 0x10;
                break;
            default:
                break;
        }

        final byte[] timeorder = new byte[] { 0x6e, 0x01, 0x34, atime, (byte) 0x8f };
        return timeorder;
    }

    /**
     * Parses a reply frame from the device. Only frames starting 0x6e are handled: 6-byte command
     * acknowledgements with byte 2 0x01 (byte 3 echoes the command, byte 4 is 0 on success), and
     * the 7-byte firmware version reply with byte 2 0x09. Any other frame is ignored silently.
     */
    private void parseBytesArray(byte[] bubdata)
    {
        if ((bubdata.length == 6) && (bubdata[0] == 0x6e) && (bubdata[2] == 0x01))
        {
            // Branches are checked in order, and the two 0x15 cases differ only by retValue and
            // byte 4. The first 0x15 after services discovery sends the pending order, which is
            // how order 2 follows the current-time frame.
            if (retValue == 0 && bubdata[3] == 0x15)
            {
                retValue = 1;
                sendOrderToDevice(orderType);
            }
            else if (bubdata[4] == 0 && bubdata[3] == 0x15)
            {
                orderType = 2;
                sendOrderToDevice(orderType);
            }
            else if (bubdata[3] == 0x35)
            {
                if (bubdata[4] == 0)
                {
                    mhander.sendEmptyMessage(SynTimeTypeOK);
                }
                else
                {
                    mhander.sendEmptyMessage(SYnTimeTypeError);
                }
            }
            else if (bubdata[3] == 0x36)
            {
                // On an auto-sleep sync, success goes on to the server post and failure uses
                // SynAutoSleepFAIL.
                if (bubdata[4] == 0)
                {
                    Log.d(TAG, "isSynAutoSleepSw:" + isSynAutoSleepSW);
                    if (isSynAutoSleepSW)
                    {
                        mhander.sendEmptyMessage(SynAutoSleepToSERVEROK);
                    }
                    else
                    {
                        mhander.sendEmptyMessage(SynSleepTimeOK);
                    }
                }
                else
                {
                    if (isSynAutoSleepSW)
                    {
                        mhander.sendEmptyMessage(SynAutoSleepFAIL);
                    }
                    else
                    {
                        mhander.sendEmptyMessage(SYnTimeTypeError);
                    }
                }
            }
            else if (bubdata[3] == 0x37)
            {
                if (bubdata[4] == 0)
                {
                    mhander.sendEmptyMessage(SynBrightnessOK);
                }
                else
                {
                    mhander.sendEmptyMessage(SYnTimeTypeError);
                }
            }
            else if (bubdata[3] == 0x34)
            {
                if (bubdata[4] == 0)
                {
                    mhander.sendEmptyMessage(SynTimeTypeOK);
                }
                else
                {
                    mhander.sendEmptyMessage(SYnTimeTypeError);
                }
            }
            else if (bubdata[3] == (byte) 0xb0)
            {
                if (bubdata[4] == 0)
                {
                    mhander.sendEmptyMessage(SynPushTypeOK);
                }
                else
                {
                    mhander.sendEmptyMessage(SynPushTypeERROR);
                }
            }
            else if (bubdata[3] == 0x43)
            {
                // Inactivity success starts the server thread instead of messaging the handler;
                // the handler hears of it only after the post.
                if (bubdata[4] == 0)
                {
                    new Thread(SetInactivityTimeRunnable).start();
                }
                else
                {
                    mhander.sendEmptyMessage(SynInactivityERROR);
                }
            }
        }
        else if ((bubdata.length == 7) && (bubdata[0] == 0x6e) && (bubdata[2] == 0x09) && (bubdata[6] == (byte) 0x8f))
        {
            // firmware version reply
            firmWareMainVersion = bubdata[3];
            firmWareSubVersion = bubdata[4];
            // The version is also saved, and setTimeFormat reads it back from there.
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_VER_MAJOR_ITEM", (int) bubdata[3]);
            ConfigHelper.setSharePref(getActivity(), "setting", "CURRENT_VER_MINOR_ITEM", (int) bubdata[4]);
            isNeedGetVersion = false;
            Log.d(TAG, "FireVersion is " + firmWareMainVersion + ":" + firmWareSubVersion);

            // This branch is empty, so the version values never change which command follows; the
            // pending order is sent.
            if (firmWareMainVersion < 2 && firmWareSubVersion < 16)
            {
            }
            sendOrderToDevice(orderType);
        }
    }

    /**
     * Only a declined Bluetooth enable request is handled here, with a toast. Other results go to
     * the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "ONActivityReslutrequestcode:" + requestCode);
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED)
        {
            Toast.makeText(getActivity(), R.string.open_bluetooth_device, Toast.LENGTH_SHORT).show();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dismisses the shared dialog if it was ever created. The dialog object is kept for reuse.
     */
    private void closeProgressDiag()
    {
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    private void showProressDiag()
    {
        if (mProgressDialog == null)
        {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.loading), true, true);
        }
        else
        {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Starts a preset-sleep sync (order 9) marked as the auto-sleep path, so a device success goes
     * on to SetSleepTimeRunnable. The frame follows cbxSleepSW's state at the moment the order is
     * built.
     */
    private void setAutoSleepToDevice(boolean isChecked)
    {
        isSynAutoSleepSW = true;
        Log.d(TAG, "is synAutoSleepSw :" + isSynAutoSleepSW);
        Log.d(TAG, "now begin Syn autosleep parameter.");
        if (mProgressDialog == null)
        {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
        }
        else
        {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (mBluetoothLeService != null)
        {
            isNeedGetVersion = false;
            isSynTimeFormatSuccess = true;
            orderType = 9;
            isNeedConnect = true;
            Needresponse = true;
            isAlreadyReturn = false;
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            BluetoothLeService.NeedSynTime = false;
            mBluetoothLeService.connect(mDeviceAddress);
            IsSyning = true;
            // A fresh token from rand. The delayed timeout carries it in arg1, so only this sync's
            // timeout can act.
            Randomcode = rand.nextInt(10000);
        }
        Message msg = Message.obtain();
        msg.arg1 = Randomcode;
        msg.what = SynAutoSleepTIMEOUT;
        mhander.sendMessageDelayed(msg, MAXSYNTIME);
    }

    /**
     * 同步时间格式到设备
     */
    private void Syn_TimeFormatToDevice(int timetype)
    {
        Log.d(TAG, "now begin Syn_time");
        if (mProgressDialog == null)
        {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
        }
        else
        {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (mBluetoothLeService != null)
        {
            isNeedGetVersion = false;
            isSynTimeFormatSuccess = true;
            // Order 2 makes the discovery step send the current time first, then the format frame
            // built from the flags. Needresponse is set by setTimeFormat's dialog before this
            // runs.
            orderType = 2;
            isNeedConnect = true;
            isAlreadyReturn = false;
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            BluetoothLeService.NeedSynTime = false;
            mBluetoothLeService.connect(mDeviceAddress);
            IsSyning = true;
            Randomcode = rand.nextInt(10000);
        }
        Message msg = Message.obtain();
        msg.arg1 = Randomcode;
        msg.what = SynTimeTIMEOUT;
        mhander.sendMessageDelayed(msg, MAXSYNTIME);
    }

    private void Syn_InactivityToDevice()
    {
        // A sync needs at least one day toggle on. With none, it only shows a toast and returns.
        if (!togglebutton_time1.isChecked() && !togglebutton_time2.isChecked() && !togglebutton_time3.isChecked()
                && !togglebutton_time4.isChecked() && !togglebutton_time5.isChecked()
                && !togglebutton_time6.isChecked() && !togglebutton_time7.isChecked())
        {
            Toast.makeText(getActivity(), R.string.select_day_no, Toast.LENGTH_SHORT).show();
            return;
        }
        if (mProgressDialog == null)
        {
            mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
        }
        else
        {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
        if (mBluetoothLeService != null)
        {
            isNeedGetVersion = false;
            isSynTimeFormatSuccess = true;
            // Order 10 builds the mask and times from the controls at send time.
            // SynInactivityTIMEOUT ends the attempt if no answer comes in 15 s.
            orderType = 10;
            isNeedConnect = true;
            Needresponse = true;
            isAlreadyReturn = false;
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
            BluetoothLeService.NeedSynTime = false;
            mBluetoothLeService.connect(mDeviceAddress);
            IsSyning = true;
            Randomcode = rand.nextInt(10000);
        }
        Message msg = Message.obtain();
        msg.arg1 = Randomcode;
        msg.what = SynInactivityTIMEOUT;
        mhander.sendMessageDelayed(msg, MAXSYNTIME);
    }

    /**
     * 同步push_tyoe
     */
    private void syn_pushtoDevice()
    {
        Log.d(TAG, "now begin syn push");
        // While another sync runs this only logs, and the toggle keeps the state the click gave
        // it.
        if (IsSyning)
        {
            Log.d(TAG, "--already Syning..");
        }
        else
        {
            if (mProgressDialog == null)
            {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            }
            else
            {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (mBluetoothLeService != null)
            {
                // Push is the one start that leaves isNeedGetVersion unchanged, so while the
                // version is unknown the version query goes out first. Needresponse was set by
                // set_callPush's dialog.
                orderType = 4;
                isSynPushData = true;
                isSynTimeFormatSuccess = false;
                isNeedConnect = true;
                isAlreadyReturn = false;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                BluetoothLeService.NeedSynTime = false;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                Randomcode = rand.nextInt(10000);
            }
            Message msg = Message.obtain();
            msg.arg1 = Randomcode;
            msg.what = SynPushTypeTIMEOUT;
            mhander.sendMessageDelayed(msg, MAXSYNTIME);
        }
    }

    /**
     * Compares the saved push states with the toggle just clicked. Both off gives 1; exactly one
     * on and that one clicked gives 2; both on, or one on and the other clicked, gives 0, which
     * needs no device change. For example, call on, SMS off, call clicked gives 2.
     */
    private int IsNeedSynDevice_PushCall(int itemid)
    {
        if (is_callpush && is_smspush)
        {
            synPushType = 0;
        }
        else if (!is_callpush && !is_smspush)
        {
            synPushType = 1;
        }
        else
        {
            if (is_callpush && itemid == 1)
            {
                synPushType = 2;
            }
            else if (is_smspush && itemid == 2)
            {
                synPushType = 2;
            }
            else
            {
                synPushType = 0;
            }
        }
        return synPushType;
    }

    /**
     * 电话提醒同步
     * */
    private void set_callPush(final int PushType)
    {
        // gpush_type records which toggle is in play, so handler failures flip the right one back.
        gpush_type = PushType;
        if (IsNeedSynDevice_PushCall(PushType) > 0)
        {
            // 需要同步
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.tips));
            builder.setMessage(getString(R.string.synPedometer));
            builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
            {
                @SuppressLint("NewApi")
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Needresponse = true;
                    final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(
                            Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                    // Without an adapter, or with Bluetooth off, no sync starts and the toggle is
                    // flipped back to match its saved state. When Bluetooth is off the enable
                    // screen is also opened.
                    if (mBluetoothAdapter == null)
                    {
                        Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT)
                                .show();
                        if (PushType == 1)
                        {
                            tog_callpush.setChecked(tog_callpush.isChecked() ? false : true);
                        }
                        else
                        {
                            tog_smspush.setChecked(tog_smspush.isChecked() ? false : true);
                        }
                    }
                    else if (!mBluetoothAdapter.isEnabled())
                    {
                        final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        getActivity().startActivity(enableBtIntent);

                        if (PushType == 1)
                        {
                            tog_callpush.setChecked(tog_callpush.isChecked() ? false : true);
                        }
                        else
                        {
                            tog_smspush.setChecked(tog_smspush.isChecked() ? false : true);
                        }
                    }
                    else
                    {
                        syn_pushtoDevice();
                    }
                }
            });
            builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // No flips the clicked toggle back.
                    if (PushType == 1)
                    {
                        tog_callpush.setChecked(tog_callpush.isChecked() ? false : true);
                    }
                    else
                    {
                        tog_smspush.setChecked(tog_smspush.isChecked() ? false : true);
                    }
                }
            });
            // Not cancelable, so the dialog closes only through Yes or No.
            builder.setCancelable(false);
            builder.show();
        }
        else
        {
            // no need to syn
            if (PushType == 1)
            {
                // No device change is needed, so the toggle's new state is saved at once.
                is_callpush = tog_callpush.isChecked();
                ConfigHelper.setSharePref(getActivity(), "setting", "is_call_push", is_callpush);
            }
            else
            {
                is_smspush = tog_smspush.isChecked();
                ConfigHelper.setSharePref(getActivity(), "setting", "is_sms_push", is_smspush);
            }
        }
    }

    /**
     * Checks the Bluetooth adapter first: without one it shows a toast, and when Bluetooth is off
     * it asks to enable it. Only then does it start order 8, whose timeout uses SynTimeTIMEOUT.
     */
    private void synBrightness(int briness)
    {
        brinessValue = briness;
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
        {
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        }
        else if (!mBluetoothAdapter.isEnabled())
        {
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        else
        {
            if (mProgressDialog == null)
            {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            }
            else
            {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (mBluetoothLeService != null)
            {
                orderType = 8;
                isNeedGetVersion = false;
                isSynTimeFormatSuccess = true;
                isNeedConnect = true;
                Needresponse = true;
                isAlreadyReturn = false;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                BluetoothLeService.NeedSynTime = false;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                Randomcode = rand.nextInt(10000);
            }
            Message msg = Message.obtain();
            msg.arg1 = Randomcode;
            msg.what = SynTimeTIMEOUT;
            mhander.sendMessageDelayed(msg, MAXSYNTIME);
        }
    }

    private void synSleepTime()
    {
        final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(
                Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null)
        {
            Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
        }
        else if (!mBluetoothAdapter.isEnabled())
        {

            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        else
        {
            if (mProgressDialog == null)
            {
                mProgressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.syndata), true, true);
            }
            else
            {
                mProgressDialog.show();
            }
            mProgressDialog.setCanceledOnTouchOutside(false);
            if (mBluetoothLeService != null)
            {
                orderType = 9;
                isNeedGetVersion = false;
                isSynTimeFormatSuccess = true;
                isNeedConnect = true;
                Needresponse = true;
                isAlreadyReturn = false;
                mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                BluetoothLeService.NeedSynTime = false;
                mBluetoothLeService.connect(mDeviceAddress);
                IsSyning = true;
                Randomcode = rand.nextInt(10000);
            }
            Message msg = Message.obtain();
            msg.arg1 = Randomcode;
            msg.what = SynTimeTIMEOUT;
            mhander.sendMessageDelayed(msg, MAXSYNTIME);
        }
    }

    private void setTimeFormat(int timetype)
    {
        // Stores the type code and asks for confirmation. Yes checks the Bluetooth adapter, then
        // starts the clock-format sync. No sends nothing, and the tick stays on the new choice
        // until the pane reloads it.
        ATimeType = timetype;
        Log.d(TAG, "timetype :" + ATimeType);
        int MajorVer = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                "CURRENT_VER_MAJOR_ITEM", ConfigHelper.DATA_INT);
        int MinorVer = (Integer) ConfigHelper.getSharePref(getActivity(), "setting",
                "CURRENT_VER_MINOR_ITEM", ConfigHelper.DATA_INT);

        Log.d(TAG, "MinorVer:" + MinorVer);
        needSynUnit = false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Needresponse = true;

                final BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(
                        Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
                if (mBluetoothAdapter == null)
                {
                    Toast.makeText(getActivity(), R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                }
                else if (!mBluetoothAdapter.isEnabled())
                {
                    final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    getActivity().startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                }
                else
                {
                    Syn_TimeFormatToDevice(ATimeType);
                }
            }
        });
        builder.setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.setMessage(getString(R.string.synPedometer)).setTitle(getString(R.string.tips));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /******** Post Time To Server ******/

    Runnable SetSleepTimeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            String rep_data = "";
            String post_data = "";
            int http_code = 0;
            Log.d(TAG, "--SetSleepTimeRunable---");
            HttpResDataService rep_service;

            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(getActivity(), R.raw.server);
            final Context appContext = getActivity().getApplicationContext();
            // The URL comes from the server properties resource, with a built-in address as
            // fallback.
            String action_url = pu.getPropsObj().getProperty("server.set_sleeptime",
                    "http://app-server.example/service/api/sport-info/target/set");

            String reqMethod = "post";
            String uid = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting",
                    "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            String watchId = ConfigHelper.GetBind_DN(getActivity());

            Log.d(TAG, "请求地址：" + action_url);

            String isOn = "0";
            // The status comes from preferences, which the SynAutoSleepToSERVEROK branch wrote
            // just before starting this thread.
            if ((Boolean) ConfigHelper.getSharePref(getActivity(), "setting",
                    "AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN))
            {
                isOn = "1";
            }

            // Form body after the user and watch ids. For example, bed 23:00, wake 07:00 and the
            // switch on give startTime=23:00&endTime=07:00&status=1.
            post_data = "userId=" + uid + "&watchId=" + watchId + "&startTime="
                    + String.format("%02d", sleep_bedTimeH) + ":" + String.format("%02d", sleep_bedTimeM) + "&endTime="
                    + String.format("%02d", sleep_awakeTimeH) + ":" + String.format("%02d", sleep_awakeTimeM) + "&status="
                    + isOn;

            Log.d(TAG, "请求Params：" + post_data);
            // httpReq returns the status code once the exchange is done. The body is then read
            // from the shared helper.
            http_code = mHttpUtil.httpReq(reqMethod, action_url, post_data);
            rep_data = mHttpUtil.httpResponseResult;

            // parse response
            rep_service = new HttpResDataService(appContext);
            int res = rep_service.commonParse(http_code, rep_data, "200");
            Log.i(TAG, "------------->>>:" + res);
            switch (res)
            {
                case 0:
                    mhander.obtainMessage(SYNSleepTime_SUCCESS, "BingOK!").sendToTarget();
                    break;
                default:
                    mhander.obtainMessage(SYnTimeTypeError, "BingNO!").sendToTarget();
                    break;
            }
        }
    };

    /**
     * Runs on its own thread after the device accepts the reminder. It posts the reminder settings
     * and reports through mhander: a commonParse result of 0 gives SynInactivityOK, and anything
     * else gives SynInactivityERROR.
     */
    Runnable SetInactivityTimeRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            String rep_data = "";
            String post_data = "";
            int http_code = 0;
            Log.d(TAG, "--SetSleepTimeRunable---");
            HttpResDataService rep_service;

            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(getActivity(), R.raw.server);
            final Context appContext = getActivity().getApplicationContext();
            // Same properties resource as the sleep post, but with its own key and the same
            // fallback address.
            String action_url = pu.getPropsObj().getProperty("server.set_stay_remind",
                    "http://app-server.example/service/api/sport-info/target/set");

            String reqMethod = "post";
            String uid = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting",
                    "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            String watchId = ConfigHelper.GetBind_DN(getActivity());

            Log.d(TAG, "请求地址：" + action_url);

            String isOn = "0";
            // Unlike the sleep post, the status is read from the checkbox, since the reminder
            // settings are saved only after this post succeeds.
            if (cbx_inactivitysw.isChecked())
            {
                isOn = "1";
            }

            // For example, start 600, end 1200, interval 90, weeks 1010000 and the switch on give
            // startTime=10:00&endTime=20:00&interval=90&repeat=1010000&status=1.
            post_data = "userId=" + uid + "&watchId=" + watchId + "&startTime="
                    + String.format("%02d", inactivity_start / 60) + ":"
                    + String.format("%02d", inactivity_start % 60) + "&endTime="
                    + String.format("%02d", inactivity_end / 60) + ":" + String.format("%02d", inactivity_end % 60)
                    + "&interval=" + inactivity_interval + "&repeat=" + inactivity_weeks + "&status=" + isOn;

            Log.d(TAG, "请求Params：" + post_data);
            http_code = mHttpUtil.httpReq(reqMethod, action_url, post_data);
            rep_data = mHttpUtil.httpResponseResult;

            // parse response
            rep_service = new HttpResDataService(appContext);
            // As in the sleep post, a commonParse result of 0 counts as success and any other
            // value as failure.
            int res = rep_service.commonParse(http_code, rep_data, "200");
            Log.i(TAG, "------------->>>:" + res);
            switch (res)
            {
                case 0:
                    mhander.obtainMessage(SynInactivityOK, "BingOK!").sendToTarget();
                    break;
                default:
                    mhander.obtainMessage(SynInactivityERROR, "BingNO!").sendToTarget();
                    break;
            }
        }
    };

}
