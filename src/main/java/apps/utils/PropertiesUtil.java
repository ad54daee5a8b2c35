package apps.utils;

import java.io.InputStream;
import java.util.Properties;

import android.content.Context;

/**
 * Reads a properties file kept in res/raw, such as R.raw.server with the cloud addresses.
 */
public class PropertiesUtil {
    private static final String TAG = "PropertiesUtil";
    private Properties props = new Properties();

    /**
     * Loads the raw resource; when it can't be read the properties stay empty, so callers fall
     * back to their default values.
     */
    public void initResRawPropFile(Context context, int resId) {
        try {
            InputStream in = context.getResources().openRawResource(resId);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.w(TAG, "can't read properties " + resId + ": " + e);
        }
    }

    public Properties getPropsObj() {
        return props;
    }
}
