/*
 * Lets the user switch between metric and imperial units by first pushing the choice to a paired
 * pedometer over Bluetooth LE and then uploading the profile to a server, and it restores the
 * previous selection if either step fails. A click starts a device connection through the bound
 * BluetoothLeService and sets a 15-second timeout. When services are discovered, the GATT receiver
 * sends a format command; parseBytesArray follows a successful reply with a distance-target
 * command, and a successful reply to that starts mRunnable on a worker thread. mRunnable posts its
 * parsed HTTP result to mHandler, which stores height, weight and unit flags on success and
 * otherwise restores lastIsMetrics. The Needresponse, isNeedConnect and isAlreadyReturn flags are
 * shared across these steps, and the service binding and receiver exist only between onResume and
 * onPause.
 */
package cn.selnorex.pedometer.activity;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.Properties;

/**
 * Holds the unit state and the height and weight strings in both unit systems, which are computed
 * once and read by both the upload and mHandler.
 */
public class TabSettingUnitFragment extends Fragment {

    String TAG = getClass().getSimpleName();

    /**
     * Set asynchronously by mServiceConnection after bindLeService, and cleared on disconnect or
     * in unBindLeService; the click handler and sendOrderToDevice check it for null before using
     * it.
     */
    private BluetoothLeService mBluetoothLeService;

    /**
     * Created in onCreateView and used for the network check on click and for the blocking POST in
     * mRunnable, which reads the response body from httpResponseResult afterwards.
     */
    HttpUtil httpUtil;
    View rootView;
    /**
     * Created lazily by showProgressDiag and reused; mHandler closes it for every message it
     * handles.
     */
    ProgressDialog mProgressDialog;

    LinearLayout ll_metrics;
    LinearLayout ll_inch;
    View.OnClickListener clickListener;
    ImageView iv_metrics;
    ImageView iv_inch;

    /**
     * Gates both mGattUpdateReceiver and parseBytesArray; it is set on click and in
     * sendOrderToDevice, and cleared only when the distance-target reply arrives.
     */
    boolean Needresponse = false;//是否有需要蓝牙回复的消息

    /**
     * On any non-success message mHandler copies this back into currentIsMetrics, so the click
     * handler must capture it before currentIsMetrics changes.
     */
    boolean lastIsMetrics = true; // 上次使用的公英制单位
    boolean currentIsMetrics = true;// 当前使用的公英制单位
    /**
     * Both are read once in onCreateView; daymonth sets bit 2 and a time_format of "12" sets bit 0
     * of the format byte in sendOrderToDevice.
     */
    boolean daymonth;//月日显示格式
    String time_format;//时间显示格式

    //同步成功
    final int UploadServiceSuccess = 0;
    //蓝牙设置失败
    final int BluetoothError = 5;

    /**
     * Posted 15 seconds after a click and by mRunnable on an exception; 5 and 6 stay apart from
     * the result codes -4 to 4 and -5 that mHandler also receives.
     */
    final int SYNTIMEOUT = 6;

    /**
     * Metric-unit height and weight strings filled by getHeight and getWeight, sent and stored
     * when currentIsMetrics is true.
     */
    String pWeight;
    String pHeight;

    /**
     * Imperial-unit counterparts, sent and stored when currentIsMetrics is false.
     */
    String eWeight;
    String eHeight;

    /**
     * Also set when the device reports a failure, so a later SYNTIMEOUT neither shows a toast nor
     * reverts the unit again.
     */
    boolean isAlreadyReturn = false;// HTTP是否已经返回

    /**
     * 上传用户信息
     */
    Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on a worker thread started by parseBytesArray because httpReq blocks; its
            // results reach the UI only through mHandler.
            Log.d(TAG, "---mRunnable---");
            String method = "post";

            String params;//请求参数
            PropertiesUtil pu = new PropertiesUtil();
            // The address comes from the server.set.userinfo key in the raw server properties,
            // with the built-in address used when the key is absent.
            pu.initResRawPropFile(getActivity(), R.raw.server);
            Properties prop = pu.getPropsObj();
            String reqUrl = prop.getProperty("server.set.userinfo", "http://app.fitserver.example/sport/api/set_user_info");
            Log.d(TAG, "请求地址：" + reqUrl);

