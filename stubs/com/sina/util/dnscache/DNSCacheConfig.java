// Stand-in for the Sina HTTP-DNS settings (not served): the settings are saved as JSON in the app's
// preferences and read back by DNSCache.
package com.sina.util.dnscache;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class DNSCacheConfig {
    private static final String PREFS = "dnscache_config";
    private static Data current;

    public static class Data {
        public String HTTPDNS_LOG_SAMPLE_RATE = "0";
        public String SCHEDULE_TIMER_INTERVAL = "60000";
        public String SCHEDULE_SPEED_INTERVAL = "60000";
        public String SCHEDULE_LOG_INTERVAL = "3600000";
        public String PRIORITY_PLUGIN_NUM = "1";
        public String SPEEDTEST_PLUGIN_NUM = "1";
        public String IS_MY_HTTP_SERVER = "0";
        public String HTTPDNS_SWITCH = "1";
        public String IS_SORT = "1";
        public String DNSPOD_ID = "";
        public String DNSPOD_KEY = "";
        public ArrayList<String> DOMAIN_SUPPORT_LIST = new ArrayList<String>();
        public ArrayList<String> HTTPDNS_SERVER_API = new ArrayList<String>();

        public static Data createDefault() {
            return new Data();
        }
    }

    public static synchronized void saveLocalConfigAndSync(Context context, Data data) {
        JSONObject json = new JSONObject();
        try {
            for (Field field : Data.class.getFields()) {
                Object value = field.get(data);
                json.put(field.getName(), value instanceof ArrayList ? new JSONArray((ArrayList<?>) value) : value);
            }
        } catch (Exception e) {
            return;
        }
        prefs(context).edit().putString("data", json.toString()).apply();
        current = data;
    }

    // The saved settings, or the defaults when none were saved.
    static synchronized Data getConfig(Context context) {
        if (current == null) {
            current = Data.createDefault();
            try {
                JSONObject json = new JSONObject(prefs(context).getString("data", "{}"));
                for (Field field : Data.class.getFields()) {
                    if (!json.has(field.getName())) {
                        continue;
                    }
                    if (field.getType() == ArrayList.class) {
                        ArrayList<String> list = new ArrayList<String>();
                        JSONArray array = json.getJSONArray(field.getName());
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getString(i));
                        }
                        field.set(current, list);
                    } else {
                        field.set(current, json.getString(field.getName()));
                    }
                }
            } catch (Exception e) {
                current = Data.createDefault();
            }
        }
        return current;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
