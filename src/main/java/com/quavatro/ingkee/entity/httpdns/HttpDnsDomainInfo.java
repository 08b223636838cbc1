/*
 * Holds a url, an Apache HTTP header array and a success flag.
 */
package com.quavatro.ingkee.entity.httpdns;

import org.apache.http.Header;

public class HttpDnsDomainInfo {
    public String url;
    public Header[] headers;
    public boolean success = false;

    /**
     * Leaves success false and url and headers null.
     */
    public HttpDnsDomainInfo(){
        
    }
    
    /**
     * Only this constructor sets success to true.
     */
    public HttpDnsDomainInfo(String url, Header[] headers) {
        this.success = true;
        this.url = url;
        this.headers = headers;

    }
}
