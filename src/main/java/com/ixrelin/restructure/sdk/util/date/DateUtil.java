/*
 * Static helpers that turn millisecond timestamps, Date and Calendar values into strings and back
 * through SimpleDateFormat, shift and truncate dates with Calendar arithmetic, and format
 * durations as clock-style text. Nearly every method builds a fresh Calendar or formatter per call
 * in the default time zone, so results follow the device zone unless a zone is set explicitly, as
 * in getTimeInMillis and getCompareDate. createDate instead changes the process-wide default zone,
 * which then affects every later default-zone call here. Most string formatters funnel through
 * dateToString, which yields "" on null or failure, while the parsers fall back to null or the
 * current time.
 */
package com.ixrelin.restructure.sdk.util.date;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static except getDay, getHour and isToday, which can only be called on an
 * instance.
 */
public class DateUtil {

    /**
     * #1 时间戳转换 格式化 字符串
     */
    public static String timestampToDate(long timestamp, String fm) {
        try {
            // Used when fm is null or empty, so callers may pass either to get the year-month-day
            // pattern.
            String pattern = "yyyy年MM月dd日";
            //1，处理format
            if (!TextUtils.isEmpty(fm)) {//检查是否有format
                pattern = fm;
            }

            //2，格式化转换
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(timestamp);
            // Locale.CHINA governs locale-sensitive text such as month or weekday names if the
            // pattern has them; the zone is still the default zone. An invalid pattern throws here
            // and falls through to the catch.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            return format.format(c.getTime());
        } catch (Exception e) {
            // Any failure is only printed, and the method returns "" instead of throwing.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 设置GMT+8时区传入时间戳 ，返回时间带时区，不兼容局部修改
     */
    @Deprecated
    public static Date createDate(long timestamp) {
        // This replaces the default zone for the whole process, so every later
        // Calendar.getInstance and zone-less SimpleDateFormat in this class works in GMT+8. The
        // returned Date is the same instant as timestamp either way.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.getTime();
    }

    /**
     * #2 设置Date时间+8时区，再获取时间戳，兼容局部修改
     */
    public static long getTimeInMillis(Date date) {
        // A null date yields the current time rather than an exception.
        if (date == null)
            return System.currentTimeMillis();
        // The returned millis always equal date.getTime(), because a zone does not change an
        // instant. GMT+8 is set on this calendar only; the process-wide default zone is untouched.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTime(date);
        return calendar.getTimeInMillis();
    }

    public static String formatDateTime(Calendar cal) {
        // Null gives null here, unlike the Date overload below, which returns "" for null.
        if (cal == null) return null;
        return formatDateTime(cal.getTime());
    }

    /**
     * #3 默认yyyy-MM-dd HH:mm:ss
     */
    public static Date str2Date(String str) {
        return str2Date(str, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * #4 字符串转换 Date格式
     */
    public static Date str2Date(String str, String fm) {
        try {
            // Same fallback rule as timestampToDate: a null or empty fm selects this pattern.
            String pattern = "yyyy-MM-dd HH:mm:ss";
            //1，处理format
            if (!TextUtils.isEmpty(fm)) {//检查是否有format
                pattern = fm;
            }
            //2，格式化转换
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // parse reads from the start of str and may leave trailing text unread. A
            // ParseException or any other exception is caught and null is returned.
            return format.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * #5 Date格式 转换
     */
    public static String dateToString(Date dt, String fm) {
        // A null date short-circuits to "" before any formatting.
        if (dt == null)
            return "";
        try {
            String pattern = "yyyy年MM月dd日";
            //1，处理format
            if (!TextUtils.isEmpty(fm)) {//检查是否有format
                pattern = fm;
            }
            //2，格式化转换
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            return format.format(dt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * #6 获取日期 yyyy年MM月dd日
     */
    public static String formatDateDay(Date date) {
        return dateToString(date, "yyyy年MM月dd日");
    }

    public static String formatDateDay2(Date date) {
        // Same as formatDateDay but with dashes, giving e.g. "2024-03-05".
        return dateToString(date, "yyyy-MM-dd");
    }

    /**
     * #7 获取年月 yyyy-MM
     */
    public static String formatDateMounth(Date date) {
        return dateToString(date, "yyyy-MM");
    }

    /**
     * #8 获取日期 yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTimestamp(Date date) {
        return dateToString(date, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * #9 获取日期 yyyy-MM-dd HH:mm
     */
    public static String formatDateMinute(Date date) {
        return dateToString(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * #10 获取日期 yyyy-MM-dd HH:mm，当年则为 MM-dd HH:mm
     */
    public static String formatDateTime(Date date) {
        if (date == null) return "";
        SimpleDateFormat dateFormat;
        // The year test uses the default zone on both sides. For example, a date in the current
        // year prints as "03-05 14:30", and one in an earlier year prints as "2021-03-05 14:30".
        if (getYear(today()) == getYear(date)) {
            dateFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        }
        return dateFormat.format(date);
    }

    /**
     * #11 获取下一周第一天（周一）日期
     */
    public static Date getMonday(Date date) {
        try {
            Calendar cd = Calendar.getInstance();
            cd.setTime(date);
            // Only hour and minute are forced to 23:59; seconds and milliseconds keep the input's
            // values.
            cd.set(Calendar.HOUR_OF_DAY, 23);
            cd.set(Calendar.MINUTE, 59);
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Subtracting 1 gives Monday=1 through
            // Saturday=6, and the check below turns Sunday's 0 into 7.
            int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK) - 1; // 因为按中国礼拜一作为第一天所以这里减1
            if (dayOfWeek <= 0) {
                dayOfWeek = 7;
            }
            // The step moves back to this week's Monday, then forward 7 days. For Wednesday, d=3
            // gives -2+7=5 days, which lands on next Monday. For Sunday, d=7 gives -6+7=1 day,
            // which is the following day.
            cd.add(Calendar.DATE, -(dayOfWeek - 1) + 7);
            return cd.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * #12 获取 前"前/后"N天的时间
     */
    public static String getBeforeDayDate(int iDay) {
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // A negative iDay moves backward, so -1 gives yesterday's date in the default zone and
        // locale.
        calendar.add(Calendar.DATE, iDay);
        Date date = calendar.getTime();
        return bartDateFormat.format(date);
    }

    public static Date today() {
        return new Date();
    }

    public static Date tomorrow() {
        return addDays(new Date(), 1);
    }

    public static Date yesterday() {
        return addDays(new Date(), -1);
    }

    /**
     * The year is read in the default zone, so an instant near New Year can report different years
     * on devices in different zones.
     */
    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        return cal.get(Calendar.YEAR);
    }

    public int getDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public boolean isToday(Date date) {
        long time = date.getTime();
        Calendar cal = Calendar.getInstance();
        // These steps truncate the current time to local midnight of today.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long nowTime = cal.getTimeInMillis();
        // The window is [midnight, midnight + 86,400,000 ms). A null date throws at getTime,
        // because nothing here checks for it.
        return time >= nowTime && time < (nowTime + 1000 * 60 * 60 * 24);
    }

    public static long str2Long(String time, String fm) {
        if (TextUtils.isEmpty(time)) {
            return System.currentTimeMillis();
        }
        // millis is seeded with the current time, so a parse failure, or a null fm that makes the
        // constructor throw, also returns the current time.
        long millis = System.currentTimeMillis();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(fm);
            Date date = sdf.parse(time);
            millis = date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return millis;
    }

    public static String getCountDown(long seconds) {
        int h, m;    //时、分
        // For seconds=3725, h=1, m=2 and s=5, so the result is "1:02:05". For seconds=125, h=0 and
        // the hour part is skipped, giving "02:05". Hours are never zero-padded.
        h = (int) (seconds / 3600);    //小时数
        m = (int) (seconds % 3600 / 60);    //分钟数
        int s = (int) (seconds % 3600 % 60);
        StringBuffer time = new StringBuffer();
        if (h > 0) {
            time.append(h);
            time.append(":");
        }
        // Minutes and seconds are padded to two digits by checking whether the decimal form has
        // length 1.
        if (String.valueOf(m).length() == 1) {
            time.append("0");
            time.append(m);
            time.append(":");
        } else {
            time.append(m);
            time.append(":");
        }
        if (String.valueOf(s).length() == 1) {
            time.append("0");
            time.append(s);
        } else {
            time.append(s);
        }

        return time.toString();
    }

    /**
     * Shared by the add* and start/end helpers, so all of them work in the default zone.
     */
    public static Calendar createCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Date startOfDay(Date date) {
        Calendar cal = createCalendar(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar cal = createCalendar(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    public static Date addHours(Date date, int hours) {
        Calendar cal = createCalendar(date);
        // Adding to HOUR adds whole hours and carries into the date, e.g. 23:00 + 2 becomes 01:00
        // the next day.
        cal.add(Calendar.HOUR, hours);
        return cal.getTime();
    }

    public static Date addMillisecond(Date date, int milliscond) {
        Calendar cal = createCalendar(date);
        cal.add(Calendar.MILLISECOND, milliscond);
        return cal.getTime();
    }

    public static Date addMinutes(Date date, int minutes) {
        Calendar cal = createCalendar(date);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = createCalendar(date);
        // Overflow carries into the month, e.g. Jan 31 + 1 day becomes Feb 1.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static Date addWeeks(Date date, int weeks) {
        Calendar cal = createCalendar(date);
        cal.add(Calendar.WEEK_OF_YEAR, weeks);
        return cal.getTime();
    }

    public static Date addMonths(Date date, int months) {
        Calendar cal = createCalendar(date);
        // When the target month is shorter, the day is clamped, e.g. Jan 31 + 1 month becomes Feb
        // 28, or Feb 29 in a leap year.
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    public static Date addYears(Date date, int years) {
        Calendar cal = createCalendar(date);
        cal.add(Calendar.YEAR, years);
        return cal.getTime();
    }

    public static Calendar getTimeOnly(Calendar cal) {
        Calendar timeOnlyCal = Calendar.getInstance();
        // clear() resets every field, so the unset date parts fall back to the epoch date in the
        // default zone. For example, 14:30:15 on any day becomes 1970-01-01 14:30:15.000.
        timeOnlyCal.clear();
        timeOnlyCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        timeOnlyCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        timeOnlyCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
        return timeOnlyCal;
    }

    public static Calendar getDateOnly(Calendar cal) {
        Calendar dateOnlyCal = Calendar.getInstance();
        // Only the year and day of year are copied, so the result is that day at 00:00:00.000 in
        // the default zone.
        dateOnlyCal.clear();
        dateOnlyCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        dateOnlyCal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
        return dateOnlyCal;
    }

    public static Calendar getDateTimeOnly(Calendar cal) {
        Calendar dateTimeOnlyCal = Calendar.getInstance();
        // Seconds and milliseconds are left cleared, so 14:30:45 becomes 14:30:00 on the same
        // date.
        dateTimeOnlyCal.clear();
        dateTimeOnlyCal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
        dateTimeOnlyCal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR));
        dateTimeOnlyCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
        dateTimeOnlyCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
        return dateTimeOnlyCal;
    }

    /**
     * Each Calendar's fields are read in its own zone, so two calendars for one instant in
     * different zones can compare unequal.
     */
    public static boolean compareDay(Calendar src, Calendar dest) {
        if (src.get(Calendar.YEAR) != dest.get(Calendar.YEAR))
            return false;
        if (src.get(Calendar.DAY_OF_YEAR) != dest.get(Calendar.DAY_OF_YEAR))
            return false;
        return true;
    }

    public static Date getYearLast(int year) {
        Calendar calendar = Calendar.getInstance();
        // After clear() and setting the year, the calendar stands at January 1 of that year,
        // 00:00.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // roll wraps within the year without changing YEAR, so day 1 rolled back by one becomes
        // the last day. For 2024 that is December 31 (day 366) at midnight.
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * 获取当前月份中指定日的日期 yyyy-MM-dd
     */
    public static String getFirstDayForMonth(int dayOfMonth) {
        SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        //设置为当前月的指定日
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        Date date = calendar.getTime();
        return bartDateFormat.format(date);
    }

    /**
     * 根据开始日期和结束日期返回相差的天数
     */
    public static long getCompareDate(String dBegin, String dEnd) throws ParseException {
        // Example: "2024-03-01" to "2024-03-10" gives a difference of 9 days.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        sd.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = sd.parse(dBegin);
        Date d2 = sd.parse(dEnd);
        long diff = d2.getTime() - d1.getTime();
        // Integer division truncates toward zero. Both strings parse to UTC midnight, so daylight
        // saving never makes a day short, and an end before the begin gives a negative count.
        // ParseException from malformed input propagates to the caller.
        return diff / (1000 * 60 * 60 * 24);
    }

    /**
     * 两个时间之间的分钟数，最小为1
     */
    public static long getMinutesBetweenTwoDate(Date dateBefore, Date dateAfter) {
        // A null on either side returns 1. A gap under one minute, or a negative gap, is also
        // raised to 1, e.g. 30 s apart gives 0 before the max and 1 after.
        if (dateBefore == null || dateAfter == null) return 1;
        Calendar calendarBefore = Calendar.getInstance();
        calendarBefore.setTime(dateBefore);
        Calendar calendarAfter = Calendar.getInstance();
        calendarAfter.setTime(dateAfter);

        long betweenDate = (calendarAfter.getTimeInMillis() - calendarBefore.getTimeInMillis()) / (60 * 1000);
        return Math.max(1, betweenDate);
    }

    //返回开始和结束时间之间分钟数
    public static long getMinutesBetweenTwoDate(long start, long end) {
        // There is no lower bound here: an end before start gives a negative count, and 90,000 ms
        // gives 1 because the division truncates.
        return (end - start) / (60 * 1000);
    }

    public static long getSecondsBetweenTwoDate(Date dateBefore, Date dateAfter) {
        // Same clamping as the minutes version: nulls, sub-second gaps and negative gaps all give
        // 1, e.g. 500 ms apart gives 1.
        if (dateBefore == null || dateAfter == null) return 1;
        Calendar calendarBefore = Calendar.getInstance();
        calendarBefore.setTime(dateBefore);
        Calendar calendarAfter = Calendar.getInstance();
        calendarAfter.setTime(dateAfter);

        long betweenDate = (calendarAfter.getTimeInMillis() - calendarBefore.getTimeInMillis()) / (1000);
        return Math.max(1, betweenDate);
    }

    /**
     * 获取日期 mm-dd 星期
     */
    public static String formatDateWithWeekday(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String dw = "";
        // The MM-dd part uses the default zone. For a Monday the full result is "MM-dd 星期一", and
        // the Chinese weekday is appended by the switch below.
        dw = new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);

        int week = cal.get(Calendar.DAY_OF_WEEK);

        switch (week) {
            case Calendar.SUNDAY:
                dw += " 星期日";
                break;
            case Calendar.MONDAY:
                dw += " 星期一";
                break;
            case Calendar.TUESDAY:
                dw += " 星期二";
                break;
            case Calendar.WEDNESDAY:
                dw += " 星期三";
                break;
            case Calendar.THURSDAY:
                dw += " 星期四";
                break;
            case Calendar.FRIDAY:
                dw += " 星期五";
                break;
            case Calendar.SATURDAY:
                dw += " 星期六";
                break;
        }

        return dw;
    }

    /**
     * 格式化时间戳(毫秒数)
     * 00:00:00
     */
    public static String formatTime(long ms) {
        long mi = 0;
        long hh = 0;

        long ss = ms / 1000;

        // 不足一秒按一秒计
        if (ms <= 1000 && ms > 0) {
            ss = 1;
        }
        // This is a cascade of carries. For 3,725,000 ms, ss=3725, which gives mi=62 and ss=5,
        // then hh=1 and mi=2, printed as "01:02:05". Hours of 100 or more print every digit.
        if (ss >= 60) {
            mi = ss / 60;
            ss = ss % 60;
        }
        if (mi >= 60) {
            hh = mi / 60;
            mi = mi % 60;
        }
        return (hh >= 10 ? hh : "0" + hh) + ":"
                + (mi >= 10 ? mi : "0" + mi) + ":"
                + (ss >= 10 ? ss : "0" + ss);
    }

    /**
     * 超过一天返回天数，否则 00:00:00
     */
    public static String formatTimeDay(long millis) {
        // Only strictly more than one day takes this branch, truncated to whole days, so 1.5 days
        // gives "1天". Exactly 86,400,000 ms falls through and prints "24:00:00".
        if (millis > TimeUnit.DAYS.toMillis(1)) {
            return TimeUnit.MILLISECONDS.toDays(millis) + "天";
        }
        // ss starts at 1, so 1 to 1000 ms keeps it and prints "00:00:01". Both zero and larger
        // inputs take total instead.
        long ss = 1;
        long mi = 0;
        long hh = 0;

        long total = millis / 1000;

        // 不足一秒按一秒计
        if (millis > 1000 || millis <= 0) {
            ss = total;
        }
        if (ss >= 60) {
            mi = ss / 60;
            ss = ss % 60;
        }
        if (mi >= 60) {
            hh = mi / 60;
            mi = mi % 60;
        }
        return (hh >= 10 ? hh : "0" + hh) + ":"
                + (mi >= 10 ? mi : "0" + mi) + ":"
                + (ss >= 10 ? ss : "0" + ss);
    }

    /**
     * 获取之前月份的第一天
     */
    public static Date getPreviousMonthStartDate(Date date) {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        calender.get(Calendar.MONTH);
        // add() moves back one month, from January to December of the previous year, and clamps
        // a day the shorter month lacks. Time of day is carried over from the input.
        calender.add(Calendar.MONTH, -1);
        // The day is set to 1 and the input's time of day is kept, e.g. March 15 10:00 becomes Feb
        // 1 10:00.
        calender.set(Calendar.DAY_OF_MONTH, calender.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calender.getTime();
    }

    /**
     * 获取当前月份的第一天
     */
    public static Date getCurrentMonthStartDate(Date date) {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        calender.get(Calendar.MONTH);
        calender.set(Calendar.MONTH, calender.get(Calendar.MONTH));
        // The day is set to 1 within the input's month, and the time of day is kept, e.g. March 15
        // 10:00 becomes March 1 10:00.
        calender.set(Calendar.DAY_OF_MONTH, calender.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calender.getTime();
    }

    /**
     * 当前月份的最后一天
     */
    public static Date getCurrentMonthLastDate(Date date) {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        calender.get(Calendar.MONTH);
        calender.set(Calendar.MONTH, calender.get(Calendar.MONTH));
        // getActualMaximum follows the month and year, e.g. any day in Feb 2024 becomes Feb 29
        // with its time of day unchanged.
        calender.set(Calendar.DAY_OF_MONTH, calender.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calender.getTime();
    }

    /**
     * 前一个月的月末
     */
    public static Date getPreviousMonthLastDate(Date date) {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        calender.get(Calendar.MONTH);
        // add() moves back one month, from January to December of the previous year, and clamps
        // a day the shorter month lacks. Time of day is carried over from the input.
        calender.add(Calendar.MONTH, -1);
        // The maximum is read after the month shift. For example, March 31, 2024 is clamped to Feb
        // 29 by add, and then set to 29, the last day of February.
        calender.set(Calendar.DAY_OF_MONTH, calender.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calender.getTime();
    }

    /**
     * 判断日期是不是星期六
     *
     * @param date java.util.Date
     * @return boolean
     */
    public static boolean isDateSaturday(Date date) {
        Calendar calender = Calendar.getInstance();
        calender.setTime(date);
        // The weekday is read in the default zone.
        int day = calender.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY;
    }

    /**
     * get year month according year
     */
    public static int getMonthOfYear(int selectedYear) {
        int monthOfYear;

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date());

        int targetYear = cal.get(Calendar.YEAR);

        if (selectedYear < targetYear) { //selected year is within the past
            // Month 0 with day 0 is lenient and means December 31 of the year before. Its maximum
            // MONTH index is 11, so any past year returns 12.
            cal.set(selectedYear, 0, 0);
            monthOfYear = cal.getActualMaximum(Calendar.MONTH) + 1;
        } else {
            // For the current or a future year, the result is the current month as 1 to 12.
            monthOfYear = cal.get(Calendar.MONTH) + 1;
        }

        return monthOfYear;
    }

    /**
     * Get days of month
     *
     * @param selectedMonth 1 ~ 12
     */
    public static int getDayOfMonth(int selectedYear, int selectedMonth) {
        int dayOfMonth;

        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(new Date());

        int targetYear = cal.get(Calendar.YEAR);
        int targetMonth = cal.get(Calendar.MONTH) + 1;

        // This branch is taken when either the year or the month number is below today's. The
        // month test does not look at the year.
        if ((selectedYear < targetYear)
                || (selectedMonth < targetMonth)) { //selected year and month is within the past
            // The month argument is 0-based while selectedMonth is 1-based, and day 0 steps back
            // one day. So (2023, 2, 0) means March 0, which is Feb 28, 2023, and the maximum is
            // 28, the length of the selected month.
            cal.set(selectedYear, selectedMonth, 0);
            dayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        } else {
            // Otherwise the result is today's day of month, not the month's length.
            dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        }

        return dayOfMonth;
    }

    /**
     * 获取当前时分
     */
    public static String getCurrentHourMins() {
        Date date = Calendar.getInstance().getTime(); //记录当前的时间
        // The current hour and minute are printed on a 24-hour clock in the default zone, e.g.
        // "09:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 获取格式为yyyy-MM-dd HH:mm的当前时间
     */
    public static String getFullDate() {
        Date date = Calendar.getInstance().getTime(); //记录当前的时间
        return dateToString(date, "yyyy-MM-dd HH:mm");
    }


}
