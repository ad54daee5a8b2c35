/*
 * Shows the sharesocview layout and can put up a progress dialog over it through
 * showProgressDialog.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import apps.utils.DialogUtil;

import cn.l28t.selnorex.pedometer.activity.R;

public class ShareMsgActivity extends Activity {
	private ImageView share_img;
	private TextView share_text;
	private EditText share_msg_text;
	private TextView msg_lenght_text, title_text;
	private Button back;
	/**
	 * Taken from the runtime class, so a subclass logs under its own name.
	 */
	private String TAG = this.getClass().getName();
	private ProgressDialog mProgressDialog = null;
	private String path;
	private int textLength;
	private String shareName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sharesocview);

	}

	/**
	 * Builds the dialog through DialogUtil with the app name as title and the loading text as
	 * message. It is kept in mProgressDialog so it can be dismissed later, and taps outside it do
	 * not close it.
	 */
	public void showProgressDialog() {
		Log.d("showprogress", "=====<<showProgressDialog>>1=====");
		Log.d(TAG, "=====<<showProgressDialog>>=====");
		String title = getString(R.string.app_name);
		String message = getString(R.string.login_loading);
		mProgressDialog = DialogUtil.comProDialog(this, title, message);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
	}

}
