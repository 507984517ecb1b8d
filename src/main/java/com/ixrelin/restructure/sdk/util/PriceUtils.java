/*
 * Converts prices between cents and yuan: cents become formatted yuan text, and yuan given as
 * float, double or text become whole cents.
 */
package com.ixrelin.restructure.sdk.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 价格工具类
 */
public class PriceUtils {
    /**
     * 将价格的以分为单位转换为以元为单位的字符串
     */
    public static String formatCentsToYuan(int intCents) {
        // "#.##" keeps up to two decimals and drops trailing zeros, e.g. 1050 gives "10.5" and
        // 1000 gives "10".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        float yuan = intCents/100.0f;
        return decimalFormat.format(yuan);
    }
    /**
     * 将价格的以分为单位转换为以元为单位的字符串
     */
    public static String formatCentsToYuan(long longCents) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        float yuan = longCents/100.0f;
        return decimalFormat.format(yuan);
    }
    /**
     * 将价格的以分为单位转换为以元为单位的字符串(DecimalFormat -> "0")
     */
    public static String formatCentsToYuanWithoutDecimal(long longCents) {
        // "0" rounds to whole yuan, half-even by DecimalFormat's default, e.g. 150 and 250 cents
        // both give "2".
        DecimalFormat decimalFormat = new DecimalFormat("0");
        double yuan = longCents/100.0;
        return decimalFormat.format(yuan);
    }
    /**
     * 将价格的以元为单位转换为以分为单位的long
     */
    public static long formatYuanToCents(float yuan) {
        return Float.valueOf(yuan * 100).longValue();
    }
    /**
     * 将价格的以元为单位转换为以分为单位的long
     */
    public static long formatYuanToCents(double yuan) {
        // BigDecimal.valueOf goes through Double.toString, so 0.1 yields exactly 10; longValue
        // drops any fraction, so 1.239 gives 123.
        return BigDecimal.valueOf(yuan).multiply(BigDecimal.valueOf(100.0)).longValue();
    }
    /**
     * 将价格的以元为单位转换为以分为单位的long
     */
    public static long formatYuanToCents(String yuan) {
        // The text is parsed exactly; non-numeric text throws NumberFormatException, and "12.345"
        // gives 1234.
        return new BigDecimal(yuan).multiply(BigDecimal.valueOf(100L)).longValue();
    }

}
