/*
 * Runs the sleep-timing screen. On creation it binds to BluetoothLeService, connects to the MAC
 * stored under MAC_KEY and, once GATT services are discovered, sends the enter-sleep command
 * (orderType 1); the awake button later sends the exit command (orderType 2). Replies arrive as
 * ACTION_DATA_AVAILABLE broadcasts, are matched by parseBytesArray and posted to mhander, which
 * updates LAST_SLEEP_TIME_KEY and either starts the elapsed-time display or closes the screen.
 * Each request shows a progress dialog and queues a 15-second timeout tagged with a random code,
 * so only the latest unanswered request can raise the failure alert. A Timer refreshes hours and
 * minutes every two seconds once a start time is known.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 入睡计时界面
 *
 */
public class StartSleepActivity extends Activity {
    private final String TAG = getClass().getName();
    private TextView tv_title ;
    private ImageButton btn_left;
    private BluetoothLeService mBluetoothLeService;

    /**
     * True from bindLeService until unBindLeService; mhander drops every message while it is
     * false, so replies or timeouts arriving after onDestroy do nothing.
     */
    private boolean mIsBind = false;
    private String mDeviceAddress;
    private TextView sleep_hour ;
    private TextView sleep_min;
    /**
     * Whole seconds elapsed since lastSleepTimeStamp, recomputed on each timer tick.
     */
    private long recLen = 0;
    private int orderType = 0;//发送给手环的命令类型 1:进入睡眠模式 2:退出睡眠模式
    private AlertDialog.Builder builder = null;
    /**
     * Delay in milliseconds before the timeout message fires; a reply must reach mhander within
     * these 15 s or the failure alert is shown.
     */
    private static final long MAXSYNTIME = 15000;
    /**
     * Set once the band confirms sleep mode or reports it already active; until then the timer
     * task skips its display update.
     */
    private boolean isNeedAddTime = false;

