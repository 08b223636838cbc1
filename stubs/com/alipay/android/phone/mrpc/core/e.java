package com.alipay.android.phone.mrpc.core;

// Stand-in for the Alipay mobile RPC core (not served; obfuscated name kept as the fragment calls it):
// the parameters an RPC proxy is made with.
public class e {

    public String a;
}
