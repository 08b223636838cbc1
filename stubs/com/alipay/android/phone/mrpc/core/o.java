package com.alipay.android.phone.mrpc.core;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

// Stand-in for the Alipay mobile RPC core (not served; obfuscated name kept as the fragment calls it).
// The Alipay RPC gateway is never called here, so every call on a service proxy fails as unreachable.
public class o extends ad {

    public o(Context context) {
    }

    @Override
    public <T> T a(Class<T> service, e params) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        throw new IllegalStateException("RPC gateway not reachable: " + method.getName());
                    }
                }));
    }
}
