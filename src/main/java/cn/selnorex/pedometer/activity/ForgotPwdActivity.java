/*
 * Lets a user ask the server to reset a password by email. A click on the reset button runs check,
 * which requires a non-empty, well-formed address. If the network is up, it then shows a progress
 * dialog and starts a worker thread that runs mRunnable. That thread posts the trimmed address to
 * a URL read from the raw server properties, turns the reply into a result code with
 * HttpResDataService, and sends a message to mHandler. mHandler, created on the main thread, shows
 * the matching dialog and dismisses the progress dialog, so the worker thread never touches a
 * view.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.utils.CommonUtil;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.service.HttpResDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ForgotPwdActivity extends Activity {
	private static final String TAG = "ForgotPwdActivity";
	/**
	 * Set only when a request starts; the handler checks it for null because message 4 can arrive
	 * before any request has run.
	 */
	private ProgressDialog mProgressDialog = null;
	private HttpUtil httpUtil = new HttpUtil();
	private TextView tv_title, top_title_time, top_title_battery;
	private EditText reset_email;
	private Button btn_reset_pwd;
	private Intent mIntent;
	private Thread mThread;
	private UIHelper mUiHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicData.setCurrentLang(this);
		this.setContentView(R.layout.forgot_pwd_view);
		mUiHelper = new UIHelper(this);
		// Replaces the field's no-argument HttpUtil with one built from this activity, which
		// isNetworkConnected and httpReq then use.
		httpUtil = new HttpUtil(this);
		this.initView();
		this.setListeners();
	}

	private void initView() {
		tv_title = (TextView) this.findViewById(R.id.title);
		tv_title.setText(this.getString(R.string.forgot_password));
		top_title_time = (TextView) findViewById(R.id.top_title_time);
		top_title_battery = (TextView) findViewById(R.id.top_title_battery);
		reset_email = (EditText) this.findViewById(R.id.reset_email);
		btn_reset_pwd = (Button) this.findViewById(R.id.btn_reset_pwd);
		initViewSize();
	}

	public void initViewSize() {
		// Sizes come from fixed design values passed through UIHelper scaling, so the email field
		// and the button share the scaled 570 width.
		reset_email.getLayoutParams().height = mUiHelper
				.computeHeightScale(50);
		reset_email.getLayoutParams().width = mUiHelper
				.computeWidthScale(570);

		btn_reset_pwd.getLayoutParams().height = mUiHelper
				.computeHeightScale(60);
		btn_reset_pwd.getLayoutParams().width = mUiHelper
				.computeWidthScale(570);
	}

	public void setListeners() {
		btn_reset_pwd.setOnClickListener(new ClickListener());
	}

	public void btn_return_clicked(View view) {
		finish();
	}

	private boolean check() {
		boolean result = false;
		// The emptiness test uses the untrimmed text, so an input of only spaces passes here and
		// is then rejected by the format check on the trimmed value.
		if ("".equals(reset_email.getText().toString())) {
			DialogUtil.commonDialog(this, this.getString(R.string.app_name),
					this.getString(R.string.reg_email_null));
		} else {
			if (CommonUtil.emailFormat(reset_email.getText().toString().trim())) {
				result = true;
			} else {
				DialogUtil.commonDialog(
						this,
						this.getString(R.string.app_name),
						this.getString(R.string.reg_email_wrong));
			}
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only the reset button uses this listener; any other id falls through without action.
			switch (v.getId()) {
			case R.id.btn_reset_pwd:
				if (check()) {
					if (httpUtil.isNetworkConnected()) {
						String title = getString(R.string.app_name);
						String message = getString(R.string.loading);

						mProgressDialog = DialogUtil.comProDialog(
								ForgotPwdActivity.this, title, message);
						mProgressDialog.show();
						mThread = new Thread(mRunnable);
						mThread.start();
					} else
						mHandler.obtainMessage(4, "Not NetworkConnected!")
								.sendToTarget();
				}
				break;
			}
		}
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "---mRunnable---");

			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(ForgotPwdActivity.this, R.raw.server);
			// The second argument is the fallback used when the properties file lacks the key.
			String url = (pu.getPropsObj().getProperty("server.forgotpwd.address",
					"http://api.example/sport/api/forgot_passwd"));

			Log.d(TAG, "请求地址：" + url);
			String method = "post"; // 请求方式
			// The email is trimmed the same way check() validated it.
			String params = "email=" + Uri.encode(reset_email.getText().toString().trim()); // 请求数据
			// httpReq returns the status and leaves the body in httpResponseResult, which is read
			// right after the call on this same object.
			int status = httpUtil.httpReq(method, url, params);
			String respond = httpUtil.httpResponseResult;
			HttpResDataService mHttpResDataService = new HttpResDataService(
					getApplicationContext());
			// The returned code selects the branch below and, through it, the message the handler
			// receives.
			int resResult = mHttpResDataService.commonParse(status, respond,
					"3");
			Log.i(TAG, "------------->>>:" + resResult);

			String msg = "";
			switch (resResult) {
			case -4:
				mHandler.obtainMessage(-4, "IOException!").sendToTarget();
				break;
			case -3:
				mHandler.obtainMessage(-3, "ParseException!").sendToTarget();
				break;
			case -2:
				mHandler.obtainMessage(-2, "ClientProtocolException!")
						.sendToTarget();
				break;
			case -1:
				mHandler.obtainMessage(-1, "SERVER IS NOT RESPOND!")
						.sendToTarget();
				break;
			case 0:
				mHandler.obtainMessage(0, "operation success!").sendToTarget();
				Intent mIntent = new Intent();
				break;
			case 1:
				// Code 1 means the server answered with an error code; 4000 and 1102 map to their
				// own strings and every other code to setting_failed.
				String string_code = mHttpResDataService.getResultCode();
				if ("4000".equals(string_code)) {// 邮件发送失败
					msg = getString(R.string.send_email_failed);
				} else if ("1102".equals(string_code)) {// 用户已存在
					msg = getString(R.string.login_username_exist);
				} else {
					msg = getString(R.string.setting_failed);
				}
				// Every branch above sets msg, so this fallback applies only when the chosen
				// string resource is empty; it would then show, for example, [4000]ERROR!.
				if ("".equals(msg)) {
					msg = "[" + string_code + "]" + "ERROR!";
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
			}

		}
	};

	/**
	 * Each what value mirrors a resResult code, plus 4 for no network; every case shows its dialog
	 * and then dismisses the progress dialog if one exists.
	 */
	private Handler mHandler = new Handler() {
		// Runs on the main thread because the handler is created during activity construction
		// there, which is why the worker thread reports only through messages.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -4:// IOException
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(
						ForgotPwdActivity.this,
						getString(R.string.app_name),
						getResources().getString(R.string.NetWorkError));
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			case -3:// 数据解析失败
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this,
						getString(R.string.app_name), "ParseException");
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			case -2:// ClientProtocolException
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this,
						getString(R.string.app_name), "ClientProtocolException");
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			case -1: // 服务器无响应
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this,
						getString(R.string.app_name),
						getResources().getString(R.string.server_not_respond));
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			case 0: // 操作成功
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this,
						getString(R.string.success), (String) msg.obj);
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			case 1: // 普通错误
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this,
						getString(R.string.app_name), (String) msg.obj);
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			case 2: // 返回信息错误
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this,
						getString(R.string.app_name), "ERROR RESPOND INFO");
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			case 3: // JSONException 服务器返回的数据有问题
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(ForgotPwdActivity.this,
						getString(R.string.app_name), "JSONException");
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			case 4:
				Log.d(TAG, (String) msg.obj);
				DialogUtil.commonDialog(
						ForgotPwdActivity.this,
						getString(R.string.app_name),
						getResources().getString(R.string.not_network));
				if (mProgressDialog != null)
					mProgressDialog.dismiss(); // 关闭对话框
				break;
			}

			super.handleMessage(msg);
		}
	};

	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				// Integer percent, truncated: a level of 30 with a scale of 40 gives 75.
				int curPower = level * 100 / scale;
				Log.d(TAG, "===电量：" + curPower + "%");
				top_title_battery.setText(curPower + "%");
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};
}
