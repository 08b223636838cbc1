package com.alipay.android.phone.mrpc.core;

// Stand-in for the Alipay mobile RPC core (not served; obfuscated name kept as the fragment calls it):
// makes a proxy for an RPC service interface.
public abstract class ad {

    public abstract <T> T a(Class<T> service, e params);
}
