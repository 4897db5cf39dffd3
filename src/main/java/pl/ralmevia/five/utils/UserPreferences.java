/*
 * Wraps a private SharedPreferences file with typed reads and a single write method that take any
 * object as key and use its toString. Key constants and plain strings therefore share one
 * namespace. set picks the editor call from the value's runtime type and treats a null value as a
 * removal. The last-update helpers keep a timestamp per Parse user under "UPDATE:" plus the user's
 * object id.
 */
package pl.ralmevia.five.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.parse.ParseUser;

import java.util.Date;

import pl.ralmevia.five.user.ParseUserUtils;

public class UserPreferences {
    private final String PREFS_NAME = "USER_PREFERENCES";

    private Context context;
    private SharedPreferences prefs;

    /**
     * Enum constants are stored under their names, for example Key.FIRST_RUN as "FIRST_RUN".
     */
    public enum Key{
        FIRST_RUN,
        FIRST_LOGIN,
        PHONE_VERIFICATION_CODE_SEND,
        LAST_PHONE_NUMBER_VERIFICATION_SEND,
        CHECK_MESSAGES_ALARM_LAST_TRIGGER,
        LOG_IN,
        LAST_LOGO_OBJECT_ID,
        LAST_AVATAR_NAME
    }

    public UserPreferences(Context context) {
        this.context = context;
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Removes every non-null key in one editor and commits once. An empty or null argument list
     * writes nothing and returns true.
     */
    public boolean clear(Object... keys) {
        boolean performed = true;
        if (keys != null && keys.length != 0) {
            SharedPreferences.Editor editor = this.prefs.edit();

            for (int i = 0; i < keys.length; i++) {
                if (keys[i] != null) {
                    editor.remove(keys[i].toString());
                }
            }
            // commit writes synchronously and returns false if the write to storage fails.
            performed = editor.commit();
        }
        return performed;
    }


    /**
     * A null key returns false without writing. Only String, Float, Integer, Long and Boolean
     * values are put. A value of another type puts nothing, but the commit still runs and its
     * result is returned.
     */
    public boolean set(Object key, Object value) {
        boolean stored = false;
        if (key != null) {
            if (value == null) {
                stored = clear(key);
            } else {
                SharedPreferences.Editor editor = this.prefs.edit();
                if (value instanceof String) {
                    editor.putString(key.toString(), (String) value);
                } else if (value instanceof Float) {
                    editor.putFloat(key.toString(), (Float) value);
                } else if (value instanceof Integer) {
                    editor.putInt(key.toString(), (Integer) value);
                } else if (value instanceof Long) {
                    editor.putLong(key.toString(), (Long) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key.toString(), (Boolean) value);
                }
                stored = editor.commit();
            }
        }
        return stored;
    }

    public String getString(Object key) {
        // Returns null when the key is absent. The key must be non-null because toString is called
        // on it.
        return prefs.getString(key.toString(), null);
    }

    public String getString(Object key, String defaultValue) {
        return prefs.getString(key.toString(), defaultValue);
    }

    public boolean getBoolean(Object key) {
        return prefs.getBoolean(key.toString(), false);
    }

    public boolean getBoolean(Object key, boolean defaultValue) {
        return prefs.getBoolean(key.toString(), defaultValue);
    }

    public float getFloat(Object key) {
        return prefs.getFloat(key.toString(), 0);
    }

    public float getFloat(Object key, float defaultValue) {
        return prefs.getFloat(key.toString(), defaultValue);
    }

    public int getInt(Object key) {
        return prefs.getInt(key.toString(), 0);
    }

    public int getInt(Object key, int defaultValue) {
        return prefs.getInt(key.toString(), defaultValue);
    }

    public long getLong(Object key) {
        return prefs.getLong(key.toString(), 0);
    }

    public long getLong(Object key, long defaultValue) {
        return prefs.getLong(key.toString(), defaultValue);
    }

    public String getDeviceID(){
        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        // Returns null when the device has no telephony service.
        return telephonyManager == null ? null : telephonyManager.getDeviceId();
    }

    /**
     * Removing the timestamp makes getLastUpdate fall back to the epoch date.
     */
    public void setFirstUpdate(){
        ParseUser parseUser = ParseUserUtils.getCurrentUser();
        if(parseUser != null){
            String key = "UPDATE:" + parseUser.getObjectId();
            set(key, null);
        }
    }

    public void setLastUpdate(){
        ParseUser parseUser = ParseUserUtils.getCurrentUser();
        if(parseUser != null){
            String key = "UPDATE:" + parseUser.getObjectId();
            set(key, new Date().getTime());
        }
    }

    public Date getLastUpdate(){
        Date date = null;
        ParseUser parseUser = ParseUserUtils.getCurrentUser();
        if(parseUser != null){
            String key = "UPDATE:" + parseUser.getObjectId();
            // A missing timestamp reads as 0, which gives the 1970 epoch. The method returns null
            // only when there is no current user.
            date = new Date(prefs.getLong(key, 0));
        }
        return date;
    }
}