            /*请求服务*/
            String userId = (String) ConfigHelper.getCommonSharePref(getActivity(), "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);

            // The user id is read through getCommonSharePref, while email, name, gender and
            // birthday are read through getSharePref, all from the setting store.
            String email = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_EMAIL_ITEM1", ConfigHelper.DATA_STRING);

            String height = "0";//身高
            String heightUnit;//身高单位，0公制，1英制
            String weight = "0";//体重
            String weightUnit;//体重单位，0公制，1英制


            // Height and weight were converted in onCreateView, so the upload sends whichever pair
            // matches the unit just chosen without reading the prefs again.
            if (currentIsMetrics) {
                height = pHeight;
            } else {
                height = eHeight;
            }
            if (currentIsMetrics) {
                weight = pWeight;
            } else {
                weight = eWeight;
            }

            Log.d("new-test", "cur_h_w " + height + " ," + weight);
            Log.d(TAG, "<<==height>>:" + height);
            Log.d(TAG, "<<==mail>>:" + email);
            // In the upload "0" marks metric and "1" imperial, while mHandler stores "1" for
            // metric and "0" for imperial in the heightunit and weightunit prefs.
            if (currentIsMetrics) {
                heightUnit = "0";
            } else {
                heightUnit = "1";
            }
            if (currentIsMetrics) {
                weightUnit = "0";
            } else {
                weightUnit = "1";
            }
            String nickName = (String) ConfigHelper.getSharePref(getActivity(), "setting", "CURRENT_NAME_ITEM", ConfigHelper.DATA_STRING);
            boolean isMale = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "SEX_ITEM", ConfigHelper.DATA_BOOLEAN);
            String gender;//性别，0男，1女
            if (isMale) {
                gender = "0";
            } else {
                gender = "1";
            }
            String birthday;
            int yr, mth, day;
            yr = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "YEAR_ITEM", ConfigHelper.DATA_INT);
            birthday = String.valueOf(yr) + "-";
            mth = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "MONTH_ITEM", ConfigHelper.DATA_INT);

            day = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "DAY_ITEM", ConfigHelper.DATA_INT);

            // Month and day are appended without padding: year 1990, month 3 and day 7 give
            // "1990-3-7".
            birthday = birthday + mth + "-" + day;

            //拼接请求参数
            StringBuilder sb = new StringBuilder();

            // The body is a single form field, userInfo, whose value is JSON text built by
            // concatenation; nickName fills both userName and nickName, and telephone, city,
            // imgUrl, QQ and weibo are always empty.
            params = sb.append("userInfo={\"userId\":\"").append(userId).append("\"").append(",\"userName\":\"")
                    .append(nickName).append("\"").append(",\"gender\":\"").append(gender).append("\"").append(",\"email\":\"")
                    .append(email).append("\"").append(",\"height\":\"").append(height).append("\"").append(",\"heightUnit\":\"")
                    .append(heightUnit).append("\"").append(",\"weight\":\"").append(weight).append("\"").append(",\"weightUnit\":\"")
                    .append(weightUnit).append("\"").append(",\"birthDay\":\"").append(birthday).append("\"").append(",\"nickName\":\"")
                    .append(nickName).append("\",\"telephone\":\"\",\"city\":\"\",\"imgUrl\":\"\",\"QQ\":\"\",\"weibo\":\"\"}").toString();

            Log.d(TAG, "update params: " + params);
            // httpReq returns the status code that commonParse interprets, and the body is read
            // from httpResponseResult only after it returns, so these two reads must stay in this
            // order.
            int isSuccess = httpUtil.httpReq(method, reqUrl, params);
            String content = httpUtil.httpResponseResult;
            Context context = getActivity();
            // Stops without posting any message when the fragment was detached during the request.
            if (context == null) {
                return;
            }
            HttpResDataService resDataService = new HttpResDataService(context
                    .getApplicationContext());
            // 记录HTTP已经返回
            isAlreadyReturn = true;
            // The request type is passed to commonParse as the string "3".
            int type = 3;
            int result = resDataService
                    .commonParse(isSuccess, content, type + "");

            Log.i(TAG, "------------->>>:" + result);
            try {
                String msg = "";
                // Each parse result becomes the message's what value along with a text that the
                // handler logs; 0 equals UploadServiceSuccess, and every other code makes the
                // handler revert the unit.
                switch (result) {
                    case 0:
                        mHandler.obtainMessage(0,
                                "operation success!").sendToTarget();
                        Intent mIntent = new Intent();
                        break;
                    case 1: {
                        // Known server result codes map to localized strings; any other code, such
                        // as "1234", yields "[1234]ERROR!".
                        String resultCode = resDataService.getResultCode();

                        if ("9999".equals(resultCode)) {
                            msg = getString(R.string.program_exception);
                        } else if ("4001".equals(resultCode)) {
                            msg = getString(R.string.login_username_exist);
                        } else if ("7794".equals(resultCode)) {
                            msg = getString(R.string.nickname_exist);
                        }

                        if ("".equals(msg)) {
                            msg = "[" + resultCode + "]ERROR!";
                        }

                        Log.e(TAG, "msg=>>" + msg);
                        mHandler.obtainMessage(1,
                                msg).sendToTarget();
                        break;
                    }
                    case 2:
                        mHandler.obtainMessage(2,
                                "ERROR RESPOND INFO!").sendToTarget();
                        break;
                    case 3:
                        mHandler.obtainMessage(3,
                                "JSONException!").sendToTarget();
                        break;
                    case -2:
                        mHandler.obtainMessage(-2,
                                "ClientProtocolException!").sendToTarget();
                        break;
                    case -3:
                        mHandler.obtainMessage(-3,
                                "ParseException!").sendToTarget();
                        break;
                    case -4:
                        mHandler.obtainMessage(-4,
                                "IOException!").sendToTarget();
                        break;
                    case -1:
                        mHandler.obtainMessage(-1,
                                "SERVER IS NOT RESPOND!").sendToTarget();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building the messages, for example getString on a detached
                // fragment, is reported as SYNTIMEOUT; because isAlreadyReturn is already true by
                // then, the handler only closes the progress dialog.
                Message msg = Message.obtain();
                msg.what = SYNTIMEOUT;
                mHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Takes the service from its LocalBinder once binding completes; until then a click skips the
     * device connection.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
                    + mBluetoothLeService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBluetoothLeService = null;
            Log.i(TAG, "DISCONNECT...");
        }
    };
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment; the worker threads post here so that views and dialogs are touched only on
     * that thread.
     */
    Handler mHandler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after the fragment is detached are dropped, leaving prefs and
            // views as they are.
            if (getActivity() == null) {
                return;
            }
            // Closes the dialog for every message, including a SYNTIMEOUT that arrives after the
            // outcome has already been reported.
            closeProgressDiag();
            switch (msg.what) {
                case UploadServiceSuccess:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.revisedsuccessfully));
                    // Stores the pair for the chosen unit with the flag "1" for metric and "0" for
                    // imperial, the convention that getHeight, getWeight and onCreateView read
                    // back.
                    if (currentIsMetrics) {
                        ConfigHelper.setSharePref(getActivity(), "setting", "info_height",
                                pHeight);
                        ConfigHelper.setSharePref(getActivity(), "setting", "info_weight",
                                pWeight);
                        ConfigHelper.setSharePref(getActivity(), "setting", "heightunit",
                                "1");
                        ConfigHelper.setSharePref(getActivity(), "setting", "weightunit", "1");
                    } else {
                        ConfigHelper.setSharePref(getActivity(), "setting", "info_height",
                                eHeight);
                        ConfigHelper.setSharePref(getActivity(), "setting", "info_weight",
                                eWeight);
                        ConfigHelper.setSharePref(getActivity(), "setting", "heightunit",
                                "0");
                        ConfigHelper.setSharePref(getActivity(), "setting", "weightunit",
                                "0");
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.server_not_respond));
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    break;
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), (String) msg.obj);
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    break;
                case 2:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "ERROR RESPOND INFO");
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "JSONException");
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "ClientProtocolException");
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), "ParseException");
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getResources().getString(R.string.NetWorkError));
                    if (mProgressDialog != null) mProgressDialog.dismiss();
                    break;
                case 4:
                    Log.d(TAG, (String) msg.obj);
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name),
                            getActivity().getString(R.string.not_network));
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                    }
                    break;
                case BluetoothError:
                    Toast.makeText(getActivity(),
                            getActivity().getString(R.string.setting_failed), Toast.LENGTH_SHORT).show();
                    break;
                case SYNTIMEOUT:
                    // Shows a toast and reaches the revert below only if neither the upload nor a
                    // device failure has answered; otherwise it returns so that an outcome already
                    // reported is not reverted.
                    if (!isAlreadyReturn) {
                        Toast.makeText(getActivity(), getActivity()
                                .getString(R.string.setting_failed), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    return;
                case -5:
                    Toast.makeText(getActivity(), getResources().getString(R.string.again), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
            // Every handled message except success and a late timeout ends here and moves the
            // checkmark back; for example, a failed switch from metric to imperial shows metric
            // again.
            if (msg.what != UploadServiceSuccess) {
                //恢复上次使用的单位
                currentIsMetrics = lastIsMetrics;
                updateView(currentIsMetrics);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        // Inflated without a parent, so no layout params from a container are applied to the root.
        rootView = inflater.inflate(R.layout.tab_setting_unit, null);

        ll_metrics = (LinearLayout) rootView.findViewById(R.id.ll_unit_metrics);
        ll_inch = (LinearLayout) rootView.findViewById(R.id.ll_unit_inch);
        iv_metrics = (ImageView) rootView.findViewById(R.id.iv_unit_metrics);
        iv_inch = (ImageView) rootView.findViewById(R.id.iv_unit_inch);

        // Computes both unit versions of height and weight before any click can upload them; a
        // missing or non-numeric stored value makes Float.parseFloat throw here.
        getHeight();
        getWeight();

        httpUtil = new HttpUtil(getActivity());

        clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reset on each click so that this attempt's timeout can report a failure.
                isAlreadyReturn = false;

                // With no network the selection stays unchanged and only an error dialog appears.
                if (!httpUtil.isNetworkConnected()) {
                    DialogUtil.commonDialog(getActivity(), getActivity().getString(R.string.app_name), getActivity().getString(R.string.NetWorkError));
                } else {

                    BluetoothManager bluetoothManager = (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
                    BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

                    // A disabled adapter only triggers the system enable request; the user has to
                    // click again after Bluetooth is on.
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(
                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        getActivity().startActivity(enableBtIntent);
                    } else {
                        // isBindingPedometer refreshes the shared PublicData flag; with no bound
                        // pedometer the click does nothing more.
                        PublicData.BindingPedometer = PublicData
                                .isBindingPedometer(getActivity(), 3);
                        if (PublicData.BindingPedometer) {

                            // If the service is not connected yet, no connection or timeout
                            // starts, but the switch below still changes the selection and shows
                            // the progress dialog.
                            if (null != mBluetoothLeService) {
                                Thread thread = new Thread() {

                                    @Override
                                    public void run() {
                                        // The connect runs off the UI thread; isNeedConnect makes
                                        // the next services-discovered broadcast send the format
                                        // command, and NeedSynTime is cleared on the service
                                        // before connecting.
                                        Needresponse = true;
                                        isNeedConnect = true;
                                        String mDeviceAddress = (String) ConfigHelper.getSharePref(getActivity(), "setting", "MAC_KEY", ConfigHelper.DATA_STRING);
                                        BluetoothLeService.NeedSynTime = false;
                                        mBluetoothLeService.connect(mDeviceAddress);
                                    }
                                };
                                thread.start();

                                // Replaces any earlier timeout so that only the latest click's
                                // 15-second window can report a failure.
                                mHandler.removeMessages(SYNTIMEOUT);
                                mHandler.sendEmptyMessageDelayed(SYNTIMEOUT, 15000);
                            }
                            Logger.d(TAG, "currentIsMetrics => " + currentIsMetrics);
                            switch (arg0.getId()) {
                                case R.id.ll_unit_metrics://如果点击的是公制
                                    Needresponse = true;
                                    // The previous choice is saved for a possible revert, and the
                                    // view changes before the device confirms.
                                    lastIsMetrics = currentIsMetrics;
                                    currentIsMetrics = true;
                                    updateView(currentIsMetrics);
                                    showProgressDiag();
                                    break;
                                case R.id.ll_unit_inch:
                                    lastIsMetrics = currentIsMetrics;
                                    Needresponse = true;
                                    currentIsMetrics = false;
                                    updateView(currentIsMetrics);
                                    showProgressDiag();
                                    break;
                            }
                        }
                    }
                }
            }
        };
        ll_metrics.setOnClickListener(clickListener);
        ll_inch.setOnClickListener(clickListener);

        // Read only here, so later changes to these prefs take effect only when the view is
        // created again.
        time_format = (String) ConfigHelper.getSharePref(getActivity(), "setting", "time_format_key", ConfigHelper.DATA_STRING);

        daymonth = (Boolean) ConfigHelper.getSharePref(getActivity(), "setting", "isMonthDayKey", ConfigHelper.DATA_BOOLEAN);

        //进入该页面时初始化单位，"0" 为英制
        String units = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);

        // Only "0" selects imperial, so a missing or any other value means metric.
        currentIsMetrics = !"0".equals(units);
        updateView(currentIsMetrics);
        return rootView;
    }

    /**
     * @param isMetrics 是否为公制单位
     * @Description: 设置公英制选中图标的显示及隐藏状态
     */
    private void updateView(boolean isMetrics) {
        if (isMetrics) {
            iv_metrics.setVisibility(View.VISIBLE);
            iv_inch.setVisibility(View.GONE);
        } else {
            iv_metrics.setVisibility(View.GONE);
            iv_inch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to MainActivity with dateType set to settings_item_key, finishes the host activity
     * and applies the slide transition.
     */
    public void btn_return_clicked(View view) {
        Intent mIntent = new Intent(getActivity(), MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("dateType", "settings_item_key");
        mIntent.putExtras(bundle);
        getActivity().startActivity(mIntent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    /**
     * Ignores every broadcast while Needresponse is false, so device traffic outside a unit switch
     * never reaches parseBytesArray.
     */
    private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {

            if (!Needresponse) {
                Log.d(TAG, "--Not Need Response");

            } else {

                String action = intent.getAction();
                Logger.i(TAG, "BroadcastReceiver.action=" + action);

                if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {

                    Log.d(TAG, "Connected......................");

                } else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED".equals(action)) {

                    Log.d(TAG, "DisConnected......................");

                } else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                    Log.d(TAG, "DISCOVERD......................");
                    Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
                    if (isNeedConnect) {
                        // Cleared before sending so a repeated discovery broadcast does not resend
                        // the format command; sendOrderToDevice sets it again and the distance
                        // reply clears it.
                        isNeedConnect = false;
                        /* 同步格式设置 */
                        sendOrderToDevice(1);

                    }
                } else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
                    // The raw reply bytes go to parseBytesArray, which decides the next step of
                    // the exchange.
                    byte[] datas = intent.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
                    Logger.e(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(datas));

                    parseBytesArray(datas);
                }
            }
        }
    };
    /**
     * Set on click and in sendOrderToDevice; the services-discovered branch consumes it once.
     */
    boolean isNeedConnect = false;

    /**
     * Binds with BIND_AUTO_CREATE and registers the receiver with the service's filter; onResume
     * calls it, and onPause undoes it through unBindLeService.
     */
    public void bindLeService() {
        Intent gattServiceIntent = new Intent(getActivity(), BluetoothLeService.class);
        getActivity().bindService(gattServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        getActivity().registerReceiver(mGattUpdateReceiver,
                BluetoothLeService.makeGattUpdateIntentFilter());
    }

    @Override
    public void onResume() {
        bindLeService();
        super.onResume();
    }

    public void unBindLeService() {
        Log.d(TAG, "unBindLeService");
        // Any exception is only printed, so onPause still reaches super.onPause.
        try {
            getActivity().unbindService(mServiceConnection);
            getActivity().unregisterReceiver(mGattUpdateReceiver);
            if(!(mBluetoothLeService ==null)){
                // The service's close() is called before the reference is dropped.
                mBluetoothLeService.close();
            }
            mBluetoothLeService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        unBindLeService();
        super.onPause();
    }

    /**
     * @Description:同步设置时间格式、hfl上设定的公英制单位、gfl的目标公/英里
     */
    private void sendOrderToDevice(int notiSyndata) {
        byte[] bytesToSend = null;
        // Does nothing when the service is not bound; step 1 sends the five-byte format command,
        // and step 2 sends the nine-byte distance target built by GetDistanceBytes.
        if (mBluetoothLeService != null) {
            isNeedConnect = true;
            Needresponse = true;
            switch (notiSyndata) {
                case 1:
                    // Bit 0 marks 12-hour time, bit 1 imperial and bit 2 daymonth: 12-hour
                    // imperial without daymonth gives 0b011, which is 3.
                    byte settingByte = 0b00000000;
                    if ("12".equals(time_format)) {
                        settingByte |= 0x01;
                    }

                    if (!currentIsMetrics) { // 英制适配
                        settingByte |= 0b00000010;
                    }

                    if (daymonth) {
                        settingByte |= 0b00000100;
                    }

                    // The third byte, 52, is the value parseBytesArray looks for at index 3 of the
                    // reply.
                    bytesToSend = new byte[]{110, 1, 52, settingByte, -113};
                    break;
                case 2:

                    // 同步总目标
                    int totalTargetDistance = (Integer) ConfigHelper.getSharePref(getActivity(), "setting", "total_target_distance_key", ConfigHelper.DATA_INT);//完成的距离数值
                    // A target of zero or less falls back to 5.
                    if (totalTargetDistance <= 0) {
                        totalTargetDistance = 5;
                    }
                    // Imperial sends the target converted from miles to whole meters, while metric
                    // sends it times 1000: a target of 5 gives 8046 (from 8046.72) or 5000.
                    double distance = 1609.344 * Integer.valueOf(totalTargetDistance);
                    int distance_meters = (int) distance;

                    int gfl;
                    if (!currentIsMetrics) {
                        gfl = distance_meters;
                        bytesToSend = GetDistanceBytes(gfl);
                    } else {
                        gfl = Integer.valueOf(totalTargetDistance) * 1000;
                        bytesToSend = GetDistanceBytes(gfl);
                    }
                    break;
                default:
                    break;
            }
            mBluetoothLeService.sendDataToPedometer(bytesToSend);
            Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(bytesToSend));
        }
    }

    /**
     * A successful reply to the format command sends the distance target, and a successful reply
     * to the target starts the upload; a reply of any other length or header is ignored.
     */
    private void parseBytesArray(byte[] bytes) {
        if (!Needresponse) {
            Logger.d(TAG, "not need response");
        } else if (bytes.length == 6
                && bytes[0] == 110
                && bytes[1] == 1
                && bytes[2] == 1
                && bytes[3] == 52) {// 同步完格式设置后的回复
            // Index 4 carries the status, with 0 meaning success; on failure isAlreadyReturn is
            // set so the pending timeout stays silent, and BluetoothError reverts the unit.
            if (bytes[4] == 0) {// 成功
                sendOrderToDevice(2);
            } else {// 失败
                isAlreadyReturn = true;
                mHandler.sendEmptyMessage(BluetoothError);
            }
        } else if (bytes.length == 6
                && bytes[0] == 110
                && bytes[1] == 1
                && bytes[2] == 1
                && bytes[3] == -94) {// 总目标距离设置完毕后的回复
            // Both flags drop before the status is checked, so later broadcasts are ignored
            // whatever the outcome.
            isNeedConnect = false;
            Needresponse = false;
            if (bytes[4] == 0) {// 成功
                // The timeout is cancelled only here, just before the upload, which reports its
                // own outcome through mHandler.
                mHandler.removeMessages(SYNTIMEOUT);
                Thread thread = new Thread(mRunnable);
                thread.start();
            } else {// 失败
                isAlreadyReturn = true;
                mHandler.sendEmptyMessage(BluetoothError);
            }
        }
    }


    /**
     * Builds a nine-byte frame with fixed bytes at indexes 0 to 3 and 8 and the distance in bytes
     * 4 to 7, taken from intToByteArray indexes 3, 2, 1 and 0 in that order; the -94 at index 2 is
     * what parseBytesArray matches at index 3 of the reply.
     */
    public static byte[] GetDistanceBytes(int Distance) {

        byte bytes[] = new byte[9];

        bytes[0] = 110;

        bytes[1] = 1;

        bytes[2] = -94;

        bytes[3] = 2;

        bytes[8] = -113;

        bytes[4] = NumberUtils.intToByteArray(Distance)[3];

        bytes[5] = NumberUtils.intToByteArray(Distance)[2];

        bytes[6] = NumberUtils.intToByteArray(Distance)[1];

        bytes[7] = NumberUtils.intToByteArray(Distance)[0];

        return bytes;
    }

    private void getHeight() {
        // 读取保存的身高及单位，换算出公英制两种值
        String sheight = (String) ConfigHelper.getSharePref(getActivity(), "setting", "info_height", ConfigHelper.DATA_STRING);
        String heightUnitValue = (String) ConfigHelper.getSharePref(getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING);

        // The stored value is truncated to an int first, so a stored 70.9 is handled as 70.
        int heightValue = (int) Float.parseFloat(sheight);

        // 英制
        if ("0".equals(heightUnitValue)) {
            // From imperial, 70 gives eHeight "70" and pHeight (int)(1778.0) / 10.0, which is
            // "177.8"; heightVal_unit becomes 0.
            eHeight = heightValue + "";// 英制的值
            // 对其保留一位精度处理
            pHeight = (int) (heightValue * 2.54 * 10) / 10.0 + "";// 公制的值
            PublicData.heightVal_unit = 0;
        } else {
            // 公制
            pHeight = heightValue + "";// 公制的值
            // From metric, 175 × 0.3937008 = 68.9, truncated to "68", so no decimal is kept here,
            // unlike pHeight.
            eHeight = (int) (heightValue * 0.3937008) + "";// 英制的值
            PublicData.heightVal_unit = 1;
        }
    }

    /**
     * Unlike getHeight, this reuses the stored string unchanged for its own unit and keeps one
     * decimal, rounded down, only for the converted value.
     */
    private void getWeight() {
        // 读取保存的体重及单位，换算出公英制两种值
        String sweight = (String) ConfigHelper.getSharePref(getActivity(), "setting", "info_weight", ConfigHelper.DATA_STRING);
        String weightUnitValue = (String) ConfigHelper.getSharePref(getActivity(), "setting", "weightunit", ConfigHelper.DATA_STRING);
        float weightValue = Float.parseFloat(sweight);

        if ("0".equals(weightUnitValue)) {
            eWeight = sweight;
            // From imperial, 150 × 0.4535924 × 10 = 680.39, truncated to 680, so pWeight is
            // "68.0".
            pWeight = (int) (weightValue * 0.4535924 * 10) / 10.0 + "";
            PublicData.weightVal_unit = 0;
        } else {
            // 公制
            pWeight = sweight;
            // From metric, 70 × 2.2046226 × 10 = 1543.23, truncated to 1543, so eWeight is
            // "154.3".
            eWeight = (int) (weightValue * 2.2046226 * 10) / 10.0 + "";
            PublicData.weightVal_unit = 1;
        }
    }

    /**
     * Creates the dialog once as indeterminate and cancelable by Back, then reuses it; touches
     * outside never dismiss it, so only mHandler or Back closes it.
     */
    private void showProgressDiag() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(getActivity(), null,
                    getActivity().getString(R.string.syndata), true, true);
        } else {
            mProgressDialog.show();
        }
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    private void closeProgressDiag() {
        // Dismissing keeps the instance, so showProgressDiag can show the same dialog again.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