    /**
     * Public static flag that is true from onCreate until onDestroy, so other code can see whether
     * this screen is alive.
     */
    public static boolean isInSleepMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startsleep_view);
        isInSleepMode=true;
        findView();
        init();

        rand = new Random();
        mhander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (mIsBind) {
                    Log.d(TAG, "msg.what:" + msg.what);
                    switch (msg.what) {
                        case SynSleepTIMEOUT:
                            Log.d(TAG, "SynSleepTimeout");
                            // Only the timeout of the newest request counts: showProressDiag
                            // replaces randomcode each time, so a message tagged with an older
                            // code is ignored, and isAlreadyReturn suppresses it if a reply
                            // already came.
                            if (msg.arg1 == randomcode) {
                                if (!isAlreadyReturn){
                                    closeProgressDiag();

                                    builder = new AlertDialog.Builder(StartSleepActivity.this);
                                    builder.setTitle(R.string.tips);
                                    builder.setMessage(R.string.setting_failed);
                                    builder.setPositiveButton(getString(android.R.string.ok), null);
                                    builder.show();
                                }
                            }
                            break;
                        case SynSleepOK:
                            Log.d(TAG, "startsleepstatus:synokordertype:" + orderType);
                            isAlreadyReturn = true;
                            closeProgressDiag();
                            // The acknowledgement does not say which command it answers, so
                            // orderType from the last request decides: entering sleep stores the
                            // current time as the start, exiting clears the stored start and
                            // closes the screen.
                            if (orderType == 1) {
                                isNeedAddTime = true;
                                lastSleepTimeStamp = System.currentTimeMillis();
                                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "LAST_SLEEP_TIME_KEY", lastSleepTimeStamp);
                            } else if (orderType == 2) {
                                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "LAST_SLEEP_TIME_KEY", 0);
                                StartSleepActivity.this.finish();
                            }

                            break;
                        case SynSleepAlreadyIN:
                            Log.d(TAG, "startsleepstatus:synalreadyinordertype:" + orderType);
                            isAlreadyReturn = true;
                            closeProgressDiag();
                            if (orderType == 1) {
                                isNeedAddTime = true;
                                try {
                                    // Resumes timing from the start saved earlier; if reading
                                    // fails or nothing positive is stored, the present moment
                                    // becomes the start, so the display begins at 0 and 0.
                                    lastSleepTimeStamp = (Long) ConfigHelper.getSharePref(PublicData.appContext2, "setting", "LAST_SLEEP_TIME_KEY", ConfigHelper.DATA_LONG);

                                } catch (Exception e) {

                                    lastSleepTimeStamp = 0;
                                }
                                if (lastSleepTimeStamp <= 0)
                                    lastSleepTimeStamp = System.currentTimeMillis();
                            } else if (orderType == 2) {
                                ConfigHelper.setSharePref(PublicData.appContext2, "setting", "LAST_SLEEP_TIME_KEY", 0);
                                StartSleepActivity.this.finish();
                            }

                            break;

                    }
                }
            }
        };
        setListeners();
        bindLeService();
        timer1 = new Timer();

        // First run after 2 s, then every 2 s on the Timer thread; the view update is posted to
        // the UI thread because the TextViews may only be touched there.
        timer1.schedule(new TimerTask() {
            public void run() {
                if (isNeedAddTime)
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Math.abs keeps the value non-negative if the clock is behind the
                                // stored time. Example: 5430 s gives hour 5430/3600 = 1 and min
                                // 5430/60 = 90, 90 % 60 = 30, shown as 1 and 30.
                                recLen = Math.abs(System.currentTimeMillis()- lastSleepTimeStamp) / 1000;
                                int hour  = 0;
                                int min   = 0;
                                hour = (int) recLen / 3600;
                                min  = (int) recLen / 60 % 60;

                                sleep_hour.setText(hour + "");
                                sleep_min.setText(min+"");

                            }
                        });
                    } catch (Exception e) {
                    }
            }
        }, 2000, 2000);
        // The enter-sleep request is timed from here, although its command is sent only after the
        // service connects and discovers services.
        showProressDiag();
    }
    private Timer timer1 = null;
    private ProgressDialog mProgressDialog = null;
    private long lastSleepTimeStamp = 0;

    /**
     * Message codes passed from parseBytesArray and showProressDiag to mhander.
     */
    final int SynSleepTIMEOUT = 0x9235;
    final int SynSleepOK = 0x9236;
    final int SynSleepAlreadyIN = 0x9237;

    /**
     * Set when a reply reaches mhander and cleared when a new request starts; the timeout branch
     * checks it so failure is not shown after success.
     */
    private boolean isAlreadyReturn = false;
    /**
     * Gate for the receiver: cleared as soon as one data packet arrives so later notifications are
     * ignored, and set again when the service connects or the awake button is pressed.
     */
    private boolean isNeedRespond = true;
    private Random rand = null;
    private int randomcode = 0;
    private Handler mhander = null;
    /**
     * Starts a request: arms a timeout tagged with a fresh random code, then shows the progress
     * dialog, creating it once and reusing it on later calls.
     */
    private void showProressDiag() {
        isAlreadyReturn = false;
        Message msg = Message.obtain();
        randomcode = rand.nextInt();
        msg.arg1 = randomcode;
        msg.what = SynSleepTIMEOUT;
        mhander.sendMessageDelayed(msg, MAXSYNTIME);

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.loading),
                    true, true);
        } else {
            mProgressDialog.show();
        }
        //设置点击外部不可取消对话框

        mProgressDialog.setCanceledOnTouchOutside(false);

    }

    /**关闭提示对话框 */
    private void closeProgressDiag() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
    }

    /**找控件 */
    private void findView() {
        tv_title = (TextView) findViewById(R.id.title);

        btn_left = (ImageButton) findViewById(R.id.btn_left);

        sleep_hour = (TextView) findViewById(R.id.sleep_hour);
        sleep_min = (TextView) findViewById(R.id.sleep_min);
    }

    /**初始化 */
    public void init() {
        tv_title.setText(getString(R.string.sleep));

    }

    /**绑定服务 */
    @SuppressWarnings("static-access")
    private void bindLeService() {
        // Binding always begins with the enter-sleep command; it is actually sent from the
        // receiver once services are discovered.
        orderType = 1;
        mIsBind = true;

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Registered together with the bind and unregistered in unBindLeService, both tied to
        // mIsBind.
        registerReceiver(mGattUpdateReceiver,
                BluetoothLeService.makeGattUpdateIntentFilter());
    }

    /**解绑服务 */
    @SuppressWarnings("static-access")
    private void unBindLeService() {

        // Runs only once per bind, so a second call does not unbind or unregister again.
        if (mIsBind) {

            unbindService(mServiceConnection);
            unregisterReceiver(mGattUpdateReceiver);

            if (mBluetoothLeService != null)
                mBluetoothLeService.close();
            mBluetoothLeService = null;
            mIsBind = false;
        }
    }

    /**绑定服务获实例 */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @SuppressWarnings("static-access")
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
                    .getService();

            // Clears the service's NeedSynTime flag before connecting; the connection outcome
            // comes back through mGattUpdateReceiver.
            mBluetoothLeService.NeedSynTime = false;
            mDeviceAddress = ((String) ConfigHelper.getSharePref(StartSleepActivity.this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING));
            isNeedRespond = true;
            mBluetoothLeService.connect(mDeviceAddress);
            Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
                    + mBluetoothLeService);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "<<===>>onServiceDisconnected");
            mBluetoothLeService = null;
        }

    };
    /**广播接收器 */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Logger.i(TAG, "BroadcastReceiver.action=" + action + "isNeedRepond:" + isNeedRespond);
            // Broadcasts are handled only while a reply is awaited and SynBlueToothDataService is
            // not in its automatic sync mode.
            if (isNeedRespond && !SynBlueToothDataService.isInAutoSynMode) {
                // Connection, timeout and disconnection need no action here; a failed attempt is
                // reported by the pending timeout message.
                if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action) || "cn.l28t.selnorex.pedometer.service.ACTION_GATT_TIMEOUT".equals(action)
                        || "cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
                        .equals(action)) {
                } else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
                        .equals(action)) {
                    // Resets the service's SendTimeOut flag before writing the command for the
                    // current orderType.
                    BluetoothLeService.SendTimeOut = false;

                    sendOrderToDevice(orderType);
                } else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE"
                        .equals(action)) {
                    /**此处接接收数据 */
                    isNeedRespond = false;
                    // isNeedRespond was cleared just above, so only this one packet is parsed for
                    // the current request.
                    byte[] data = intent
                            .getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
                    Logger.e(TAG, "获取到的数据：" + NumberUtils.bytes2HexString(data));
                    Log.d(TAG, "<<==data length is "+data.length);
                    parseBytesArray(data);

                }
            } else {
                Log.d(TAG, "isNeedRespond ||  SynBlueToothDataService.isInAutoSynMode : True");
            }

        }
    };

    /**发送数据
     *@param type 将要发送给手环的指令类型 1:进入睡眠模式 2:退出睡眠模式 */
    private void sendOrderToDevice(int type) {
        // With no bound service nothing is sent, and the pending timeout later shows the failure
        // alert.
        if (mBluetoothLeService != null) {
            byte[] data = null;

            switch (type) {
                case 1:
                    // Both commands are 8-byte frames that share bytes 0 to 2 and the last byte,
                    // differ only at byte 3, and leave bytes 4 to 6 zero.
                    data = new byte[8];
                    data[0] = (byte) 0x6e;
                    data[1] = (byte) 0x01;
                    data[2] = (byte) 0x36;
                    data[3] = (byte) 0x20;
                    data[7] = (byte) 0x8f;

                    break;
                case 2:

                    data = new byte[8];
                    data[0] = (byte) 0x6e;
                    data[1] = (byte) 0x01;
                    data[2] = (byte) 0x36;
                    data[3] = (byte) 0x40;
                    data[7] = (byte) 0x8f;

                    break;

                default:
                    break;
            }

            mBluetoothLeService.sendDataToPedometer(data);
            String string = NumberUtils.bytes2HexString(data);
            Logger.w(TAG, "要发送的命令是=" + string);

        }

    }

    /**接收数据格式化
     *@param receiveBytes 收到包 */
    private void parseBytesArray(byte[] receiveBytes) {

        // Two reply shapes are accepted: a 6-byte acknowledgement checked at bytes 0, 1, 3 and 5,
        // and an 8-byte frame with 0x1b at byte 2 meaning sleep mode is already on; any other
        // packet is dropped and the timeout runs out.
        if (receiveBytes.length == 6 && receiveBytes[0] == 0x6E && receiveBytes[1] == 0x01 && receiveBytes[3] == 0x36 && receiveBytes[5] == (byte) 0x8f) {

            mhander.sendEmptyMessage(SynSleepOK);
            Log.d(TAG, "set sucessful");
        } else if (receiveBytes.length == 8 && receiveBytes[0] == 0x6E && receiveBytes[1] == 0x01 && receiveBytes[2] == 0x1b && receiveBytes[7] == (byte) 0x8f) {
            Log.d(TAG, "set sucessful,already in sleep Mode");

            mhander.sendEmptyMessage(SynSleepAlreadyIN);
        }

    }

    @Override
    protected void onDestroy() {
        // Clears the static flag, stops the display timer and the receiver gate, then unbinds,
        // which also closes the service's connection.
        isInSleepMode =false;
        super.onDestroy();
        timer1.cancel();
        timer1 = null;

        isNeedRespond = false;
        unBindLeService();

    }

    public void btn_awake_clicked(View v) {

        // The dialog and its timeout start before the Bluetooth checks, so if Bluetooth is missing
        // or off the failure alert still appears after 15 s.
        showProressDiag();
        System.out.println("onclick awake btn");
        // Set before any send, so the next acknowledgement is treated as an exit and finishes the
        // screen.
        orderType = 2;
        // Initializes a Bluetooth adapter. For API level 18 and above, get a
        // reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // Ensures Bluetooth is available on the device and it is enabled. If
        // not,
        // displays a dialog requesting user permission to enable Bluetooth.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();

        } else if (!mBluetoothAdapter.isEnabled()) {

            Intent enableBtIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);

            startActivity(enableBtIntent);
        } else {
            // When already connected the exit command goes out at once; otherwise reconnecting
            // leads to ACTION_GATT_SERVICES_DISCOVERED, whose handler sends it.
            if (BluetoothLeService.isConnected) {
                /**如果已连接 */

                isNeedRespond = true;
                sendOrderToDevice(orderType);

            } else {
                isNeedRespond = true;
                mDeviceAddress = ((String) ConfigHelper.getSharePref(this, "setting", "MAC_KEY", ConfigHelper.DATA_STRING));
                if (mBluetoothLeService != null)
                    mBluetoothLeService.connect(mDeviceAddress);

            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setListeners() {
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        public void run() {
        }
    };

    public void btn_return_clicked(View v) {

        StartSleepActivity.this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back finishes the screen and returns false; every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            StartSleepActivity.this.finish();
            ret = false;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
