/*
 * Runs the login screen: it checks the entered account and password, submits them, and then drives
 * a chain of background requests that load the token, goal, reminders, firmware version,
 * notification switches and sync switch before opening the main or device-setup screen. Each step
 * is a Runnable on its own new thread that parses its reply from the shared httpUtil and then
 * starts the next step, so the chain's requests go out one after another. Work that touches the UI
 * or saved firmware versions returns to the main thread through regHandler. When regHandler
 * reaches its success branch, it also starts pulling sport data through CloudDataService, whose
 * replies arrive on getDataHandler and may request further windows ending at the stored sync start
 * day. Settings fetched along the way are written to the "setting" shared preferences, with
 * switch-off values stored when a reply cannot be used.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.utils.AppManager;
import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.call.CallReceiver;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.HttpResDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：登陆的Activity
 */
public class LoginActivity extends Activity {
    private static final String TAG = "LoginActivity";
    // 显示登录时出现的进度条
    private ProgressDialog loginProgressDialog = null;
    /**
     * Local database access; used to wipe cached sports and sleep data when a different account
     * logs in, and by parseData to replace cached hourly sport records inside the current window.
     */
    private DBService dbService;
    /**
     * Shared by every request runnable, each of which reads httpResponseResult straight after its
     * own call; this holds because each step starts the next only after it has parsed its reply.
     * onCreate replaces this instance with one built from the activity context.
     */
    private HttpUtil httpUtil = new HttpUtil();
    /**
     * Scales view sizes in initViewSize, so it must exist before initView runs.
     */
    private UIHelper mUiHelper;
    /**
     * Built in onCreate with getDataHandler as its callback target; updateLocalData creates one
     * itself if it is still null.
     */
    private CloudDataService cloudDataService = null;
    /**
     * Copy of the last sport-data reply body, taken from cloudDataService in getDataHandler; the
     * runnables' local respondBody variables shadow it.
     */
    public String respondBody = "";

    private final int CLOUD_GET_FAIL = 5604;
    private final int CLOUD_GET_SUCCESS = 5605;
    /**
     * Message code for regHandler after the firmware check; it is kept apart from the small codes
     * 0, 1, 3 and -1 to -4 that regHandler also switches on.
     */
    private final int GET_NEW_FW = 5607;

    /**
     * Bounds of the sport-data window last requested by updateLocalData, as day numbers; this
     * class turns them into dates by multiplying by 24*3600*1000 ms. Both stay 0 until the first
     * request.
     */
    private long SynDate_Begin = 0;
    private long SynDate_End = 0;
    private String SynDate_BeginS = "";
    private String SynDate_EndS = "";

    /**
     * Set once the first sport-data reply is handled and never reset here; it stops the 5-second
     * retries in getDataHandler's default branch.
     */
    private boolean IsGetDataSuccss = false;
    /**
     * Server day taken from the last reply's servertime, or -1 when that field is missing or
     * unreadable; passed along when the synced range is recorded.
     */
    private long serverCurDate = 0;
    private Intent mIntent;
    /**
     * End day of the next window that updateLocalData requests: today's local day after login,
     * then the stored sync start day for each further window.
     */
    private long LastStartDate = 0;
    private boolean firstEnter = true;
    /**
     * Firmware version string written by the CheckNewFirmWare worker thread and read on the main
     * thread in regHandler's GET_NEW_FW branch, which only runs after the worker has sent its
     * message.
     */
    private String serverFWVer = "";
    /**
     * Reused list of hourly records from the latest reply; parseData clears it before every parse.
     */
    private List<SportDataCache> mSportDataCacheList;
    /**
     * Raw offset of the default time zone in milliseconds, set in onCreate; getRawOffset leaves
     * out daylight saving, so local day numbers here use standard time.
     */
    private int offset = 0;
    private Thread loginThread;
    private boolean canLoginProc = true;
    public boolean isShowMsgTip = false;
    private CallReceiver callReceiver;
    /**
     * Set in onDestroy; delayed sport-data retries and showCommonDialog check it so nothing runs
     * against a destroyed screen.
     */
    private boolean mActivityIsDestory = false;
    /**
     * 登录——用户面板
     */
    private EditText login_email;
    /**
     * 登录——密码面板
     */
    private EditText login_password;
    /**
     * 登录底部——登录按钮
     */
    private Button btn_login;
    private LinearLayout mll_logininfo;
    /**
     * 登录底部——忘记密码按钮
     */
    private TextView login_forgot_password;

    // 主界面顶部的电量和时间显示
    private TextView top_title_battery, top_title_time;
    // 顶部中间显示文字
    private TextView tv_title;
    private String[] titles;

