/*
 * Wraps one SharedPreferences file, whose name each subclass supplies through getPrefsName, in
 * typed read, write and remove calls that never throw. Every method reopens the file through
 * getPreferences and treats a null there, or any exception, as a miss: reads fall back to null,
 * false or 0 and writes do nothing. Writes use apply, so they change the in-memory values at once
 * and reach disk in the background. The static methods only forward to the given store's instance
 * methods.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsStore{
    /**
     * Each distinct name is a separate preferences file, opened with MODE_PRIVATE.
     */
    public abstract String getPrefsName();

    /**
     * Any exception, such as a null context, becomes a null result, which is why every caller
     * checks for null before use.
     */
    private SharedPreferences getPreferences(Context context){
        try {
            return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        }
        catch(Exception ex){
            return null;
        }
    }

    public String getString(Context context, String key){
        try{
            SharedPreferences pref = getPreferences(context);
            if(pref == null){
                return null;
            }
            // A missing key, a missing file and a caught error all return null, so callers cannot
            // tell them apart.
            return pref.getString(key, null);
        }
        catch(Exception ex){
            //nothing
        }
        return null;
    }

    public boolean getBoolean(Context context, String key){
        try{
            SharedPreferences pref = getPreferences(context);
            if(pref != null) {
                // Absent keys come out as false. A non-boolean value stored under the key makes
                // getBoolean throw ClassCastException, which is caught, so it also reads as false.
                if (pref.getBoolean(key, false)) {
                    return true;
                }
            }
        }
        catch(Exception ex){
            //nothing
        }
        return false;
    }

    public int getInt(Context context, String key){
        try{
            SharedPreferences pref = getPreferences(context);
            if(pref == null){
                return 0;
            }
            // The same rule as getBoolean applies: a missing key or a value of another type gives
            // 0.
            return pref.getInt(key, 0);
        }
        catch(Exception ex){
            //nothing
        }
        return 0;
    }

    public void putString(Context context, String key, String data){
        try{
            SharedPreferences settings = getPreferences(context);
            if(settings == null){
                return;
            }
            // A null value removes the key rather than storing null, so a later getString returns
            // null either way.
            SharedPreferences.Editor editor = data == null ? settings.edit().remove(key) : settings.edit().putString(key, data);
            editor.apply();
        }
        catch(Exception ex){
            //nothing
        }
    }

    public void putBoolean(Context context, String key, boolean data){
        try{
            SharedPreferences settings = getPreferences(context);
            if(settings == null){
                return;
            }
            settings.edit().putBoolean(key, data).apply();
        }
        catch(Exception ex){
            //nothing
        }
    }

    public void putInt(Context context, String key, int data){
        try{
            SharedPreferences settings = getPreferences(context);
            if(settings == null){
                return;
            }
            settings.edit().putInt(key, data).apply();
        }
        catch(Exception ex){
            //nothing
        }
    }

    public void remove(Context context, String key){
        try{
            SharedPreferences settings = getPreferences(context);
            if(settings == null){
                return;
            }
            settings.edit().remove(key).apply();
        }
        catch(Exception ex){
            //nothing
        }
    }

    /**
     * These static forms take the store explicitly and behave exactly like the instance methods
     * they call.
     */
    public static String getString(PrefsStore store, Context context, String key){
        return store.getString(context, key);
    }

    public static boolean getBoolean(PrefsStore store, Context context, String key){
        return store.getBoolean(context, key);
    }

    public static int getInt(PrefsStore store, Context context, String key){
        return store.getInt(context, key);
    }

    public static void putStringValue(PrefsStore store, Context context, String key, String value){
        store.putString(context, key, value);
    }

    public static void putBooleanValue(PrefsStore store, Context context, String key, boolean value){
        store.putBoolean(context, key, value);
    }

    public static void putIntValue(PrefsStore store, Context context, String key, int value){
        store.putInt(context, key, value);
    }

    public static void removeValue(PrefsStore store, Context context, String key){
        store.remove(context, key);
    }
}
