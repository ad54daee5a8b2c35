/*
 * Lets the user switch seven kinds of phone notifications for a bound pedometer band on or off,
 * and saves a choice only after both the band and the server accept it. A checkbox change sets a
 * flag, connects through BluetoothLeService and starts an 18-second timeout. When GATT services
 * are discovered, an 8-byte command is sent. A matching 6-byte reply starts an HTTP upload, whose
 * result is posted back to the main-thread Handler. The Handler keeps or rolls back the checkbox
 * using a random code and the isAlreadyReturn flag, so only one outcome per request is acted on.
 * The service is bound in onResume and unbound in onPause, and messages are ignored while it is
 * unbound.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.List;
import java.util.Random;

/**
 * Hosted as a Fragment. Every call to getActivity() assumes the fragment is attached, including
 * the calls made from the background threads below.
 */
public class NotificationActivity extends Fragment {
    private BluetoothLeService mBluetoothLeService;
    private final String TAG = "NotificationActivity";

    private View rootView;
    private TextView tv_title;
    private TextView top_title_time;
    private TextView top_title_battery;

    private CheckBox noti_missed_btn;
    private CheckBox noti_call_btn;
    private CheckBox noti_sms_btn;
    private CheckBox noti_email_btn;
    private CheckBox noti_soc_btn;
    private CheckBox noti_cal_btn;
    private CheckBox noti_anti_btn;

    /**
     * Switch state in the order call, missed call, SMS, email, social, calendar, anti-lost. The
     * same order sets the command bits and the upload string, so any new switch must be added to
     * all three places.
     */
    private boolean is_call_on = false;
    private boolean is_miscall_on = false;
    private boolean is_sms_on = false;
    private boolean is_email_on = false;
    private boolean is_soc_on = false;
    private boolean is_cal_on = false;
    private boolean is_antilost_on = false;

    private ImageButton btn_left1;
    private ImageButton btn_left2;

    private ScrollView sv_advanced;
    private ScrollView sv_dateformat;
    private ScrollView sv_lengthunits;
    private ScrollView sv_scrollpushView;
    private ScrollView sv_timeformat;
    private ScrollView sv_weightunits;
    private EditText reset_email;

    private boolean isSetPush = false;
    /**
     * The handler only handles SynNotiSW_TIMEOUT and SynNotiSW_OK. The other codes are declared
     * but not handled there.
     */
    final int SynTimeTypeOK = 4641;
    final int SYnTimeTypeError = 4642;          //同步失败
    final int SYnTimeTIMEOUT = 4643;
    final int SynPushTypeOK = 4644;
    final int SynPushTypeERROR = 4645;
    final int SynNotiSW_TIMEOUT = 12838;     //同步超时
    final int SynNotiSW_OK = 12839;          //同步successful

    /**
     * Cleared by setCheckBoxStatus while it flips a box back. When the listener is re-entered with
     * a bound band and a live service, this makes it only log instead of starting another sync.
     */
    private boolean needHandler = true;

    /**
     * 18 * 1000 = 18000 ms. This is how long a request can wait for the band and server before the
     * timeout message rolls the checkbox back.
     */
    private static final long MAXSYNTIME = 18 * 1000;
    private Boolean isSynTimeFormatSuccess = false;

    private Boolean isSynPushData = false;
    private Boolean IsSyning = false;
    private int orderType = 1; // 1同步推送时间
    /**
     * 1 to 7 selects the switch being synced, and 0 means none, so setCheckBoxStatus(0) does
     * nothing. It is static, so it is shared by every instance of this fragment and is reset to 0
     * when a view is first inflated.
     */
    private static int curSynType = 0; // 同步推送方的类型
    private int retValue = 0; // 绑定服务的返回值
    private static final int REQUEST_ENABLE_BT = 1111; // 蓝牙请求启用的返回值

