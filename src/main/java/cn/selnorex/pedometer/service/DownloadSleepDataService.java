/*
 * Downloads sleep records for a 64-day window from a cloud service, turns them into SleepData
 * objects and saves them to the local database. onStartCommand builds one Handler, works out the
 * window and hands the handler to CloudDataService. Message 0 counts as success: the handler reads
 * that service's respondBody, parses it, stores the sync range, broadcasts DOWNLOAD_DATA_OK and
 * stops the service. Any other message broadcasts DOWNLOAD_DATA_FAIL. onCreate must run first,
 * because parseData needs the dbService and mSleepDataList that it creates.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import apps.utils.CommonUtil;
import apps.utils.Logger;
import apps.utils.PublicData;
import apps.utils.TimesrUtils;

import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportDataCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSleepDataService extends Service{
	public final static String TAG = DownloadSleepDataService.class.getSimpleName();
	/**
	 * Broadcast actions for the result; receivers can register for both through
	 * makeGattUpdateIntentFilter.
	 */
	public final static String DOWNLOAD_DATA_FAIL = "cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_FAIL";
	public final static String DOWNLOAD_DATA_OK = "cn.selnorex.pedometer.service.DOWNLOADSLEEP_DATA_OK";
	private String respondBody ="";
	private CloudDataService cloudDataService = null;
	private List pkList = new ArrayList();
	private DBService dbService;
	private boolean isSportSave = false;

	/**
	 * Day values from TimesrUtils.getUnixDate for the window ends; they are written out by
	 * CommonUtil.setSynSleepDateToLocal only on success.
	 */
	private long SynDate_End=0l;
	private long SynDate_Begin=0l;
    private  long serverCurDate =0l;
   /**
    * End of the request window in milliseconds.
    */
   private long CurTimeMs = 0l;
	private List<SleepData> mSleepDataList = null;
	private List<SportDataCache> mSportDataCacheList;


	private Handler mHandler = null;

	/**
	 * Returns true as soon as any network reports connected, and false when the manager or its
	 * list is null.
	 */
	private boolean isNetConnected(){
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for(NetworkInfo ni : infos){
					if (ni.isConnected()) {
						Log.d(TAG, "NetWork is OK....");
						return true;
					}
				}
			}
		}
		return false;
	}

	private void broadcastUpdate(final String action) {
		final Intent intent = new Intent(action);
		sendBroadcast(intent);
	}

	public static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentfilter = new IntentFilter();		
		intentfilter.addAction(DOWNLOAD_DATA_FAIL);
		intentfilter.addAction(DOWNLOAD_DATA_OK);		
		return intentfilter;
	}

	/**
	 * Rebuilds mSleepDataList from the reply. The raw text must contain the result, message and
	 * data keys, and result must be "0"; otherwise nothing is saved. A JSONException is only
	 * printed, so a reply that fails partway saves nothing.
	 */
	private void parseData(String respondBody){
		try{
			mSleepDataList.clear();
		    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));

			List<SleepData> mSleepDataList1= dbService.getAllSleepCacheDataList();
			Log.d(TAG,"before add sleep data,count is "+mSleepDataList1.size());

			if(respondBody.indexOf("\"result\"") != -1 && respondBody.indexOf("\"message\"") != -1 && respondBody.indexOf("\"data\"") != -1){
				JSONObject jsonObj = new JSONObject(respondBody);
			
				String result = jsonObj.getString("result");
				

				if("0".equals(result)){
					JSONArray jsonArray = jsonObj.getJSONArray("data");
					Log.d(TAG,">>jsonArray Length:" + jsonArray.length());
					if(jsonArray != null &&!"".equals(jsonArray)&&jsonArray.length()>0){
						for(int i=0; i<jsonArray.length(); i++){
							JSONObject json = jsonArray.getJSONObject(i);
							
							JSONArray jsonArray2 = json.getJSONArray("details");

							// One flag per day entry, so a missing type-16 record can be added
							// once for each entry.
							boolean needAdd16flag = true;
							if(jsonArray2 != null &&!"".equals(jsonArray2)&&jsonArray2.length()>0){
								int j;
								// a leading type-16 record is inserted only when the details have none
								for(j=0; j<jsonArray2.length(); j++){
									JSONObject json2 = jsonArray2.getJSONObject(j);
									int sleep_type = json2.getInt("status");
									if(sleep_type==16)
										needAdd16flag = false;
								}
								for(j=0; j<jsonArray2.length(); j++){
									JSONObject json2 = jsonArray2.getJSONObject(j);
									int id =json2.getInt("id");
									
									int sleep_type = json2.getInt("status");
									// startTime is in milliseconds and is stored in seconds, e.g.
									// 1500000000000 becomes 1500000000.
									long sleep_time_stamp = json2.getLong("startTime") / 1000;
									if(needAdd16flag){
										// The added record uses id -1 and the first detail's
										// timestamp, so it sorts with that detail.
										SleepData mData=new SleepData(-1,16,sleep_time_stamp);
										needAdd16flag = false;
										 Logger.i(TAG, "getSleep mData.type=" + mData.sleep_type + "date" + sdf1.format(new Date(sleep_time_stamp*1000)));
										 mSleepDataList.add(mData);
									}
									SleepData mData=new SleepData(id,sleep_type,sleep_time_stamp);
									Logger.i(TAG, "getSleep mData.type=" + mData.sleep_type + "date" + sdf1.format(new Date(sleep_time_stamp*1000)));
									mSleepDataList.add(mData);
								}
							}
						}
					}

					// Runs even when the data array is empty, and the list is then saved as it
					// stands.
					DataService.getOneDaySleepTimeListByDate(mSleepDataList);
					dbService.saveSleepCacheDataList(mSleepDataList);
				}
				
			}else{
				Log.d(TAG, "==>Parse sleep data Fail!");
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "Download Service start");
		super.onStart(intent, startId);
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Download Service startCommand");

		// Built only once and reused across starts. cloudDataService is also created only once, so
		// it keeps this first handler.
		if(mHandler == null){
			mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						 Log.d("new-test","Download Sleep  data success\n");
						 respondBody = cloudDataService.respondBody;
						 parseData(respondBody);
						 
						 CommonUtil.setSynSleepDateToLocal(PublicData.appContext2,SynDate_Begin, SynDate_End, serverCurDate);
						 // The OK broadcast is posted for 100 ms later, and stopSelf runs right
						 // after posting.
						 mHandler.postDelayed(new Runnable(){
							@Override
							public void run() {
								broadcastUpdate(DOWNLOAD_DATA_OK);
							}
						 }, 100);
						 stopSelf();
						 break;
					// The failure path broadcasts but does not stop the service.
					default:
						Log.d("new-test","Download Sleep  data Fail\n");
						broadcastUpdate(DOWNLOAD_DATA_FAIL);
						 break;
				}				
			}
		};
		}
		// A null intent, missing extras or a missing GETTYPE key all throw here and leave getType
		// at 0.
		int getType=0;
		try{
		getType=(Integer)intent.getExtras().get("GETTYPE");
		}catch(Exception ex){} 
		TimeZone tz = TimeZone.getDefault();
		// Raw offset, which ignores daylight saving.
		int offset = tz.getRawOffset();
		if(getType==1){
			
			if(PublicData.synSleep_date_begin<=0){
				CurTimeMs=System.currentTimeMillis()+offset;
				// 64 days is 64*24*3600000 = 5529600000 ms. This exceeds the int range, which is
				// why the cast to long comes before the multiply.
				long start=CurTimeMs-(long)64*24*3600000;
				SynDate_Begin=TimesrUtils.getUnixDate(start/1000);
				SynDate_End=TimesrUtils.getUnixDate(CurTimeMs/1000);
				Log.d(TAG,start+","+CurTimeMs);
				getCloundSleepData(start,CurTimeMs);
			}else{
				// The stored value is taken as a day count since the epoch, e.g. 18000 gives
				// 18000*86400000 = 1555200000000 ms. The L suffixes keep this arithmetic in long,
				// and no zone offset is added on this path.
				CurTimeMs=PublicData.synSleep_date_begin*24L*3600L*1000L;
				long start=CurTimeMs-(long)64*24*3600000;
				Log.d(TAG,start+","+CurTimeMs);
				SynDate_Begin=TimesrUtils.getUnixDate(start/1000);
				SynDate_End=TimesrUtils.getUnixDate(CurTimeMs/1000);
				
				getCloundSleepData(start,CurTimeMs);
			}
		}else{
			// Same window as type 1 when no begin date is stored.
			CurTimeMs=System.currentTimeMillis()+offset;
			long start=CurTimeMs-(long)64*24*3600000;
			Log.d(TAG,start+","+CurTimeMs);
			SynDate_Begin=TimesrUtils.getUnixDate(start/1000);
			SynDate_End=TimesrUtils.getUnixDate(CurTimeMs/1000);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		    Log.d(TAG,"donnload time region is :"+sdf1.format(new Date(start))+","+sdf1.format(new Date(CurTimeMs)));
			getCloundSleepData(start,CurTimeMs);
		}
	    return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Does nothing when offline, so neither broadcast is sent and the service keeps running.
	 */
	private void getCloundSleepData(long startTime,long endTime){
		if(isNetConnected()){
			if(cloudDataService == null){
                cloudDataService = new CloudDataService(getApplicationContext(), mHandler);
			}
			cloudDataService.setData();
			cloudDataService.getCloudSleepRecordData(startTime,endTime);
			try{
		   	 Log.d(TAG,"download sleep serivcie get date regon is "+startTime+"  -- "+endTime);
			}catch(Exception ex){}
		}
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG, "DownloadService onCreate().");
		super.onCreate();
		// Created here because parseData calls dbService on every successful download.
		dbService=new DBService(this.getApplicationContext());
		mSleepDataList=new ArrayList<SleepData>();
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy().");
		super.onDestroy();
	}
}
