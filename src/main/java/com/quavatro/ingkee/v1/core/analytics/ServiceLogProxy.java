/*
 * Forwards analytics events to TCAgent through static helpers. An event can carry an id alone, an
 * id with a label, or an id, a name and a parameter map. The map variant logs the call and stamps
 * the client version into the map before forwarding.
 */
package com.quavatro.ingkee.v1.core.analytics;

import android.content.Context;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.config.AppConfig;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class ServiceLogProxy
{
    public ServiceLogProxy()
    {
    }
    
    public static void trackEvent(Context context, String eventId)
    {
        TCAgent.onEvent(context, eventId);
    }
    
    
    public static void trackEventWithLabel(Context context, String evnetName ,String eventLabel)
    {
        TCAgent.onEvent(context, evnetName, eventLabel);
    }
    
    
    /**
     * The map is changed in place, so the caller's map gains a "cv" entry and must accept puts. A
     * null map skips the stamp and is passed on to TCAgent as null.
     */
    public static void trackEventWithParams(Context context, String eventId, String eventName,final Map<String, ? super String> options)
    {
        
        InKeLog.logInfo("ServiceLogProxy", "eventId:" + eventId + "eventLabel:" + eventName);
        
      
        if (options != null)
        {
        	options.put("cv", AppConfig.clientVersion);
        }
        
        TCAgent.onEvent(context, eventId, eventName, options);
    }
}
