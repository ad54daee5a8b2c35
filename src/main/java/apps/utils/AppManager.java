package apps.utils;

import java.util.ArrayList;
import java.util.Stack;

import android.app.Activity;

/**
 * The activities that are open; screens add themselves when created and remove themselves when
 * destroyed, so the exit can finish them all.
 */
public class AppManager {

	public static Stack<Activity> activityStack = new Stack<Activity>();

	private static AppManager instance;

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/** Finishes every activity on the stack and empties it. */
	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