    /**
     * Created in onCreateView on the main thread, so its handleMessage runs there. Dialogs and
     * checkbox changes triggered by the background threads therefore happen on the UI thread.
     */
    private Handler mhander = null;
    /**
     * Source of the request codes. It is seeded with 25 in onCreateView.
     */
    private Random rand = null;
    /**
     * Code of the latest request. A message is acted on only if its arg1 equals this value, so
     * posting a result with a new code makes the still-pending delayed timeout message mismatch
     * and be ignored.
     */
    private int Randomcode = 0;
    /**
     * Gate for mGattUpdateReceiver. It is set true when a sync starts and false in onPause, so
     * broadcasts outside a sync are dropped.
     */
    private boolean Needresponse = false;

    private BluetoothGattService mGattPedometerService;

    private boolean mIsBind = false;// 是否绑定LEService
    private String mDeviceAddress; //  mac地址

    private ProgressDialog mProgressDialog = null; //进度对话框
    private AlertDialog.Builder builder = null; //消息

    /**
     * Set when a sync starts and cleared on the first SERVICES_DISCOVERED broadcast, so the
     * command is sent only once per sync.
     */
    private boolean isNeedConnect = false;
    /**
     * Set true by whichever of success or timeout is handled first. After that, later messages for
     * the same request are ignored. onResume also sets it, discarding outcomes that arrive after
     * the page comes back.
     */
    private boolean isAlreadyReturn = false;

    private boolean isNeedGetVersion = true;

    private HttpUtil httpUtil=null;

    /**
     * One listener instance is shared by all seven checkboxes and tells them apart by view id.
     */
    private mOnChencListener ccklis=new mOnChencListener();

