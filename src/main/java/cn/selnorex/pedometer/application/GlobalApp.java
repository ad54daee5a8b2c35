package cn.selnorex.pedometer.application;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

import android.app.Application;

import apps.utils.Logger;
import apps.utils.PublicData;

/**
 * The application: keeps its context in PublicData.appContext2, holds the date the day, week and
 * month chart pages share, and, once mIsCatchException is on (HelpActivity's long press), writes
 * uncaught crashes to the log.
 */
public class GlobalApp extends Application {

	public static boolean mIsCatchException = false;

	private Calendar calendar;
	private Date curDate;
	private String curDateStr;

	@Override
	public void onCreate() {
		super.onCreate();
		PublicData.appContext2 = getApplicationContext();
		// The previous handler is kept and called after logging, so the platform's own crash
		// handling still runs.
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// The flag is read at crash time, so switching it on later takes effect without a
				// restart.
				if (mIsCatchException) {
					StringWriter trace = new StringWriter();
					ex.printStackTrace(new PrintWriter(trace));
					Logger.writeLog("GlobalApp", trace.toString());
				}
				if (previous != null) {
					previous.uncaughtException(thread, ex);
				}
			}
		});
	}

	/**
	 * Returns null until a chart page sets it. onCreate sets none of these.
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public Date getCurDate() {
		return curDate;
	}

	public void setCurDate(Date curDate) {
		this.curDate = curDate;
	}

	public void setCurDateStr(String curDateStr) {
		this.curDateStr = curDateStr;
	}
}
