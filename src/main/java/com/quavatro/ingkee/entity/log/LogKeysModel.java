/*
 * Public-field holder that pairs a log type with a key, a mark and a realtime flag.
 */
package com.quavatro.ingkee.entity.log;

public class LogKeysModel {

    public String type;
    public String key;
    public String mark;
    public int realtime;// 1 表示实时处理，0表示不是实时处理

}
