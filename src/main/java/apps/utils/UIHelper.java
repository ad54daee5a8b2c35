package apps.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Sizes from the screen's metrics. The layouts were drawn for a 720 x 1280 pixel screen; a size
 * given in those pixels is scaled to this screen.
 */
public class UIHelper {

	private static final int BASE_WIDTH = 720;
	private static final int BASE_HEIGHT = 1280;

	private Context mContext;
	private DisplayMetrics mMetrics;

	public UIHelper(Context context) {
		mContext = context;
		mMetrics = context.getResources().getDisplayMetrics();
	}

	/** A height in the 1280-pixel design, in this screen's pixels. */
	public int computeHeightScale(int height) {
		return height * mMetrics.heightPixels / BASE_HEIGHT;
	}

	/** A width in the 720-pixel design, in this screen's pixels. */
	public int computeWidthScale(int width) {
		return width * mMetrics.widthPixels / BASE_WIDTH;
	}

	/** A font size of fontPx pixels on a screen baseHeight pixels high, scaled to this screen's height. */
	public int getFontSizeByPic(int fontPx, int baseHeight) {
		return fontPx * mMetrics.heightPixels / baseHeight;
	}

	/** True on a tablet: a large or extra-large screen. */
	public boolean isPad() {
		int size = mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
