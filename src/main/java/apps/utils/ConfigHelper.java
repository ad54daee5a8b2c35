/*
 * Stores, reads and removes typed values in Android SharedPreferences files opened in private
 * mode, keyed by a file name and an item name. Writers pick the putter from the value's runtime
 * class, and readers pick the getter from one of the DATA_ constants, which must match the stored
 * type. The set and get methods each come in two forms with the same logic, and GetBind_DN reads
 * one string item through getSharePref.
 */
package apps.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigHelper {
    /**
     * Type codes for the readers. A code outside 1 to 5 matches no switch case, so the value stays
     * null and the reader returns null.
     */
    public final static int DATA_STRING = 1;
    public final static int DATA_INT = 2;
    public final static int DATA_LONG = 3;
    public final static int DATA_BOOLEAN = 4;
    public final static int DATA_FLOAT = 5;

    /**
     * Tag passed with every log call in the two setters.
     */
    private final static String TAG = "NMGConfigHelper";

    //读取设置中保存的当前绑定ID
    public static String GetBind_DN(final Context context){
		// DATA_STRING makes the cast to String hold; with a null context this returns "" rather
		// than null.
		String bindId = (String) ConfigHelper.getSharePref(context, "setting", "CURRENT_BIND_ID_ITEM", DATA_STRING);
        return bindId;
    }

    /**
     * Writes one value and commits it synchronously. The value must not be null, since getClass is
     * called on it before any check.
     */
    public static boolean setSharePref(Context context, String filename, String item, Object value) {


        // 存入数据
        SharedPreferences sp = context.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Logger.i(TAG, "configValue.getClass() = " + String.valueOf(value.getClass()));
        // The class must match exactly, so a Double, Short or any other class falls through to the
        // final branch. For example, passing 3.5 (a Double) instead of 3.5f writes nothing and
        // returns false.
        if (value.getClass() == String.class) {
            Logger.i(TAG, "String.class");
            editor.putString(item, (String) value);
        } else if (value.getClass() == Integer.class) {
            editor.putInt(item, (Integer) value);
        } else if (value.getClass() == Boolean.class) {
            editor.putBoolean(item, (Boolean) value);
        } else if (value.getClass() == Long.class) {
            Logger.i(TAG, "Long.class");
            editor.putLong(item, (Long) value);
        } else if (value.getClass() == Float.class) {
            editor.putFloat(item, (Float) value);
        } else {
            return false;
        }

        // commit saves the change to storage before the method returns.
        editor.commit();

        return true;
    }
    
    /**
     * Same steps and result as setSharePref, including the exact class match and the non-null
     * precondition.
     */
    public static boolean setCommonSharePref(Context context, String filename, String item, Object value) {

 
        // 存入数据
        SharedPreferences sp = context.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        Logger.i(TAG, "configValue.getClass() = " + String.valueOf(value.getClass()));
		if (value.getClass() == String.class) {
			Logger.i(TAG, "String.class");
			editor.putString(item, (String) value);
		} else if (value.getClass() == Integer.class) {
			editor.putInt(item, (Integer) value);
		} else if (value.getClass() == Boolean.class) {
			editor.putBoolean(item, (Boolean) value);
		} else if (value.getClass() == Long.class) {
			Logger.i(TAG, "Long.class");
			editor.putLong(item, (Long) value);
		} else if (value.getClass() == Float.class) {
			editor.putFloat(item, (Float) value);
        } else {
            return false;
        }

        editor.commit();
         
        return true;
    }

    /**
     * Removes a single item. The returned boolean is commit's result, and removing an item that is
     * absent still commits.
     */
    public static boolean delSharePref(Context context, String filename, String item){

        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(item);
        return editor.commit();
    }

    /**
     * Overload that removes every item stored in the named file.
     */
    public static boolean delSharePref(Context context, String filename){

        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        return editor.commit();
    }

    public static Object getSharePref(Context context, String filename, String item, int dataType){
        Object s = null;
        // With no context no file can be opened, so the defaults the getters use below are
        // returned directly: "", -1, 0L, false or 0.0f.
        if(context == null){

            switch(dataType){
                case DATA_STRING:
                    s = "";
                    break;
                case DATA_INT:
                    s = -1;
                    break;
                case DATA_LONG:
                    s = 0L;
                    break;
                case DATA_BOOLEAN:
                    s = false;
                    break;
                case DATA_FLOAT:
                	s = 0.0f;
                	break;
            }
            return  s;
        }

        // A getter throws ClassCastException when the stored value has another type, for example
        // an item saved as a String and read with DATA_INT. The catch drops the exception and null
        // is returned. A missing item gives the getter's default instead.
        try{
            SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

            switch(dataType){
                case DATA_STRING:
                    s = sp.getString(item, "");
                    break;
                case DATA_INT:
                    s = sp.getInt(item, -1);
                    break;
                case DATA_LONG:
                    s  =sp.getLong(item, 0);
                    break;
                case DATA_BOOLEAN:
                    s = sp.getBoolean(item, false);
                    break;
                case DATA_FLOAT:
                	s = sp.getFloat(item, 0.0f);
                	break;
            }
        }catch (Exception e){

        }

        return s;
    }
    
	/**
	 * 读取SharePreference中的配置项
	 * 
	 * @param context 上下文，为null时返回默认值
	 * @param filename SharePreference文件名
	 * @param item 配置项名称
	 * @param dataType 数据类型
	 * @return 配置项的值
	 */
	public static Object getCommonSharePref(Context context, String filename,
			String item, int dataType) {
		// Same steps and defaults as getSharePref, including null for an unknown type code or a
		// failed read.
		Object s = null;
		if (context == null) {

			switch (dataType) {
			case DATA_STRING:
				s = "";
				break;
			case DATA_INT:
				s = -1;
				break;
			case DATA_LONG:
				s = 0L;
				break;
			case DATA_BOOLEAN:
				s = false;
				break;
			case DATA_FLOAT:
				s = 0.0f;
				break;
			}
			return s;
		}

		try {
			SharedPreferences sp = context.getSharedPreferences(filename,
					Context.MODE_PRIVATE);

			switch (dataType) {
			case DATA_STRING:
				s = sp.getString(item, "");
				break;
			case DATA_INT:
				s = sp.getInt(item, -1);
				break;
			case DATA_LONG:
				s = sp.getLong(item, 0);
				break;
			case DATA_BOOLEAN:
				s = sp.getBoolean(item, false);
				break;
			case DATA_FLOAT:
				s = sp.getFloat(item, 0.0f);
				break;
			}
		} catch (Exception e) {

		}

		return s;
	}
}
