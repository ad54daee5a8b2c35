package apps.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.util.Log;

/**
 * File copying.
 */
public class FileOpreateUtils {

	private static final String TAG = "FileOpreateUtils";

	/**
	 * Copies fromFile to toFile. Nothing happens when fromFile is not a readable file, or when
	 * toFile exists and rewrite is false.
	 */
	public static void copyfile(File fromFile, File toFile, boolean rewrite) {
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}
		if (toFile.exists()) {
			if (!rewrite) {
				return;
			}
			toFile.delete();
		}
		File parent = toFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try (InputStream in = new FileInputStream(fromFile); OutputStream out = new FileOutputStream(toFile)) {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			Log.w(TAG, "copy failed: " + e.getMessage());
		}
	}
}