    /**
     * 响应CheckBox的点击事件
     */
    private class mOnChencListener implements CheckBox.OnCheckedChangeListener{
        /**
         * Runs for user taps and for programmatic setChecked calls alike. It records the new state
         * and the switch type first, then either starts a device sync or flips the box back when
         * no band is bound.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d(TAG, "on checked.." + isChecked);
            // The SMS box uses the view id btn_sleepsw, matching findView. Every case only records
            // the type and copies isChecked into that switch's flag.
            switch (buttonView.getId()) {
                // 同步状态
                case R.id.btn_sleepsw:
                    curSynType = 3;
                    if(isChecked) {
                        is_sms_on = true;
                    } else {
                        is_sms_on = false;
                    }
                    break;
                case R.id.noti_call_btn:
                    curSynType = 1;
                    if(isChecked) {
                        is_call_on = true;
                    } else {
                        is_call_on = false;
                    }
                    break;
                case R.id.noti_missed_btn:
                    curSynType = 2;
                    if(isChecked) {
                        is_miscall_on = true;
                    } else {
                        is_miscall_on = false;
                    }
                    break;
                case R.id.noti_email_btn:
                    curSynType = 4;
                    if(isChecked) {
                        is_email_on = true;
                    } else {
                        is_email_on = false;
                    }
                    break;
                case R.id.noti_social_btn:
                    curSynType = 5;
                    if(isChecked) {
                        is_soc_on = true;
                    } else {
                        is_soc_on = false;
                    }
                    break;
                case R.id.noti_cal_btn:
                    curSynType = 6;
                    if(isChecked) {
                        is_cal_on = true;
                    } else {
                        is_cal_on = false;
                    }
                    break;
                case R.id.noti_anti_btn:
                    curSynType = 7;
                    if(isChecked) {
                        is_antilost_on = true;
                    } else {
                        is_antilost_on = false;
                    }
                    break;
            }

            // 是否已绑定手环
            PublicData.BindingPedometer = PublicData.isBindingPedometer(getActivity(), 3);
            // A sync needs both a bound band (re-read from PublicData each time) and a connected
            // service. Without them the box is flipped back at once and nothing is saved.
            if (PublicData.BindingPedometer == true && mBluetoothLeService != null) {
                // 程序自己恢复状态时不处理
                if(!needHandler) {
                    Log.d(TAG, "No need deal with this..");
                } else {
                    // The dialog stays up until closeProgressDiag is called by the success or
                    // timeout handling, or by onResume.
                    showProgressDiag(getActivity().getString(R.string.loading));
                    // Connection and timeout scheduling run off the UI thread. The rest of the
                    // flow continues in mGattUpdateReceiver, parseBytesArray, SetNotiSwRunnable
                    // and mhander, in that order.
                    Thread thread = new Thread() {
                        public void run() {
                            // 顺序条=同步推送的时间
                            orderType = 1;
                            // These flags must be set before connect. The receiver only sends the
                            // command if Needresponse and isNeedConnect are true, and the handler
                            // only reacts while isAlreadyReturn is false.
                            Needresponse = true;
                            isNeedConnect = true;
                            isAlreadyReturn = false;

                            // The MAC is re-read from the "setting" preferences so that a band
                            // bound after the view was created is used.
                            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(),
                                    "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                            // 服务正在连接，不用设置时间
                            BluetoothLeService.NeedSynTime = false;
                            // 连接
                            mBluetoothLeService.connect(mDeviceAddress);

                            // The delayed timeout carries the request's random code. For example,
                            // if the code is 4821 and the device reply never comes, the message
                            // fires after 18000 ms, still matches, and rolls the box back with a
                            // "setting failed" dialog.
                            Randomcode = rand.nextInt(10000);
                            Message msg = Message.obtain();
                            msg.arg1 = Randomcode;
                            msg.what = SynNotiSW_TIMEOUT;
                            mhander.sendMessageDelayed(msg, MAXSYNTIME);
                        }

                    };
                    thread.start();
                }
            } else {
                // 恢复复选框原来的状态
                setCheckBoxStatus(curSynType);
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "----------->Create_View");

        // The inflated view is cached, so setup, the Handler and the settings launch happen only
        // on the first onCreateView. Later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.notifications, container, false);
            httpUtil = new HttpUtil(PublicData.appContext2);
            curSynType = 0;

            findView();
            init();
            // A fixed seed of 25 means each new instance draws the same sequence of codes. The
            // codes only have to tell the current request's messages from earlier ones.
            rand = new Random(25);

            // 通知设置页面
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // Opens the system notification-listener settings screen whenever some activity can
            // resolve that action. The check avoids starting an intent that nothing handles.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
            }


            // Messages are acted on only while the service is bound (mIsBind). Each case also
            // checks that the code matches and that no outcome has been handled yet.
            mhander = new Handler() {
                public void handleMessage(Message msg) {
                    // 保证有一个联接连接
                    if (mIsBind == true) {
                        switch (msg.what) {

                            case SynNotiSW_TIMEOUT:
                                // Failure path, used both for the 18-second delay and for an
                                // immediate error from parseBytesArray or the upload.
                                // setCheckBoxStatus flips the box back, and because the listener
                                // is re-entered, it also restores the matching is_* flag.
                                if (msg.arg1 == Randomcode && !isAlreadyReturn) {
                                    isAlreadyReturn = true;
                                    IsSyning = false;
                                    isSynTimeFormatSuccess = false;
                                    closeProgressDiag();
                                    // 设置失败，恢复复选框状态
                                    setCheckBoxStatus(curSynType);

                                    // A new builder is made for each dialog, and the result is
                                    // shown to the user only as an OK-only alert.
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(R.string.tips);
                                    builder.setMessage(R.string.setting_failed);
                                    builder.setPositiveButton(getString(android.R.string.ok),
                                            null);
                                    builder.show();
                                }
                                break;

                            // 同步成功接收
                            case SynNotiSW_OK:
                                // Success arrives only from SetNotiSwRunnable after the server
                                // accepts the upload. Its fresh code also makes the pending
                                // timeout message mismatch.
                                if (msg.arg1 == Randomcode && !isAlreadyReturn) {
                                    // 清理
                                    if (mBluetoothLeService != null) {
                                        // Closing the GATT connection here means the next checkbox
                                        // change starts from a new connect call.
                                        mBluetoothLeService.close();
                                    }
                                    isAlreadyReturn = true;
                                    IsSyning = false;
                                    isSynTimeFormatSuccess = true;
                                    closeProgressDiag();

                                    // 保存用户的数据
                                    switch (curSynType) {
                                        // Only the switch named by curSynType is saved, under its
                                        // own key in the "setting" preferences. The other flags
                                        // were not part of this request, so they are left as they
                                        // were.
                                        case 1:
                                            ConfigHelper.setSharePref(getActivity(),
                                                    "setting", "NOTI_CALLSW_ITEM_KEY",
                                                    is_call_on);
                                            break;
                                        case 2:
                                            ConfigHelper.setSharePref(getActivity(),
                                                    "setting", "NOTI_MISCALLSW_ITEM_KEY",
                                                    is_miscall_on);
                                            break;
                                        case 3:
                                            ConfigHelper.setSharePref(getActivity(),
                                                    "setting", "NOTI_SMSSW_ITEM_KEY",
                                                    is_sms_on);
                                            break;

                                        case 4:
                                            ConfigHelper.setSharePref(getActivity(),
                                                    "setting", "NOTI_EMAILSW_ITEM_KEY",
                                                    is_email_on);
                                            break;

                                        case 5:
                                            ConfigHelper.setSharePref(getActivity(),
                                                    "setting", "NOTI_SOCSW_ITEM_KEY",
                                                    is_soc_on);
                                            break;

                                        case 6:
                                            ConfigHelper.setSharePref(getActivity(),
                                                    "setting", "NOTI_CALSW_ITEM_KEY",
                                                    is_cal_on);
                                            break;

                                        case 7:
                                            ConfigHelper.setSharePref(getActivity(),
                                                    "setting", "NOTI_ANTILOST_SW_ITEM_KEY",
                                                    is_antilost_on);
                                            break;
                                    }

                                    // 警告框的设置成功
                                    builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(R.string.tips);
                                    builder.setMessage(R.string.success);
                                    builder.setPositiveButton(getString(android.R.string.ok), null);
                                    builder.show();
                                }

                                break;
                        }
                    }
                }



            };

            // Initial read of the band's MAC. The sync thread reads it again before each connect.
            mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING); //获取地址

            setListeners();
        }

        return rootView;
    }

    /**
     * 将对应checkbox的选中状态取反（恢复到修改前的状态）
     * @param type 同步推送方的类型
     */
    public void setCheckBoxStatus(int type) {
        // With temp false, the ternary gives isChecked ? false : true, so it simply inverts the
        // box. Because the listener fires, the flag and curSynType are updated to match the
        // restored state.
        boolean temp = false;

        switch (type) {
            case 1:
                // needHandler is cleared only around the setChecked call and set back right after.
                // The listener runs synchronously inside setChecked, so it sees the cleared value.
                needHandler = false;
                noti_call_btn.setChecked((noti_call_btn.isChecked()) ? temp : (!temp));
                needHandler = true;
                break;
            case 2:
                needHandler = false;
                noti_missed_btn.setChecked((noti_missed_btn.isChecked()) ? temp : (!temp));
                needHandler = true;
                break;
            case 3:
                needHandler = false;
                noti_sms_btn.setChecked((noti_sms_btn.isChecked()) ? temp : (!temp));
                needHandler = true;
                break;
            case 4:
                needHandler = false;
                noti_email_btn.setChecked((noti_email_btn.isChecked()) ? temp : (!temp));
                needHandler = true;
                break;
            case 5:
                needHandler = false;
                noti_soc_btn.setChecked((noti_soc_btn.isChecked()) ? temp : (!temp));
                needHandler = true;
                break;
            case 6:
                needHandler = false;
                noti_cal_btn.setChecked((noti_cal_btn.isChecked()) ? temp : (!temp));
                needHandler = true;
                break;
            case 7:
                needHandler = false;
                noti_anti_btn.setChecked((noti_anti_btn.isChecked()) ? temp : (!temp));
                needHandler = true;
                break;
        }
    }

