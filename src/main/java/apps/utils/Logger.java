package apps.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.os.Environment;
import android.util.Log;

/**
 * The app's log. Nothing is logged until LOG_SWITCH is on (HelpActivity turns it on by a long
 * press on the version row); writeLog then also appends the line to a file on external storage.
 */
public class Logger {

	public static boolean LOG_SWITCH = false;

	private static final String LOG_FILE = "pedometer_log.txt";

	public static void d(String tag, String msg) {
		if (LOG_SWITCH) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (LOG_SWITCH) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (LOG_SWITCH) {
			Log.w(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (LOG_SWITCH) {
			Log.e(tag, msg);
		}
	}

	public static void writeLog(String tag, String msg) {
		if (!LOG_SWITCH) {
			return;
		}
		Log.i(tag, msg);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		File file = new File(Environment.getExternalStorageDirectory(), LOG_FILE);
		try (FileWriter writer = new FileWriter(file, true)) {
			writer.write(time + " " + tag + ": " + msg + "\n");
		} catch (IOException e) {
			Log.w(tag, "log file not written: " + e.getMessage());
		}
	}
}
