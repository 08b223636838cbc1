/*
 * Serializable settings record in which every value is a String or a list of Strings, so the
 * interval, count, rate and switch entries stay text; nothing here converts them.
 */
package com.quavatro.ingkee.entity.httpdns;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Has no SerializedName annotations, so any Gson mapping uses these exact upper-case field names
 * as JSON keys.
 */
public class HttpDnsInfoModel implements Serializable{
    public String HTTPDNS_SWITCH;
    public String IS_MY_HTTP_SERVER;
    public ArrayList<String> LOCAL_IP;
    public ArrayList<String> HTTPDNS_SERVER_API;
    public String SCHEDULE_LOG_INTERVAL;
    public String SCHEDULE_TIMER_INTERVAL;
    public String SCHEDULE_SPEED_INTERVAL;
    public String PRIORITY_PLUGIN_NUM;
    public String SPEEDTEST_PLUGIN_NUM;
    public String IS_SORT;
    public ArrayList<String> DOMAIN_SUPPORT_LIST;
    public ArrayList<String> SERVICEINFO_IP;
    public String HTTPDNS_LOG_SAMPLE_RATE;

}
