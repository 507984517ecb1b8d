/*
 * Key-value persistence contract with typed writes that report success and reads in pairs, with
 * and without a caller default. It also covers removal, clearing, a presence check and import from
 * SharedPreferences. SSKV implements it on MMKV, and ISSStore hands out instances through
 * getStore.
 */
package com.ixrelin.restructure.sdk.store.api;

import android.content.SharedPreferences;
import android.os.Parcelable;

import java.util.HashSet;
import java.util.Set;

/**
 * Title: 持久化对象操作类，提供了增删改查等方法的基本框架,
 * 支持普通数据类型以及byte[],HashSets，Parcelable等类型的存取操作,
 * 并且提供sp数据平滑迁移
 *
 */
public interface IStore {

    /**
     * Writes return false when the value was not stored; in SSKV that covers a store with no file,
     * an empty key or a null value.
     */
    boolean putString(String key, String value);

    boolean putInteger(String key, int value);

    boolean putBoolean(String key, boolean value);

    boolean putLong(String key, long value);

    boolean putFloat(String key, float value);

    boolean putDouble(String key, double value);

    boolean putHashSet(String key, HashSet<String> value);

    boolean putByte(String key, byte[] value);

    boolean putParcelable(String key, Parcelable value);

    /**
     * Single-argument reads use a fixed fallback; SSKV uses "" for strings, 0 for numbers, false
     * for booleans and null for sets, bytes and parcelables.
     */
    String getString(String key);

    String getString(String key, String defaultValue);

    int getInt(String key);

    int getInt(String key, int defaultValue);

    boolean getBoolean(String key);

    boolean getBoolean(String key, boolean defaultValue);

    long getLong(String key);

    long getLong(String key, long defaultValue);

    float getFloat(String key);

    float getFloat(String key, float defaultValue);

    double getDouble(String key);

    double getDouble(String key, double defaultValue);

    Set<String> getHashSet(String key);

    Set<String> getHashSet(String key, Set<String> defaultValue);

    byte[] getByte(String key);

    byte[] getByte(String key, byte[] defaultValue);

    <T extends Parcelable> T getParcelable(String key, Class<T> tClass);

    <T extends Parcelable> T getParcelable(String key, Class<T> tClass, T defaultValue);

    void remove(String key);

    void clearAll();

    /**
     * The argument is looked up as a key in the current file.
     */
    boolean containsById(String id);

    /**
     * 将SharedPreferences的数据迁移到当前的文件
     *
     * @param sharedPreferences 将要进行迁移的SharedPreferences
     * @param spId              目标id,如果不填写则迁移到DefaultStore
     * @param mode              目标mmkv模式
     * @return 迁移是否成功
     */
    boolean spTransfer(SharedPreferences sharedPreferences, String spId, int mode);
}
