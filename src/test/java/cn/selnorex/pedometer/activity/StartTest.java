/*
 * Launches the app as Android would: it resolves the manifest's single launcher activity for the
 * package and builds it with that same intent. It prints the texts of the visible views and saves
 * a screenshot, then checks that the welcome screen shows its register and sign-in buttons. The
 * native graphics mode is what gives the screenshot real pixels.
 */
package cn.selnorex.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cn.l28t.selnorex.pedometer.activity.R;

/**
 * The start: the manifest's launcher activity, launched as Android would, its screen printed and
 * saved as target/start.png. README's start command runs this test alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(1, launchers.size());
		// The resolved component is put on the intent, so the activity receives what a launcher
		// would send.
		launch.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), launch)
				.setup().get();
		// Runs tasks the activity posted during setup before the screen is read.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		List<String> texts = new ArrayList<String>();
		collectTexts(decor, texts);
		System.out.println(activity.getClass().getSimpleName() + " shows: " + texts);
		// Sized to the decor view as laid out by setup.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Relative to the working directory the test runs in.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());

		// Checked after the screenshot, so the picture is saved even when another screen starts.
		assertEquals(WelcomeActivity.class, activity.getClass());
		for (int id : new int[] { R.id.btn_reg, R.id.btn_login }) {
			TextView button = (TextView) activity.findViewById(id);
			// Each button must be visible, non-empty, and among the collected texts, which shows
			// the walk reached it.
			assertTrue(button.isShown() && button.length() > 0 && texts.contains(button.getText().toString()));
		}
	}

	/** The texts of the shown TextViews (buttons included), in layout order. */
	private static void collectTexts(View view, List<String> texts) {
		// An invisible or gone view skips its whole subtree, children included.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextView subclasses, so their labels are collected too; empty texts are left
		// out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
