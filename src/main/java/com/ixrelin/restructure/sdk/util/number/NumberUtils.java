/*
 * Numeric helpers: random integers in a range or with a fixed number of digits, metre-to-kilometre
 * text, clamping, and pulling the digits out of a string.
 */
package com.ixrelin.restructure.sdk.util.number;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberUtils {

    public static int getRandomNumber(int min, int max){
        Random rand = new Random();
        // nextInt needs max >= min. Example: min 5, max 10 gives nextInt(6) + 5, each value from 5
        // to 10 equally likely.
        return rand.nextInt(max - min + 1) + min;
    }

    public static int getRandomInt(int length){
        Random rand = new Random();
        // For length 3, min is 100 and max is 1000, so nextInt gives 0 to 999. Any draw below 100
        // is shifted up by 100, so 42 becomes 142 and every result has three digits.
        int min = (int) Math.pow(10,length-1);
        int max = min * 10;
        int result = rand.nextInt(max);
        return result<min?(result+min):result;
    }

    public static String formatMToKm(int meter){
        // "#.#" keeps at most one decimal and drops a trailing zero: 1234 gives "1.2" and 2000
        // gives "2".
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format((float)meter/1000);
    }

    public static int constrain(int in, int low, int high) {
        return (in < low ? low : Math.min(in, high));
    }

    public static float constrain(float in, float low, float high) {
        return (in < low ? low : Math.min(in, high));
    }

    public static int extractDigital(String digitalString){
        // 空字符串返回-1，否则去掉所有非数字字符后转换
        if (TextUtils.isEmpty(digitalString)) {
            return -1;
        }
        String regEx="[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(digitalString);
        // Removing every non-digit turns "No. 12a3" into "123". A string with no digits leaves
        // nothing to parse, which Integer.valueOf rejects with NumberFormatException, as it does
        // for digits beyond the int range.
        return Integer.valueOf(m.replaceAll("").trim());
    }
}
