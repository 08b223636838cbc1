/*
 * Turns dates and millisecond differences into display strings for countdowns, announcements,
 * recordings and chat timestamps. Labels come from resources through StringUtils, and shared
 * static formatters handle yyyy-MM-dd. The span methods split end minus start into seconds,
 * minutes, hours and days by truncating division, so any negative span leaves at least one
 * negative part and yields the right-now text. getPassTime delegates to getPassTimeDetailed, which
 * tests same day, yesterday, within a week and same year in that order and takes the first match.
 */
package com.quavatro.ingkee.common.util;

import android.annotation.SuppressLint;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间操作类
 */
@SuppressLint("SimpleDateFormat")
public class CalendarUtil {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so SUNDAY (1) maps to index 0.
     */
    private final static String[] chineseWeekdays = {"日", "一", "二", "三", "四", "五", "六"};

    private static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 默认日期 0000-00-00
     */
    public static String defaultDate = "0000-00-00";


    /**
     * 传入 yyyy-MM-dd 字符串，返回相差天数
     */
    public static int daysBetween(String dateStr1, String dateStr2) {
        // Stays 0 when either string fails to parse, so a parse failure and two equal dates both
        // return 0.
        int days = 0;
        try {
            Date d1 = dateFormat.parse(dateStr1);
            Date d2 = dateFormat.parse(dateStr2);
            long diff = d1.getTime() - d2.getTime();
            // The division truncates: a difference of 129,600,000 ms, a day and a half, gives 1.
            // The sign is then dropped, so argument order does not matter.
            days = (int) (diff / 1000 / 60 / 60 / 24);
            return Math.abs(days);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }

    /**
     * 格式化后格式 ：yyyy-MM-dd
     */
    public static String getToday() {
        Calendar cd = Calendar.getInstance();
        // Calendar.MONTH is zero-based and formatDate passes it straight back to Calendar.set, so
        // the month round-trips without adjustment.
        return CalendarUtil.formatDate(cd.get(Calendar.YEAR),
                cd.get(Calendar.MONTH), cd.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 格式化成 yyyy-MM-dd
     */
    public static String formatDate(int year, int month, int day) {
        // month must be zero-based, as Calendar expects. Out-of-range values roll over because
        // Calendar is lenient by default, so month 12 means January of the next year. The current
        // time of day is kept but not printed.
        Calendar c2 = Calendar.getInstance();
        c2.set(year, month, day);
        Date date = c2.getTime();
        return dateFormat.format(date);
    }

    /**
     * 格式化成 yyyy年MM月dd日
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatChineseDate(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date(time));
    }

    /**
     * 获取距离结束时间的倒计时文本
     *
     * @param startTime 当前时间
     * @param endTime   结束时间
     */
    public static String getCountdownText(long startTime, long endTime) {
        long allSeconds = (endTime - startTime) / 1000;
        long sec = allSeconds % 60;
        long allMinutes = allSeconds / 60;
        long min = allMinutes % 60;
        long allHours = allMinutes / 60;
        // Only more than 24 whole hours shows the absolute end date and time; 24 hours plus some
        // minutes stays in the countdown branch.
        if (allHours > 24) {
            return new SimpleDateFormat("yyyy年MM月dd日HH时mm分").format(endTime);
        } else {
            long hour = allHours % 24;// 时位
            long day = allHours / 24;// 天位
            // In this branch day is 0 or 1 for a non-negative span. A span of -5,000 ms gives sec
            // -5 and the right-now text, while -500 ms truncates to zero and prints an all-00
            // countdown.
            if (day < 0 || hour < 0 || min < 0 || sec < 0) {
                return StringUtils.getString(R.string.live_advance_countdown)
                        + StringUtils.getString(R.string.live_announcement_rightnow);
            }
            StringBuilder countdownTime = new StringBuilder();
            // Folds the day back into hours, so 24 h 5 min prints 24 in the hour field rather than
            // wrapping to 00.
            if (0 != day) {
                hour = day * 24 + hour;
            }
            // Each field is padded to two digits: 3,723 seconds prints 01, 02 and 03 joined by the
            // divider string.
            if (hour < 10) {
                countdownTime.append("0" + hour + StringUtils.getString(R.string.live_announcement_divider));
            } else {
                countdownTime.append(hour + "" + StringUtils.getString(R.string.live_announcement_divider));
            }
            if (min < 10) {
                countdownTime.append("0" + min + StringUtils.getString(R.string.live_announcement_divider));
            } else {
                countdownTime.append(min + "" + StringUtils.getString(R.string.live_announcement_divider));
            }
            if (sec < 10) {
                countdownTime.append("0" + sec);
            } else {
                countdownTime.append(sec + "");
            }
            return StringUtils.getString(R.string.live_advance_countdown)
                    + countdownTime.toString();
        }
    }

    public static String getChineseWeekday(Calendar c) {
        return "星期" + chineseWeekdays[c.get(Calendar.DAY_OF_WEEK) - 1] + "";
    }

    private static boolean isSameYear(Calendar sourceCalendar, Calendar targetCalendar) {
        int sourceYear = sourceCalendar.get(Calendar.YEAR);
        int targetYear = targetCalendar.get(Calendar.YEAR);
        if (targetYear == sourceYear) {
            return true;
        }

        return false;
    }

    /**
     * 当前时间 + 30天，格式 yyyy-MM-dd HH:mm:ss
     */
    @SuppressLint("SimpleDateFormat")
    public static String getFutureDateTime() {
        Calendar cd = Calendar.getInstance();
        // Calendar.add rolls over month and year ends, so the result is 30 calendar days ahead at
        // the same time of day.
        cd.add(Calendar.DATE, 30);
        Date date = cd.getTime();
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * 距离剩余开始时间
     *
     * @param startTime 当前时间
     * @param endTime   开始时间
     */
    public static String getTimeLeftText(long startTime, long endTime) {

        long allSeconds = (endTime - startTime) / 1000;
        long sec = allSeconds % 60;
        long allMinutes = allSeconds / 60;
        long min = allMinutes % 60;// 分位
        long allHours = allMinutes / 60;
        long hour = allHours % 24;// 时位
        long day = allHours / 24;// 天位
        // Any negative span gives at least one negative part, because Java remainders keep the
        // sign of the dividend.
        if (day < 0 || hour < 0 || min < 0 || sec < 0) {
            return StringUtils.getString(R.string.live_announcement_rightnow);
        }
        // A full day or more switches to the absolute end time with month, day and hour.
        if (0 != day) {
            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日HH时");
            String dateString = formatter.format(new Date(endTime));
            return StringUtils.getString(R.string.live_announcement_timeleft1, dateString);
        } else {
            StringBuilder timeLeft = new StringBuilder();
            // Trace: 2 h 0 min 30 s gives 2 plus the hour label with seconds dropped; 0 h 5 min
            // gives 5 minutes; 0 h 0 min 30 s rounds up to 1 minute; all zero gives the right-now
            // text.
            if (0 != hour) {
                timeLeft.append(hour);
                timeLeft.append(StringUtils.getString(R.string.live_announcement_hour));
            }
            // When minutes are present the text returns here with hours and minutes, so seconds
            // are not shown.
            if (0 != min) {
                timeLeft.append(min);
                timeLeft.append(StringUtils.getString(R.string.live_announcement_minute));
                return StringUtils.getString(R.string.live_announcement_timeleft, timeLeft.toString());
            }
            if (0 != hour) {
                return StringUtils.getString(R.string.live_announcement_timeleft, timeLeft.toString());
            }
            if (0 != sec) {
                if (0 == min) {// 不满一分钟按一分钟计算
                    return StringUtils.getString(R.string.live_announcement_timeleft,
                            1 + StringUtils.getString(R.string.live_announcement_minute));
                } else {
                    return StringUtils.getString(R.string.live_announcement_timeleft,
                            sec + StringUtils.getString(R.string.live_announcement_second));
                }
            }
            return StringUtils.getString(R.string.live_announcement_rightnow);
        }
    }

    /**
     * 获取未来30天后的时间毫秒值
     */
    public static long getFutureTimeMillis() {
        Calendar cd = Calendar.getInstance();
        // Same 30-day shift as getFutureDateTime, returned as epoch milliseconds.
        cd.add(Calendar.DATE, 30);
        Date date = cd.getTime();
        return date.getTime();
    }

    public static String getRecordTimeText(long startTime, long endTime) {

        long allSeconds = (endTime - startTime) / 1000;
        long sec = allSeconds % 60;
        long allMinutes = allSeconds / 60;
        long min = allMinutes % 60;// 分位
        long allHours = allMinutes / 60;
        long hour = allHours % 24;// 时位
        long day = allHours / 24;// 天位
        if (day < 0 || hour < 0 || min < 0 || sec < 0) {
            return StringUtils.getString(R.string.live_announcement_rightnow);
        }
        // Thirty days or more shows the start date rather than the end.
        if (day >= 30) {
            return new SimpleDateFormat("yyyy年MM月dd日").format(startTime);
        }
        // From 1 to 29 days only the day count is shown. Shorter spans follow the same hour,
        // minute and rounding rules as getTimeLeftText, using the record label.
        if (0 != day) {
            return StringUtils.getString(R.string.live_record_days, String.valueOf(day));
        } else {
            StringBuilder timeLeft = new StringBuilder();
            if (0 != hour) {
                timeLeft.append(hour);
                timeLeft.append(StringUtils.getString(R.string.live_announcement_hour));
            }
            if (0 != min) {
                timeLeft.append(min);
                timeLeft.append(StringUtils.getString(R.string.live_announcement_minute));
                return StringUtils.getString(R.string.live_record_starttime, timeLeft.toString());
            }
            if (0 != hour) {
                return StringUtils.getString(R.string.live_record_starttime, timeLeft.toString());
            }
            if (0 != sec) {
                if (0 == min) {// 不满一分钟按一分钟计算
                    return StringUtils.getString(R.string.live_record_starttime,
                            1 + StringUtils.getString(R.string.live_announcement_minute));
                } else {
                    return StringUtils.getString(R.string.live_record_starttime,
                            sec + StringUtils.getString(R.string.live_announcement_second));
                }
            }
            return StringUtils.getString(R.string.live_announcement_rightnow);
        }
    }

    public static String getPassTime(long curTimeMillis, long timestamp) {
        InKeLog.logInfo("CalendarUtil", "getPasstime:curTimeMillis:" + curTimeMillis + "timestamp:" + timestamp);
        // A zero or negative timestamp counts as unset and shows the just-now text.
        if (timestamp <= 0) {
            InKeLog.logInfo("CalendarUtil", "getPasstime:1");
            return StringUtils.getString(R.string.chat_time_justnow);
        } else {
            InKeLog.logInfo("CalendarUtil", "getPasstime:2");
            return getPassTimeDetailed(curTimeMillis, timestamp);
        }
    }

    public static String getPassTimeDetailed(long curTimeMillis, long timestamp) {
        InKeLog.logInfo("CalendarUtil", "getPasstime:3");
        try {
            Calendar cCurrent = Calendar.getInstance();
            cCurrent.setTimeInMillis(curTimeMillis);
            Calendar cGoal = Calendar.getInstance();
            cGoal.setTimeInMillis(timestamp);
            InKeLog.logInfo("CalendarUtil", "getPasstime:curTimeMillis = " + curTimeMillis);
            InKeLog.logInfo("CalendarUtil", "getPasstime:timestamp = " + timestamp);
            // Order matters: same day is tested first, so the yesterday and week tests only see
            // other dates. The week test also accepts future timestamps that fall on another day.
            if (isSameDay(cCurrent, cGoal)) {// 当天
                String time = formatTodayTime(cGoal);
                InKeLog.logInfo("CalendarUtil", "getPasstime:今天:time:" + time);
                return time;
            } else if (isYesterday(curTimeMillis, timestamp)) {
                InKeLog.logInfo("CalendarUtil", "getPasstime:昨天");
                return StringUtils.getString(R.string.chat_time_yesterday, formatTodayTime(cGoal));
            } else if (isWithinWeek(curTimeMillis, timestamp)) {// 不包含当天
                String week = getChineseWeekday(cGoal);
                InKeLog.logInfo("CalendarUtil", "getPasstime:一星期内:dayOfWeek:" + week);
                return week + "  " + formatTodayTime(cGoal);
            } else {
                if (isSameYear(cCurrent, cGoal)) {
                    InKeLog.logInfo("CalendarUtil", "getPasstime:今年");
                    // The hour-based time text is inserted into the resource string, and the
                    // result is then used as the SimpleDateFormat pattern for the target date.
                    String dateFromatStr = StringUtils.getString(R.string.chat_time_date_format, formatTodayTime(cGoal));
                    InKeLog.logInfo("CalendarUtil", "getPasstime:一星期之外:dateFromatStr:" + dateFromatStr);
                    SimpleDateFormat df = new SimpleDateFormat(dateFromatStr);
                    return df.format(cGoal.getTime());
                } else {
                    InKeLog.logInfo("CalendarUtil", "getPasstime:非今年");
                    String dateFromatStr = StringUtils.getString(R.string.sixin_time_date_format);
                    InKeLog.logInfo("CalendarUtil", "getPasstime:一星期之外:dateFromatStr:" + dateFromatStr);
                    SimpleDateFormat df = new SimpleDateFormat(dateFromatStr);
                    return df.format(cGoal.getTime());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        InKeLog.logInfo("CalendarUtil", "getPasstime:5");
        return StringUtils.getString(R.string.chat_time_justnow);
    }

    /**
     * Same decision order as getPassTimeDetailed, but the yesterday and weekday results carry no
     * time of day, and all older dates share one format whatever their year.
     */
    public static String getPassTimeSimple(long curTimeMillis, long timestamp) {
        InKeLog.logInfo("CalendarUtil", "getPasstime:3");
        try {
            Calendar cCurrent = Calendar.getInstance();
            cCurrent.setTimeInMillis(curTimeMillis);
            Calendar cGoal = Calendar.getInstance();
            cGoal.setTimeInMillis(timestamp);

            InKeLog.logInfo("IngKee", "curTimeMillis = " + curTimeMillis);
            InKeLog.logInfo("IngKee", "timestamp = " + timestamp);
            if (isSameDay(cCurrent, cGoal)) {// 当天
                String time = formatTodayTime(cGoal);
                InKeLog.logInfo("CalendarUtil", "getPasstime:今天:time:" + time);
                return time;
            } else if (isYesterday(curTimeMillis, timestamp)) {
                InKeLog.logInfo("CalendarUtil", "getPasstime:昨天");
                return StringUtils.getString(R.string.sinxi_time_yesterday);
            } else if (isWithinWeek(curTimeMillis, timestamp)) {// 不包含当天
                String week = getChineseWeekday(cGoal);
                InKeLog.logInfo("CalendarUtil", "getPasstime:一星期内:dayOfWeek:" + week);
                return week;
            } else {
                String dateFromatStr = StringUtils.getString(R.string.sixin_time_date_format);
                InKeLog.logInfo("CalendarUtil", "getPasstime:一星期之外:dateFromatStr:" + dateFromatStr);
                SimpleDateFormat df = new SimpleDateFormat(dateFromatStr);
                return df.format(cGoal.getTime());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        InKeLog.logInfo("CalendarUtil", "getPasstime:5");
        return StringUtils.getString(R.string.chat_time_justnow);
    }

    /**
     * Compares year, month and day of month from each calendar's own fields, so both must use the
     * same time zone; here both come from getInstance with the default zone.
     */
    private static boolean isSameDay(Calendar sourceCalendar, Calendar targetCalendar) {
        int sourceYear = sourceCalendar.get(Calendar.YEAR);
        int sourceMonth = sourceCalendar.get(Calendar.MONTH);
        int sourceDay = sourceCalendar.get(Calendar.DAY_OF_MONTH);
        int targetYear = targetCalendar.get(Calendar.YEAR);
        int targetMonth = targetCalendar.get(Calendar.MONTH);
        int targetDay = targetCalendar.get(Calendar.DAY_OF_MONTH);
        if (targetYear == sourceYear && targetMonth == sourceMonth && targetDay == sourceDay) {
            return true;
        }

        return false;
    }

    private static boolean isWithinWeek(long curTimeMillis, long timestamp) {
        Calendar cCurrent = Calendar.getInstance();
        cCurrent.setTimeInMillis(curTimeMillis);
        Calendar cGoal = Calendar.getInstance();
        cGoal.setTimeInMillis(timestamp);
        // True when timestamp plus seven days is after now: 6 days 23 hours ago qualifies, but
        // exactly seven days does not, because compareTo returns 0.
        cGoal.add(Calendar.DATE, 7);
        if (cGoal.compareTo(cCurrent) > 0) {
            return true;
        }

        return false;
    }

    private static boolean isYesterday(long curTimeMillis, long timestamp) {
        Calendar cCurrent = Calendar.getInstance();
        cCurrent.setTimeInMillis(curTimeMillis);
        Calendar cGoal = Calendar.getInstance();
        cGoal.setTimeInMillis(timestamp);
        // Adding one calendar day keeps the local time of day, so any time on the previous date
        // moves onto today's date and matches.
        cGoal.add(Calendar.DATE, 1);
        return isSameDay(cCurrent, cGoal);
    }

    private static String formatTodayTime(Calendar targetCalendar) {
        String time = "";// 今天
        int hour = targetCalendar.get(Calendar.HOUR_OF_DAY);
        InKeLog.logInfo("CalendarUtil", "getPasstime:今天:hourOfDay:" + hour);
        String formatStr = StringUtils.getString(R.string.chat_time_format_today_forenoon);
        // Hours 0 to 11 use the forenoon pattern and 12 to 23 the afternoon pattern, both read
        // from resources.
        if (hour < 12) {
            formatStr = StringUtils.getString(R.string.chat_time_format_today_forenoon);
        } else {
            formatStr = StringUtils.getString(R.string.chat_time_format_today_afternoon);
        }
        InKeLog.logInfo("CalendarUtil", "getPasstime:今天:formatStr:" + formatStr);
        SimpleDateFormat df = new SimpleDateFormat(formatStr);
        time = df.format(targetCalendar.getTime());
        return time;
    }
}
