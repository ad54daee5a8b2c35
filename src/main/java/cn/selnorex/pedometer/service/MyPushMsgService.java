/*
 * Relays phone events to a paired Bluetooth LE wearable: incoming calls, call end, missed calls,
 * unread SMS, and per-app notification counts for mail, calendar and social apps. Three sources
 * feed it: a PhoneStateListener, a ContentObserver on the SMS provider, and a BroadcastReceiver
 * for notification and GATT broadcasts. Each source picks a command code through setSendIndex,
 * which also stamps the time of the choice. If BluetoothLeService already reports a link,
 * sendOrderToDevice sends the packet at once; otherwise the service connects, and the
 * services-discovered broadcast sends whatever sendOrderIndex holds at that moment. A one-second
 * timer clears that code after 8 s without a new event and periodically restarts
 * SynBlueToothDataService when auto sync is on and a device is bound.
 */
package cn.selnorex.pedometer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.NumberUtils;
import apps.utils.PublicData;

import cn.selnorex.pedometer.Contact.ContactUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyPushMsgService extends Service {

	private final static String TAG = "MyPushMsgService";
	/**
	 * Measured in seconds. The timer divides elapsed milliseconds by 1000 and needs a result above
	 * this, so a check needs at least 301 whole seconds.
	 */
	private static final int AUTOSYN_INTERVAL = 300;
	/**
	 * The per-app counters are static, so they outlive a single service instance within the
	 * process. New-notification broadcasts increment them, removal broadcasts zero them, and
	 * refreshMsgCount folds them into the three category totals that the packets carry.
	 */
	private static int facebCount = 0;
	private static int twitterCount = 0;
	private static int lineCount = 0;
	private static int skype1Count = 0;
	private static int skype2Count = 0;
	private static int qqCount = 0;
	private static int instCount = 0;
	private static int weixiCount = 0;
	private static int qqLiteCount = 0;
	private static int whatAppCount = 0;
	private static int gmailCount = 0;
	private static int qqmailCount = 0;
	private static int outlookcount = 0;
	private static int gCalCount = 0;
	private static int androidCalCount = 0;
	private static int misCallnum = 0;
	private static int unReadsmsNum = 0;
	private static String callingNO;
	private static String CallingName;

	private static String smsName;
	private static String smsNO;
	private static String smsTime;
	private static String smsText;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it reacts only to changes in the
	 * unread SMS count.
	 */
	private final ContentObserver mSmsMmsObserver = new SmsMmsContentObserver();
	private static int subversion = 0;

	private TelephonyManager tm; // 创建一个电话管理器
	private MyCallListener customPhoneListener;

	private BluetoothLeService mBluetoothLeService;
	private Timer timer1;
	/**
	 * Number and contact name of the latest ringing call, written by the call listener and read by
	 * case 0 of sendOrderToDevice. An empty name makes that packet carry the number instead.
	 */
	private String gLastCallNo = "";
	private String gLastName = "";
	private Handler mhander = new Handler();
	private String mDeviceAddress = "";
	/**
	 * Lets the call listener ignore the first IDLE report it receives, so starting the service
	 * does not push a call-end packet.
	 */
	private boolean isFirstEntry = true;

	/**
	 * Latest unread SMS as read by getSmsFromPhone. The packet counts say whether the name or the
	 * content fits in one 57-byte chunk or needs two.
	 */
	class Msginfo {
		public String phoneNo;
		public String name;
		public String content;
		public int nameindex = 1;
		public int namePacketCount = 1;// 名字占据的包数
		public int contentindex = 1;
		public int contentPacketCount = 1;
		public long recvTimeMs; // 收到消息的时间

	}

	class UnAnsCall {
		public String name = "";
		public String callNo = "";
		public int namePacketCount = 1;
		public int nameIndex = 1;
	}

	private Msginfo curMsg = new Msginfo();
	private int sendOrderType = 0;
	/**
	 * While false, DATA_AVAILABLE broadcasts are dropped. Every path that starts a send sets it
	 * back to true.
	 */
	private boolean Needresponse = true;
	private int isEnablesms = 0;
	private int isEnableCall = 0;
	private static int mailMsgCount = 0;
	private static int calMsgCount = 0;
	private static int socMsgCount = 0;
	private static boolean showDebugToast = false;
	private static long lastSyncCheckTimeStamp = 0;
	/**
	 * Marks that nothing is pending. It falls into the default branch of sendOrderToDevice, and
	 * the notification handler returns early for any value below -1.
	 */
	private static final int NO_RESPOND = -3;
	private static int lastetState = 0;
	/**
	 * Time of the last accepted call-state change. The listener drops any change that arrives
	 * within 500 ms of it.
	 */
	private static long lastCallstateTimeStamp = 0;

	/**
	 * Must run after a counter changes and before sendOrderToDevice reads the totals. For example,
	 * 2 Gmail plus 1 Outlook gives mailMsgCount 3.
	 */
	private void refreshMsgCount() {

		mailMsgCount = gmailCount + outlookcount + qqmailCount;
		calMsgCount = androidCalCount + gCalCount;
		socMsgCount = qqLiteCount + qqCount + facebCount + twitterCount
				+ lineCount + whatAppCount + weixiCount + skype1Count
				+ skype2Count + instCount;
	}

	private int isEnableMiscall = 0;
	private int isEnableemail = 0;
	private int isEnableschedule = 0;
	private int isEnablesocial = 0;
	/**
	 * Set when a send had to wait for a connection. The services-discovered broadcast clears it
	 * before sending, so each request gets at most one deferred send.
	 */
	private boolean isNeedConnect = false;
	private boolean mConnected = false;
	private int orderType = 1;
	/**
	 * Stamped by setSendIndex; the timer compares it with the clock to expire sendOrderIndex after
	 * 8 s.
	 */
	private long recentSetTime = 0;
	private static int sendOrderIndex = NO_RESPOND; // -3 for not send, 0 for
													// call, 2 for missed calls,
													// 5 for sms, 9 for mail,
													// 10 for calendar, 11 for
													// social, 12 for call end
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The binder is the local one from BluetoothLeService, so the service object is
			// reached directly in this process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			Log.i(TAG, "onServiceConnected()-->mBluetoothLeService="
					+ mBluetoothLeService);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Cleared so that the send paths which test for null skip the send instead of calling
			// a dead service.
			mBluetoothLeService = null;
			Log.i(TAG, "Service DISCONNECT...");
		}
	};

	private BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// While sport data is syncing outside auto-sync mode, every broadcast, including GATT
			// ones, is ignored so the sync link is not disturbed.
			if (PublicData.isSynningSportData
					&& !SynBlueToothDataService.isInAutoSynMode) {
				return;
			}
			final String action = intent.getAction();
			Logger.i(TAG, "BroadcastReceiver.action=" + action);
			if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_CONNECTED".equals(action)) {
				Log.d(TAG, "Connected......................");
				mConnected = true;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				Log.d(TAG, "DisConnected......................");
				mConnected = false;
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				Log.d(TAG, "DISCOVERD......................");
				Log.d(TAG, "<<<==isNeedConnect:" + isNeedConnect);
				// This is the deferred half of a send that had to connect first. If more than 8 s
				// have passed, the timer has already reset the index to NO_RESPOND and nothing
				// goes out.
				if (isNeedConnect) {
					isNeedConnect = false;
					sendOrderToDevice(sendOrderIndex);

				}
			} else if ("cn.l28t.selnorex.pedometer.service.ACTION_DATA_AVAILABLE".equals(action)) {
				if (Needresponse == false) {
					Log.d(TAG, "--Not Need Response");
					return;
				}
				byte[] bytes = intent
						.getByteArrayExtra("cn.l28t.selnorex.pedometer.service.EXTRA_DATA");
				Logger.writeLog(TAG, "获取到的数据2：" + NumberUtils.bytes2HexString(bytes));
				parseBytesArray(bytes);
			} else if (intent.getAction().equals("com.selnorex.new_notification_l28t")) {
				String pkgName = intent.getStringExtra("event");

				// Package names are matched by substring on the lowercased name. Outlook is the
				// only check made on the raw name, since its pattern holds an uppercase letter.
				if (pkgName != null) {
					Log.d("new-test3", "get event :" + pkgName);
					if (pkgName.toLowerCase().contains("com.google.android.gm")) {
						gmailCount++;
						setSendIndex(9);
					} else if(pkgName.contains("com.outlook.Z7")){
						outlookcount++;
						setSendIndex(9);
					} else if(pkgName.toLowerCase().contains("com.tencent.androidqqmail")){
						qqmailCount++;
						setSendIndex(9);
					} else if (pkgName.toLowerCase().contains(
							"com.android.calendar")
							|| pkgName.toLowerCase().contains(
									"com.bbk.calendar")
							|| pkgName.toLowerCase().contains(
									"com.htc.calendar")) {
						androidCalCount++;
						setSendIndex(10);
					} else if (pkgName.toLowerCase().contains(
							"com.google.android.calendar")) {
						gCalCount++;
						setSendIndex(10);
					} else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {
						qqLiteCount++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {
						qqCount++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.facebook.katana")
							|| pkgName.toLowerCase().contains(
									"com.facebook.orca")) {
						facebCount++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.twitter.android")) {
						twitterCount++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.whatsapp")) {
						whatAppCount++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mm")) {
						weixiCount++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"jp.naver.line.android")) {
						lineCount++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.skype.android.verizon")) {
						skype1Count++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.skype.polaris")
							|| pkgName.toLowerCase().contains("com.skype.rover")) {
						skype2Count++;
						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.instagram.android")) {
						instCount++;
						setSendIndex(11);
					}

					// An unmatched package sets no index, so the value left from an earlier event
					// is used. If it is NO_RESPOND, the handler stops here.
					if (sendOrderIndex < -1) {
						return;
					}
					sendOrderType = 3;
					refreshMsgCount();
					Log.d("new-test3", "add noti:  :" + pkgName + ":sendindex :"
							+ sendOrderIndex);
					
					boolean is_email_on = false;
					boolean is_soc_on = false;
					boolean is_cal_on = false;
					try {
						// If any read throws, that switch and the ones after it stay false, so no
						// send follows.
						is_email_on = (Boolean)ConfigHelper.getSharePref(MyPushMsgService.this.getApplicationContext(), "setting", "NOTI_EMAILSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
						is_soc_on = (Boolean)ConfigHelper.getSharePref(MyPushMsgService.this.getApplicationContext(), "setting", "NOTI_SOCSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
						is_cal_on = (Boolean)ConfigHelper.getSharePref(MyPushMsgService.this.getApplicationContext(), "setting", "NOTI_CALSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
					}
					catch(Exception e)
					{
					}
					
					// Only category codes with their switch on go further. For example, a WhatsApp
					// notification sets index 11, and it is sent only when NOTI_SOCSW_ITEM_KEY is
					// true.
					if ((sendOrderIndex == 9 && is_email_on)
							|| (sendOrderIndex == 10 && is_cal_on )
							|| (sendOrderIndex == 11 && is_soc_on)  )
					{
						isNeedConnect = true;
						Needresponse = true;
						mDeviceAddress = (String) ConfigHelper
								.getSharePref(getApplicationContext(),
										"setting",
										"MAC_KEY",
										ConfigHelper.DATA_STRING);

						BluetoothLeService.NeedSynTime = false;

						mDeviceAddress = (String) ConfigHelper
								.getSharePref(getApplicationContext(),
										"setting",
										"MAC_KEY",
										ConfigHelper.DATA_STRING);

						// When already linked, the count packet goes out now. Otherwise connect
						// starts a link, and the receiver sends once services are discovered; with
						// no bound service, nothing happens.
						if (BluetoothLeService.isConnected) {
							Log.d(TAG, "already connected ...");
							sendOrderToDevice(sendOrderIndex);

						} else if (mBluetoothLeService != null) {
							Log.d(TAG, "need connected ...");
							mBluetoothLeService.connect(mDeviceAddress);

						}
					}

				}
			} else if (intent.getAction().equals(
					"com.selnorex.del_notification_l28t")) {
				String pkgName = intent.getStringExtra("event");

				// A removal zeroes that app's counter and sets the index, but it does not
				// recompute the totals or send anything. The totals change on the next
				// new-notification broadcast.
				if (pkgName != null) {
					if (pkgName.toLowerCase().contains("com.google.android.gm")) {
						gmailCount = 0;
						setSendIndex(9);
					}else if(pkgName.contains("com.outlook.Z7")){
						outlookcount = 0;
						setSendIndex(9);
					}else if(pkgName.toLowerCase().contains("com.tencent.androidqqmail")){
						qqmailCount = 0;
						setSendIndex(9);
					}
					else if (pkgName.toLowerCase().contains(
							"com.android.calendar")
							|| pkgName.toLowerCase().contains(
									"com.bbk.calendar")
							|| pkgName.toLowerCase().contains(
									"com.htc.calendar")) {
						androidCalCount = 0;

						setSendIndex(10);
					} else if (pkgName.toLowerCase().contains(
							"com.google.android.calendar")) {
						gCalCount = 0;

						setSendIndex(10);
					} else if (pkgName.toLowerCase().contains("com.tencent.qqlite")) {
						qqLiteCount = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mobileqq")) {
						qqCount = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.facebook.katana")
							|| pkgName.toLowerCase().contains(
									"com.facebook.orca")) {
						facebCount = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.twitter.android")) {
						twitterCount = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.whatsapp")) {
						whatAppCount = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.tencent.mm")) {
						weixiCount = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"jp.naver.line.android")) {
						lineCount = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.skype.android.verizon")) {
						skype1Count = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains("com.skype.polaris")
							|| pkgName.toLowerCase().contains("com.skype.rover")) {
						skype2Count = 0;

						setSendIndex(11);
					} else if (pkgName.toLowerCase().contains(
							"com.instagram.android")) {
						instCount = 0;

						setSendIndex(11);
					}
					if (sendOrderIndex < -1) {
						return;
					}
					Log.d("new-test3", "add noti:  :" + pkgName + ":sendindex :"
							+ sendOrderIndex);

					Log.d("new-test3", "remove noti: " + pkgName);

				}
			}

		}
	};

	private void parseBytesArray(byte[] bytes) {

	}

	private int getMajorVer() {
		return (Integer) ConfigHelper.getSharePref(MyPushMsgService.this,
				"setting",
				"CURRENT_VER_MAJOR_ITEM", ConfigHelper.DATA_INT);
	}

	/**
	 * Builds one packet for the code and writes it through BluetoothLeService. Every packet starts
	 * 0x6E 0x01, has a command byte next, and ends with 0x8F. Unknown codes, and counts of zero,
	 * build nothing and send nothing.
	 */
	public void sendOrderToDevice(int orderIndex) {

		// It returns without sending during a sport-data sync or before the LE service is bound,
		// and the pending code is not retried.
		if (PublicData.isSynningSportData) {
			return;
		}
		if (mBluetoothLeService == null) {
			return;
		}
		byte[] sendOrder = null;// 需要发送的命令
		byte[] infoBytes;
		int orderType = orderIndex;
		switch (orderType) {
		case 0:
			/* 来电 */
			sendOrder = new byte[56];
			// A fixed 56-byte layout: 3 header bytes, up to 52 payload bytes at offsets 3..54, and
			// the end byte at 55. Unused payload bytes stay zero.
			sendOrder[0] = 0x6E;
			sendOrder[1] = 0x01;
			sendOrder[2] = (byte) 0xB2;

			sendOrder[55] = (byte) 0x8F;

			// With no contact name, the number is sent, unless the listener replaced an unusable
			// number with the all-zero placeholder; then the payload stays empty.
			if (gLastName.length() == 0) {
				if (!gLastCallNo.equals("00000000000")) {
					System.arraycopy(gLastCallNo.getBytes(), 0, sendOrder, 3,
							gLastCallNo.getBytes().length);
				}
				break;

			}

			// The name is used only when every character passes isAlphaNum; a name in other
			// scripts, such as Chinese, falls back to the number.
			if(isAlphaNum(gLastName))
			{
				infoBytes = gLastName.getBytes();	
			}else{
			infoBytes = gLastCallNo.getBytes();
			}
			
			// Payloads longer than 52 bytes are cut to 52. For example, a 60-byte name keeps its
			// first 52 bytes.
			if (infoBytes.length < 52) {
				System.arraycopy(infoBytes, 0, sendOrder, 3, infoBytes.length);
			} else {
				System.arraycopy(infoBytes, 0, sendOrder, 3, 52);
			}

			break;
		case 2:
			/* 未接电话 */
			int misCount = ContactUtils.UpdateUnAnsweredCalls(getApplicationContext());
			Logger.writeLog(TAG, "未接来电== "+misCount);
			// The cast keeps only the low 8 bits, so a count of 300 goes out as 44. The count
			// packets share the 6E 01 B3 01 prefix and differ only in byte 4 and the count.
			sendOrder = new byte[] { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x02, (byte) misCount, (byte) 0x8F };
			break;
		case 5:
			/* 未读短信 */
			int nNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
			sendOrder = new byte[] { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x08, (byte) nNum, (byte) 0x8F };
			break;
		case 9:
			/* 邮件 */
			int emailCount = mailMsgCount;
			// A zero total leaves sendOrder null, so nothing is sent for this category.
			if (emailCount > 0) {
				sendOrder = new byte[] { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x01, (byte) emailCount, (byte) 0x8F };
			}
			break;
		case 10:
			/* 日历 */
			int calCount = calMsgCount;
			if (calCount > 0) {
				sendOrder = new byte[] { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x04, (byte) calCount, (byte) 0x8F };
			}
			break;
		case 11:
			/* 社交 */
			int socCount = socMsgCount;
			if (socCount > 0) {
				sendOrder = new byte[] { 0x6E, 0x01, (byte) 0xB3, 0x01, 0x20, (byte) socCount, (byte) 0x8F };
			}
			break;
		case 12:
			// The call-end packet has no count, so byte 5 stays zero.
			sendOrder = new byte[7];
			sendOrder[0] = 0x6E;
			sendOrder[1] = 0x01;
			sendOrder[2] = (byte) 0xB3;
			sendOrder[3] = 0x02;
			sendOrder[4] = 0x40;
			sendOrder[6] = (byte) 0x8F;
			break;
		default:
			break;
		}
		if (sendOrder != null) {
			mBluetoothLeService.sendDataToPedometer(sendOrder);
			Logger.w(TAG, "要发送的命令是=" + NumberUtils.bytes2HexString(sendOrder));
		}

	}

	/**
	 * Binds the LE service and registers the receiver for GATT updates plus the two notification
	 * actions. The receiver is unregistered in unReceiver, and the binding is undone in onDestroy.
	 */
	public void bindLeService() {

		Intent gattServiceIntent = new Intent(getApplicationContext(),
				BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection,
				BIND_AUTO_CREATE);
		IntentFilter intent = BluetoothLeService.makeGattUpdateIntentFilter();
		intent.addAction("com.selnorex.new_notification_l28t");
		intent.addAction("com.selnorex.del_notification_l28t");
		registerReceiver(mGattUpdateReceiver,
				intent);
	}

	/**
	 * Sends the call-end packet (code 12) when call push is enabled. Any exception thrown inside
	 * is swallowed, so the call listener keeps running.
	 */
	private void hideCallingICON() {

		try {
			boolean is_callpush = (Boolean)ConfigHelper.getSharePref(MyPushMsgService.this.getApplicationContext(), "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
			if (!is_callpush ) {
				Log.d(TAG, "call notification disable");
				return;
			}
			isNeedConnect = true;
			Needresponse = true;

			String mDeviceAddress = (String) ConfigHelper.getSharePref(
					getApplicationContext(),
					"setting",
					"MAC_KEY",
					ConfigHelper.DATA_STRING);
			BluetoothLeService.NeedSynTime = false;
			setSendIndex(12);
			{
					if (BluetoothLeService.isConnected) {
					Log.d(TAG, "already connected ...");
					sendOrderToDevice(sendOrderIndex);

				} else {
					Log.d(TAG, "need connected ...");
					mBluetoothLeService.connect(mDeviceAddress);
				}
			}
		}
		catch(Exception e)
		{
		}
	}

	/**
	 * Looks the number up through the contacts phone-filter URI and returns the first display
	 * name. It returns null when there is no match, no cursor, or an exception.
	 */
	private String getContactNameByNumber(Context context, String phoneNumber)
			throws Exception {

		try {
			Uri uri = Uri.parse("content://com.android.contacts/"
					+ "data/phones/filter/" + phoneNumber); // 获得联系人Uri
			ContentResolver rsl = context.getContentResolver(); // 获得内容解析器
			Cursor cursor = rsl.query(uri, new String[] { "display_name" },
					null, null, null); // 获得结果集
			if (cursor != null && cursor.moveToFirst()) {
				String contactName = cursor.getString(0);
				Log.i(TAG, contactName);

				if (contactName != null) {
					cursor.close();
					return contactName;

				}

			}
		} catch (Exception e) {
			return null;

		}

		return null;

	}

	/**
	 * True only for a non-empty string made wholly of ASCII, whitespace, or characters U+00C0 to
	 * U+017F; the + in the pattern rejects an empty string. Null returns false.
	 */
	private boolean isAlphaNum(String text)
	{
		boolean isCheckOK = false;
	    if (text == null)
	    {
	        return isCheckOK;
	    }
	    else
	    {
	    	Pattern p = Pattern.compile( "^[\u00c0-\u017F\0-\u007fA-Z0-9a-z\\s]+$" );
	    	Matcher m = p.matcher( text );
	    	return m.matches( );
	    }
	}
	
	/**
	 * Masks each byte with 0xFF to avoid sign extension, then pads to two uppercase hex digits.
	 * For example, byte -113 becomes "8F", and {0x6E, 0x01} becomes "6E01". Null gives "".
	 */
	private String bytes2HexString(byte[] b) {
		String ret = "";
		if (b != null) {
			for (int i = 0; i < b.length; i++) {
				String hex = Integer.toHexString(b[i] & 0xFF);
				if (hex.length() == 1) {
					hex = '0' + hex;
				}
				ret += hex.toUpperCase();
			}
		} else {
			return ret;
		}
		return ret;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "MyNotiPushService  Create.............");
		// Backdating by 280 s leaves about 21 s before the first auto-sync check, instead of a
		// full five minutes.
		lastSyncCheckTimeStamp = System.currentTimeMillis() - 1000 * 280;// 第一次执行保证正常.
		getPhoneStatus();
		registerObserver();
		bindLeService();
		// This is the baseline for the SMS observer, which pushes only when the unread count rises
		// above it.
		unReadsmsNum = ContactUtils.UpdateUnreadMmsSms(getApplicationContext());
		Log.e("", "未读短信===" + unReadsmsNum);

		tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); // 获取系统服务
		customPhoneListener = new MyCallListener(this);
		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		initReceiver();
		TimerTask task = new TimerTask() {
			boolean isBinded = false;

			@Override
			public void run() {
				// 超过8秒没有设置新的命令，则重置
				if (System.currentTimeMillis() - recentSetTime > 8 * 1000) {
					sendOrderIndex = NO_RESPOND;
				}

				// The restart check also needs a quiet minute with no command sent to the device,
				// so a restart does not cut into an active exchange.
				if (Math.abs(System.currentTimeMillis()
						- BluetoothLeService.lastSendCommandTime) > 60 * 1000) {
					// 每隔5分钟去检查自动同步的服务是否正常启动
					if (Math.abs(System.currentTimeMillis()
							- lastSyncCheckTimeStamp) / 1000 > AUTOSYN_INTERVAL
							&& !PublicData.isSynningSportData) {
						lastSyncCheckTimeStamp = System.currentTimeMillis();
						// 先判断是否需要自动同步，如果需要，就启动服务
						boolean isAwaysOn = (Boolean) ConfigHelper
								.getSharePref(PublicData.appContext2,
										"setting",
										"ALWAYS_ON_KEY",
										ConfigHelper.DATA_BOOLEAN);
						String sn = (String) ConfigHelper.getSharePref(
								PublicData.appContext2,
								"setting",
								"CURRENT_BIND_ID_ITEM",
								ConfigHelper.DATA_STRING);
						// 如果sn 为空则表示未绑定，暂不开启自动同步
						if (sn == null || "".equals(sn)) {
							isBinded = false;
						} else {
							isBinded = true;
						}
						Log.d(TAG, "isBinded:" + isBinded);
						if (isAwaysOn && isBinded) {
							
							TimeZone tz_before = TimeZone.getDefault();

							 Log.d(TAG,"start new SynBlueData Service");
							
								Intent serviceIntent = new Intent(
										getApplicationContext(),
										SynBlueToothDataService.class);
								Log.d(TAG,"Stop  SynBlueData Service");
								// Stopping, then starting after 500 ms, forces a fresh instance
								// even if one is already running. The sleep blocks only the
								// timer's own thread.
								stopService(serviceIntent);
							
								
								{
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									Log.d(TAG,"Start  SynBlueData Service");
									 startService(serviceIntent);
								}
							
						}				else {
							Log.d(TAG,"isBinded:"+isBinded+"  isAwaysOn:"+isAwaysOn);

						}

					}
				}

			}

		};
		// The first run comes 1 s after onCreate and then repeats every second on the Timer
		// thread, not the main thread.
		timer1 = new Timer();
		// 1秒钟 检测一次.
		timer1.schedule(task, 1000, 1 * 1000);

	}

	/**
	 * Every event path goes through here, so the 8-second expiry in the timer counts from the
	 * latest event.
	 */
	private void setSendIndex(int index) {
		recentSetTime = System.currentTimeMillis();
		sendOrderIndex = index;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes each registration from onCreate and bindLeService.
		unregisterObserver();
		unReceiver();
		// The call listener, timer and link go with this instance, so a restarted service does not
		// push each call twice.
		tm.listen(customPhoneListener, PhoneStateListener.LISTEN_NONE);
		timer1.cancel();
		unbindService(mServiceConnection);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;

	}

	/**
	 * 注销接触短信的监听器
	 */
	private void unregisterObserver() {
		getContentResolver().unregisterContentObserver(mSmsMmsObserver);
	}

	/**
	 * 注册接触短信的监听器
	 */
	private void registerObserver() {
		getContentResolver().registerContentObserver(Uri.parse("content://sms"),
				true, mSmsMmsObserver);
	}

	/**
	 * 初始化广播接受器
	 */
	private void initReceiver() {

	}

	/**
	 * 取消广播接收器
	 */
	private void unReceiver() {
		unregisterReceiver(mGattUpdateReceiver);
	}

	/**
	 * 用户通话状态监听
	 */
	class MyCallListener extends PhoneStateListener {
		private Context context;
		/**
		 * Number of the current or last ringing call; it is kept across state changes so the
		 * missed-call branch can still look it up at IDLE.
		 */
		private String lastCallNo;

		public MyCallListener(Context context) {
			this.context = context;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Changes within 500 ms of the last accepted one are dropped. The timestamp is static,
			// so it is shared by every listener instance.
			if (Math.abs(System.currentTimeMillis() - lastCallstateTimeStamp) < 500) {
				// 如果和上次信号改变的时候只有一点点，就别理了，当丢掉。
				Log.d(TAG, "state change interval too fast, Skip...");
				return;
			}
			lastCallstateTimeStamp = System.currentTimeMillis();
			Logger.w(TAG, "<<==CallListener call state changed : "
					+ incomingNumber);
			if (PublicData.isSynningSportData
					&& !SynBlueToothDataService.isInAutoSynMode) {
				// 数据正在同步的话，就不要打扰了
				return;
			}

			// 处理电话状态改变
			getPhoneStatus();
			Logger.w(TAG, "<<==state:" + state + "  " + lastCallNo);
			// RINGING followed directly by IDLE means a missed call. IDLE is also handled below,
			// so the call-end packet goes first, and the missed-call count follows one second
			// later on the main thread.
			if (lastetState == TelephonyManager.CALL_STATE_RINGING
					&& state == TelephonyManager.CALL_STATE_IDLE) {
				// missed call
				String contactName = "";
				try {
					contactName = getContactNameByNumber(context, lastCallNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (showDebugToast) {
					Toast.makeText(context, "：未接号码:" + lastCallNo + "   "
							+ contactName, Toast.LENGTH_SHORT).show();
				}
				lastetState = state;
				if (isEnableMiscall == 1) {
					// The delayed task calls connect on mBluetoothLeService without a null check,
					// unlike the ringing path.
					mhander.postDelayed(new Runnable() {

						@Override
						public void run() {

							isNeedConnect = true;
							Needresponse = true;

							mDeviceAddress = (String) ConfigHelper
									.getSharePref(
											getApplicationContext(),
											"setting",
											"MAC_KEY",
											ConfigHelper.DATA_STRING);

							BluetoothLeService.NeedSynTime = false;
							setSendIndex(2);
							if (BluetoothLeService.isConnected) {
								Log.d(TAG, "already connected ...");
								sendOrderToDevice(sendOrderIndex);

							} else {
								Log.d(TAG, "need connected ...");
								mBluetoothLeService.connect(mDeviceAddress);

							}

						}
					}, 1000);

				}
			}
			lastetState = state;
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// The first IDLE seen after registration is skipped; every later IDLE, as after a
				// call ends, sends the call-end packet.
				if (isFirstEntry) {
					isFirstEntry = false;
				} else {
					hideCallingICON();
				}
				Log.d(TAG, "call notification     IDLE");

				break;
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					lastCallNo = incomingNumber;
				} catch (Exception e) {
					lastCallNo = "00000000000";
				}
				String contactName = "";
				try {
					contactName = getContactNameByNumber(context, lastCallNo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A missing, very short or non-numeric number, such as a withheld caller, becomes
				// the 11-zero placeholder, which case 0 of sendOrderToDevice sends as an empty
				// payload. For example, "+8613800000000" passes the check; "12" does not.
				if (lastCallNo == null || lastCallNo.length() <= 2
						|| !lastCallNo.matches("\\+?[0-9]+")) {
					lastCallNo = "00000000000";
				}
				// After the replacement above, this check always holds, so only the call-push
				// switch decides.
				if (lastCallNo != null && lastCallNo.length() > 2) {
					boolean is_callpush = (Boolean)ConfigHelper.getSharePref(context, "setting", "NOTI_CALLSW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
					if (!is_callpush ) {
						Log.d(TAG, "call notification disable");
						break;
					} else {

						Log.d(TAG, "incoming call" + incomingNumber
								+ " , now connect bluetooth device..");

						gLastCallNo = lastCallNo;

						// Both branches end with gLastName equal to contactName, or "" when the
						// lookup gave null or an empty string.
						if (contactName != null && contactName.length() > 0) {
							gLastName = contactName;
							Logger.w(TAG, "incoming name is " + gLastName);
						} else {
							contactName = "";

						}

						gLastName = contactName;
						isNeedConnect = true;
						Needresponse = true;

						String mDeviceAddress = (String) ConfigHelper.getSharePref(
								context, "setting",
								"MAC_KEY",
								ConfigHelper.DATA_STRING);
						BluetoothLeService.NeedSynTime = false;
						setSendIndex(0);
						if (BluetoothLeService.isConnected) {
							Log.d(TAG, "already connected ...");
							sendOrderToDevice(sendOrderIndex);

						} else if (mBluetoothLeService != null) {

							Log.d(TAG, "need connected ...");
							mBluetoothLeService.connect(mDeviceAddress);

						}

					}

				}
				Logger.w(TAG, "<<==RINGING");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				Log.d(TAG, "call notification    OOFHOK");
				// Answering a call also sends the call-end packet, which clears the incoming-call
				// display.
				hideCallingICON();
				Log.d(TAG, "<<==OFFHOOK");
				break;

			default:
				break;

			}

		}
	}

	/**
	 * Reloads the call, missed-call and SMS switches as 0 or 1. If any read throws, all three fall
	 * back to 1, that is, enabled.
	 */
	private void getPhoneStatus() {
		try {
			isEnableCall = (Boolean) ConfigHelper.getSharePref(
					getApplicationContext(),
					"setting",
					"NOTI_CALLSW_ITEM_KEY",
					ConfigHelper.DATA_BOOLEAN) ? 1 : 0;

			isEnableMiscall = (Boolean) ConfigHelper.getSharePref(
					getApplicationContext(),
					"setting",
					"NOTI_MISCALLSW_ITEM_KEY",
					ConfigHelper.DATA_BOOLEAN) ? 1 : 0;

			isEnablesms = (Boolean) ConfigHelper.getSharePref(
					getApplicationContext(),
					"setting",
					"NOTI_SMSSW_ITEM_KEY",
					ConfigHelper.DATA_BOOLEAN) ? 1 : 0;
			Log.d(TAG, "isEnableCall,isEnableMiscall:" + isEnableCall + ","
					+ isEnableMiscall);

		} catch (Exception e) {
			isEnablesms = 1;
			isEnableCall = 1;
			isEnableMiscall = 1;
		}

	}

	/**
	 * Read by getSmsFromPhone to find the newest unread incoming message.
	 */
	private Uri SMS_INBOX = Uri.parse("content://sms/inbox");

	/**
	 * 短信读取
	 */
	private class SmsMmsContentObserver extends ContentObserver {
		public SmsMmsContentObserver() {
			// The Handler is built on the thread that creates the service, so onChange runs there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {

			// While a sport-data sync runs outside auto-sync mode, SMS changes are ignored, and
			// the baseline is not updated either.
			if (PublicData.isSynningSportData
					&& !SynBlueToothDataService.isInAutoSynMode) {
				return;
			}

			getPhoneStatus();
			if (isEnablesms != 0) {
				int nNum = ContactUtils
						.UpdateUnreadMmsSms(getApplicationContext());
				Log.d(TAG, "unreadnum:" + unReadsmsNum + "nNum:" + nNum);
				if (nNum != unReadsmsNum) {

					// Only a rise triggers a push. With a baseline of 2, a new SMS giving 3 sends
					// code 5; reading messages down to 1 only updates the baseline.
					if (nNum > 0 && nNum > unReadsmsNum) {
						curMsg = getSmsFromPhone();
						if (showDebugToast) {
							Toast.makeText(getApplicationContext(),
									"  新短信数：" + nNum + ","
											+ curMsg.content,
									Toast.LENGTH_LONG).show();
						}

						sendOrderType = 2;
						setSendIndex(5);

						// Unlike the other paths, the SMS path does nothing when the LE service is
						// unbound, and the new baseline below still stores the count.
						if (mBluetoothLeService != null) {
							isNeedConnect = true;
							Needresponse = true;

							String mDeviceAddress = (String) ConfigHelper
									.getSharePref(
											getApplicationContext(),
											"setting",
											"MAC_KEY",
											ConfigHelper.DATA_STRING);

							BluetoothLeService.NeedSynTime = false;

							if (BluetoothLeService.isConnected) {
								Log.d(TAG, "already connected ...");
								sendOrderToDevice(sendOrderIndex);

							} else {
								Log.d(TAG, "need connected ...");
								BluetoothLeService.NeedSynTime = false;

								mBluetoothLeService.connect(mDeviceAddress);

							}

						}

					} else if (nNum < unReadsmsNum && showDebugToast) {
						Toast.makeText(getApplicationContext(),
								"未读短信数：" + nNum, Toast.LENGTH_SHORT)
								.show();
					}
					Log.e(TAG, "------未读短信---" + nNum + "," + unReadsmsNum);

					// The baseline moves to the current count in both directions, so the same
					// unread SMS is not pushed twice.
					unReadsmsNum = nNum;
					super.onChange(selfChange);
				}

			}
		}
	}

	/**
	 * Returns the newest unread incoming SMS from the last 30 seconds, or null if there is none,
	 * the query fails, or any exception occurs.
	 */
	public Msginfo getSmsFromPhone() {
		try {
			Msginfo msgInfo = new Msginfo();
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] { "address", "person", "body",
					"date" };
			// type 1 selects incoming inbox messages; the 30-second window keeps older unread
			// messages from being taken as the new one.
			String where = " type = 1 and read = 0 and  date >  "
					+ (System.currentTimeMillis() - 30 * 1000);
			Cursor cur = cr.query(SMS_INBOX, projection, where, null,
					"date desc");
			if (null == cur) {
				return null;
			}
			// The query sorts by date descending, so the first row is the newest match.
			if (cur.moveToNext()) {

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");// 设置时间格式
				String senderPhoneMum = cur.getString(cur
						.getColumnIndex("address"));

				// The lookup overwrites this value, with null when the sender is not in contacts.
				String contactName = "1";
				try {
					contactName = getContactNameByNumber(
							getApplicationContext(), senderPhoneMum);
				} catch (Exception e) {
					e.printStackTrace();
				}

				String content = cur.getString(cur.getColumnIndex("body"));
				long actuallyDate = cur.getLong(cur.getColumnIndex("date"));
				String recvTime = formatter.format(new Date(actuallyDate));
				msgInfo.name = contactName;
				msgInfo.phoneNo = senderPhoneMum;
				msgInfo.content = content;
				msgInfo.recvTimeMs = cur.getLong(cur.getColumnIndex("date"));
				msgInfo.contentindex = 1;
				msgInfo.nameindex = 1;
				if (contactName == null) {
					msgInfo.namePacketCount = 1;
				} else {
					// The length is counted in bytes of the default charset. On Android that is
					// UTF-8, so a 20-character Chinese text is 60 bytes and needs two packets.
					if (contactName.getBytes().length > 57) {
						msgInfo.namePacketCount = 2;
					} else {
						msgInfo.namePacketCount = 1;
					}
				}
				if (content == null) {
					msgInfo.contentPacketCount = 1;
				} else {
					if (content.getBytes().length > 57) {
						msgInfo.contentPacketCount = 2;
					} else {
						msgInfo.contentPacketCount = 1;
					}
				}
				return msgInfo;
			}

		} catch (Exception e) {
		}

		return null;
	}

}
