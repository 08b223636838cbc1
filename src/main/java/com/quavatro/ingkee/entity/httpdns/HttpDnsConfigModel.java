/*
 * Envelope that wraps one HttpDnsInfoModel as info, which is null until set.
 */
package com.quavatro.ingkee.entity.httpdns;

import com.quavatro.ingkee.entity.BaseModel;

public class HttpDnsConfigModel extends BaseModel {
    
    public HttpDnsInfoModel info;
}
