/*
 * Backs the app's About/help screen: it inflates one layout, fills in the hardware version, app
 * version and bound device ID, and wires taps on its rows. initView must run before setListeners,
 * because the listeners attach to view fields that initView looks up. The click handler and
 * btn_return_clicked share mIsBack2Main. A tap on the about-us row sets it false so the company
 * text shows; the next back press then restores the menu, and only a back press while it is true
 * returns to MainActivity. A long press on the version row turns on global logging flags.
 */
package cn.selnorex.pedometer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PropertiesUtil;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.JustifyTextView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class HelpActivity extends Fragment {	
	private static final String TAG = "HelpActivity";	
	
	private List<View> dots;
	private int currentItem = 0;
	private ViewPager viewPager;	
	private String[] titles;
	private TextView top_title_battery;
	private TextView tv_hwver;	
	private PropertiesUtil pu;
	private Properties props;
	private Intent mIntent;
	
	private RelativeLayout layout_zefit_version;	
	private RelativeLayout mLayout_about_us;	
	private RelativeLayout layout_contact_support;
	private Button btn_contact_support;
	private boolean mIsBack2Main = true;	
	private LinearLayout mLayout_content;	
	private ImageButton mIgb_btn_left;
	private TextView tv_title;
	private TextView top_title_time;
	private TextView title;
	private JustifyTextView tv_company_info;
	private TextView tv_SN;
	private RelativeLayout rl_question, rl_service;
	private WebView webview;
	
	/**
	 * On a battery-change broadcast, shows the charge as a percentage plus the current HH:mm time;
	 * other actions are ignored.
	 */
	private BroadcastReceiver mBatteryInfoReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
				//If have the Battery changed action
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
				// The scale defaults to 100, so a missing scale extra cannot cause a division by
				// zero. A missing level gives 0%.
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
				// Integer math truncates: level 45 of scale 50 gives 90, and level 1 of 3 gives
				// 33.
				int percent = current * 100 / total;
				Log.d(TAG, "===电量："+percent+"%");
				top_title_battery.setText(percent + "%");
				
				SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm");    
				String date = sDateFormat.format(new Date());
				top_title_time.setText(date);
			}
		}
	};
	private int [] imageResId;
	private List<ImageView> imageViews;
	private Bundle bundle;
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is cached, so lookups and listener wiring happen once; later calls
		// return the same view with its current visibility state.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.help_view2, container, false);
			initView();
			setListeners();
		}
		return rootView;
	}

	/**
	 * Needs rootView to be inflated already. The long press sets Logger's switch and GlobalApp's
	 * exception flag for the whole app and shows a toast. Returning false reports the long press
	 * as not consumed.
	 */
	public void openLogData()
	{
		layout_zefit_version = (RelativeLayout) rootView.findViewById(R.id.layout_zefit_version);
		layout_zefit_version.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				
				Logger.LOG_SWITCH = true;
				GlobalApp.mIsCatchException = true;
				Toast.makeText(getActivity(), "open switch",1000).show();
				return false;
			}
		});
	}
	
	private void initView(){
		
		openLogData(); //长按版本号进入debug_mode
		
		// Properties come from the raw server resource; the terms URL and support email are read
		// from them later, each with an in-code default.
		pu = new PropertiesUtil();
		pu.initResRawPropFile(getActivity(), R.raw.server);
		props = pu.getPropsObj();
		
		mLayout_about_us = (RelativeLayout) rootView.findViewById(R.id.layout_about_us);
		tv_company_info = (JustifyTextView) rootView.findViewById(R.id.tv_company_info);
		mLayout_content = (LinearLayout) rootView.findViewById(R.id.layout_content);
		mIgb_btn_left = (ImageButton) rootView.findViewById(R.id.btn_left);		
		UIHelper mUiHelper = new UIHelper(getActivity());
		
		/*客服按钮*/
		btn_contact_support  = (Button) rootView.findViewById(R.id.btn_contact_support);
		// setTextSize uses pixel units here, so the computed size is applied as raw pixels and is
		// not scaled again by density.
		if(!mUiHelper.isPad()) {
			int fontSize = mUiHelper.getFontSizeByPic(34,1280); // 以1280分辨率下34px为基准换算字号
			btn_contact_support.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}
		
		title = (TextView) rootView.findViewById(R.id.title);
		title.setText(R.string.about_our_app);
		
		top_title_time = (TextView) rootView.findViewById(R.id.top_title_time);
		top_title_battery = (TextView) rootView.findViewById(R.id.top_title_battery);
		tv_SN = (TextView) rootView.findViewById(R.id.tv_Deivice_SN);
		rl_question = (RelativeLayout) rootView.findViewById(R.id.layout_frequently_asked_questions);
		rl_service = (RelativeLayout) rootView.findViewById(R.id.layout_terms_service);
		
		layout_contact_support = (RelativeLayout) rootView.findViewById(R.id.layout_contact_support);		
		
		tv_hwver = (TextView) rootView.findViewById(R.id.tv_help_hwver);	
		int majorVer = ((Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"CURRENT_VER_MAJOR_ITEM", ConfigHelper.DATA_INT));
		
		int minorVer = ((Integer) ConfigHelper.getSharePref(getActivity(), "setting",
				"CURRENT_VER_MINOR_ITEM", ConfigHelper.DATA_INT));
		
		// The version shows only when at least one part is positive, and the minor part is padded
		// to two digits: major 1, minor 5 gives "1.05"; major 0, minor 0 gives empty text.
		if((majorVer <=0 )&&(minorVer<=0)) {
			tv_hwver.setText("");
		}else{
			String Ver = String.valueOf(majorVer)+'.'+ String.format("%02d", minorVer);
			tv_hwver.setText(Ver);
		}
	
		TextView textview_app_ver = (TextView) rootView.findViewById(R.id.zefit_version_title);
		
		// Kept as the shown version if the package lookup throws.
		String mAppVersion = "1.0";
		try {
			mAppVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		textview_app_ver.setText(getResources().getString(R.string.zefit_version)+mAppVersion);
		
		String Sn =(String) ConfigHelper.getSharePref(getActivity(), "setting",
					"CURRENT_BIND_ID_ITEM", ConfigHelper.DATA_STRING);
		// The ID is shown only when it is exactly 20 characters long; any other length leaves just
		// the "D/N:" prefix.
		if (Sn.length()==20)
			tv_SN.setText("D/N:"+Sn);
		else
			tv_SN.setText("D/N:");
	}
		
	/**
	 * Each view gets its own ClickListener instance, but they all branch on the view ID, so they
	 * act the same.
	 */
	public void setListeners(){
		rl_question.setOnClickListener(new ClickListener());
		rl_service.setOnClickListener(new ClickListener());
		mLayout_about_us.setOnClickListener(new ClickListener());		
		layout_contact_support.setOnClickListener(new ClickListener());
		mIgb_btn_left.setOnClickListener(new ClickListener());
		btn_contact_support.setOnClickListener(new ClickListener());
	}

	/**
	 * Dispatches by the clicked view's ID; IDs with no case do nothing.
	 */
	class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:						
				btn_return_clicked();
				break;			
				
			case R.id.layout_about_us:
				// Switches the screen to the company-info text and records that the next back
				// press should restore the menu rather than leave.
				mIsBack2Main = false;
				tv_company_info.setVisibility(View.VISIBLE);
				mLayout_content.setVisibility(View.GONE);
				btn_contact_support.setVisibility(View.GONE);
				break;	
			/*服务条款*/
			case R.id.layout_terms_service:
				// The second argument is used only when the loaded properties have no such key.
				String termsUrl = props.getProperty("server.terms.service.address","http://www.vendor.example/credits-legal-mentions/");
				
				Log.d(TAG, "请求地址："+termsUrl);
				Intent terms= new Intent(Intent.ACTION_VIEW);
		   	    terms.setData(Uri.parse(termsUrl));
		        
		    	startActivity(terms);
				break;
				
			case R.id.btn_contact_support:
			// The contact button and the contact row fall through to the same email code.
			case R.id.layout_contact_support:
				String sEmail = props.getProperty("server.support.email","support@vendor.example");
				
				Locale locale = getResources().getConfiguration().locale;
				String language = locale.getLanguage();
				Log.e("HelpActivity", "language======="+language);
				Log.d("HelpActivity", "sEmail======="+sEmail);
				// The address goes both into the mailto URI and into the CC extra. ACTION_SENDTO
				// with a mailto URI is answered by email apps; the locale language is only logged.
				final String[] email={sEmail};
				Uri uri=Uri.parse("mailto:"+sEmail);  
				Intent icont = new Intent(Intent.ACTION_SENDTO,uri);
				icont.putExtra(android.content.Intent.EXTRA_CC, email); 
				icont.putExtra(android.content.Intent.EXTRA_SUBJECT, "[LeFit Android APP] Help request"); 
				icont.putExtra(android.content.Intent.EXTRA_TEXT, ""); 
				startActivity(icont);
				break;
			} 			
		}
	}

	/**
	 * Either leaves for MainActivity or undoes the about-us view, depending on mIsBack2Main.
	 */
	public void btn_return_clicked() {
		if (mIsBack2Main) {
			// The Intent carries the "dateType" extra set to "settings_item_key". The new activity
			// is started before this one finishes. The slide transition is set right after finish
			// so it applies to this switch.
			Intent mIntent = new Intent(getActivity(), MainActivity.class);
			Bundle b = new Bundle();
			b.putString("dateType", "settings_item_key");
			mIntent.putExtras(b);
			getActivity().startActivity(mIntent);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_left_in,  
					R.anim.slide_right_out);
			
		} else {
			// Restores the title, hides the company text, shows the menu and contact button again,
			// and resets the flag so the next back press leaves.
			title.setText(getResources().getString(R.string.about_our_app));
			tv_company_info.setVisibility(View.GONE);
			mLayout_content.setVisibility(View.VISIBLE);
			btn_contact_support.setVisibility(View.VISIBLE);
			mIsBack2Main = true;
		}
	}
    
	@Override
	public void onPause() {
 		super.onPause();
	}

	@Override
 	public void onResume() {
 		super.onResume();
 	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;
		
		/**
		 * This method will be invoked when a new page becomes selected.
		 */
        public void onPageSelected(int position) {
        	currentItem = position;        	
        	tv_title.setText(titles[position]);

        	dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
        	dots.get(position).setBackgroundResource(R.drawable.dot_focused);
        	
        	oldPosition = position;
        }
		
        public void onPageScrollStateChanged(int arg0) {
        }

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
    }
	
	private class MyAdapter extends PagerAdapter{

		public int getCount() {
			return imageResId.length;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		
		public void finishUpdate(View arg0) {
		}

		
		public Parcelable saveState() {
			return null;
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
}
