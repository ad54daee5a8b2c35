package cn.selnorex.pedometer.Contact;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

/**
 * Counts, from the phone's own providers, what MyPushMsgService shows on the band: missed calls
 * not yet looked at, and unread messages.
 */
public class ContactUtils {
	private static final String TAG = "ContactUtils";

	/** Missed calls still marked new in the call log. */
	public static int UpdateUnAnsweredCalls(Context context) {
		return count(context, CallLog.Calls.CONTENT_URI, CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
				new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" });
	}

	/** Unread SMS plus unread MMS in the inbox. */
	public static int UpdateUnreadMmsSms(Context context) {
		String[] unread = new String[] { "0" };
		return count(context, Uri.parse("content://sms/inbox"), "read = ?", unread)
				+ count(context, Uri.parse("content://mms/inbox"), "read = ?", unread);
	}

	private static int count(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, null, selection, args, null);
			return cursor == null ? 0 : cursor.getCount();
		} catch (Exception e) {
			// No permission to read the log or messages: nothing to show.
			Log.w(TAG, "cannot read " + uri + ": " + e);
			return 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
