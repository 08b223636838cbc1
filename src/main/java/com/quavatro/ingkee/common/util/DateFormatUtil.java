package com.quavatro.ingkee.common.util;

/**
 * Date formatting of CalendarUtil: formatDate(year, 0-based month, day) gives yyyy-MM-dd.
 */
public class DateFormatUtil extends CalendarUtil {
}
