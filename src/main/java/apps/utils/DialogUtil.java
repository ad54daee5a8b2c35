package apps.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import cn.l28t.selnorex.pedometer.activity.R;

/**
 * The app's dialogs: a message with an OK button, and the progress dialogs the callers show and
 * dismiss themselves.
 */
public class DialogUtil {

	/** Shows a message with a title and an OK button. */
	public static void commonDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/** A spinning progress dialog, not yet shown; back cancels it. */
	public static ProgressDialog comProDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/** The progress dialog shown while logging in, not yet shown. */
	public static ProgressDialog logining(Context context) {
		ProgressDialog dialog = comProDialog(context, context.getString(R.string.app_name),
				context.getString(R.string.login_loading));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
