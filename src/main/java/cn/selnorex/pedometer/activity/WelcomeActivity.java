/*
 * Entry screen offering login or registration, which may skip itself straight to LoginActivity.
 * onCreate adds the activity to AppManager.activityStack (onDestroy removes it), sets the language
 * and drag-list data, reads the optional "noautologin" extra, then runs initView. initView wires
 * both buttons, shrinks their text to fit longer labels, and checks the saved credentials. It also
 * logs the screen size and density for layout checks.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import apps.utils.AESEncrypty;
import apps.utils.AppManager;
import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.l28t.selnorex.pedometer.activity.R;

public class WelcomeActivity extends Activity
{
	private static final String TAG = "WelcomeActivity";
	private static String KEY_HEX = "YOUR_AES_KEY_HEX";   //key
	private Button btn_reg,btn_login;
	private Intent mIntent;
	private int noautoLogin = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AppManager.activityStack.add(this);
		PublicData.setCurrentLang(this);
		PublicData.InitDragListData(getApplicationContext());
		setContentView(R.layout.welcome);
		
		// getExtras() returns null when the intent carries no extras; the empty catch swallows the
		// resulting exception, leaving noautoLogin at 0 so auto-login stays possible.
		try{
			if(this.getIntent()!=null)
			{			
				noautoLogin = this.getIntent().getExtras().getInt("noautologin", 0);
			}
		}catch(Exception e){};
		
		initView();
		
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int height = dm.heightPixels;	
		int width = dm.widthPixels;
       Log.d(TAG, "h="+height+"  width="+width+" density:"+dm.density+" densty dpi:"+dm.densityDpi
    		   +" densty scale :"+dm.scaledDensity  );
	}
	
	
	private void initView()
	{
		AESEncrypty mAESEncrypty = new AESEncrypty(KEY_HEX);
		Log.d(TAG, "AES:"+mAESEncrypty.encrypt("123456"));
		Log.d(TAG, "AES:"+mAESEncrypty.encrypt("654321"));
		
		btn_reg = (Button) findViewById(R.id.btn_reg);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_reg.setOnClickListener(new ClickListener());
		btn_login.setOnClickListener(new ClickListener());
		
		// Text size steps down as the label grows, e.g. a 10-character label gets 20, 14
		// characters get 17, 20 characters get 14; the same rule is applied to btn_login below.
		if (btn_reg.length() > 16) {
			btn_reg.setTextSize(14);
		} else if (btn_reg.length() > 12) {
			btn_reg.setTextSize(17);
		} else {
			btn_reg.setTextSize(20);
		}
		
		if (btn_login.length() > 16) {
			btn_login.setTextSize(14);
		} else if (btn_login.length() > 12) {
			btn_login.setTextSize(17);
		} else {
			btn_login.setTextSize(20);
		}
		
		// Both values come from the "setting" shared preferences, stored under login_username_key
		// and login_password_key.
		String login_username = (String) ConfigHelper.getSharePref(
				WelcomeActivity.this, "setting", "login_username_key", ConfigHelper.DATA_STRING);
		String login_password = (String) ConfigHelper.getSharePref(
				WelcomeActivity.this, "setting", "login_password_key", ConfigHelper.DATA_STRING);
		// Auto-login needs both saved values to be non-empty and the extra not equal to 1, so a
		// caller can pass noautologin=1 to show this screen without being bounced to login. The
		// rest of onCreate still runs after finish() here.
		if (!"".equals(login_username) && !"".equals(login_password) && noautoLogin!=1) {
			Intent intent = new Intent();
			intent.setClass(WelcomeActivity.this, LoginActivity.class);
			WelcomeActivity.this.startActivity(intent);
			WelcomeActivity.this.finish();
		}
	}
	
	public void btn_return_clicked(View v) {
		finish();
	}
	
	/**
	 * One listener class serves both buttons by switching on the view id. Login finishes this
	 * screen, while registration leaves it on the back stack so returning from RegActivity lands
	 * here again.
	 */
	class ClickListener implements View.OnClickListener
	{
		public void onClick(View v)
		{
			switch (v.getId()) {
	        case R.id.btn_login:
	        	mIntent = new Intent(WelcomeActivity.this,LoginActivity.class);
	        	startActivity(mIntent);
	        	finish();
	            break;
	        case R.id.btn_reg:
	        	mIntent = new Intent(WelcomeActivity.this,RegActivity.class);
	        	startActivity(mIntent);
	            break;
			}
		}
	}
	/**
	 * Removal balances the add in onCreate so activityStack does not keep a reference to a
	 * destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		AppManager.activityStack.remove(this);
		super.onDestroy();
	}
	
}
