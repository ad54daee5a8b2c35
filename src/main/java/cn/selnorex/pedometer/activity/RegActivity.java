/*
 * Registers an account. The submit button checks the form on the UI thread, shows a progress
 * dialog and starts regRunnable on a new thread. regRunnable posts the form to the address read
 * from the raw server properties and passes commonParse's result to mHandler. mHandler, back on
 * the main thread, closes the dialog. It then either stores the e-mail and password under the keys
 * login reads and opens LoginActivity, or shows a message for the failure. The dialog is only
 * created once the network check passes, so handleMessage tests it for null.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.HttpResDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Registration, opened from the welcome screen: name, e-mail, password and gender are checked,
 * sent to the cloud and, once the account exists, stored the way LoginActivity stores them, so
 * that login goes on with them.
 */
public class RegActivity extends Activity {
	private static final String TAG = "RegActivity";
	private ProgressDialog mProgressDialog = null;
	private HttpUtil httpUtil;
	private EditText reg_username, reg_email, reg_password;
	private RadioGroup reg_gender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicData.setCurrentLang(this);
		setContentView(R.layout.reg_view);
		httpUtil = new HttpUtil(this);
		reg_username = (EditText) findViewById(R.id.reg_username);
		reg_email = (EditText) findViewById(R.id.reg_email);
		reg_password = (EditText) findViewById(R.id.reg_password);
		reg_gender = (RadioGroup) findViewById(R.id.reg_gender);
		findViewById(R.id.btn_reg_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The form is checked first, then the network; a failure of either shows a dialog
				// and nothing is sent.
				if (check()) {
					if (httpUtil.isNetworkConnected()) {
						mProgressDialog = DialogUtil.comProDialog(RegActivity.this, getString(R.string.app_name), getString(R.string.loading));
						mProgressDialog.show();
						new Thread(regRunnable).start();
					} else {
						showMessage(getString(R.string.not_network));
					}
				}
			}
		});
	}

	public void btn_return_clicked(View view) {
		finish();
	}

	/**
	 * Shows the first missing or wrong field's message; true when all are fine.
	 */
	private boolean check() {
		String msg = null;
		// Fields are checked in form order and only the first failure is shown. Name and e-mail
		// are trimmed but the password is not, so a password of only spaces passes.
		if ("".equals(reg_username.getText().toString().trim())) {
			msg = getString(R.string.reg_username_null);
		} else if ("".equals(reg_email.getText().toString().trim())) {
			msg = getString(R.string.reg_email_null);
		} else if (!CommonUtil.emailFormat(reg_email.getText().toString().trim())) {
			msg = getString(R.string.reg_email_wrong);
		} else if ("".equals(reg_password.getText().toString())) {
			msg = getString(R.string.reg_password_null);
		} else if (reg_gender.getCheckedRadioButtonId() == -1) {
			msg = getString(R.string.reg_gender_null);
		}
		if (msg != null) {
			showMessage(msg);
		}
		return msg == null;
	}

	private void showMessage(String msg) {
		DialogUtil.commonDialog(this, getString(R.string.app_name), msg);
	}

	Runnable regRunnable = new Runnable() {
		@Override
		public void run() {
			PropertiesUtil pu = new PropertiesUtil();
			pu.initResRawPropFile(RegActivity.this, R.raw.server);
			String url = pu.getPropsObj().getProperty("server.reg.address", "http://app.example/sport/api/register");
			Log.d(TAG, "请求地址：" + url);
			// Male is "0" and female "1", as BaseSettingActivity sends the gender.
			String sex = reg_gender.getCheckedRadioButtonId() == R.id.reg_male ? "0" : "1";
			String params = "";
			try {
				// Each typed value is URL-encoded, so an & or = in a password cannot split the
				// form body; gender is a fixed digit and is sent as is.
				params = "account=" + URLEncoder.encode(reg_email.getText().toString().trim(), "UTF-8")
						+ "&password=" + URLEncoder.encode(reg_password.getText().toString(), "UTF-8")
						+ "&userName=" + URLEncoder.encode(reg_username.getText().toString().trim(), "UTF-8")
						+ "&gender=" + sex;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The request runs here, off the main thread; commonParse then reads the body that
			// httpReq left in httpUtil.httpResponseResult.
			int status = httpUtil.httpReq("post", url, params);
			HttpResDataService mHttpResDataService = new HttpResDataService(getApplicationContext());
			int result = mHttpResDataService.commonParse(status, httpUtil.httpResponseResult, "1");
			Log.i(TAG, "------------->>>:" + result);
			// The message carries the result as what and the server's result code as obj, and it
			// is delivered on the main thread, where mHandler was created.
			mHandler.obtainMessage(result, mHttpResDataService.getResultCode()).sendToTarget();
		}
	};

	/**
	 * msg.what is commonParse's result: 0 success, 1 a server result code (in msg.obj), others a
	 * transport or answer failure.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// The trimmed e-mail sent as account becomes the stored login name, stored
				// together with the untrimmed password, before LoginActivity starts.
				ConfigHelper.setSharePref(RegActivity.this, "setting", "login_username_key", reg_email.getText().toString().trim());
				ConfigHelper.setSharePref(RegActivity.this, "setting", "login_password_key", reg_password.getText().toString());
				startActivity(new Intent(RegActivity.this, LoginActivity.class));
				finish();
				break;
			case 1:
				String resultCode = (String) msg.obj;
				// Two known codes get their own messages; any other code is shown raw, so a code
				// of 1999 reads "[1999]ERROR!".
				if ("1102".equals(resultCode)) {
					showMessage(getString(R.string.login_username_exist));
				} else if ("1105".equals(resultCode)) {
					showMessage(getString(R.string.email_exist));
				} else {
					showMessage("[" + resultCode + "]ERROR!");
				}
				break;
			case -1:
				showMessage(getString(R.string.server_not_respond));
				break;
			default:
				showMessage(getString(R.string.NetWorkError));
				break;
			}
		}
	};
}