    /**
     * 登录：“线程启动器”
     */
    Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "---loginRunnable---");
            // Every step reloads R.raw.server and falls back to its built-in default address when
            // the key is absent.
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(LoginActivity.this, R.raw.server);
            // 从资源文件中获取服务地址
            String url = pu.getPropsObj().getProperty("server.login.address",
                    "http://app.example/sport/api/login");
            Log.d(TAG, "请求地址：" + url);
            int respondStatus = 0;
            String method = "post";
            // Both values are percent-encoded with Uri.encode, so characters such as & or = in the
            // password cannot break the form body; only the account is trimmed.
            String params = "account="
                    + Uri.encode(login_email.getText().toString().trim()) + "&password="
                    + Uri.encode(login_password.getText().toString());
            // 请求服务端
            respondStatus = httpUtil.httpReq(method, url, params);
            String respondBody = httpUtil.httpResponseResult;
            int result;
            HttpResDataService httpResDataService;
            httpResDataService = new HttpResDataService(getApplicationContext());
            Log.d(TAG, "login get  respondBody:" + respondBody);
            // commonParse reduces the status and body to a code: 0 is success, 1 is a server-side
            // error whose code is then read from getResultCode, and the remaining values select
            // the failure messages below.
            result = httpResDataService.commonParse(respondStatus, respondBody, "2");
            Log.i(TAG, "------------->>>:" + result);
            switch (result) {
                // The credentials are saved as typed, untrimmed, so that initView can refill the
                // fields and auto-login next time; the token request follows.
                case 0:
                    // 保存登录的用户名和密码
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "login_username_key", login_email.getText().toString());
                    ConfigHelper
                            .setSharePref(LoginActivity.this, "setting", "login_password_key",
                                    login_password.getText().toString());
                    new Thread(GetTokenRunnable).start();
                    break;
                case 1:
                    String msg = "";
                    String resultCode = httpResDataService.getResultCode();
                    if ("1101".equals(resultCode))// 您的邮箱地址或用户名填写错误！
                        msg = getString(R.string.login_username_wrong);
                    else if ("1102".equals(resultCode))// 您的用户名已存在！
                        msg = getString(R.string.login_username_exist);
                    else if ("1105".equals(resultCode))// 您的邮箱地址已存在！
                        msg = getString(R.string.email_exist);
                    // A result code without its own string is still reported, shown in brackets
                    // before ERROR!.
                    if ("".equals(msg))
                        msg = "[" + resultCode + "]ERROR!";
                    Log.e(TAG, "msg=>>" + msg);
                    regHandler.obtainMessage(1, msg).sendToTarget();
                    break;
                // The remaining results are sent to regHandler with the result number as the
                // message what, for regHandler to act on.
                case 2:
                    regHandler.obtainMessage(2, "ERROR RESPOND INFO!").sendToTarget();
                    break;
                case -1:
                    regHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!").sendToTarget();
                    break;
                case -2:
                    regHandler.obtainMessage(-2, "ClientProtocolException!").sendToTarget();
                    break;
                case -3:
                    regHandler.obtainMessage(-3, "ParseException!").sendToTarget();
                    break;
                case -4:
                    regHandler.obtainMessage(-4, "IOException!").sendToTarget();
                    break;
                case 3:
                    regHandler.obtainMessage(3, "JSONException!").sendToTarget();
                    break;
            }
        }
    };

    /**
     * 获取目标的接口
     */
    Runnable GetGoalRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "--GetGoalRunable---");
            int respondStatus = 0;
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(LoginActivity.this, R.raw.server);
            // 从配置文件中获取地址
            String url = pu.getPropsObj().getProperty("server.goal.get",
                    "http://app.example/selnorex/api/sport-info/target/");
            Log.d(TAG, "请求地址：" + url);

            // 每次请求数据都要添加当前登录用户的ID
            String uid = (String) ConfigHelper.getCommonSharePref(LoginActivity.this,
                    "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            String params = "personId=" + uid;

            // The user id becomes the last path segment of this GET request.
            url = url + '/' + uid;
            // 请求服务器。。。
            respondStatus = httpUtil.httpGetReq(url);
            String respondBody = httpUtil.httpResponseResult;
            HttpResDataService httpResDataService =
                    new HttpResDataService(getApplicationContext());
            // The goal reply is parsed with code "6"; whatever commonParse returns, the chain
            // moves on to the reminder step, so a failed goal fetch never stops login.
            int result = httpResDataService.commonParse(respondStatus, respondBody, "6");
            Log.i(TAG, "------------->>>:" + result);

            switch (result) {
                case 0:
                    new Thread(GetRemindRunnable).start();
                    break;
                default:
                    // 解析失败后默默得继续
                    new Thread(GetRemindRunnable).start();
                    break;
            }
        }
    };

    /**
     * 直接转到获取“提醒开关”
     */
    Runnable GetSleepTimeRunnable = new Runnable() {

        @Override
        public void run() {
            // Makes no request of its own and only hands control to the notification-switch step.
            new Thread(GetNotiSwRunnable).start();
        }
    };

    /**
     * 直接转到获取“同步开关”
     */
    Runnable GetInactivityRunnable = new Runnable() {

        @Override
        public void run() {
            // Makes no request of its own; it hands over to the sync-switch step, so the
            // notification step always leads on to GetAlwaysOnRunnable.
            new Thread(GetAlwaysOnRunnable).start();
        }
    };

    /**
     * 获取“提醒开关”的接口
     */
    Runnable GetNotiSwRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "--Get NotiSwRunable---");
            int respondStatus = 0;
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(LoginActivity.this, R.raw.server);
            String url = pu.getPropsObj().getProperty("server.get_notisw",
                    "http://app.example/selnorex/api/sport-info/target/");
            Log.d(TAG, "请求地址：" + url);
            // 每次请求数据都要添加当前登录用户的ID
            String uid = (String) ConfigHelper.getCommonSharePref(LoginActivity.this,
                    "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            // Switch requests identify both the user and the bound watch, the latter taken from
            // GetBind_DN.
            String watchId = ConfigHelper.GetBind_DN(LoginActivity.this);
            String params = "userId=" + uid + "&watchId=" + watchId;
            Log.d(TAG, "请求Params：" + params);
            String method = "POST";
            // 发送请求给服务端获取提醒开关
            respondStatus = httpUtil.httpReq(method, url, params);
            String respondBody = httpUtil.httpResponseResult;
            HttpResDataService hrds = new HttpResDataService(LoginActivity.this);
            // An exception thrown here is swallowed and leaves the stored switches untouched;
            // parseNotiSwData catches its own errors.
            try {
                int result = hrds.commonParse(respondStatus, respondBody, "200");
                Log.i(TAG, "------------->>>:" + result);
                switch (result) {
                    case 0:
                        Log.d(TAG, "sleeptime  " + respondBody);
                        parseNotiSwData(respondBody);
                        break;
                    // Any non-zero parse code turns all seven notification switches off.
                    default:
                        ConfigHelper
                                .setSharePref(LoginActivity.this, "setting",
                                        "NOTI_CALLSW_ITEM_KEY", false);
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "NOTI_MISCALLSW_ITEM_KEY", false);
                        ConfigHelper
                                .setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY",
                                        false);
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "NOTI_EMAILSW_ITEM_KEY", false);
                        ConfigHelper
                                .setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY",
                                        false);
                        ConfigHelper
                                .setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY",
                                        false);
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "NOTI_ANTILOST_SW_ITEM_KEY", false);
                        break;

                }
            } catch (Exception ex) {

            }

            // Runs whatever the reply was, so the sync-switch and main-screen steps always follow.
            new Thread(GetInactivityRunnable).start();
        }

        // Reads a seven-character status string from data and stores one switch per character,
        // positions 0 to 6 mapping in order to NOTI_CALLSW, NOTI_MISCALLSW, NOTI_SMSSW,
        // NOTI_EMAILSW, NOTI_SOCSW, NOTI_CALSW and NOTI_ANTILOST_SW item keys. '0' means off and
        // any other character on, so "1010001" turns on the first, third and last. A reply missing
        // result, message or data returns with no change; a result other than "0", a status of
        // another length, or any exception turns all seven off.
        private void parseNotiSwData(String respondBody) {
            try {
                // Cheap text check before JSON parsing: without all three quoted keys the stored
                // switches stay as they are.
                if (((respondBody.indexOf("\"result\"")) == -1) || ((respondBody.indexOf("\"message\"")) == -1)
                        || ((respondBody.indexOf("\"data\"")) == -1)) {
                    return;
                }
                JSONObject jsonObj = new JSONObject(respondBody);
                String result = jsonObj.getString("result");
                if ("0".equals(result)) {
                    JSONObject jsonObj1 = jsonObj.getJSONObject("data");
                    if ((jsonObj1 != null) && (!"".equals(jsonObj1))) {
                        // status 为7位的开关串，每一位对应一个提醒开关
                        String noTiSw = jsonObj1.getString("status");
                        // A null string or one of another length, such as six characters, cannot
                        // be mapped by position, so everything is switched off instead.
                        if ((noTiSw == null) || (noTiSw.length() != 7)) {
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_CALLSW_ITEM_KEY", false);
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_MISCALLSW_ITEM_KEY", false);
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_SMSSW_ITEM_KEY", false);
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_EMAILSW_ITEM_KEY", false);
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_SOCSW_ITEM_KEY", false);
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_CALSW_ITEM_KEY", false);
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_ANTILOST_SW_ITEM_KEY", false);
                            return;
                        }
                        if ('0' == noTiSw.charAt(0))
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_CALLSW_ITEM_KEY", false);
                        else
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_CALLSW_ITEM_KEY", true);

                        if ('0' == noTiSw.charAt(1))
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_MISCALLSW_ITEM_KEY", false);
                        else
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_MISCALLSW_ITEM_KEY", true);

                        if ('0' == noTiSw.charAt(2))
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_SMSSW_ITEM_KEY", false);
                        else
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_SMSSW_ITEM_KEY", true);

                        if ('0' == noTiSw.charAt(3))
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_EMAILSW_ITEM_KEY", false);
                        else
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_EMAILSW_ITEM_KEY", true);

                        if ('0' == noTiSw.charAt(4))
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_SOCSW_ITEM_KEY", false);
                        else
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_SOCSW_ITEM_KEY", true);

                        if ('0' == noTiSw.charAt(5))
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_CALSW_ITEM_KEY", false);
                        else
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_CALSW_ITEM_KEY", true);

                        if ('0' == noTiSw.charAt(6))
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_ANTILOST_SW_ITEM_KEY", false);
                        else
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "NOTI_ANTILOST_SW_ITEM_KEY", true);
                    }
                } else {
                    // The server answered with a result other than "0"; all switches go off.
                    ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY",
                            false);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "NOTI_MISCALLSW_ITEM_KEY", false);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY",
                            false);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "NOTI_EMAILSW_ITEM_KEY", false);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY",
                            false);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY",
                            false);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "NOTI_ANTILOST_SW_ITEM_KEY", false);
                }
            } catch (Exception ex) {
                // Also covers a missing data object or status field, since getJSONObject and
                // getString throw instead of returning null.
                ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_CALLSW_ITEM_KEY",
                        false);
                ConfigHelper.setSharePref(LoginActivity.this, "setting",
                        "NOTI_MISCALLSW_ITEM_KEY", false);
                ConfigHelper
                        .setSharePref(LoginActivity.this, "setting", "NOTI_SMSSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(LoginActivity.this, "setting", "NOTI_EMAILSW_ITEM_KEY",
                        false);
                ConfigHelper
                        .setSharePref(LoginActivity.this, "setting", "NOTI_SOCSW_ITEM_KEY", false);
                ConfigHelper
                        .setSharePref(LoginActivity.this, "setting", "NOTI_CALSW_ITEM_KEY", false);
                ConfigHelper.setSharePref(LoginActivity.this, "setting",
                        "NOTI_ANTILOST_SW_ITEM_KEY", false);
            }

        }
    };

    /**
     * 在主线程跳转到主界面
     */
    Runnable GetFirmWareVerRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "-- GetFirmWareVerRunnable ---");
            // start2MainActivity dismisses a dialog and starts activities, so it is posted to the
            // main thread through regHandler instead of running on this worker thread.
            regHandler.post(new Runnable() {
                @Override
                public void run() {
                    start2MainActivity();
                }
            });
        }
    };

    /**
     * 跟用户账户相关的：“获取认证”的接口
     */
    Runnable GetTokenRunnable = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "--GetTokenRunable---");
            int respondStatus = 0;
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(LoginActivity.this, R.raw.server);
            Properties props = pu.getPropsObj();
            // 获取当前用户的ID
            String userId = (String) ConfigHelper.getCommonSharePref(LoginActivity.this,
                    "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            // 获取当前用户app的applyCode
            String password = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting",
                    "current_password_item_key", ConfigHelper.DATA_STRING);
            String url = props.getProperty("server.access.token",
                    "http://app.example/selnorex/api/token");
            // The user id becomes the last path segment and the applyCode goes in the POST body.
            url = url + "/" + userId;
            String Params = "appId=YOUR_APP_ID&applyCode=" + password;

            Log.d(TAG, "请求地址：" + url);
            // 发送请求
            respondStatus = httpUtil.httpReq("POST", url, Params);
            String respondBody = httpUtil.httpResponseResult;
            HttpResDataService httpResDataService =
                    new HttpResDataService(getApplicationContext());
            int result = httpResDataService.commonParse(respondStatus, respondBody, "8");
            Log.i(TAG, "------------->>>:" + result);
            // On success the chain continues with the goal step. Any other code skips the goal,
            // reminder and firmware steps and goes straight to regHandler's success branch, which
            // still runs the settings steps and opens the next screen.
            switch (result) {
                case 0:
                    new Thread(GetGoalRunnable).start();
                    break;

                default:
                    regHandler.obtainMessage(0, "LOGIN SUCCESS!").sendToTarget();
                    break;
            }

        }
    };

    /**
     * 获取“同步开关”的接口。
     */
    Runnable GetAlwaysOnRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "--GetAlwaysOnRunnable---");
            int respondStatus = 0;
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(LoginActivity.this, R.raw.server);
            String url = pu.getPropsObj().getProperty("server.get_syncsw",
                    "http://app.example/selnorex/api/sport-info/target/set");
            String method = "post";
            // This step reads the user and watch through PublicData.appContext2 instead of the
            // activity, and writes ALWAYS_ON_KEY through that context as well.
            String uid = (String) ConfigHelper.getCommonSharePref(
                    PublicData.appContext2, "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
            String watchId = ConfigHelper.GetBind_DN(PublicData.appContext2);
            Log.d(TAG, "请求地址：" + url);
            String params = "userId=" + uid + "&watchId=" + watchId;
            Log.d(TAG, "请求Params：" + params);
            respondStatus = httpUtil.httpReq(method, url, params);
            String respondBody = httpUtil.httpResponseResult;
            HttpResDataService hrds = new HttpResDataService(getApplicationContext());
            int result = hrds.commonParse(respondStatus, respondBody, "200");
            Log.i(TAG, "------------->>>:" + result);
            Message msg = Message.obtain();
            // Code 0 passes the body to parseSyncONSwData; any other code stores ALWAYS_ON_KEY as
            // false.
            switch (result) {
                case 0:

                    parseSyncONSwData(respondBody);
                    break;

                default:
                    ConfigHelper.setSharePref(PublicData.appContext2, "setting", "ALWAYS_ON_KEY",
                            false);
                    break;
            }

            // Last settings step; it is always followed by the hop to the main screen.
            new Thread(GetFirmWareVerRunnable).start();
        }
    };

    /**
     * 获取提醒信息的接口
     */
    Runnable GetRemindRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "--GetRemindRunable---");
            int respondStatus = 0;
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(LoginActivity.this, R.raw.server);
            String url = pu.getPropsObj().getProperty("server.remind.get",
                    "http://remind.example/sport/api/get_remind_info");
            Log.d(TAG, "请求地址：" + url);
            // 每次请求数据都要添加当前登录用户的ID
            String uid = (String) ConfigHelper.getCommonSharePref(LoginActivity.this,
                    "setting", "CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);

            String watchId = ConfigHelper.GetBind_DN(LoginActivity.this);
            String params = "userId=" + uid + "&watchId=" + watchId;
            Log.d(TAG, "请求地址：" + url + "params" + params);
            respondStatus = httpUtil.httpReq("post", url, params);
            String respondBody = httpUtil.httpResponseResult;
            HttpResDataService hrds = new HttpResDataService(LoginActivity.this);
            // Here the parse result is only logged; the firmware check always follows.
            int result = hrds.commonParse(respondStatus, respondBody, "10");
            Log.i(TAG, "------------->>>:" + result);
            new Thread(CheckNewFirmWare).start();
        }
    };

    /**
     * Get data Handler
     */
    private Handler getDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any what other than 0 counts as a failed fetch. A retry of updateLocalData is queued
            // 5 seconds later, and it is skipped if a fetch has already succeeded or the activity
            // is gone; onDestroy also clears the queue.
            switch (msg.what) {
                default:
                    getDataHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!IsGetDataSuccss && !mActivityIsDestory) {
                                updateLocalData();
                            }
                        }
                    }, 5000);
                    break;
                // what 0 means the reply is in cloudDataService.respondBody. It is parsed into the
                // local cache, the synced range is recorded, and listeners receive the
                // DOWNLOAD_SPORTDATA_OK broadcast.
                case 0:
                    IsGetDataSuccss = true;
                    Log.d(TAG, "get data success\nresult data :" + cloudDataService.respondBody);
                    respondBody = cloudDataService.respondBody;
                    parseData(respondBody);
                    // Both bounds are positive only after updateLocalData has set a window, so a
                    // success arriving before any request records nothing.
                    if ((SynDate_End > 0) && (SynDate_Begin > 0)) {
                        Log.d(TAG, "appcontext" + PublicData.appContext2 + SynDate_Begin + ","
                                + SynDate_End + "," + serverCurDate);
                        CommonUtil.setSynSportDateToLocal(PublicData.appContext2, SynDate_Begin,
                                SynDate_End, serverCurDate);
                        Log.d(TAG, "appcontext2" + PublicData.appContext2);
                    }
                    TabSportsNewActivity.getCurMothDataOK = true;
                    broadcastUpdate("cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK");

                    // If BEGIN_SYNSPORTDATE cannot be read as a Long, startDate_old stays 0 and
                    // the gap below is far above 93, so the screen simply closes.
                    long startDate_old = 0;
                    try {
                        startDate_old = (Long) ConfigHelper.getSharePref(PublicData.appContext2,
                                "setting", "BEGIN_SYNSPORTDATE", ConfigHelper.DATA_LONG);
                    } catch (Exception ex) {
                    }

                    // Gap in days between today and the stored sync start. Under 93, another
                    // window ending at that day is fetched after 10 s with message tips off;
                    // otherwise the activity finishes after 2 s. For example, today 19000 and
                    // stored 18969 give a gap of 31, so the next window runs from 18938 to 18969.
                    if (TimesrUtils.getUnixDate((System.currentTimeMillis() + offset) / 1000)
                            - startDate_old < 93) {
                        LastStartDate = startDate_old;
                        getDataHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cloudDataService.isShowMsgTip = false;
                                updateLocalData();
                            }
                        }, 10000);
                    } else {
                        getDataHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);

                    }
                    break;
            }
        }
    };
    /**
     * 登录结果处理Handler
     */
    private Handler regHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread; the what values are the login result codes plus GET_NEW_FW.
            switch (msg.what) {
                // Reached from the firmware branch below, or directly when the token request
                // fails. It clears the logout flag so the next start auto-logs in, and copies the
                // goals held in PublicData into preferences.
                case 0:
                    Log.d(TAG, (String) msg.obj);
                    /**
                     * 登录成功后，保存目标并继续获取设置，最后跳转到主界面
                     */
                    ConfigHelper.setSharePref(LoginActivity.this, "setting", "logout_key", 0);
                    PublicData.InitDragListData(getApplicationContext());
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "total_target_steps_key", PublicData.cloud_goal_step);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "total_target_distance_key", PublicData.cloud_goal_dis);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "total_target_calories_key", PublicData.cloud_goal_cal);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "total_target_active_minutes_key", PublicData.cloud_goal_activity);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "total_target_sleep_key", PublicData.cloud_goal_sleep);
                    // refresh the local sport data, from today back
                    LastStartDate = TimesrUtils.getUnixDate((System.currentTimeMillis() + offset) / 1000);
                    updateLocalData();
                    // The settings chain runs on a worker thread while sport data loads, and it
                    // ends in start2MainActivity.
                    new Thread(GetNotiSwRunnable).start();
                    break;
                // Error branches show a dialog and close the progress dialog, leaving the user on
                // this screen to try again.
                case 1:
                    Log.d(TAG, (String) msg.obj);
                    showCommonDialog((String) msg.obj);
                    if (loginProgressDialog != null) {
                        loginProgressDialog.dismiss();
                    }
                    break;
                case 3:
                    Log.d(TAG, (String) msg.obj);
                    showCommonDialog(getResources().getString(R.string.not_network));
                    if (loginProgressDialog != null) {
                        loginProgressDialog.dismiss();
                    }
                    break;
                case -1:
                    Log.d(TAG, (String) msg.obj);
                    showCommonDialog(getResources().getString(R.string.server_not_respond));
                    if (loginProgressDialog != null) {
                        loginProgressDialog.dismiss();
                    }
                    break;
                case -2:
                    Log.d(TAG, (String) msg.obj);
                    showCommonDialog("ClientProtocolException");
                    if (loginProgressDialog != null) {
                        loginProgressDialog.dismiss();
                    }
                    break;
                case -3:
                    Log.d(TAG, (String) msg.obj);
                    showCommonDialog("ParseException");
                    if (loginProgressDialog != null) {
                        loginProgressDialog.dismiss();
                    }
                    break;
                case -4:
                    Log.d(TAG, (String) msg.obj);
                    showCommonDialog(getResources().getString(R.string.NetWorkError));
                    if (loginProgressDialog != null) {
                        loginProgressDialog.dismiss();
                    }
                    break;
                case GET_NEW_FW: {

                    Log.i(TAG, "GET NEW FW.....................");

                    // split takes a regex, hence the escaped dot. An empty or dotless version
                    // gives one element, which skips the comparison but still reports login
                    // success.
                    String[] verlist = serverFWVer.split("\\.");
                    if ((verlist != null) && (verlist.length > 1)) {
                        // Only the first two parts count, so "2.3.1" gives major 2 and minor 3.
                        int serverFWMainVer = Integer.parseInt(verlist[0].trim());
                        int serverFWsubVer = Integer.parseInt(verlist[1].trim());
                        int old_FwMain = 0;
                        int old_Fwsub = 0;
                        // If either stored value cannot be read as an Integer, both stay or become
                        // 0, so any server version with a major or minor above 0 is then treated
                        // as newer.
                        try {
                            old_FwMain = (Integer) ConfigHelper.getSharePref(LoginActivity.this,
                                    "setting", "SERVER_FW_MAJOR_VER", ConfigHelper.DATA_INT);
                            old_Fwsub = (Integer) ConfigHelper.getSharePref(LoginActivity.this,
                                    "setting", "SERVER_FW_MINOR_VER", ConfigHelper.DATA_INT);
                        } catch (Exception ex) {
                            old_FwMain = 0;
                        }
                        // && binds tighter than ||, so the version counts as newer when the major
                        // rose, or when the minor rose without the major falling. Stored 1.5
                        // against server 1.6 sets the flag; stored 2.0 against server 1.9 does
                        // not.
                        if ((old_FwMain < serverFWMainVer)
                                || (old_Fwsub < serverFWsubVer) && (old_FwMain <= serverFWMainVer)) {
                            ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                    "ISSHOW_SERVER_FW_UPDATE", 1);
                        }
                        // The server version is stored each time, so the same version is not
                        // flagged again at the next login.
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "SERVER_FW_MAJOR_VER", serverFWMainVer);
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "SERVER_FW_MINOR_VER", serverFWsubVer);

                    }
                    // Continues in the success branch of this same handler.
                    regHandler.obtainMessage(0, "LOGIN SUCCESS!").sendToTarget();
                }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * 电量变化时刷新顶部的电量和时间显示
     */
    private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // scale defaults to 100 when the extra is absent. Integer division truncates, so
                // level 3 of scale 4 gives 3*100/4 = 75%.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                int percent = level * 100 / scale;
                Log.d(TAG, "===电量：" + percent + "%");
                top_title_battery.setText(percent + "%");
                // The clock text is refreshed only when a battery broadcast arrives, not on a
                // timer.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
                String date = sDateFormat.format(new Date());
                top_title_time.setText(date);
            }
        }
    };

    /**
     * 初始化Activity
     *
     * @param savedInstanceState the most recent data or a null action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language and the global context are set up before the layout is inflated.
        PublicData.setCurrentLang(this);
        CommonUtil.updateGobalcontext(this);
        CommonUtil.refreshCacheRegion(this);
        // Registers this screen in the app-wide stack only once; onDestroy removes it.
        if (!AppManager.activityStack.contains(this)) {
            AppManager.activityStack.add(this);
        }
        setContentView(R.layout.login_view);
        /**
         * 初始化数据库、网络接口类
         */
        dbService = new DBService(this);
        // httpUtil and mUiHelper must exist before initView, which may start auto-login through
        // procLogin and sizes views with mUiHelper.
        httpUtil = new HttpUtil(this);
        mUiHelper = new UIHelper(this);
        initView();
        setListeners();
        cloudDataService = new CloudDataService(this, getDataHandler);
        mSportDataCacheList = new ArrayList<SportDataCache>();
        // offset is read only while regHandler and getDataHandler handle messages, which the main
        // thread does after onCreate returns, so setting it after initView's auto-login still
        // takes effect in time.
        TimeZone tz = TimeZone.getDefault();
        offset = tz.getRawOffset();
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The flag is set first so that callbacks already queued see it; removing all callbacks
        // and messages drops pending retries and the delayed finish.
        mActivityIsDestory = true;
        getDataHandler.removeCallbacksAndMessages(null);
        if (AppManager.activityStack.contains(this)) {
            AppManager.activityStack.remove(this);
        }
        super.onDestroy();
    }

    private void broadcastUpdate(String act) {

        // Implicit broadcast carrying nothing but the action string.
        Intent intent = new Intent(act);
        sendBroadcast(intent);
    }

    /**
     * 读取未读的未接来电数量
     */
    private int readMissCall() {
        int result = 0;
        // Queries the call log for entries of type 3 (CallLog.Calls.MISSED_TYPE) with new=1,
        // newest first; this needs the READ_CALL_LOG permission.
        String[] columns = new String[]{CallLog.Calls.NUMBER, CallLog.Calls.TYPE,
                CallLog.Calls.DATE,};
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                columns, " type=? and new=?", new String[]{"3", "1"}, "date desc");

        if (cursor != null) {
            // The count is taken from the cursor before iterating; the loop only logs each number,
            // type and time.
            result = cursor.getCount();
            Log.d(TAG, "<<==cursor count is " + result);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            while (cursor.moveToNext()) {
                String number = cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.NUMBER));
                String type = cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.TYPE));
                String date = cursor.getString(cursor
                        .getColumnIndex(CallLog.Calls.DATE));

                // DATE holds epoch milliseconds read as text, so it goes through Long before
                // formatting.
                Date dt = new Date(Long.valueOf(date));

                String sdate = sdf.format(dt);

                Log.d(TAG, "<<<==miss call number=" + number + "/type=" + type + "/date=" + sdate);
            }
            cursor.close();
            return result;
        } else {
            // A null cursor yields 0.
            return result;
        }
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        /* 设置page title*/
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.btn_login));
        btn_login = (Button) findViewById(R.id.btn_login);
        mll_logininfo = (LinearLayout) findViewById(R.id.ll_logininfo);
        /*登录界面的输入框*/
        login_email = (EditText) findViewById(R.id.login_email);
        login_password = (EditText) findViewById(R.id.login_password);
        login_forgot_password = (TextView) findViewById(R.id.login_forgot_password);
        /*顶部时间显示*/
        top_title_time = (TextView) findViewById(R.id.top_title_time);
        /*顶部电量显示*/
        top_title_battery = (TextView) findViewById(R.id.top_title_battery);
        /*获取登录时填入的用户名，密码*/
        String share_login_username = (String) ConfigHelper.getSharePref(this, "setting",
                "login_username_key", ConfigHelper.DATA_STRING);
        // Saved credentials come from the same keys that loginRunnable writes after a successful
        // login.
        String share_login_password = (String) ConfigHelper.getSharePref(this, "setting",
                "login_password_key", ConfigHelper.DATA_STRING);
        /*获取是否退出登录的标志*/
        int isLoginOut = (Integer) ConfigHelper.getSharePref(this, "setting",
                "logout_key", ConfigHelper.DATA_INT);
        // Both saved values must be non-empty to refill the fields. Auto-login follows unless
        // logout_key is 1; regHandler sets it back to 0 after each successful login.
        if (!"".equals(share_login_username) && !"".equals(share_login_password)) {
            login_email.setText(share_login_username);
            login_password.setText(share_login_password);
            if (isLoginOut != 1)
                procLogin();
            Log.d(TAG, "Not Need Del Cache Data");
        }
        initViewSize();
    }

    /**
     * 初始化视图大小
     */
    @SuppressWarnings("deprecation")
    public void initViewSize() {

        // Sizes are given in design units and scaled to the screen by UIHelper: both fields are 50
        // high, the button 60, and all three 570 wide.
        login_email.getLayoutParams().height = mUiHelper.computeHeightScale(50);
        login_email.getLayoutParams().width = mUiHelper.computeWidthScale(570);
        login_password.getLayoutParams().height = mUiHelper.computeHeightScale(50);
        login_password.getLayoutParams().width = mUiHelper.computeWidthScale(570);
        btn_login.getLayoutParams().height = mUiHelper.computeHeightScale(60);
        btn_login.getLayoutParams().width = mUiHelper.computeWidthScale(570);
    }

    /**
     * 设置按钮、控件响应的事件（包括跳转和登入操作）
     */
    public void setListeners() {
        btn_login.setOnClickListener(new ClickListener());
        login_forgot_password.setOnClickListener(new ClickListener());
    }

    /**
     * Return to the welcome view.
     */
    public void btn_return_clicked(View view) {
        // Opens WelcomeActivity with the extra noautologin set to 1 and closes this screen.
        Intent mIntent = new Intent(this, WelcomeActivity.class);
        mIntent.putExtra("noautologin", 1);
        startActivity(mIntent);
        finish();
    }

    /*
     * 监听返回键，按下返回键时回到欢迎界面
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // retrun key, return to other activity
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back leads to WelcomeActivity with noautologin set to 1, the same as
            // btn_return_clicked.
            Intent mIntent = new Intent(this, WelcomeActivity.class);
            mIntent.putExtra("noautologin", 1);
            startActivity(mIntent);
            finish();
        }
        // The super call still runs for every key, including back after finish.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断用户名和密码的格式
     *
     * @return 格式正确true，格式错误false
     */
    private boolean check() {
        // Checks run in order and stop at the first failure, showing one message: empty email, bad
        // format of the trimmed email, then empty password; the password is never trimmed.
        if ("".equals(login_email.getText().toString())) {
            showCommonDialog(getString(R.string.reg_email_null));
            return false;
        } else if (!CommonUtil.emailFormat(login_email.getText().toString().trim())) {
            showCommonDialog(getString(R.string.reg_email_wrong));
            return false;
        } else if ("".equals(login_password.getText().toString())) {
            showCommonDialog(getString(R.string.reg_password_null));
            return false;
        }
        return true;
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 体现登录逻辑，含网络环境的判断、异步请求数据。
     */
    public void procLogin() {
        // Without a network, what 3 goes to regHandler, which shows the not_network dialog, and no
        // thread starts.
        if (httpUtil.isNetworkConnected()) {
            loginProgressDialog = DialogUtil.logining(this);
            loginProgressDialog.show();
            // The progress dialog stays up until an error branch or start2MainActivity dismisses
            // it.
            loginThread = new Thread(loginRunnable);
            loginThread.start();

        } else {
            regHandler.obtainMessage(3, "Not NetworkConnected!").sendToTarget();
        }
    }

    /**
     * Stores inactivity-alert settings from data: status 1 as the switch, the interval, the repeat
     * string, and the start and end times as minutes after midnight. A reply missing result,
     * message or data changes nothing. Any other result, or an exception, writes defaults: off,
     * interval 30, start 600 (10:00), end 1200 (20:00), repeat "0000000".
     */
    private void parseInactivityData(String respondBody) {
        try {
            if (((respondBody.indexOf("\"result\"")) == -1) || ((respondBody.indexOf("\"message\"")) == -1)
                    || ((respondBody.indexOf("\"data\"")) == -1)) {
                return;
            }
            JSONObject jsonObj = new JSONObject(respondBody);
            String result = jsonObj.getString("result");
            if ("0".equals(result)) {
                JSONObject jsonObj1 = jsonObj.getJSONObject("data");
                if ((jsonObj1 != null) && (!"".equals(jsonObj1))) {
                    int stauts = jsonObj1.getInt("status");
                    int intterval = jsonObj1.getInt("interval");
                    String startTime = jsonObj1.getString("startTime");
                    String endTime = jsonObj1.getString("endTime");
                    String repeat = jsonObj1.getString("repeat");
                    ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_SW_KEY",
                            stauts == 1);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting",
                            "INACTIVITY_INTERVAL_KEY", intterval);
                    ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_WEEKS_KEY",
                            repeat);
                    // "08:30" becomes 8*60+30 = 510; a time without ':' is skipped and keeps its
                    // old value.
                    String[] timelist = startTime.split(":");
                    if ((timelist != null) && (timelist.length > 1)) {
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "INACTIVITY_START_KEY",
                                Integer.parseInt(timelist[0]) * 60
                                        + Integer.parseInt(timelist[1]));
                    }
                    timelist = endTime.split(":");
                    if ((timelist != null) && (timelist.length > 1)) {
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "INACTIVITY_END_KEY",
                                Integer.parseInt(timelist[0]) * 60 + Integer.parseInt(timelist[1]));
                    }
                }
            } else {
                ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_SW_KEY", false);
                ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_INTERVAL_KEY",
                        30);
                ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_START_KEY",
                        10 * 60);
                ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_END_KEY",
                        20 * 60);
                ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_WEEKS_KEY",
                        "0000000");
            }
        } catch (Exception ex) {
            ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_SW_KEY", false);
            ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_INTERVAL_KEY", 30);
            ConfigHelper
                    .setSharePref(LoginActivity.this, "setting", "INACTIVITY_START_KEY", 10 * 60);
            ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_END_KEY", 20 * 60);
            ConfigHelper.setSharePref(LoginActivity.this, "setting", "INACTIVITY_WEEKS_KEY",
                    "0000000");
        }
    }

    /**
     * Dismisses the login progress dialog and opens MainActivity when CURRENT_BIND_ID_ITEM holds
     * exactly 20 characters, otherwise SetUpDeviceActivity; either way this screen finishes. It
     * must run on the main thread, which GetFirmWareVerRunnable ensures by posting it.
     */
    public void start2MainActivity() {
        if (loginProgressDialog != null) {
            loginProgressDialog.dismiss();
        }
        Intent intent = new Intent();
        String Sn = (String) ConfigHelper.getSharePref(LoginActivity.this, "setting",
                "CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
        if ((Sn != null) && (Sn.length() == 20)) {
            Log.d(TAG, "login 11111");
            intent.setClass(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            intent.setClass(LoginActivity.this, SetUpDeviceActivity.class);
            // Before device setup opens, the static PublicData.Is2ActivityIndex is set to 1 and
            // TabSportsNewActivity.firstEnter is cleared.
            PublicData.Is2ActivityIndex = 1;
            TabSportsNewActivity.firstEnter = false;
            startActivity(intent);
            finish();
        }
    }

    /**
     * Sets ALWAYS_ON_KEY to whether data.status is exactly "1". A reply missing result, message or
     * data, or carrying a non-zero result, leaves the key as it was; a JSON error stores false.
     */
    private void parseSyncONSwData(String respondBody) {
        if (((respondBody.indexOf("\"result\"")) == -1) || ((respondBody.indexOf("\"message\"")) == -1)
                || ((respondBody.indexOf("\"data\"")) == -1)) {
            return;
        }
        try {


            JSONObject jsonObj = new JSONObject(respondBody);
            String result = jsonObj.getString("result");

            if ("0".equals(result)) {
                JSONObject jsonObj1 = jsonObj.getJSONObject("data");
                if ((jsonObj1 != null) && (!"".equals(jsonObj1))) {
                    String syncON = jsonObj1.getString("status");
                    ConfigHelper.setSharePref(PublicData.appContext2, "setting", "ALWAYS_ON_KEY",
                            syncON.equals("1"));
                }
            }
        } catch (Exception ex) {
            ConfigHelper.setSharePref(PublicData.appContext2, "setting", "ALWAYS_ON_KEY", false);
        }

    }

    /**
     * Turns a sport-data reply into SportDataCache records, one per hour entry, and replaces the
     * cached rows between SynDate_Begin and SynDate_End with them. It also sets serverCurDate.
     * Replies missing the marker keys return at once, and JSON errors are only printed.
     */
    private void parseData(String respondBody2) {
        try {
            if (((respondBody2.indexOf("\"result\"")) == -1)
                    || ((respondBody2.indexOf("\"message\"")) == -1)
                    || ((respondBody2.indexOf("\"data\"")) == -1)) {
                return;
            }

            JSONObject jsonObj = new JSONObject(respondBody2);
            String result = jsonObj.getString("result");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Dates are parsed in GMT, so midnight of each yyyyMMdd maps to a whole day number
            // with no zone shift.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Cleared even when result is not "0"; in that case no database update happens.
            mSportDataCacheList.clear();
            if ("0".equals(result)) {

                JSONArray jsonArray = jsonObj.getJSONArray("data");
                Log.d(TAG, ">>jsonArray Length:" + jsonArray.length());
                // 获取服务器当前时间
                try {
                    // servertime is turned into a day number; if it is absent or not a number, it
                    // becomes -1.
                    serverCurDate = jsonObj.getLong("servertime");
                    serverCurDate = TimesrUtils.getUnixDate(serverCurDate);
                } catch (Exception ex) {
                    serverCurDate = -1;
                }
                Log.d(TAG, "serverTime is " + serverCurDate);

                if (jsonArray != null && !"".equals(jsonArray) && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        int steps = json.getInt("steps");
                        int cal = json.getInt("cal");
                        float dis = (float) json.getDouble("dist");
                        // hours is read as yyyyMMddHH: the first 8 characters give the date and
                        // the last 2 the hour, so a value ending in 09 becomes hour 9. Values of
                        // any other length are skipped.
                        String mDatetime = json.getString("hours");
                        if (mDatetime.length() == 10) {
                            String mHours = mDatetime.substring(8);
                            String mDate = mDatetime.substring(0, 8);

                            Log.d(TAG, "date :" + mDate + "  >>>hours:" + mHours);

                            try {
                                long iDate = TimesrUtils.getUnixDate((sdf.parse(mDate).getTime() / 1000));
                                // 获取1970.01.01
                                // 00:00:00到这一天的天数。
                                int iHours = Integer.parseInt(mHours);
                                SportDataCache mspData = new SportDataCache(iDate, iHours,
                                        steps, cal, dis);
                                Log.d(TAG, "new cache data : " + mspData);
                                mSportDataCacheList.add(mspData);

                            } catch (ParseException e) {
                                // A date that does not parse drops only that record.
                                Log.d(TAG, "parse date error");
                            }
                        }
                    }
                }

				/* 更新本地同步区间内的缓存数据 */

                try {
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // Day numbers are long, so day*24*3600*1000 does not overflow; day 1 gives
                    // 86,400,000 ms. Errors in this update are ignored.
                    String startTime = sdf1.format(new Date(SynDate_Begin * 24 * 3600 * 1000));
                    String endTime = sdf1.format(new Date(SynDate_End * 24 * 3600 * 1000));
                    // Replaces the cached records inside the window's start and end dates with the
                    // parsed list, which may be empty.
                    dbService.upDateSportsCacheData(mSportDataCacheList, startTime, endTime);
                    Log.d(TAG, "update local date region :" + startTime + "---" + endTime);
                } catch (Exception ex) {
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores the auto-sleep switch (status "1" after trimming means on) and the bed and awake
     * times as separate hour and minute ints, so "22:45" gives 22 and 45. A reply missing the
     * marker keys, or with a non-zero result, changes nothing. Exceptions are swallowed, so values
     * written before a failure stay.
     */
    private void parseSleepTimeData(String respondBody) {
        try {

            if (((respondBody.indexOf("\"result\"")) == -1) || ((respondBody.indexOf("\"message\"")) == -1)
                    || ((respondBody.indexOf("\"data\"")) == -1)) {
                return;
            }
            JSONObject jsonObj = new JSONObject(respondBody);
            String result = jsonObj.getString("result");
            if ("0".equals(result)) {
                JSONObject jsonObj1 = jsonObj.getJSONObject("data");
                if ((jsonObj1 != null) && (!"".equals(jsonObj1))) {
                    String bedTime = jsonObj1.getString("startTime");
                    String awakeTime = jsonObj1.getString("endTime");
                    String status = jsonObj1.getString("status");
                    Log.d(TAG, "startTime:" + bedTime + "   awaketime:" + awakeTime + "  status:"
                            + status);
                    if ((status != null) && (status.trim().equals("1")))
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "AUTOSLEEP_SW_ITEM_KEY", true);
                    else
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "AUTOSLEEP_SW_ITEM_KEY", false);
                    String[] timelist = bedTime.split(":");
                    if ((timelist != null) && (timelist.length > 1)) {
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "SLEEP_BEDTIMEH_KEY", Integer.parseInt(timelist[0]));
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "SLEEP_BEDTIMEM_KEY", Integer.parseInt(timelist[1]));
                    }
                    timelist = awakeTime.split(":");
                    if ((timelist != null) && (timelist.length > 1)) {
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "SLEEP_AWAKETIMEH_KEY", Integer.parseInt(timelist[0]));
                        ConfigHelper.setSharePref(LoginActivity.this, "setting",
                                "SLEEP_AWAKETIMEM_KEY", Integer.parseInt(timelist[1]));
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 显示Dialog弹出框
     *
     * @param msg
     */
    public void showCommonDialog(String msg) {
        // Skipped once onDestroy has run, because a dialog cannot attach to a destroyed activity's
        // window.
        if (!mActivityIsDestory) {
            DialogUtil.commonDialog(this, getString(R.string.app_name), msg);
        }
    }

    /**
     * Requests cloud sport data for the 32 days from LastStartDate-31 to LastStartDate inclusive,
     * sending 00:00:00 on the first day and 23:59:59 on the last; for example, LastStartDate 19000
     * gives SynDate_Begin 18969. The reply comes back on getDataHandler, and the two bounds are
     * kept for parseData and the sync record. Exceptions are swallowed.
     */
    private void updateLocalData() {
        if ((cloudDataService == null))
            cloudDataService = new CloudDataService(LoginActivity.this, getDataHandler);
        SynDate_End = LastStartDate;
        SynDate_Begin = SynDate_End - 31;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting in GMT turns a day number back into the calendar date it came from, since
        // LastStartDate was computed from local time already shifted by offset.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            String startTime = sdf.format(new Date(SynDate_Begin * 24 * 3600 * 1000)) + " 00:00:00";
            String endTime = sdf.format(new Date(SynDate_End * 24 * 3600 * 1000)) + " 23:59:59";
            cloudDataService.setData();
            cloudDataService.getCloudSportData(startTime, endTime, "2");
            Log.d(TAG, "update date regon is " + startTime + "  -- " + endTime);

        } catch (Exception ex) {

        }

    }

    /**
     * get server new firmware version info.
     *
     * @param rst respons body data.
     */
    private String parseServerNewFW(String rst) {
        // Returns data.version when result is "0" and an empty string otherwise; an empty string
        // makes the GET_NEW_FW branch skip the version comparison.
        String server_newver = "";
        try {

            if (((rst.indexOf("\"result\"")) == -1) || ((rst.indexOf("\"message\"")) == -1)
                    || ((rst.indexOf("\"data\"")) == -1)) {
                return server_newver;
            }
            JSONObject jsonObj = new JSONObject(rst);
            String result = jsonObj.getString("result");
            if ("0".equals(result)) {
                JSONObject data = jsonObj.getJSONObject("data");
                server_newver = data.getString("version");
                Log.d("TAG", "Check Server FW ver :" + server_newver);

            }
        } catch (JSONException e) {
        }
        return server_newver;
    }

    /**
     * 内部类，点击事件处理
     *
     */
    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 忘记密码
                case R.id.login_forgot_password: {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, ForgotPwdActivity.class);
                    startActivity(intent);
                    break;
                }
                // 登录按钮的逻辑
                case R.id.btn_login:
                    if (check()) {
                        String share_login_username = (String) ConfigHelper.getSharePref(
                                LoginActivity.this, "setting", "login_username_key", ConfigHelper.DATA_STRING);
                        // An account different from the saved one first clears all cached and
                        // stored sports and sleep data, so the new user starts without the
                        // previous user's records; the trimmed entry is compared with the saved
                        // name.
                        if (!login_email.getText().toString().trim()
                                .equals(share_login_username)) {
                            Log.d(TAG, "Must Clean  Cache Data");
                            dbService.delAllSportsCacheData();
                            dbService.delAllSleepCacheData();
                            dbService.deleteSportsData();
                            dbService.deleteSleepData();
                        }
                        procLogin();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查更新固件版本。
     */
    Runnable CheckNewFirmWare = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "---CheckNewFireWare---");
            PropertiesUtil pu = new PropertiesUtil();
            pu.initResRawPropFile(LoginActivity.this, R.raw.server);
            // The status code of this GET is ignored; only the response body is parsed.
            httpUtil.httpGetReq(pu.getPropsObj().getProperty("server.fireware.check",
                    "http://app.example/common/api/get_firmware_info"));
            serverFWVer = parseServerNewFW(httpUtil.httpResponseResult);
            // Always sent, so the chain continues on the main thread even when no version was
            // found.
            regHandler.obtainMessage(GET_NEW_FW, "GET_NEW_FW!").sendToTarget();
        }
    };

}
