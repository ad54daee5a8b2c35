/*
 * Shows one day's walking distance as 24 hourly bars, with the day's total and its share of a
 * distance goal. onResume reads the goals from shared preferences and restores the selected date
 * from GlobalApp, or uses today. It labels that date, then getSportData fills current24HDistance
 * from the local database cache, redraws the chart and asks CloudDataService for the same day.
 * When mHandler gets a success message, it parses the JSON reply, replaces the hourly array and
 * dayDistance, and redraws. Arrows and the date picker move `calendar` through showDayCalendar,
 * which refuses future days and stores the date in GlobalApp so week and month screens opened from
 * here start on it.
 */
package cn.selnorex.pedometer.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.utils.CommonUtil;
import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.TimesrUtils;
import apps.utils.UIHelper;

import cn.selnorex.pedometer.UI.DistanceRecordDayView;
import cn.selnorex.pedometer.application.GlobalApp;
import cn.selnorex.pedometer.model.AllRecordData;
import cn.selnorex.pedometer.model.SportDataCache;
import cn.selnorex.pedometer.model.SportsEveryDate;
import cn.selnorex.pedometer.service.CloudDataService;
import cn.selnorex.pedometer.service.DBService;
import cn.selnorex.pedometer.service.DBService2;
import cn.selnorex.pedometer.service.DataService;
import cn.selnorex.pedometer.service.DownloadSportDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint's SimpleDateFormat warning is suppressed because most formatters here are built without an
 * explicit locale, so the device default applies.
 */
@SuppressLint("SimpleDateFormat")
public class TabSportsNewDistanceDayActivity extends Fragment {

	private static final String	TAG	= "TabSportsNewDistanceDayActivity";

	private View								rootView;
	private TextView						title, tv_day, tv_week, tv_months, common_day_tv_left02, common_day_tv_right02, common_weekAndMonth_tv_center03;
	private TextView						textview_top, textview_bottom;
	private ImageButton					btn_left, imagebutton_sub, imagebutton_add, btn_share;
	private TextView						common_day_tv_left01, common_day_tv_right01, common_weekAndMonth_tv_center01, common_weekAndMonth_tv_center02;

	private Calendar						calendar;

	private DBService						dbService;
	private DBService2					dbService2;
	private SportsEveryDate			mSportsEveryDate;
	/**
	 * Screen density set in init and shared by every instance. It converts dp to pixels for the
	 * chart: 40 * scale of width is subtracted and 5 * scale is used as bar spacing.
	 */
	public static float					scale				= 1;
	private LinearLayout				layout_top_title;
	private LinearLayout				common_layout, common_show_layout;

	private RelativeLayout			common_day_layout;
	private RelativeLayout			common_weekAndMonth_layout;
	private ImageView						common_show_split01, common_show_split02, common_preAndNext_up, common_preAndNext_up_down, common_preAndNext_down;

	/**
	 * Index is the hour of the day, 0 to 23, holding that hour's distance after division by 1000.
	 * getDataFromLocal zeroes it in place, but parseData and the worker thread assign a new array,
	 * so callers must read the field again rather than keep a reference.
	 */
	private float[]							current24HDistance	= new float[24];
	private GlobalApp						app;
	private int									dayEner, daySteps, dayTime;
	/**
	 * Sum of the 24 hourly values. showDayCalendar resets it to 0 on every date move, and
	 * getDataFromLocal or parseData rebuild it.
	 */
	private double							dayDistance;
	private int									targetSteps;
	/**
	 * Goal compared against dayDistance converted to miles when lengthunit is 0, or against km
	 * otherwise. onResume leaves it positive (stored value or 5), so the percentage division never
	 * divides by zero once onResume has run.
	 */
	private int									targetDistance;
	private List<AllRecordData>	mAllRecordDataList	= new LinkedList<AllRecordData>();
	private int									currentDaySetpsDay	= 0;
	/**
	 * Touch coordinates: x1/y1 are recorded on ACTION_DOWN and x2/y2 on ACTION_UP by
	 * mTouchListener, then compared to detect vertical swipes.
	 */
	private float									x1;
	private float									x2;
	private float									y1;
	private float									y2;
	private int									marginTop			= 0;
	/**
	 * Mode code: init sets "1101", showRealAndGoalData sets "2201", and the week and month
	 * handlers set "2202" and "2203". The swipe handler and the worker thread act only while it
	 * equals "2201".
	 */
	private String								commonShowType		= "";
	private SimpleDateFormat			df1, df2, df3;
	private int screenWidth;
	private int screenHeight;

	private CloudDataService			cloudDataService;
	private ProgressDialog				mProgressDialog		= null;
	/**
	 * Last reply text taken from cloudDataService. It is read again in mHandler case 0 before
	 * parsing.
	 */
	public String									respondBody				= "";
	private UIHelper							uiHelper;
	/**
	 * 0 when the "heightunit" preference is "0" or missing, which selects miles; any other stored
	 * value selects km.
	 */
	private int										lengthunit			= 0;

