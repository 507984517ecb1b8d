/*
 * Backs IStore with MMKV key-value files. The shared instance from getInstance works as a factory:
 * init must run first to set MMKV's root directory and native loader, and after that getDefault
 * and getPersistence each build a fresh SSKV bound to one file. Writes pass through check and
 * reads through checkMMKV, so a store with no file rejects writes and returns the caller's default
 * without touching MMKV. The shared instance itself holds no file until spTransfer is called on
 * it. Every public method is synchronized on its own store, so stores for different files do not
 * block each other.
 */
package com.ixrelin.restructure.sdk.store.sskv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;
import com.ixrelin.restructure.sdk.store.api.IStore;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import java.util.HashSet;
import java.util.Set;

/**
 * Title: MMKV类，提供了增删改查等方法
 */
public class SSKV implements IStore {

    /**
     * Tag for the error logs written by check and checkMMKV.
     */
    private static final String TAG = "SSKV";
    /**
     * This store's MMKV file. getDefault and getPersistence hand out a store of its own for each
     * call; spTransfer switches the store it is called on to the target file.
     */
    private MMKV mmkv;

    /**
     * Volatile so the double-checked locking in getInstance never exposes a half-built instance to
     * another thread.
     */
    private volatile static SSKV mInstance;

    /**
     * Builds the shared instance once; it starts with a null mmkv, so its reads return defaults
     * until spTransfer assigns a file.
     */
    public static SSKV getInstance() {
        if (mInstance == null) {
            synchronized (SSKV.class) {
                if (mInstance == null) {
                    mInstance = new SSKV();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获得默认的mmkv对象
     */
    public synchronized SSKV getDefault() {
        // Returns a store of its own on the default file, so stores handed out earlier keep theirs.
        SSKV store = new SSKV();
        // defaultMMKV relies on init having set MMKV up, so the call order is init first, then
        // getDefault.
        store.mmkv = MMKV.defaultMMKV();
        return store;
    }

    /**
     * 获得对应的mmkv对象
     */
    public synchronized SSKV getPersistence(String id, int mode) {
        SSKV store = new SSKV();
        // id names the file and mode goes to MMKV unchanged, for example its single- or
        // multi-process constants.
        store.mmkv = MMKV.mmkvWithID(id, mode);
        return store;
    }

    /**
     * mmkv初始化
     *
     * @param context 传递Application级别的context
     */
    public synchronized void init(Context context) {
        // Files live under the app's files directory, e.g. <filesDir>/mmkv, and native libraries
        // load through ReLinker using the application context obtained from the passed one.
        MMKV.initialize(context.getFilesDir().getAbsolutePath() + "/mmkv", new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                ReLinker.loadLibrary(context.getApplicationContext(), libName);
            }
        });
        MMKV.registerHandler(new MMKVHandler() {

            @Override
            public boolean wantLogRedirecting() {
                // Returning true routes MMKV's own log output into mmkvLog below instead of its
                // default logging.
                return true;
            }

            @Override
            public void mmkvLog(MMKVLogLevel mmkvLogLevel, String file, int line, String function, String message) {
                // Every level case is empty, so redirected MMKV messages are dropped here.
                switch (mmkvLogLevel) {
                    case LevelNone:
                        break;
                    case LevelDebug:
                        break;
                    case LevelInfo:
                        break;
                    case LevelWarning:
                        break;
                    case LevelError:
                        break;
                }
            }

            @Override
            public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
                return null;
            }

            @Override
            public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
                return null;
            }
        });
    }

