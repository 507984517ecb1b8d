/*
 * Null-tolerant helpers for string conversion, hashing, equality and null checks, plus notEmpty,
 * which throws IllegalArgumentException for null or empty arguments.
 */
package com.ixrelin.restructure.sdk.util;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/**
 * ISS自定义的Object工具类
 *
 */
public class Objects {

    /**
     * 如果对象不为空,则直接返回,否则使用默认值
     */
    public static String toString(Object obj, String defaultValue) {
        if (obj != null)
            return obj.toString();
        else
            return defaultValue;
    }

    /**
     * 返回对象或对象数组的hash值
     */
    public static int hash(Object... object) {
        // Arrays.hashCode over the varargs array: hash() gives 1, and hash("a") gives 31*1 + 97 =
        // 128.
        return Arrays.hashCode(object);
    }

    /**
     * 判断两个对象是否相等
     */
    public static boolean equals(Object object1, Object object2) {
        // && binds tighter than ||, so two nulls are equal, a null against a non-null is not, and
        // otherwise object1.equals decides.
        return (object1 == object2)
                || (object1 != null)
                && object1.equals(object2);
    }

    /**
     * 如果对象为以下情况将抛出异常
     * 1.如果Object为null
     * 2.如果Object为String类型,并且为空
     * 3.如果Object为一个数组,并且length=0
     * 4.如果Object为一个集合,并且size=0
     * 5.如果Object为一个映射,并且size=0
     */
    public static void notEmpty(Object obj, String paramName) {
        // Checks run in order and the first match throws, each time with paramName followed by "
        // must be specified".
        if (obj == null)
            throw new IllegalArgumentException(paramName + " must be specified");
        // trim makes whitespace-only text empty, so "  " throws just as "" does.
        if (obj instanceof String
                && obj.toString().trim().length() == 0)
            throw new IllegalArgumentException(paramName + " must be specified");
        // Reflective getLength covers primitive arrays too, for example an empty int[].
        if (obj.getClass().isArray()
                && Array.getLength(obj) == 0)
            throw new IllegalArgumentException(paramName + " must be specified");
        if (obj instanceof Collection
                && ((Collection<?>) obj).isEmpty())
            throw new IllegalArgumentException(paramName + " must be specified");
        if (obj instanceof Map
                && ((Map<?, ?>) obj).isEmpty())
            throw new IllegalArgumentException(paramName + " must be specified");
    }

    /**
     * 判断传入的object对象是否为空
     */
    public static boolean isNull(Object obj) {
        return obj == null;
    }

    /**
     * 判断传入的object对象是否不为空
     */
    public static boolean nonNull(Object obj) {
        return obj != null;
    }
}