    private void findView() {
        tv_title = (TextView) rootView.findViewById(R.id.title);
        top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
        top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);

        btn_left1 = (ImageButton) rootView.findViewById(R.id.btn_left1);
        btn_left2 = (ImageButton) rootView.findViewById(R.id.btn_left2);

        noti_missed_btn = (CheckBox) rootView.findViewById(R.id.noti_missed_btn);
        noti_call_btn = (CheckBox) rootView.findViewById(R.id.noti_call_btn);
        noti_sms_btn = (CheckBox) rootView.findViewById(R.id.btn_sleepsw);
        noti_email_btn = (CheckBox) rootView.findViewById(R.id.noti_email_btn);
        noti_soc_btn = (CheckBox) rootView.findViewById(R.id.noti_social_btn);
        noti_cal_btn = (CheckBox) rootView.findViewById(R.id.noti_cal_btn);
        noti_anti_btn = (CheckBox) rootView.findViewById(R.id.noti_anti_btn);
    }

    private void init() {
        tv_title.setText(getString(R.string.notice_title));
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
        // Each flag is loaded from its "setting" key as a Boolean. These are the same keys mhander
        // writes after a successful sync.
        is_call_on = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_miscall_on = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting",  "NOTI_MISCALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_sms_on = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting",  "NOTI_SMSSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_email_on = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting",  "NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_soc_on = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting",  "NOTI_SOCSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_cal_on = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting",  "NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
        is_antilost_on = (Boolean)ConfigHelper.getSharePref(getActivity(), "setting",  "NOTI_ANTILOST_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);

        // 将复选框的状态都在程序初始化的时候设置进去
        noti_call_btn.setChecked(is_call_on);
        noti_missed_btn.setChecked(is_miscall_on);
        noti_sms_btn.setChecked(is_sms_on);
        noti_email_btn.setChecked(is_email_on);
        noti_soc_btn.setChecked(is_soc_on);
        noti_cal_btn.setChecked(is_cal_on);
        noti_anti_btn.setChecked(is_antilost_on);

        // Listeners are attached only after the saved states have been applied above. Restoring
        // them therefore does not fire onCheckedChanged and start a sync.
        setListeners();
    }

    /**
     * Every checkbox shares ccklis. Only btn_left2 gets a ClickListener here.
     */
    public void setListeners() {
        btn_left2.setOnClickListener(new ClickListener());
        noti_call_btn.setOnCheckedChangeListener(ccklis);
        noti_missed_btn.setOnCheckedChangeListener(ccklis);
        noti_sms_btn.setOnCheckedChangeListener(ccklis);
        noti_email_btn.setOnCheckedChangeListener(ccklis);
        noti_soc_btn.setOnCheckedChangeListener(ccklis);
        noti_cal_btn.setOnCheckedChangeListener(ccklis);
        noti_anti_btn.setOnCheckedChangeListener(ccklis);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "-------->Start");
        super.onStart();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "-------->Pause");
        // Cleared first, so any broadcast still queued before unregistering is ignored.
        Needresponse = false;
        Log.d(TAG, "--NeedResponse is false");
        // Cleanup happens only if bindLeService ran. Setting mIsBind false also makes mhander
        // ignore late success or timeout messages.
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
    public void onDestroy() {
        Log.d(TAG, "----------->Destroy");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "-------->Resume");
        // Binding happens on every resume and is undone in onPause, so bind and unbind calls stay
        // paired. Setting isAlreadyReturn here drops outcomes from a sync that was interrupted by
        // leaving the page.
        bindLeService();
        closeProgressDiag();
        isAlreadyReturn = true;
        IsSyning = false;

