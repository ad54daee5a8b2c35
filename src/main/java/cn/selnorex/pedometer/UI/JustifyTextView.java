package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that justifies its text: every line but the last of a paragraph is stretched to the
 * full width, the spare room shared between its words (or its characters, when the line has no
 * spaces, as in Chinese text).
 */
public class JustifyTextView extends TextView {

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		String text = getText().toString();
		int lineCount = layout.getLineCount();
		for (int i = 0; i < lineCount; i++) {
			String line = text.substring(layout.getLineStart(i), layout.getLineEnd(i));
			float x = getTotalPaddingLeft();
			float y = getTotalPaddingTop() + layout.getLineBaseline(i);
			if (i == lineCount - 1 || line.endsWith("\n")) { // a paragraph's last line stays as it is
				canvas.drawText(line.replace("\n", ""), x, y, paint);
				continue;
			}
			// Trailing whitespace is dropped so that the line's own trailing space is not counted
			// as a gap. For example, "ab cd " becomes "ab cd", which has one gap.
			line = line.replaceAll("\\s+$", "");
			int spaces = line.length() - line.replace(" ", "").length();
			// A line without spaces is spread between its characters, counted as code points, so n
			// characters give n - 1 gaps.
			int gaps = spaces > 0 ? spaces : line.codePointCount(0, line.length()) - 1;
			// Example: width 300, text 240 wide, 3 spaces gives 20 px per gap. With a single
			// character there are no gaps, so the gap is 0 rather than a division by zero.
			float gap = gaps > 0 ? (layout.getWidth() - paint.measureText(line)) / gaps : 0;
			for (int k = 0; k < line.length(); ) {
				// A whole code point is taken, so surrogate pairs are never split.
				String c = line.substring(k, k + Character.charCount(line.codePointAt(k)));
				canvas.drawText(c, x, y, paint);
				x += paint.measureText(c);
				if (spaces == 0 || " ".equals(c)) {
					x += gap;
				}
				k += c.length();
			}
		}
	}
}
