/*
 * Wraps one named SharedPreferences file behind a process-wide instance: init opens the file and
 * an editor, getInstance hands that instance out, and the typed getters and setters read and write
 * through it. Every setter commits at once and returns the helper, so calls can be chained.
 * Objects are stored by Java-serializing them, Base64-encoding the bytes and saving the text as a
 * string, and they are read back by reversing those steps.
 */
package com.cyralin.novel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PreferenceHelper {

    public Context context;
    public SharedPreferences sharedPreferences;
    public SharedPreferences.Editor editor;

    private PreferenceHelper(){}

    private static PreferenceHelper instance;

    /**
     * Returns null until init has run, because nothing here creates the instance lazily.
     */
    public static synchronized PreferenceHelper getInstance() {
        return instance;
    }

    /**
     * Each call replaces the instance, so helpers obtained earlier keep pointing at the previous
     * file and editor.
     */
    public static void init(Context context, String name, int mode) {
        instance =new PreferenceHelper();
        instance.context = context;
        instance.sharedPreferences = instance.context.getSharedPreferences(name, mode);
        // One editor is kept and reused by every write method.
        instance.editor = instance.sharedPreferences.edit();
    }

    public boolean getBoolean(String key, boolean b) {
        return sharedPreferences.getBoolean(key, b);
    }

    public boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }

    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public long getLongOrZero(String key) {
        return sharedPreferences.getLong(key, 0);
    }


    public PreferenceHelper putString(String key, String value) {
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is not used.
        editor.commit();
        return this;
    }

    public PreferenceHelper putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
        return this;
    }

    public PreferenceHelper putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
        return this;
    }

    public PreferenceHelper putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
        return this;
    }

    /**
     * obj and everything it references must be Serializable. Otherwise writeObject throws an
     * IOException that is only printed, and nothing is stored under key.
     */
    public synchronized void putObject(String key, Object obj) {
        ObjectOutputStream out = null;
        ByteArrayOutputStream byteArrayOutPutStream = null;

        try {
            byteArrayOutPutStream = new ByteArrayOutputStream();
            out = new ObjectOutputStream(byteArrayOutPutStream);

            out.writeObject(obj);
            // Base64.DEFAULT breaks long output into lines, and getObject decodes with the same
            // flag.
            String objectVal = new String(Base64.encode(byteArrayOutPutStream.toByteArray(), Base64.DEFAULT));
            editor.putString(key, objectVal);
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (byteArrayOutPutStream != null) {
                    byteArrayOutPutStream.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                    e.printStackTrace();
            }
        }

    }

    /**
     * Returns null when the key is absent or the stored text cannot be deserialized. clazz only
     * fixes T and no type check runs, so a stored object of another class surfaces as a
     * ClassCastException where the caller assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T getObject(String key, Class<T> clazz) {
        if (sharedPreferences.contains(key)) {
            Object object = null;
            ObjectInputStream out = null;
            ByteArrayInputStream byteArrayOutPutStream = null;

            String objectVal = sharedPreferences.getString(key, null);
            byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
            byteArrayOutPutStream = new ByteArrayInputStream(buffer);
            try {
                out = new ObjectInputStream(byteArrayOutPutStream);
                object = out.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (byteArrayOutPutStream != null) {
                        byteArrayOutPutStream.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return (T) object;
        }
        return null;
    }

    /**
     * The removal is committed at once, and a missing key is harmless.
     */
    public PreferenceHelper remove(String key) {
        editor.remove(key);
        editor.commit();
        return this;
    }


}
