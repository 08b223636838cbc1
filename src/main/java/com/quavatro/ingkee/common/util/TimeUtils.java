package com.quavatro.ingkee.common.util;

/**
 * Time texts of CalendarUtil (getPassTimeSimple), under the name the contact list uses.
 */
public class TimeUtils extends CalendarUtil {
}
