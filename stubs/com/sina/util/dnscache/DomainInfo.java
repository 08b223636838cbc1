// Stand-in for the Sina HTTP-DNS result (not served): a URL with its host replaced by an address, and
// the host to send along.
package com.sina.util.dnscache;

public class DomainInfo {
    public final String url;
    public final String host;

    public DomainInfo(String url, String host) {
        this.url = url;
        this.host = host;
    }
}
