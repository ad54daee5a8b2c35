package cn.selnorex.pedometer.service;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import apps.utils.ConfigHelper;
import apps.utils.HttpUtil;
import apps.utils.PropertiesUtil;
import cn.l28t.selnorex.pedometer.activity.R;

/**
 * Fetches the signed-in user's sport and sleep records from the cloud on a thread of its own.
 * The body of the answer is left in respondBody, and the handler gets a message whose what is
 * HttpResDataService.commonParse's code (0 success, 1..3 a bad answer, negative no answer), or 4
 * without a network, with a text as obj. Failures are only reported while isShowMsgTip is set.
 */
public class CloudDataService {
	private static final String TAG = "CloudDataService";

	/**
	 * One field for every request: read it while handling the message, before another request can
	 * overwrite it.
	 */
	public String respondBody = "";
	public boolean isShowMsgTip = true;

	private Context mContext;
	private Handler mHandler;
	private HttpUtil mHttpUtil;
	private Properties mProps = new Properties();
	private String mUserId = "";

	public CloudDataService(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		mHttpUtil = new HttpUtil(context);
	}

	/** Reads the server addresses and the signed-in user, before each request. */
	public void setData() {
		// Without a prior setData the url and the user are both "".
		PropertiesUtil pu = new PropertiesUtil();
		pu.initResRawPropFile(mContext, R.raw.server);
		mProps = pu.getPropsObj();
		mUserId = (String) ConfigHelper.getCommonSharePref(mContext, "setting",
				"CURRENT_USERID_ITEM", ConfigHelper.DATA_STRING);
	}

	/**
	 * Sport from startTime to endTime ("yyyy-MM-dd HH:mm:ss"), by type: "2" each hour ("hours"
	 * yyyyMMddHH), "1" each day ("days" yyyyMMdd), "3" each weekday ("weeks" Monday..Sunday);
	 * each with steps, cal and dist.
	 */
	public void getCloudSportData(String startTime, String endTime, String type) {
		request("server.sport.data", "&startTime=" + encode(startTime) + "&endTime="
				+ encode(endTime) + "&type=" + type);
	}

	/** The sleep records (with their details) between two times in milliseconds. */
	public void getCloudSleepRecordData(long startTime, long endTime) {
		request("server.sleep.record", "&startTime=" + startTime + "&endTime=" + endTime);
	}

	/** Sleep durations in hours summed by day ("1", "days") or weekday ("2", "weeks"). */
	public void getCloudSleepTotalData(long startTime, long endTime, String type) {
		request("server.sleep.total", "&startTime=" + startTime + "&endTime=" + endTime + "&type="
				+ type);
	}

	private void request(final String key, final String params) {
		// The url and the user are taken now, so a later setData does not change a request already
		// running.
		final String url = mProps.getProperty(key, "");
		final String userId = mUserId;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "request " + url);
				if (!mHttpUtil.isNetworkConnected()) {
					report(4, "Not NetworkConnected!");
					return;
				}
				int status = mHttpUtil.httpReq("post", url, "userId=" + userId + params);
				// Written before the message is sent, so the handler sees this request's body.
				respondBody = mHttpUtil.httpResponseResult;
				HttpResDataService hrds = new HttpResDataService(mContext);
				// "200" is the result code that counts as success.
				int code = hrds.commonParse(status, respondBody, "200");
				switch (code) {
				case 0:
					report(0, "GET DATA SUCCESS!");
					break;
				case 1:
					report(1, "[" + hrds.getResultCode() + "]ERROR!");
					break;
				case 2:
					report(2, "ERROR RESPOND INFO!");
					break;
				case 3:
					report(3, "JSONException!");
					break;
				case -2:
					report(-2, "ClientProtocolException!");
					break;
				case -4:
					report(-4, "IOException!");
					break;
				default:
					// Every code not listed, -1 included, is reported as -1.
					report(-1, "SERVER IS NOT RESPOND!");
					break;
				}
			}
		}).start();
	}

	private void report(int what, String text) {
		// Success is always delivered; failures only while isShowMsgTip is set.
		if (what == 0 || isShowMsgTip) {
			mHandler.obtainMessage(what, text).sendToTarget();
		}
	}

	private static String encode(String value) {
		try {
			// Encodes the space and colons of "yyyy-MM-dd HH:mm:ss" as "+" and "%3A".
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always present in Java; this catch only satisfies the checked exception.
			return value;
		}
	}
}
