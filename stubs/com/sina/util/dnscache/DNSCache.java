// Stand-in for the Sina HTTP-DNS cache (not served): resolves through the system (InetAddress) instead
// of an HTTP-DNS server. Only supported domains are resolved: the settings' DOMAIN_SUPPORT_LIST, or,
// while that is empty, the preloaded ones; they are resolved on first use (not ahead), and an answer is
// kept for 60 s. Switched off (HTTPDNS_SWITCH "0"), for an address literal or an unknown domain, the
// answer is null and the caller keeps its URL.
package com.sina.util.dnscache;

import android.content.Context;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DNSCache {
    private static final long TTL_MS = 60 * 1000L;
    private static DNSCache instance;
    private final Context context;
    private final Set<String> preloaded = new HashSet<String>();
    private final Map<String, InetAddress[]> answers = new HashMap<String, InetAddress[]>();
    private final Map<String, Long> answerTimes = new HashMap<String, Long>();

    private DNSCache(Context context) {
        this.context = context;
    }

    // The HTTP-DNS account id and key are not needed by the system resolver.
    public static synchronized void Init(Context context, String dnsId, String dnsKey) {
        instance = new DNSCache(context.getApplicationContext());
    }

    public static synchronized DNSCache getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DNSCache.Init was not called");
        }
        return instance;
    }

    public synchronized void preLoadDomains(String[] domains) {
        for (String domain : domains) {
            preloaded.add(domain);
        }
    }

    public DomainInfo[] getDomainServerIp(String url) throws Exception {
        URL parsed = new URL(url);
        String host = parsed.getHost();
        DNSCacheConfig.Data config = DNSCacheConfig.getConfig(context);
        boolean supported;
        synchronized (this) {
            supported = config.DOMAIN_SUPPORT_LIST.isEmpty() ? preloaded.contains(host) : config.DOMAIN_SUPPORT_LIST.contains(host);
        }
        if ("0".equals(config.HTTPDNS_SWITCH) || !supported || host.matches("[0-9.]+|.*:.*")) {
            return null;
        }
        InetAddress[] addresses = resolve(host);
        List<DomainInfo> infos = new ArrayList<DomainInfo>();
        for (InetAddress address : addresses) {
            String ip = address.getHostAddress();
            if (ip.contains(":")) {
                ip = "[" + ip + "]";
            }
            infos.add(new DomainInfo(new URL(parsed.getProtocol(), ip, parsed.getPort(), parsed.getFile()).toString(), host));
        }
        return infos.toArray(new DomainInfo[infos.size()]);
    }

    private InetAddress[] resolve(String host) throws Exception {
        synchronized (this) {
            Long time = answerTimes.get(host);
            if (time != null && System.currentTimeMillis() - time < TTL_MS) {
                return answers.get(host);
            }
        }
        InetAddress[] addresses = InetAddress.getAllByName(host);
        synchronized (this) {
            answers.put(host, addresses);
            answerTimes.put(host, System.currentTimeMillis());
        }
        return addresses;
    }
}