        super.onResume();
    }

    //顶部的按钮，点击触发
    public void btn_return1_clicked(View view) {
        Log.d(TAG, ">>>>>>>>>>>return1");
        getActivity().finish();
    }

    public void btn_return2_clicked(View view) {
        btn_left1.setVisibility(View.VISIBLE);
        btn_left2.setVisibility(View.GONE);
    }

    /**
     * 处理按钮事件
     */
    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                //点击的是左边按钮1
                case R.id.btn_left1:
                    Log.d(TAG, "---------onclick return1");
                    // Goes back to MainActivity with dateType "settings_item_key", closes the
                    // hosting activity, and slides the screens out.
                    Intent mIntent = new Intent(getActivity(), MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("dateType", "settings_item_key");
                    mIntent.putExtras(bundle);
                    getActivity().startActivity(mIntent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;

                case R.id.btn_left2:
                    btn_left1.setVisibility(View.VISIBLE);
                    btn_left2.setVisibility(View.GONE);
                    tv_title.setText(getString(R.string.advanced_setting1));
                    sv_advanced.setVisibility(View.VISIBLE);
                    sv_timeformat.setVisibility(View.GONE);
                    sv_lengthunits.setVisibility(View.GONE);
                    sv_weightunits.setVisibility(View.GONE);
                    sv_scrollpushView.setVisibility(View.GONE);
                    sv_dateformat.setVisibility(View.GONE);
                    break;
            }


        }
    }

    @Override
    public void onStop() {
        Log.d(TAG, "STOP...................");
        super.onStop();
    }

    /**
     * 绑定服务
     */
    public void bindLeService() {
        // mIsBind is set before the service actually connects, so mBluetoothLeService can still be
        // null for a short time. The checkbox listener checks for null separately.
        mIsBind = true;
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection, getActivity().BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver, BluetoothLeService.makeGattUpdateIntentFilter());
    }

    // 服务联接接口
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to BluetoothLeService.LocalBinder to get the service instance.
            // onServiceDisconnected clears it again.
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService=" + String.valueOf(mBluetoothLeService));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
            Log.i(TAG, "DISCONNECT...");
        }
    };

    /**
     * 发出命令的序号，以来控制终端设备
     *
     * @param orderType 1.同步推送
     */
    private void sendOrderToDevice(int orderType) {

        // If the service has gone away, nothing is sent, and the pending 18-second timeout later
        // reports failure. orderType 1, the only case, builds the notification-switch command.
        if (mBluetoothLeService != null) {
            byte[] cmd = null; // byte buffer指令
            switch (orderType) {
                // 推送时间
                case 1:
                    cmd = getNotiSwBytes();
                    break;
            }

            mBluetoothLeService.sendDataToPedometer(cmd);
            Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(cmd));
        }
    }

    /**
     * 获得字节要求的设备通知
     *
     * @return 通知开关命令
     */
    private byte[] getNotiSwBytes() {
        // The command frame is 8 bytes. Bytes 0–2 and 7 are fixed, bytes 4–6 stay zero, and byte 3
        // ends up holding the switch bit mask.
        byte[] notiSw = new byte[8];

        notiSw[0] = (byte) 0x6E;
        notiSw[1] = (byte) 0x01;
        notiSw[2] = (byte) 0xB4;
        notiSw[3] = (byte) 0x41;

        notiSw[7] = (byte) 0x8F;

        // Each enabled switch adds one bit, from bit 0 for call to bit 6 for anti-lost. For
        // example, call and SMS on give 0x01 + 0x04 = 0x05. With all seven on the value is 0x7F =
        // 127, which fits in a byte, and += keeps the result as a byte.
        byte onOffByte = 0;
        Log.d(TAG, "getNOtiBytes  original data :" + is_call_on + is_miscall_on
                + is_sms_on + is_email_on + is_soc_on + is_cal_on + is_antilost_on);

        if (is_call_on)
            onOffByte += 0x01;

        if (is_miscall_on)
            onOffByte += (0x01 << 1);

        if (is_sms_on)
            onOffByte += (0x01 << 2);

        if (is_email_on)
            onOffByte += (0x01 << 3);

        if (is_soc_on)
            onOffByte += (0x01 << 4);

        if (is_cal_on)
            onOffByte += (0x01 << 5);

        if (is_antilost_on)
            onOffByte += (0x01 << 6);

        // This assignment replaces the value written to index 3 above, so the mask is what gets
        // sent.
        notiSw[3] = onOffByte;

        return notiSw;
    }

    /**
     * 把通知开关状态上传到服务器
     */
    private Runnable SetNotiSwRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on its own thread, started by parseBytesArray once the band accepts the
            // command. It does network I/O and reports back only by posting to mhander.
            Log.d(TAG, "--Set NotiSwRunable---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(getActivity(), R.raw.server);
            // The endpoint comes from the raw server properties resource under key
            // server.set_notisw, with a built-in default if the key is missing.
            String SET_NOSWI = pu
                    .getPropsObj()
                    .getProperty("server.set_notisw",
                            "http://app-server.example/pedometer/api/sport-info/target/");
            Log.d(TAG, "请求地址：" + SET_NOSWI);
            // 只需要上传用户ID和手环ID
            String userid = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting",
                    "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);

            String mac = ConfigHelper.GetBind_DN(getActivity());

            String noti = getNofiSwstatus();
            // Form body built from the current user id, the bound device name from
            // ConfigHelper.GetBind_DN, and the seven-character switch string from getNofiSwstatus.
            String param = "userId=" + userid + "&watchId="
                    + mac + "&status=" + noti;
            Log.d(TAG, "请求Params：" + param);
            String method = "POST";
            int ret = httpUtil.httpReq(method, SET_NOSWI, param);
            String resultString = httpUtil.httpResponseResult;
            HttpResDataService dataService = new HttpResDataService(
                    getActivity());
            //判断是否成功
            try {
                // commonParse is given the HTTP result, the response text and "200". A return of 0
                // is treated as success, and any other value or an exception falls through to the
                // failure message below.
                int respostatus = dataService.commonParse(ret, resultString,
                        "200");
                Log.i(TAG, "------------->>>:" + respostatus);
                switch (respostatus) {
                    case 0:
                        Log.d(TAG, "upload setnoti successful  !  "
                                + resultString);
                        Message msg = Message.obtain();
                        // A new code is drawn before posting, so the earlier delayed timeout no
                        // longer matches and is ignored.
                        Randomcode = rand.nextInt(10000);
                        msg.what = SynNotiSW_OK;
                        msg.arg1 = Randomcode;
                        mhander.sendMessage(msg);
                        return;
                    default:
                        break;
                }
            } catch (Exception e) {
            }
            // Reached on a non-zero parse status or a swallowed exception. It posts a failure at
            // once, without waiting for the 18-second delay.
            Message msg = Message.obtain();
            Randomcode = rand.nextInt(10000);
            msg.what = SynNotiSW_TIMEOUT;
            msg.arg1 = Randomcode;
            mhander.sendMessage(msg);
        }

        private String getNofiSwstatus() {
            // One '0' or '1' per switch, in the same order as the command bits. For example, call
            // and SMS on give "1010000".
            StringBuilder sb = new StringBuilder();
            if (is_call_on)
                sb.append("1");
            else
                sb.append("0");
            if (is_miscall_on)
                sb.append("1");
            else
                sb.append("0");
            if (is_sms_on)
                sb.append("1");
            else
                sb.append("0");
            if (is_email_on)
                sb.append("1");
            else
                sb.append("0");
            if (is_soc_on)
                sb.append("1");
            else
                sb.append("0");
            if (is_cal_on)
                sb.append("1");
            else
                sb.append("0");
            if (is_antilost_on)
                sb.append("1");
            else
                sb.append("0");
            return sb.toString();
        }
    };

    /**
     * 解析从设备到APP的返回值
     */
    private void parseBytesArray(byte[] byteValues) {
        // Only 6-byte replies with the four expected header bytes are considered. Anything else is
        // ignored, and the 18-second timeout eventually resolves the request.
        if (byteValues.length == 6) {
            if (byteValues[0] == (byte) 0x6E && byteValues[1] == (byte) 0x01 && byteValues[2] == (byte) 0x01
                    && byteValues[3] == (byte) 0xB4) {
                // 设置参数
                if (byteValues[4] == 0) {
                    // A zero status byte means the band accepted the switches. The server upload
                    // then runs off the UI thread, and the request is confirmed only after it
                    // succeeds.
                    new Thread(SetNotiSwRunnable).start();
                } else {
                    // A non-zero status is reported as failure straight away, with a new code so
                    // the pending delayed timeout is ignored.
                    Message msg = Message.obtain();
                    Randomcode = rand.nextInt(10000);
                    msg.what = SynNotiSW_TIMEOUT;
                    msg.arg1 = Randomcode;
                    mhander.sendMessage(msg);
                }
            }
        }
    }

    /**
     * 接收广播：设置了发生变化时，有特征值，或者数据传输到设备
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断是否需要接受广播
            if (!Needresponse) {
                Log.d(TAG, "--Not Need Response");
                return;
            } else {
                // The four action strings must match those BluetoothLeService broadcasts through
                // makeGattUpdateIntentFilter. CONNECTED and DISCONNECTED are only logged.
                String action = intent.getAction();
                Logger.i(TAG, "BroadcastReceiver.action=" + action);

                if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
                    // 已经连接
                    Log.d(TAG, "Connected......................");
                } else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {
                    Log.d(TAG, "DisConnected......................");
                } else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    // 发现
                    Log.d(TAG, "DISCOVERD......................");
                    Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
                    // The command is sent only after services are discovered, because writing
                    // requires the GATT services. Clearing the flag first stops repeated discovery
                    // broadcasts from sending it again.
                    if (isNeedConnect == true) {
                        isNeedConnect = false;
                        retValue = 0;
                        Log.d(TAG, "<<<==orderType:" + orderType);
                        sendOrderToDevice(orderType); // 发出的同步设置命令
                    }

                } else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
                    // The device reply arrives as a byte array in the EXTRA_DATA extra, and
                    // parseBytesArray decides what it means.
                    byte[] datas = intent.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
                    Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(datas));

                    // 进行分析传回的数据
                    parseBytesArray(datas);
                }
            }

        }

    };

    /**
     * 获取到蓝牙打开的结果时，执行的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled Bluetooth-enable request with REQUEST_ENABLE_BT is handled here, by
        // showing a toast. Every other result is passed to the base Fragment.
        Log.d(TAG, "ONActivityReslutrequestcode:" + requestCode);
        // User chose not to enable Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(),
                    R.string.open_bluetooth_device,
                    Toast.LENGTH_SHORT).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 关闭对话框
     */
    private void closeProgressDiag() {
        // Dismissing keeps the dialog instance for reuse by showProgressDiag. Calling this when no
        // dialog was ever shown does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 显示进度对话框
     *
     * @param string 显示的对话框框
     */
    private void showProgressDiag(String string) {
        // The dialog is created once and then shown again on later syncs. On reuse, the message
        // given now is not applied to the existing dialog.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null, string, true,
                    true);
        } else {
            mProgressDialog.show();
        }
        // Touches outside do not close the dialog, but it was created as cancelable, so the back
        // key still can. The sync then keeps running until success or timeout.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }
}
