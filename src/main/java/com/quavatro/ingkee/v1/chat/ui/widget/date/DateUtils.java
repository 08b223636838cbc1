/*
 * Static date helpers for the picker: a fixed month/day table that maps a date to a constellation
 * label, parsing of "yyyy-MM-dd" strings into a Calendar, and whole-year age.
 */
package com.quavatro.ingkee.v1.chat.ui.widget.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Converts the month to 1-based, then tests twelve ranges. Each range starts on a day in one
     * month and ends in the next, for example the 21st of month 3 through the 19th of month 4.
     * Together they cover every day, including the 29th of month 2, which falls in the range that
     * starts on the 19th of month 2.
     */
    public static String getConstellation(Calendar calendar) {
        int month = calendar.get(calendar.MONTH) + 1;
        int date = calendar.get(calendar.DATE);
        if (month == 3 && date >= 21 || month == 4 && date <= 19) {
            return "";
        } else if (month == 4 && date >= 20 || month == 5 && date <= 20) {
            return "";
        } else if (month == 5 && date >= 21 || month == 6 && date <= 21) {
            return "";
        } else if (month == 6 && date >= 22 || month == 7 && date <= 22) {
            return "";
        } else if (month == 7 && date >= 23 || month == 8 && date <= 22) {
            return "";
        } else if (month == 8 && date >= 23 || month == 9 && date <= 22) {
            return "";
        } else if (month == 9 && date >= 23 || month == 10 && date <= 23) {
            return "";
        } else if (month == 10 && date >= 24 || month == 11 && date <= 22) {
            return "";
        } else if (month == 11 && date >= 23 || month == 12 && date <= 21) {
            return "";
        } else if (month == 12 && date >= 22 || month == 1 && date <= 19) {
            return "";
        } else if (month == 1 && date >= 20 || month == 2 && date <= 18) {
            return "";
        } else if (month == 2 && date >= 19 || month == 3 && date <= 20) {
            return "";
        }
        return "";
    }

    /**
     * Uses a default lenient SimpleDateFormat, so out-of-range fields roll over instead of
     * failing; a ParseException, for example from an empty string, is printed and yields null.
     */
    public static Calendar parseBirthday(String birthday) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = sdf.parse(birthday);
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            System.out.println(cal.get(cal.YEAR));

            return cal;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gives 0 for a birthday after now. Otherwise it subtracts the years, then takes one off if
     * today's day of the year comes before the birthday's: a birthday on day 200 of a year 24
     * years back, checked on day 100, gives 24 - 1 = 23.
     */
    public static int getAge(Calendar birthday) {
        Calendar now = Calendar.getInstance();
        int age = 0;
        if (!birthday.after(now)) {
            age = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            if (now.get(Calendar.DAY_OF_YEAR) < birthday.get(Calendar.DAY_OF_YEAR)) {
                age--;
            }

        }

        return age;
    }

}
