/*
 * Maps a request url to a DNSCache lookup so a request can go to a resolved address while the
 * original host name travels in a Host header. Only the first DomainInfo is used, and only when
 * both its host and url are non-empty; every other outcome, including any exception, returns the
 * no-argument HttpDnsDomainInfo.
 */
package com.quavatro.ingkee.common.http;

import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.httpdns.HttpDnsDomainInfo;
import com.sina.util.dnscache.DNSCache;
import com.sina.util.dnscache.DomainInfo;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class HttpDnsHelper {
    private static final String TAG = HttpDnsHelper.class.getSimpleName();

    /**
     * Exceptions are logged and swallowed, so each call returns a new result object and never
     * null.
     */
    public static HttpDnsDomainInfo resolve(String url,Header[] headers) {
        try {
            DomainInfo[] domains = DNSCache.getInstance().getDomainServerIp(url);
            if (domains != null && domains.length > 0) {
                if (StringUtils.isNotEmpty(domains[0].host) && StringUtils.isNotEmpty(domains[0].url)) {
                    InKeLog.logError(HttpDnsHelper.TAG, "get url=" + url + " newUrl=" + domains[0].url + " host=" + domains[0].host);
                    Header[] newHeaders = addHostHeader(headers,domains[0].host);
                    return new HttpDnsDomainInfo(domains[0].url, newHeaders);
                }
            } else {
                InKeLog.logError(TAG, "get domaininfo is null, url=" + url);
            }
        } catch (Exception e) {
            InKeLog.logDebug(TAG, e.getMessage());
            e.printStackTrace();
        }
        return new HttpDnsDomainInfo();
    }

    /**
     * Returns a new array one longer than headers with Host last, e.g. 3 session headers give 4
     * entries with Host at index 3, and null headers give a one-entry array. A Host entry already
     * in headers stays in place.
     */
    private static Header[] addHostHeader(Header[] headers, String host) {
        Header[] newHeaders = null;
        if (headers != null) {
            newHeaders = new Header[headers.length + 1];
            System.arraycopy(headers,0,newHeaders,0,headers.length);
            newHeaders[headers.length] = new BasicHeader("Host",host);
        }else {
            newHeaders = new Header[1];
            newHeaders[0] = new BasicHeader("Host",host);
        }
        return newHeaders;
    }


}
