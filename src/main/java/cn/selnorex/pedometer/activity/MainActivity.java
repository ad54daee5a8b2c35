/*
 * Hosts the app's three-tab main screen. onCreate reads a "dateType" string extra from the
 * launching intent and picks which page fills the first of three fragment slots. The other two
 * slots are always the reminders and settings pages, and the list goes to FragmentTabAdapter
 * together with the tabs_rg radio group and the tab_content container. To change content, this
 * same activity is restarted with a new dateType, as the first-tab listener and both return
 * buttons do, so each visit rebuilds the fragment list from scratch. The activity also keeps
 * itself on AppManager's activity stack while alive, needs two back presses within a second to
 * exit, and forwards every touch to registered MyTouchListener objects.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import apps.utils.AppManager;
import apps.utils.CommonUtil;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.MyPushMsgService;
import cn.selnorex.pedometer.service.SynBlueToothDataService;
import cn.l28t.selnorex.pedometer.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends FragmentActivity {
	private static final String TAG = "MainActivity";

	private TabSportsNewActivity tabSportsNewActivity;

	private TabSportsNewStepDayActivity tabSportsNewStepDayActivity;
	private TabSportsNewStepWeekActivity tabSportsNewStepWeekActivity;
	private TabSportsNewStepMonthActivity tabSportsNewStepMonthActivity;

	private TabSportsNewDistanceDayActivity tabSportsNewDistanceDayActivity;
	private TabSportsNewDistanceWeekActivity tabSportsNewDistanceWeekActivity;
	private TabSportsNewDistanceMonthActivity tabSportsNewDistanceMonthActivity;

	private TabSportsNewCaloriesDayActivity tabSportsNewCaloriesDayActivity;
	private TabSportsNewCaloriesWeekActivity tabSportsNewCaloriesWeekActivity;
	private TabSportsNewCaloriesMonthActivity tabSportsNewCaloriesMonthActivity;

	private TabSportsNewSleepDayActivity tabSportsNewSleepDayActivity;
	private TabSportsNewSleepDayDetailActivity tabSportsNewSleepDayDetailActivity;
	private TabSportsNewSleepWeekActivity tabSportsNewSleepWeekActivity;
	private TabSportsNewSleepMonthActivity tabSportsNewSleepMonthActivity;

	RadioButton tab_rb_a, tab_rb_b, tab_rb_c, tab_rb_d;
	private RadioGroup rgs;
	/**
	 * Page list handed to FragmentTabAdapter. onCreate always fills it with exactly three entries
	 * in tab order, and it is public, so code holding this activity can reach it.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	private TabGoalsActivity tabGoalsActivity;
	private TabRemindsActivity tabRemindsActivity;
	private TabSettingActivity tabSettingActivity;

	private void setFranceTest() {
		// 更新全局语言
		Resources resources = getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		configuration.locale = Locale.FRENCH;
		resources.updateConfiguration(configuration, dm);
	}

	@Override
	protected void onDestroy() {
		// This guarded removal mirrors the guarded add in onCreate, so the shared stack drops this
		// instance before the base class tears it down.
		if (AppManager.activityStack.contains(MainActivity.this)) {
			AppManager.activityStack.remove(MainActivity.this);
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PublicData.setCurrentLang(MainActivity.this);
		PublicData.InitDragListData(getApplicationContext());
		// This static flag is cleared each time this screen is created, so it reads as off while
		// the main screen is being built.
		SynBlueToothDataService.isInAutoSynMode = false;
		if (!AppManager.activityStack.contains(MainActivity.this)) {
			AppManager.activityStack.add(MainActivity.this);
		}
		Intent providerIntent = new Intent(this, MyPushMsgService.class);
		// Stopping before starting makes the push service go through a fresh start on every
		// creation of this screen, rather than sending a start request to an instance that is
		// already running.
		this.stopService(providerIntent);
		this.startService(providerIntent);
		CommonUtil.updateGobalcontext(this);
		// Stores the app's private files directory path in a shared static field before the
		// content view and any fragment are created.
		PublicData.SAVE_IMG_PATH = MainActivity.this.getFilesDir().toString();

		MainActivity.this.setContentView(R.layout.main_view);
		PublicData.getCurSystemLang(this);
		tab_rb_a = (RadioButton) findViewById(R.id.tab_rb_a);
		tab_rb_b = (RadioButton) findViewById(R.id.tab_rb_b);
		tab_rb_c = (RadioButton) findViewById(R.id.tab_rb_c);
		// dateType starts empty and stays that way when the intent carries no extras. If the
		// extras lack the key, Bundle.getString returns null. Both empty and null fall through
		// every equals check below to the default sports page.
		Intent mIntent = getIntent();
		Bundle bundle = mIntent.getExtras();
		String dateType = "";

		// 根据最长的标签文字调整字号
		int maxLength = 0;
		// Label length is counted in characters, not pixels. For example, labels of 6, 13 and 8
		// characters give maxLength 13, which passes the > 12 test and sets all three labels to 10
		// sp. A length of 15 or more gives 8 sp, 10 to 12 gives 13 sp, and 9 or fewer gives 15 sp.
		if (tab_rb_a.getText().length() > maxLength) {
			maxLength = tab_rb_a.getText().length();
		}
		if (tab_rb_b.getText().length() > maxLength) {
			maxLength = tab_rb_b.getText().length();
		}
		if (tab_rb_c.getText().length() > maxLength) {
			maxLength = tab_rb_c.getText().length();
		}
		if (maxLength > 14) {
			tab_rb_a.setTextSize(8.0f);
			tab_rb_b.setTextSize(8.0f);
			tab_rb_c.setTextSize(8.0f);
		} else if (maxLength > 12) {
			tab_rb_a.setTextSize(10.0f);
			tab_rb_b.setTextSize(10.0f);
			tab_rb_c.setTextSize(10.0f);
		} else if (maxLength > 9) {
			tab_rb_a.setTextSize(13.0f);
			tab_rb_b.setTextSize(13.0f);
			tab_rb_c.setTextSize(13.0f);
		} else {
			tab_rb_a.setTextSize(15.0f);
			tab_rb_b.setTextSize(15.0f);
			tab_rb_c.setTextSize(15.0f);
		}
		if (bundle != null) {
			dateType = bundle.getString("dateType");
		}
		Log.d(TAG, "=====dateType:" + dateType);
		// Each numeric code puts one sports detail page in the first slot and highlights the first
		// tab. 1101, 1102 and 1103 select the step day, week and month classes; the 22xx codes
		// select the distance ones, 33xx calories and 44xx sleep. 440101 selects the sleep day
		// detail and 4404 selects AddSleepActivity.
		if ("1101".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewStepDayActivity());
		} else if ("1102".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewStepWeekActivity());
		} else if ("1103".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewStepMonthActivity());
		} else if ("2201".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewDistanceDayActivity());
		} else if ("2202".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewDistanceWeekActivity());
		} else if ("2203".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewDistanceMonthActivity());
		} else if ("3301".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewCaloriesDayActivity());
		} else if ("3302".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewCaloriesWeekActivity());
		} else if ("3303".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewCaloriesMonthActivity());
		} else if ("4401".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewSleepDayActivity());
		} else if ("440101".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewSleepDayDetailActivity());
		} else if ("4402".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewSleepWeekActivity());
		} else if ("4403".equals(dateType)) {
			setSportColor();
			fragments.add(new TabSportsNewSleepMonthActivity());
		} else if ("4404".equals(dateType)) {
			setSportColor();
			fragments.add(new AddSleepActivity());
		} else if ("settings_item_key".equals(dateType)) {
			fragments.add(new TabSettingActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		} else if ("settings_my_profile_item_key".equals(dateType)) {
			fragments.add(new BaseSettingActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		} else if ("settings_timeformat_item_key".equals(dateType)) {
			fragments.add(new TimeFormatActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		} else if ("settings_advanced_settings_item_key".equals(dateType)) {
			fragments.add(new AdvancedActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		} else if ("settings_notifi_item_key".equals(dateType)) {
			fragments.add(new NotificationActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		} else if ("settings_help_item_key".equals(dateType)) {
			fragments.add(new HelpActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		} else if ("settings_about_us_item_key".equals(dateType)) {
			fragments.add(new AboutAppActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		} else if ("remind_item_key".equals(dateType)) {
			// This is the only branch that checks the second button. The page still goes into the
			// first slot, so this list holds a TabRemindsActivity here as well as the one added
			// below.
			fragments.add(new TabRemindsActivity());
			tab_rb_b.setChecked(true);
			setReminderColor();
		} else if ("settings_goals_item_key".equals(dateType)) {
			fragments.add(new TabGoalsActivity());
			tab_rb_c.setChecked(true);
			setSettingColor();
		} else {
			// Default for an empty, null or unrecognized dateType, including the restart triggered
			// from tab index 0.
			fragments.add(new TabSportsNewActivity());
			setSportColor();
		}
		// The second and third slots are always fresh reminders and settings pages, whatever
		// dateType chose for the first.
		fragments.add(new TabRemindsActivity());
		fragments.add(new TabSettingActivity());

		rgs = (RadioGroup) findViewById(R.id.tabs_rg);

		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments, R.id.tab_content, rgs);

		tabAdapter.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

			@Override
			public void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index) {
				Logger.i(TAG, "Extra---- " + index + " checked!!! ");
				// Index 0 never shows a cached page. It restarts MainActivity with an empty
				// dateType, which the chain above maps to TabSportsNewActivity, and then finishes
				// this instance. The transition override comes right after startActivity and
				// finish so that the slide animation applies to this switch.
				if (0 == index) {
					Logger.i(TAG, ">>重新进入");
					setSportColor();

					Intent mIntent = new Intent(MainActivity.this, MainActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("dateType", "");
					mIntent.putExtras(bundle);
					MainActivity.this.startActivity(mIntent);
					MainActivity.this.finish();
					MainActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				} else if (1 == index) {
					setReminderColor();
				} else if (2 == index) {
					setSettingColor();
				} else if (3 == index) {
					setSettingColor();
				}
			}

		});
		// On a fresh start, every detail-page field gets a new instance built from its class name.
		// After recreation, the same fields are read back from the saved bundle, keyed by each
		// class's full name.
		if (savedInstanceState == null) {
			Log.d(TAG, "<<==MainActivity--savedInstanceState is null");

			tabSportsNewActivity = (TabSportsNewActivity) TabSportsNewActivity.instantiate(this, TabSportsNewActivity.class.getName());
			tabGoalsActivity = (TabGoalsActivity) TabGoalsActivity.instantiate(this, TabGoalsActivity.class.getName());
			tabRemindsActivity = (TabRemindsActivity) TabRemindsActivity.instantiate(this, TabRemindsActivity.class.getName());

			tabSettingActivity = (TabSettingActivity) TabSettingActivity.instantiate(this, TabSettingActivity.class.getName());

			tabSportsNewStepDayActivity = (TabSportsNewStepDayActivity) TabSportsNewStepDayActivity.instantiate(this,
					TabSportsNewStepDayActivity.class.getName());
			tabSportsNewStepWeekActivity = (TabSportsNewStepWeekActivity) TabSportsNewStepWeekActivity.instantiate(this,
					TabSportsNewStepWeekActivity.class.getName());
			tabSportsNewStepMonthActivity = (TabSportsNewStepMonthActivity) TabSportsNewStepMonthActivity.instantiate(this,
					TabSportsNewStepMonthActivity.class.getName());

			tabSportsNewDistanceDayActivity = (TabSportsNewDistanceDayActivity) TabSportsNewDistanceDayActivity.instantiate(this,
					TabSportsNewDistanceDayActivity.class.getName());
			tabSportsNewDistanceWeekActivity = (TabSportsNewDistanceWeekActivity) TabSportsNewDistanceWeekActivity.instantiate(this,
					TabSportsNewDistanceWeekActivity.class.getName());
			tabSportsNewDistanceMonthActivity = (TabSportsNewDistanceMonthActivity) TabSportsNewDistanceMonthActivity.instantiate(this,
					TabSportsNewDistanceMonthActivity.class.getName());

			tabSportsNewCaloriesDayActivity = (TabSportsNewCaloriesDayActivity) TabSportsNewCaloriesDayActivity.instantiate(this,
					TabSportsNewCaloriesDayActivity.class.getName());
			tabSportsNewCaloriesWeekActivity = (TabSportsNewCaloriesWeekActivity) TabSportsNewCaloriesWeekActivity.instantiate(this,
					TabSportsNewCaloriesWeekActivity.class.getName());
			tabSportsNewCaloriesMonthActivity = (TabSportsNewCaloriesMonthActivity) TabSportsNewCaloriesMonthActivity.instantiate(this,
					TabSportsNewCaloriesMonthActivity.class.getName());

			tabSportsNewSleepDayActivity = (TabSportsNewSleepDayActivity) TabSportsNewSleepDayActivity.instantiate(this,
					TabSportsNewSleepDayActivity.class.getName());
			tabSportsNewSleepDayDetailActivity = (TabSportsNewSleepDayDetailActivity) TabSportsNewSleepDayDetailActivity.instantiate(this,
					TabSportsNewSleepDayDetailActivity.class.getName());
			tabSportsNewSleepWeekActivity = (TabSportsNewSleepWeekActivity) TabSportsNewSleepWeekActivity.instantiate(this,
					TabSportsNewSleepWeekActivity.class.getName());
			tabSportsNewSleepMonthActivity = (TabSportsNewSleepMonthActivity) TabSportsNewSleepMonthActivity.instantiate(this,
					TabSportsNewSleepMonthActivity.class.getName());

		} else {
			Log.d(TAG, "<<==MainActivity--savedInstanceState is not null");
			tabSportsNewActivity = (TabSportsNewActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewActivity.class.getName());
			tabGoalsActivity = (TabGoalsActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabGoalsActivity.class.getName());
			tabRemindsActivity = (TabRemindsActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabRemindsActivity.class.getName());
			tabSettingActivity = (TabSettingActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSettingActivity.class.getName());

			tabSportsNewStepDayActivity = (TabSportsNewStepDayActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewStepDayActivity.class.getName());
			tabSportsNewStepWeekActivity = (TabSportsNewStepWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewStepWeekActivity.class.getName());
			tabSportsNewStepMonthActivity = (TabSportsNewStepMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewStepMonthActivity.class.getName());

			tabSportsNewDistanceDayActivity = (TabSportsNewDistanceDayActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewDistanceDayActivity.class.getName());
			tabSportsNewDistanceWeekActivity = (TabSportsNewDistanceWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewDistanceWeekActivity.class.getName());
			tabSportsNewDistanceMonthActivity = (TabSportsNewDistanceMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewDistanceMonthActivity.class.getName());

			tabSportsNewCaloriesDayActivity = (TabSportsNewCaloriesDayActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewCaloriesDayActivity.class.getName());
			tabSportsNewCaloriesWeekActivity = (TabSportsNewCaloriesWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewCaloriesWeekActivity.class.getName());
			tabSportsNewCaloriesMonthActivity = (TabSportsNewCaloriesMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewCaloriesMonthActivity.class.getName());

			tabSportsNewSleepDayActivity = (TabSportsNewSleepDayActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewSleepDayActivity.class.getName());
			tabSportsNewSleepDayDetailActivity = (TabSportsNewSleepDayDetailActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewSleepDayDetailActivity.class.getName());
			tabSportsNewSleepWeekActivity = (TabSportsNewSleepWeekActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewSleepWeekActivity.class.getName());
			tabSportsNewSleepMonthActivity = (TabSportsNewSleepMonthActivity) getSupportFragmentManager().getFragment(savedInstanceState,
					TabSportsNewSleepMonthActivity.class.getName());

		}

	}

	@Override
	protected void onSaveInstanceState(android.os.Bundle outState) {

		Log.d(TAG, "<<==onSaveInstanceState");
		// Only logs and then defers to the base class, which saves the fragment manager's state
		// into outState.
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning to the screen clears any pending first back press, so a press made before
		// leaving and one made after returning never combine into an exit.
		keyBackClickCount = 0;
	}

	/**
	 * Number of back presses since the last reset: 0 means the next press only warns, and 1 means
	 * it exits. onResume and the timer in onKeyDown reset it.
	 */
	private int keyBackClickCount = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The post-increment switches on the old value, so the first press sees 0 and leaves
			// the count at 1.
			switch (keyBackClickCount++) {
			case 0:
				Toast.makeText(MainActivity.this, MainActivity.this.getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
				// A new Timer per warning clears the count after 1000 ms. The reset runs on the
				// timer's own background thread, not on the UI thread.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						keyBackClickCount = 0;
					}
				}, 1000);
				break;
			case 1:
				// A second press inside that window stops the push service, closes every activity
				// AppManager tracks, finishes this one and then ends the process with
				// System.exit(0).
				Intent serviceIntent = new Intent(MainActivity.this, MyPushMsgService.class);
				MainActivity.this.stopService(serviceIntent);
				AppManager.getAppManager().finishAllActivity();
				Log.d(TAG, " exec finish....");
				finish();
				System.exit(0);
				break;
			}
			// Returning true without calling super keeps the default back handling from running
			// for any press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Callback for components that want to see every touch on this activity's window before normal
	 * view dispatch handles it.
	 */
	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	// 保存MyTouchListener接口的列表
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	/**
	 * 注册触摸事件监听
	 *
	 * @param listener
	 */
	public void registerMyTouchListener(MyTouchListener listener) {
		// Duplicates are allowed, so a listener registered twice is called twice per event.
		// Registering or removing from inside onTouchEvent would change the list during the loop
		// in dispatchTouchEvent and throw ConcurrentModificationException.
		myTouchListeners.add(listener);
	}

	/**
	 * 取消注册触摸事件监听
	 *
	 * @param listener
	 */
	public void unRegisterMyTouchListener(MyTouchListener listener) {
		// Removes the first entry that matches by equals. Removing a listener that was never
		// registered changes nothing.
		myTouchListeners.remove(listener);
	}

	/**
	 * 分发触摸事件给所有注册了MyTouchListener的接口
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Listeners only observe the event, since their callback returns nothing. The result
		// always comes from the normal dispatch that follows.
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	public void btn_return_clicked(View v) {
		// Restarts the activity with settings_item_key, so the new instance puts
		// TabSettingActivity in the first slot and checks the third tab. Then this instance
		// finishes, with the same slide transition as the first-tab restart.
		Intent mIntent = new Intent(MainActivity.this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dateType", "settings_item_key");
		mIntent.putExtras(bundle);
		MainActivity.this.startActivity(mIntent);
		MainActivity.this.finish();
		MainActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	public void btn_return1_clicked(View v) {
		Log.d(TAG, ">>>>>>>>>>>return1");
		// Same restart as btn_return_clicked, with an extra log line before it.
		Intent mIntent = new Intent(MainActivity.this, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("dateType", "settings_item_key");
		mIntent.putExtras(bundle);
		MainActivity.this.startActivity(mIntent);
		MainActivity.this.finish();
		MainActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	// ==== 标签文字颜色切换
	private void setSportColor() {
		// The active tab gets the highlight color and the other two get the shared muted color.
		// setReminderColor and setSettingColor follow the same pattern for the second and third
		// buttons.
		tab_rb_a.setTextColor(Color.parseColor("#48b947"));
		tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
		tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
	}

	private void setGoalColor() {
		tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
		tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
		tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
	}

	private void setReminderColor() {
		tab_rb_b.setTextColor(Color.parseColor("#48b947"));
		tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
		tab_rb_c.setTextColor(Color.parseColor("#A6A8AB"));
	}

	private void setSettingColor() {
		tab_rb_c.setTextColor(Color.parseColor("#48b947"));
		tab_rb_a.setTextColor(Color.parseColor("#A6A8AB"));
		tab_rb_b.setTextColor(Color.parseColor("#A6A8AB"));
	}

}