    @Override
    public synchronized boolean putString(String key, String value) {
        // check rejects a store with no file, an empty key or a null value before encoding; the
        // primitive is boxed for this call, so its value is never null.
        if (!check(key, value)) {
            return false;
        }
        // encode returns MMKV's own success flag, which becomes this method's result.
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized boolean putInteger(String key, int value) {
        if (!check(key, value)) {
            return false;
        }
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized boolean putBoolean(String key, boolean value) {
        if (!check(key, value)) {
            return false;
        }
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized boolean putLong(String key, long value) {
        if (!check(key, value)) {
            return false;
        }
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized boolean putFloat(String key, float value) {
        if (!check(key, value)) {
            return false;
        }
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized boolean putDouble(String key, double value) {
        if (!check(key, value)) {
            return false;
        }
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized boolean putHashSet(String key, HashSet<String> value) {
        if (!check(key, value)) {
            return false;
        }
        // check rejects only a null set, so an empty set passes and goes to encode.
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized boolean putByte(String key, byte[] value) {
        if (!check(key, value)) {
            return false;
        }
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized boolean putParcelable(String key, Parcelable value) {
        if (!check(key, value)) {
            return false;
        }
        // The value is written through MMKV's Parcelable encoding and is read back with
        // getParcelable and the matching class.
        return mmkv.encode(key, value);
    }

    @Override
    public synchronized String getString(String key) {
        // A missing key and a store with no file both yield "" here, not null.
        return getString(key, "");
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        // MMKV implements SharedPreferences, so these getters follow its get-with-default form.
        return mmkv.getString(key, defaultValue);
    }

    @Override
    public synchronized int getInt(String key) {
        return getInt(key, 0);
    }

    @Override
    public synchronized int getInt(String key, int defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        return mmkv.getInt(key, defaultValue);
    }

    @Override
    public synchronized boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        return mmkv.getBoolean(key, defaultValue);
    }

    @Override
    public synchronized long getLong(String key) {
        return getLong(key, 0L);
    }

    @Override
    public synchronized long getLong(String key, long defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        return mmkv.getLong(key, defaultValue);
    }

    @Override
    public synchronized float getFloat(String key) {
        return getFloat(key, 0f);
    }

    @Override
    public synchronized float getFloat(String key, float defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        return mmkv.getFloat(key, defaultValue);
    }

    @Override
    public synchronized double getDouble(String key) {
        return getDouble(key, 0d);
    }

    @Override
    public synchronized double getDouble(String key, double defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        // decodeDouble is used because the SharedPreferences-style getters have no double variant.
        return mmkv.decodeDouble(key, defaultValue);
    }

    @Override
    public synchronized Set<String> getHashSet(String key) {
        // Null fallback: callers must handle a null set when the key is absent.
        return getHashSet(key, null);
    }

    @Override
    public synchronized Set<String> getHashSet(String key, Set<String> defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        return mmkv.getStringSet(key, defaultValue);
    }

    @Override
    public synchronized byte[] getByte(String key) {
        // Null fallback, so absent bytes come back as null rather than as an empty array.
        return getByte(key, null);
    }

    @Override
    public synchronized byte[] getByte(String key, byte[] defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        return mmkv.getBytes(key, defaultValue);
    }

    @Override
    public synchronized <T extends Parcelable> T getParcelable(String key, Class<T> tClass) {
        return getParcelable(key, tClass, null);
    }

    @Override
    public synchronized <T extends Parcelable> T getParcelable(String key, Class<T> tClass, T defaultValue) {
        if (!checkMMKV()) {
            return defaultValue;
        }
        // tClass tells MMKV which Parcelable type to rebuild from the stored bytes.
        return mmkv.decodeParcelable(key, tClass, defaultValue);
    }

    @Override
    public synchronized void remove(String key) {
        if (!checkMMKV()) {
            return;
        }
        mmkv.remove(key);
    }

    @Override
    public synchronized void clearAll() {
        if (!checkMMKV()) {
            return;
        }
        // Empties only this store's file; files for other ids are untouched.
        mmkv.clearAll();
    }

    @Override
    public synchronized boolean containsById(String id) {
        if (!checkMMKV()) {
            return false;
        }
        return mmkv.contains(id);
    }

    @Override
    public synchronized boolean spTransfer(SharedPreferences sharedPreferences, String spId, int mode) {
        // A null source is ignored, the current file stays selected and false is returned.
        if (sharedPreferences == null) {
            return false;
        }
        try {
            // An empty spId targets the default file. Either way this store stays switched to
            // the target afterwards.
            if (TextUtils.isEmpty(spId)) {
                mmkv = MMKV.defaultMMKV();
            } else {
                mmkv = MMKV.mmkvWithID(spId, mode);
            }
            // importFromSharedPreferences copies the source's entries into the file just selected.
            mmkv.importFromSharedPreferences(sharedPreferences);
            return true;
        } catch (Throwable e) {
            // Catching Throwable covers Errors as well as exceptions from MMKV; the trace is
            // printed and false is returned.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Order matters: the file is checked first, then the key, then the value, and only the first
     * failure is logged. TextUtils.isEmpty treats null and "" as empty, while a key made of spaces
     * passes.
     */
    private synchronized boolean check(String key, Object value) {
        if (!checkMMKV()) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "The key can not be empty!!!!!");
            return false;
        }
        if (value == null) {
            Log.e(TAG, "The value can not be null!!!!!");
            return false;
        }
        return true;
    }

    /**
     * Shared guard for all reads and writes. It is synchronized on the same store as its
     * synchronized callers, and the lock is reentrant, so the nested call never blocks.
     */
    private synchronized boolean checkMMKV() {
        if (mmkv == null) {
            Log.e(TAG, "The IPersistence can not be null!!!!!");
            return false;
        }
        return true;
    }

}
