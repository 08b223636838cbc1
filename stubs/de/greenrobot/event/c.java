package de.greenrobot.event;

// Thin class for the obfuscated name of greenrobot EventBus 2.4.0 that the decompiled code calls:
// c.a() = getDefault(), a(o) = register, c(o) = unregister, d(e) = post. It hands on to the default EventBus.
public final class c {
    private static final c DEFAULT = new c();

    public static c a() {
        return DEFAULT;
    }

    public void a(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public void c(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public void d(Object event) {
        EventBus.getDefault().post(event);
    }
}