	/**
	 * Opens a DatePickerDialog seeded with the currently shown date and, on a past or present
	 * pick, moves `calendar` to it and reloads.
	 */
	private View.OnClickListener	dateClick	= new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				switch( v.getId() )
				{
					case R.id.textview_top:
						Calendar cal = Calendar.getInstance();
						cal.setTime( calendar.getTime() );
						new DatePickerDialog( getActivity(), new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth ) {
									// onDateSet runs only while the picker view is on screen.
									if( view.isShown() )
									{
										SimpleDateFormat s1 = new SimpleDateFormat( "yyyyMMdd" );
										s1.setTimeZone( TimeZone.getDefault() );
										Date date1 = null;
										try
										{
											// The picker gives a zero-based month, so 1 is added;
											// both fields are zero-padded so "yyyyMMdd" parses,
											// e.g. month index 0 and day 5 become "01" and "05".
											date1 = s1.parse( year + String.format( "%02d", monthOfYear + 1 ) + String.format( "%02d", dayOfMonth ) );
										}
										catch( ParseException e )
										{
											e.printStackTrace();
										}
										// 选中日期距今天的天数，大于0表示未来日期
										int offset1 = (int)( TimesrUtils.getUnixDate( date1.getTime() / 1000 ) - TimesrUtils.getUnixDate( System.currentTimeMillis() / 1000 ) );
										if( offset1 > 0 )
										{
											Toast.makeText( getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT ).show();
										}
										else
										{
											// The difference is taken against the date already
											// shown, not today, because showDayCalendar adds it to
											// `calendar`. If the shown day is D and D-3 is picked,
											// offset is -3.
											int offset = (int)( TimesrUtils.getUnixDate( date1.getTime() / 1000 ) - TimesrUtils.getUnixDate( calendar.getTimeInMillis() / 1000 ) );
											showDayCalendar( offset );
											getSportData();
										}
									}
								}
							}, cal.get( Calendar.YEAR ), cal.get( Calendar.MONTH ), cal.get( Calendar.DAY_OF_MONTH ) ).show();
						break;
					default:
						break;
				}
			}
		};

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		// The GlobalApp reference is refreshed on every view creation; it stays null if the
		// fragment has no activity yet.
		if( null != getActivity() )
			app = (GlobalApp)getActivity().getApplication();

		// The inflated view is cached, so findView, init and setListeners run once per fragment
		// instance; later calls return the same view with its state.
		if( rootView == null )
		{
			rootView = inflater.inflate( R.layout.sports_view_new_step_day, container, false );
			// uiHelper must exist before findView, which calls computeHeightScale for margins and
			// heights.
			uiHelper = new UIHelper( getActivity() );
			findView();
			// init must follow findView because it writes to the views found there and builds
			// dbService, which getSportData needs later.
			init();
			setListeners();
		}
		return rootView;
	}

	public void setMarginTop( int value )
	{
		marginTop = value;
	}

	private void findView()
	{
		title = (TextView)rootView.findViewById( R.id.title );
		btn_left = (ImageButton)rootView.findViewById( R.id.btn_left );
		btn_share = (ImageButton)rootView.findViewById( R.id.btn_right_share );

		layout_top_title = (LinearLayout)rootView.findViewById( R.id.layout_top_title );

		tv_day = (TextView)rootView.findViewById( R.id.tv_day );
		tv_week = (TextView)rootView.findViewById( R.id.tv_week );
		tv_months = (TextView)rootView.findViewById( R.id.tv_months );

		textview_top = (TextView)rootView.findViewById( R.id.textview_top );
		textview_bottom = (TextView)rootView.findViewById( R.id.textview_bottom );

		imagebutton_sub = (ImageButton)rootView.findViewById( R.id.imagebutton_sub );
		imagebutton_add = (ImageButton)rootView.findViewById( R.id.imagebutton_add );

		common_layout = (LinearLayout)rootView.findViewById( R.id.common_layout );

		common_day_layout = (RelativeLayout)rootView.findViewById( R.id.common_day_layout );
		common_day_tv_left01 = (TextView)rootView.findViewById( R.id.common_day_tv_left01 );
		common_day_tv_left02 = (TextView)rootView.findViewById( R.id.common_day_tv_left02 );
		common_day_tv_right01 = (TextView)rootView.findViewById( R.id.common_day_tv_right01 );
		common_day_tv_right02 = (TextView)rootView.findViewById( R.id.common_day_tv_right02 );

		common_weekAndMonth_layout = (RelativeLayout)rootView.findViewById( R.id.common_weekAndMonth_layout );
		common_weekAndMonth_tv_center01 = (TextView)rootView.findViewById( R.id.common_weekAndMonth_tv_center01 );
		common_weekAndMonth_tv_center02 = (TextView)rootView.findViewById( R.id.common_weekAndMonth_tv_center02 );
		common_weekAndMonth_tv_center03 = (TextView)rootView.findViewById( R.id.common_weekAndMonth_tv_center03 );

		common_show_layout = (LinearLayout)rootView.findViewById( R.id.common_show_layout );
		common_show_split01 = (ImageView)rootView.findViewById( R.id.common_show_split01 );
		common_show_split02 = (ImageView)rootView.findViewById( R.id.common_show_split02 );

		common_preAndNext_up = (ImageView)rootView.findViewById( R.id.common_preAndNext_up );
		common_preAndNext_up_down = (ImageView)rootView.findViewById( R.id.common_preAndNext_up_down );
		common_preAndNext_down = (ImageView)rootView.findViewById( R.id.common_preAndNext_down );

		RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)common_show_split01.getLayoutParams();
		// The 360 top margin for the split line matches the marginTop given to the chart in
		// initCommonDistanceView, so the line sits at the chart's baseline offset.
		lp.setMargins( 0, uiHelper.computeHeightScale( 360 ), 0, 0 );

		FrameLayout.LayoutParams Llp = (android.widget.FrameLayout.LayoutParams)common_show_layout.getLayoutParams();
		// The chart container's height (390) is set larger than the chart's 380 so the chart fits
		// inside it.
		common_show_layout.getLayoutParams().height = uiHelper.computeHeightScale( 390 );//height
		Llp.setMargins( uiHelper.computeHeightScale( 15 ), 0, uiHelper.computeHeightScale( 15 ), 0 );//margin
	}

	/**
	 * Sets the day-mode header and chooses the unit label from preferences. It also records screen
	 * size and density, draws an all-zero chart and creates both database services.
	 */
	private void init()
	{
		title.setVisibility( View.GONE );
		layout_top_title.setVisibility( View.VISIBLE );
		tv_day.setBackgroundResource( R.drawable.top_day_off_pressed );
		textview_top.setVisibility( View.VISIBLE );

		// When the preference is absent (null), lengthunit keeps its initial 0, so miles are
		// shown.
		String sunit = (String)ConfigHelper.getSharePref( getActivity(), "setting", "heightunit", ConfigHelper.DATA_STRING );
		if( sunit != null )
		{
			if( sunit.equals( "0" ) )
				lengthunit = 0;
			else
				lengthunit = 1;
		}
		commonShowType = "1101";

		new DisplayMetrics();
		if( null != getActivity() )
		{
			// screenWidth and scale feed the chart width in initCommonDistanceView; if there is no
			// activity they stay at 0 and 1.
			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;

			Log.d( TAG, ">>width:" + screenWidth + "|height:" + screenHeight );
			scale = dm.density;
			if( null != getActivity() )
			{
				if( lengthunit == 0 )
				{
					common_day_tv_left02.setText( getString( R.string.feetmiles ).toLowerCase() );
				}
				else
				{
					common_day_tv_left02.setText( getString( R.string.km ).toLowerCase() );
				}
			}
			if( null != getActivity() )
			{
				common_day_tv_right02.setText( getString( R.string.sleep_goal ).toLowerCase() );
			}
		}
		// Draws the empty 24-hour chart before any data is loaded, since current24HDistance is
		// still all zeros here.
		initCommonDistanceView( current24HDistance );
		common_show_split01.setVisibility( View.VISIBLE );
		common_show_split02.setVisibility( View.GONE );
		common_preAndNext_up_down.setVisibility( View.GONE );
		common_preAndNext_up.setVisibility( View.GONE );
		common_preAndNext_down.setVisibility( View.GONE );
		// dbService serves hourly cache reads in getDataFromLocal; dbService2 is used only by
		// CommonThreadGetDBData.
		mSportsEveryDate = new SportsEveryDate();
		dbService = new DBService( getActivity() );
		dbService2 = new DBService2( getActivity() );
	}

	/**
	 * Wires the back, previous and next day, week, month and share buttons to the single
	 * clickLister.
	 */
	public void setListeners()
	{
		btn_left.setOnClickListener( clickLister );
		imagebutton_sub.setOnClickListener( clickLister );
		imagebutton_add.setOnClickListener( clickLister );
		tv_week.setOnClickListener( clickLister );
		tv_months.setOnClickListener( clickLister );
		btn_share.setOnClickListener( clickLister );
	}

	View.OnClickListener	clickLister	= new View.OnClickListener() {

			@Override
			public void onClick( View v ) {
				switch( v.getId() )
				{
					// Returns to MainActivity with an empty dateType and finishes the current host
					// activity, so this screen is not left on the back stack.
					case R.id.btn_left:
						Intent mIntent = new Intent( getActivity(), MainActivity.class );
						Bundle bundle = new Bundle();
						bundle.putString( "dateType", "" );
						mIntent.putExtras( bundle );
						getActivity().startActivity( mIntent );
						getActivity().finish();

						break;
					case R.id.imagebutton_sub:
						// Moving back a day cannot hit the future check, so the data is always
						// reloaded.
						showDayCalendar( -1 );
						getSportData();
						break;
					case R.id.imagebutton_add:
						// showDayCalendar returns false when the next day would be in the future;
						// it has then already stepped back and shown a toast, so no reload is
						// needed.
						boolean flag = showDayCalendar( 1 );
						if( flag )
						{
							getSportData();
						}
						break;
					case R.id.tv_week:
						// Before leaving for the week screen, the current date is stored in
						// GlobalApp so MainActivity opens the week containing it.
						commonShowType = "2202";
						Log.d( TAG, ">>从天上滑到周：" + commonShowType );

						SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd" );
						String curDay = sdf2.format( calendar.getTime() );
						if( app != null )
						{
							app.setCalendar( calendar );
							app.setCurDate( calendar.getTime() );
							app.setCurDateStr( curDay );
						}
						Intent mIntent02 = new Intent( getActivity(), MainActivity.class );
						Bundle bundle02 = new Bundle();
						bundle02.putString( "dateType", "2202" );
						mIntent02.putExtras( bundle02 );
						getActivity().startActivity( mIntent02 );
						getActivity().finish();
						getActivity().overridePendingTransition( R.anim.slide_in_from_bottom, R.anim.slide_out_to_top );
						break;
					// This branch does not write the date itself; the month screen gets what
					// GlobalApp holds, which showDayCalendar updates after every date move.
					case R.id.tv_months:
						commonShowType = "2203";
						Log.d( TAG, ">>从周上滑到月：" + commonShowType );

						Intent mIntent03 = new Intent( getActivity(), MainActivity.class );
						Bundle bundle03 = new Bundle();
						bundle03.putString( "dateType", "2203" );
						mIntent03.putExtras( bundle03 );
						getActivity().startActivity( mIntent03 );
						getActivity().finish();
						getActivity().overridePendingTransition( R.anim.slide_in_from_bottom, R.anim.slide_out_to_top );
						break;
					case R.id.btn_right_share:
						CommonUtil.showShareView( getActivity() );

					default:
						break;
				}
			}
		};
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
	}

	// 以下为日历
	@Override
	public void onResume()
	{
		// Reloads goals, formatters and the selected date on every resume, relabels the date and
		// fetches data, so returning from another screen picks up a date changed there.
		Logger.w( TAG, "onResume()-->" );
		String total_target_steps_key = "";

		// Default goal used when the stored value is missing or not positive. DATA_INT makes
		// getSharePref return an Integer.
		targetSteps = 7000;

		total_target_steps_key = "total_target_steps_key";
		int total_step = (Integer)ConfigHelper.getSharePref( getActivity(), "setting", total_target_steps_key, ConfigHelper.DATA_INT );
		if( total_step > 0 )
		{
			targetSteps = total_step;
		}
		// Same pattern as the step goal: 5 stays unless the stored distance goal is positive.
		targetDistance = 5;
		total_target_steps_key = "total_target_distance_key";
		int shpDistance = (Integer)ConfigHelper.getSharePref( getActivity(), "setting", total_target_steps_key, ConfigHelper.DATA_INT );
		if( shpDistance > 0 )
		{
			targetDistance = shpDistance;
		}
		// df2 ("MM-dd-yyyy") is used only to test whether the shown day is today; df3 gives the
		// full weekday name for the labels.
		df1 = new SimpleDateFormat( "E,MM-dd-yyyy" );
		df2 = new SimpleDateFormat( "MM-dd-yyyy" );
		df3 = new SimpleDateFormat( "EEEE" );

		Log.d( TAG, "<<==Global App:" + app );
		// A calendar already held by GlobalApp is reused so the date chosen on another screen
		// stays selected; without one, today is used.
		if( app != null )
		{
			Log.d( TAG, "<<==Global App is not null" );
			calendar = app.getCalendar();
			if( calendar == null )
				calendar = Calendar.getInstance();

		}
		else
		{
			Log.d( TAG, "<<==Global App is null" );
			calendar = Calendar.getInstance();
		}
		title.setText( R.string.sports_title );
		// Provisional labels; showDayCalendar(0) below rewrites both for the actual date.
		textview_top.setText( getString( R.string.today ) + " , " );
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		String language = conf.locale.getLanguage();

		Log.d( TAG, "--------language:" + language );
		if( "en".equals( language ) )
		{
			String week = df3.format( calendar.getTime() );
			String month = new SimpleDateFormat( "MMMM", Locale.ENGLISH ).format( calendar.getTime() );
			String day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
			String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
			// English ordinal suffix by day number: 1, 21 and 31 get "st", 2 and 22 get "nd", 3
			// and 23 get "rd", and every other day, 11 to 13 included, gets "th"; e.g. "22"
			// becomes "22nd".
			switch( Integer.parseInt( day ) )
			{
				case 1:
				case 21:
				case 31:
					textview_bottom.setText( week + ", " + month + " " + day + "st " + year );
					break;
				case 2:
				case 22:
					textview_bottom.setText( week + ", " + month + " " + day + "nd " + year );
					break;
				case 3:
				case 23:
					textview_bottom.setText( week + ", " + month + " " + day + "rd " + year );
					break;
				default:
					textview_bottom.setText( week + ", " + month + " " + day + "th " + year );
					break;
			}
		}
		else if( "zh".equals( language ) )
		{
			String month = new SimpleDateFormat( "MM" ).format( calendar.getTime() );
			String day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
			String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
			textview_bottom.setText( year + "年" + month + "月" + day + "日" );
		}
		else
		{
			String week = df3.format( calendar.getTime() );
			String month = new SimpleDateFormat( "MMMM" ).format( calendar.getTime() );
			String day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
			String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
			textview_bottom.setText( week + " " + day + " " + month + " " + year );
		}
		// A move of 0 days only reruns the future check, stores the date in GlobalApp and writes
		// the date labels.
		showDayCalendar( 0 );

		// Loading happens after the labels are set and before super.onResume; it needs dbService
		// and the views from init.
		getSportData();
		super.onResume();
	}

	@Override
	public void onPause()
	{
		Logger.w( TAG, "onPause()-->" );
		super.onPause();
	}

	private void getSportData()
	{
		// The dialog stays up until mHandler or the download receiver dismisses it.
		showProgressDialog();
		if( null != getActivity() )
		{
			// The database's hours show at once; the cloud's answer replaces them when it comes.
			getDataFromLocal();
			showRealAndGoalData();
			initCommonDistanceView( current24HDistance );
			// Uses the same `calendar` as the local read, so both sources describe the same day.
			getCloudSportData( calendar );
		}
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		// Registered here and unregistered in onDestroy. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so the two calls must
		// stay paired.
		getActivity().registerReceiver( mRecData, DownloadSportDataService.makeGattUpdateIntentFilter() );
		super.onActivityCreated( savedInstanceState );
	}

	@Override
	public void onDestroy()
	{
		getActivity().unregisterReceiver( mRecData );
		super.onDestroy();
	}

	/**
	 * Listens for the download service's result: on success it reloads the shown day, on failure
	 * it closes the dialog and shows a toast.
	 */
	private final BroadcastReceiver	mRecData	= new BroadcastReceiver() {

																						@Override
																						public void onReceive( Context context, Intent intent )
																						{
																							String action = intent.getAction();
																							Logger.i( TAG, "BroadcastReceiver.action=" + action );
																							if( "cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_OK".equals( action ) )
																							{
																								if( mProgressDialog != null && getActivity() != null )
																								{
																									mProgressDialog.dismiss();
																								}
																								// getSportData opens a new progress dialog, so the
																								// old one is dismissed first.
																								getSportData();
																							}
																							else if( "cn.selnorex.pedometer.service.DOWNLOAD_SPORTDATA_FAIL".equals( action ) )
																							{
																								if( mProgressDialog != null && getActivity() != null )
																								{
																									mProgressDialog.dismiss();
																								}
																								Toast.makeText( getActivity(), R.string.download_sportdata_fail, Toast.LENGTH_LONG ).show();
																							}

																						}
																					};

	/**
	 * Fills current24HDistance and dayDistance for the shown day from the hourly cache table,
	 * unless the database reports that syncing is in progress.
	 */
	private void getDataFromLocal()
	{
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
		String curDay = sdf.format( calendar.getTime() );
		List<SportDataCache> mSportDataCaches = new ArrayList<SportDataCache>();
		for( int i = 0; i < 24; i++ )
		{
			current24HDistance[i] = 0;
		}

		// One-element array used as an out-parameter: getCacheDataByHours writes its status code
		// into re[0].
		int[] re = new int[]{
			0
		};

		mSportDataCaches = dbService.getCacheDataByHours( curDay, curDay, re );
		// While syncing, the hourly values stay at the zeros set above and dayDistance is left as
		// it was; only the progress dialog is shown.
		if( re[0] == DBService.SYNCING )
		{
			if( mProgressDialog == null || !mProgressDialog.isShowing() )
				showProgressDialog();// 正在同步运动数据
		}
		else
		{
			Log.d( TAG, "return value: " + re[0] );
			if( null != mSportDataCaches )
			{
				daySteps = 0;
				daySteps = 0;
				// Keys are two-digit hour strings, e.g. hour 7 becomes "07"; a second cache row
				// for the same hour replaces the first.
				Map<String, Float> map = new HashMap<String, Float>();

				dayDistance = 0;
				for( SportDataCache mSportDataCache : mSportDataCaches )
				{
					int sportDataSteps = mSportDataCache.sportDataSteps;
					int sportDataCal = mSportDataCache.sportDataCal;
					float sportDataDis = mSportDataCache.sportDataDis;
					String hours = String.format( "%02d", mSportDataCache.sportDataHour );
					map.put( hours + "", sportDataDis );
				}
				for( int i = 0; i < 24; i++ )// 24小时时间轴
				{
					String key = "";
					// Keys are built in the same zero-padded form as the map, so "00" to "23" line
					// up with the array index.
					if( i < 10 )
					{
						key = "0" + i;
					}
					else
					{
						key = i + "";
					}
					if( map.containsKey( key ) )
					{
						// Each hour's stored distance is divided by 1000 before charting and
						// summing, e.g. 1250 becomes 1.25; hours with no row are charted as 0.
						float value = map.get( key) / 1000;
						dayDistance += value;
						current24HDistance[i] = value;
					}
					else
					{
						current24HDistance[i] = 0;
					}

				}
			}
		}

	}

	/**
	 * Replaces the chart each call with a new DistanceRecordDayView sized to the screen width
	 * minus 40 dp. For a 1080 px wide screen at density 3, the width is 1080 - 120 = 960 px, and
	 * the height is the scaled 380.
	 */
	private void initCommonDistanceView( float[] current24HDistance )
	{
		common_show_layout.removeAllViews();
		DistanceRecordDayView stepView = new DistanceRecordDayView( rootView.getContext() );
		stepView.setLayoutParams( new ViewGroup.LayoutParams( (int)( screenWidth - 40 * scale ), uiHelper.computeHeightScale( 380 ) ) );
		stepView.setContentSize( (int)( screenWidth - 40 * scale ), uiHelper.computeHeightScale( 380 ) );
		stepView.setMarginTop( uiHelper.computeHeightScale( 360 ) );
		stepView.setSpace( (int)( 5 * scale ) );
		stepView.setData( current24HDistance );
		common_show_layout.addView( stepView );

	}

	public boolean showDayCalendar( int addDay )
	{
		// The total is cleared on every move so the previous day's distance is not shown while the
		// new day loads.
		dayDistance = 0;
		// Moves the shared `calendar` by addDay days; the same object is then stored in GlobalApp.
		calendar.add( Calendar.DATE, addDay );
		// The selected date is compared with today's date, so the calendar's time of day does
		// not matter.
		if( TimesrUtils.getTimesMorning( calendar ) * 1000L > new Date().getTime() )
		{
			Toast.makeText( getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT ).show();
			// The rollback undoes exactly one day, which matches the callers: the next-day button
			// passes 1, and the picker passes only offsets already checked against today.
			calendar.add( Calendar.DATE, -1 );

			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
			String curDay = sdf.format( calendar.getTime() );

			if( app != null )
			{
				app.setCalendar( calendar );
				app.setCurDate( calendar.getTime() );
				app.setCurDateStr( curDay );
			}
			return false;
		}
		else
		{
			// Comparing the two df2 strings decides whether the top label says "today" or the
			// weekday name.
			String nowDate = df2.format( new Date() );// 当前日期
			String day = df2.format( calendar.getTime() );

			SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
			String curDay = sdf.format( calendar.getTime() );

			if( app != null )
			{
				app.setCalendar( calendar );
				app.setCurDate( calendar.getTime() );
				app.setCurDateStr( curDay );
			}

			Resources res = getResources();
			Configuration conf = res.getConfiguration();
			String language = conf.locale.getLanguage();
			Log.d( TAG, "--------language:" + language );
			if( nowDate.equals( day ) )
			{
				// For today, the top label reads "today", so the English bottom label leaves out
				// the weekday.
				textview_top.setText( getString( R.string.today ) + " , " );
				if( "en".equals( language ) )
				{
					String week = df3.format( calendar.getTime() );
					String month = new SimpleDateFormat( "MMMM", Locale.ENGLISH ).format( calendar.getTime() );
					String day_day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
					String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
					switch( Integer.parseInt( day_day ) )
					{
						case 1:
						case 21:
						case 31:
							textview_bottom.setText( month + " " + day_day + "st " + year );
							break;
						case 2:
						case 22:
							textview_bottom.setText( month + " " + day_day + "nd " + year );
							break;
						case 3:
						case 23:
							textview_bottom.setText( month + " " + day_day + "rd " + year );
							break;
						default:
							textview_bottom.setText( month + " " + day_day + "th " + year );
							break;
					}
				}
				else if( "zh".equals( language ) )
				{
					String month = new SimpleDateFormat( "MM" ).format( calendar.getTime() );
					String day_day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
					String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
					textview_bottom.setText( year + "年" + month + "月" + day_day + "日" );
				}
				else if( "ja".equals( language ) )
				{
					String week = df3.format( calendar.getTime() );
					String month = new SimpleDateFormat( "M" ).format( calendar.getTime() );
					String day_day = new SimpleDateFormat( "d" ).format( calendar.getTime() );
					String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
					textview_bottom.setText( year + "年" + month + "月" + day_day + "日" + " " + week );
				}
				else
				{
					String week = df3.format( calendar.getTime() );
					String month = new SimpleDateFormat( "MMMM" ).format( calendar.getTime() );
					String day_day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
					String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
					textview_bottom.setText( week + " " + day_day + " " + month + " " + year );
				}
			}
			else
			{
				// For any other day, the weekday goes in the top label, so the English, Japanese
				// and default bottom labels leave it out.
				textview_top.setText( df3.format( calendar.getTime() ) + ", " );
				if( "en".equals( language ) )
				{
					String month = new SimpleDateFormat( "MMMM", Locale.ENGLISH ).format( calendar.getTime() );
					String day_day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
					String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
					switch( Integer.parseInt( day_day ) )
					{
						case 1:
						case 21:
						case 31:
							textview_bottom.setText( month + " " + day_day + "st " + year );
							break;
						case 2:
						case 22:
							textview_bottom.setText( month + " " + day_day + "nd " + year );
							break;
						case 3:
						case 23:
							textview_bottom.setText( month + " " + day_day + "rd " + year );
							break;
						default:
							textview_bottom.setText( month + " " + day_day + "th " + year );
							break;
					}
				}
				else if( "zh".equals( language ) )
				{
					String month = new SimpleDateFormat( "MM" ).format( calendar.getTime() );
					String day_day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
					String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
					textview_bottom.setText( year + "年" + month + "月" + day_day + "日" );
				}
				else if( "ja".equals( language ) )
				{
					String week = df3.format( calendar.getTime() );
					String month = new SimpleDateFormat( "M" ).format( calendar.getTime() );
					String day_day = new SimpleDateFormat( "d" ).format( calendar.getTime() );
					String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
					textview_bottom.setText( year + "年" + month + "月" + day_day + "日" );
				}
				else
				{
					String month = new SimpleDateFormat( "MMMM" ).format( calendar.getTime() );
					String day_day = new SimpleDateFormat( "dd" ).format( calendar.getTime() );
					String year = new SimpleDateFormat( "yyyy" ).format( calendar.getTime() );
					textview_bottom.setText( day_day + " " + month + " " + year );
				}
			}
		}
		return true;
	}

	/**
	 * Background loader that reads the shown day's summary from dbService2 and sets dayEner and
	 * daySteps. It also replaces current24HDistance via DataService and reloads the last seven
	 * records into mAllRecordDataList, then refreshes the views on the UI thread. These fields are
	 * written off the UI thread and read on it.
	 */
	private class CommonThreadGetDBData extends Thread
	{
		@Override
		public synchronized void run() {
			Log.d( TAG, ">>进入CommonThreadGetDBData：" );
			mSportsEveryDate = dbService2.getSportsEveryDate( calendar );
			if( mSportsEveryDate != null )
			{
				dayEner = mSportsEveryDate.date_cal;
				daySteps = mSportsEveryDate.date_steps;
				Date date = new Date( mSportsEveryDate.date_time_stamp );
				Log.d( TAG, ">>>>>>>>>>>>>>>>22daySteps:" + daySteps + "|dayEner:" + dayEner + "|date:" + CommonUtil.formatDate1( date ) );

			}
			else
			{
				dayEner = 0;
				daySteps = 0;
			}
			// With no summary row, energy and steps fall back to 0; dayTime is reset either way.
			dayTime = 0;
			// 显示日折线图数据--开始
			current24HDistance = DataService.get24HourSportsData2_Distance( mSportsEveryDate );
			// 显示日折线图数据--结束

			// 显示周折线图数据--开始
			mAllRecordDataList.clear();
			// The start index is reset to 0, seven records from there are loaded, and the index
			// then advances by 7 past what was loaded.
			currentDaySetpsDay = 0;
			mAllRecordDataList.addAll( 0, dbService2.getAllRecordDataList2( currentDaySetpsDay, 7 ) );
			Logger.i( TAG, "currentDaySetpsDay=" + currentDaySetpsDay + " size=" + mAllRecordDataList.size() );
			currentDaySetpsDay += 7;
			// 显示周折线图数据--结束

			if( getActivity() != null )// 会出现空指针异常
			{
				// View updates are posted to the UI thread because this runs on a worker thread.
				getActivity().runOnUiThread( new Runnable() {

						@Override
						public void run() {
							showRealAndGoalData();
							Log.d( TAG, ">>>>>>>>>>>>>>>>>>======commonShowType>" + commonShowType );
							// showRealAndGoalData has just set commonShowType to "2201", so this
							// test holds whenever the Runnable reaches it.
							if( "2201".equals( commonShowType ) )
							{// 更新距离折线图
								initCommonDistanceView( current24HDistance );
							}
						}
					} );
			}
		}
	}

	/**
	 * Switches to the day panel, sets mode "2201" and writes dayDistance (converted to miles when
	 * lengthunit is 0) with its percentage of targetDistance; it draws nothing on the chart.
	 */
	public void showRealAndGoalData()// 显示当前距离及目标百分比
	{
		commonShowType = "2201";
		common_layout.setVisibility( View.VISIBLE );

		common_day_layout.setVisibility( View.VISIBLE );
		common_weekAndMonth_layout.setVisibility( View.GONE );

		common_day_tv_left01.setTextColor( Color.parseColor( "#FBB040" ) );
		common_day_tv_left02.setTextColor( Color.parseColor( "#FBB040" ) );
		common_day_tv_right01.setTextColor( Color.parseColor( "#FBB040" ) );
		common_day_tv_right02.setTextColor( Color.parseColor( "#FBB040" ) );

		float showDistance01 = (float)daySteps;
		float showDistance = (float)showDistance01 * 0.75f / 1000;
		showDistance = Math.round( showDistance * 100 ) / 100f;

		// Example: dayDistance 2.5 with km selected and a goal of 5 gives 2.5 * 100 / 5 = 50.0.
		// With miles selected, the km total is converted first and divided by the goal in miles.
		double percent = 0;
		if( lengthunit == 0 )
		{// feet/miles
			percent = CommonUtil.KM2Mile( dayDistance ) * 100 / targetDistance;// 百分比
		}
		else
		{// Km
			percent = dayDistance * 100 / targetDistance;
		}
		// Rounded to two decimals before the "%" sign is appended.
		percent = CommonUtil.roundDouble( percent, 2 );// 括号内表示保留几位小数点
		double showDayDistance_double = dayDistance;
		if( lengthunit == 0 )
		{// feet/miles
			showDayDistance_double = CommonUtil.KM2Mile( showDayDistance_double );
		}
		String showDayDistance = TimesrUtils.getFormatData( String.valueOf( showDayDistance_double ) );
		common_day_tv_left01.setText( showDayDistance + "" );
		if( null != getActivity() )
		{
			if( lengthunit == 0 )
			{
				common_day_tv_left02.setText( getString( R.string.feetmiles ) );
			}
			else
			{
				common_day_tv_left02.setText( getString( R.string.km ) );
			}
		}

		common_day_tv_right01.setText( percent + "%" );
	}

	// 获取云平台运动数据
	public void getCloudSportData( Calendar calendar )
	{
		// The whole local day is requested as text times from 00:00:00 to 23:59:59 of the passed
		// calendar's date.
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
		String curDay = sdf.format( calendar.getTime() );

		String startTime = curDay + " 00:00:00";
		String endTime = curDay + " 23:59:59";

		// A new service is built per request with mHandler, so the reply arrives later as a
		// Handler message and not as this call's result.
		cloudDataService = new CloudDataService( getActivity(), mHandler );
		cloudDataService.setData();
		cloudDataService.getCloudSportData( startTime, endTime, "2" );

		// This read happens right after the request is sent; case 0 of mHandler reads respondBody
		// again once the reply has arrived.
		respondBody = cloudDataService.respondBody;
		Log.d( TAG, ">>respondBody:" + respondBody );
	}

	/**
	 * Each call builds a new dialog and stores it in mProgressDialog, which mHandler and the
	 * download receiver later dismiss; touches outside it do not cancel it.
	 */
	public void showProgressDialog()
	{
		if( null != getActivity() )
		{
			String title = getString( R.string.app_name );
			String message = getString( R.string.login_loading );
			mProgressDialog = DialogUtil.comProDialog( getActivity(), title, message );
			mProgressDialog.setCanceledOnTouchOutside( false );
			if( null != getActivity() )
				mProgressDialog.show();
		}
	}

	/**
	 * Handles CloudDataService results by msg.what. Only 0 carries data: the reply is parsed, the
	 * totals and chart are refreshed, and the dialog closes. Each other listed code logs msg.obj,
	 * which every case casts to String, and closes the dialog.
	 */
	public Handler	mHandler	= new Handler() {

														@Override
														public void handleMessage( Message msg ) {
															switch( msg.what )
															{
																case -4:
																	Log.d( TAG, (String)msg.obj );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
																case -3:
																	Log.d( TAG, (String)msg.obj );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
																case -2:
																	Log.d( TAG, (String)msg.obj );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
																case -1:
																	Log.d( TAG, (String)msg.obj );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
																case 0:
																	Log.d( TAG, (String)msg.obj );
																	respondBody = cloudDataService.respondBody;
																	Log.d( TAG, ">>结果：" + respondBody );
																	// parseData may replace current24HDistance with a
																	// new array, so the chart is rebuilt from the field
																	// afterwards, not from an earlier reference.
																	parseData( respondBody );

																	showRealAndGoalData();// 显示实时数据
																	initCommonDistanceView( current24HDistance );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
																case 1:
																	Log.d( TAG, (String)msg.obj );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
																case 2:
																	Log.d( TAG, (String)msg.obj );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
																case 3:
																	Log.d( TAG, (String)msg.obj );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
																case 4:
																	Log.d( TAG, (String)msg.obj );
																	if( mProgressDialog != null && null != getActivity() )
																	{
																		mProgressDialog.dismiss();
																	}
																	break;
															}
															super.handleMessage( msg );
														}
													};

	/**
	 * Parses the cloud reply and rebuilds current24HDistance and dayDistance when "result" is "0".
	 * Replies missing any of the quoted keys "result", "message" or "data" are ignored, and the
	 * local values stay on screen.
	 */
	private void parseData( String respondBody2 )
	{

		JSONObject jsonObj;
		try
		{
			if( respondBody2.indexOf( "\"result\"" ) == -1 || respondBody2.indexOf( "\"message\"" ) == -1 || respondBody2.indexOf( "\"data\"" ) == -1 )
			{
				return;
			}
			jsonObj = new JSONObject( respondBody2 );
			String result = jsonObj.getString( "result" );
			if( "0".equals( result ) )
			{
				JSONArray jsonArray = jsonObj.getJSONArray( "data" );
				Log.d( TAG, ">>jsonArray Length:" + jsonArray.length() );
				// From here the cloud data replaces the local values: the array is new and the
				// totals start from 0, so an empty data array leaves a zero chart.
				current24HDistance = new float[24];
				daySteps = 0;
				dayDistance = 0;

				TimeZone tz = TimeZone.getDefault();
				int tzHours = (int)tz.getRawOffset() / 3600000;// 当前时区时间
				int offset = 0;
				Map<String, Double> map = new HashMap<String, Double>();
				if( jsonArray != null && !"".equals( jsonArray ) && jsonArray.length() > 0 )
				{
					for( int index = 0; index < jsonArray.length(); index++ )
					{
						JSONObject json = jsonArray.getJSONObject( index );
						int steps = json.getInt( "steps" );
						int cal = json.getInt( "cal" );
						double dist = json.getDouble( "dist" );
						String hours = json.getString( "hours" );
						// Only "hours" values of exactly ten characters are used; their last two
						// characters are the hour. For example, a value ending in "14" gives "14",
						// while entries of other lengths are skipped.
						if( hours.length() == 10 )
						{
							hours = hours.substring( 8 );
							Log.d( TAG, ">>>hours:" + hours );
							int h = Integer.parseInt( hours );// 云后台时间

							int realHour = h + offset;// 手机本地时间
							if( realHour >= 24 )
							{
								realHour -= 24;
							}
							// The two characters are used as the map key unchanged, so they must
							// be zero-padded to match the "00" to "23" keys built below.
							map.put( hours + "", dist );
						}
					}
					for( int i = 0; i < 24; i++ )// 24小时时间轴
					{
						String key = "";
						if( i < 10 )
						{
							key = "0" + i;
						}
						else
						{
							key = i + "";
						}
						if( map.containsKey( key ) )
						{
							// As in the local path, each hour's distance is divided by 1000 before
							// charting and summing.
							float value = (float)( map.get( key ) / 1000 );
							dayDistance += value;
							current24HDistance[i] = (float)value;
						}
						else
						{
							current24HDistance[i] = 0;
						}
					}
				}

			}
			else
			{
				// A result other than "0" clears only daySteps; the hourly chart and dayDistance
				// keep their values.
				daySteps = 0;
			}
		}
		catch( JSONException e )
		{
			// A malformed entry ends parsing at that point; values already written to the array
			// and total remain.
			e.printStackTrace();
		}
	}

	/**
	 * Swipe detection for the day view: the down point is stored, and on release a vertical move
	 * of more than 200 px counts as a swipe. Up leads to the week screen, as the week tab does,
	 * and down leads back to MainActivity with an empty dateType.
	 */
	private MainActivity.MyTouchListener	mTouchListener	= new MainActivity.MyTouchListener() {
																@Override
																public void onTouchEvent( MotionEvent event )
																{// 获取触摸事件
																	event.getAction();
																	if( event.getAction() == MotionEvent.ACTION_DOWN )
																	{// 获取手指第一次接触屏幕
																		x1 = event.getX();
																		y1 = event.getY();
																	}

																	if( event.getAction() == MotionEvent.ACTION_UP )
																	{// 手指离开屏幕时
																		x2 = event.getX();
																		y2 = event.getY();
																		Log.d( TAG, ">>>>y1:" + y1 + "|y2:" + y2 );
																		// Example: down at y 900 and up at y 600 gives 300 >
																		// 200, an upward swipe; a 150 px move is ignored.
																		if( (float)( y1 - y2 ) > 200 )
																		{// 上的操作
																			if( "2201".equals( commonShowType ) )
																			{// 天
																				commonShowType = "2202";
																				Log.d( TAG, ">>从天上滑到周：" + commonShowType );

																				SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd" );
																				String curDay = sdf2.format( calendar.getTime() );
																				// The current date is stored in GlobalApp so the
																				// week screen opens on it, as in the week tab
																				// handler.
																				if( app != null )
																				{
																					app.setCalendar( calendar );
																					app.setCurDate( calendar.getTime() );
																					app.setCurDateStr( curDay );
																				}
																				Intent mIntent02 = new Intent( getActivity(), MainActivity.class );
																				Bundle bundle02 = new Bundle();
																				bundle02.putString( "dateType", "2202" );
																				mIntent02.putExtras( bundle02 );
																				getActivity().startActivity( mIntent02 );
																				getActivity().finish();
																				getActivity().overridePendingTransition( R.anim.slide_in_from_bottom, R.anim.slide_out_to_top );

																			}
																		}
																		else if( (float)( y2 - y1 ) > 200 )
																		{// 下的操作
																			// A downward swipe also stores the date before
																			// leaving, then uses a sideways slide animation
																			// rather than the vertical one.
																			if( "2201".equals( commonShowType ) )
																			{// 天
																				SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd" );
																				String curDay = sdf2.format( calendar.getTime() );
																				if( app != null )
																				{
																					app.setCalendar( calendar );
																					app.setCurDate( calendar.getTime() );
																					app.setCurDateStr( curDay );
																				}
																				Intent mIntent = new Intent( getActivity(), MainActivity.class );
																				Bundle bundle = new Bundle();
																				bundle.putString( "dateType", "" );
																				mIntent.putExtras( bundle );
																				getActivity().startActivity( mIntent );
																				getActivity().finish();
																				getActivity().overridePendingTransition( R.anim.slide_left_in, R.anim.slide_right_out );
																			}
																		}
																		else if( !( x1 - x2 > 50 ) )
																		{
																		}
																	}
																}

															};
}
