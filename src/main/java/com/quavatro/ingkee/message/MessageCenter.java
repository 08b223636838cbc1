package com.quavatro.ingkee.message;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's message bus keyed by int message ids (1001 login, 1002 logout, 3020 WeChat user info,
 * 3023 app exit, 50000-50003 share results, ...). Listeners are registered per id; a message sent
 * with two int arguments and an object reaches every listener of its id on the main thread: at
 * once when sent from the main thread, otherwise through the main looper.
 */
public class MessageCenter {

    private static final MessageCenter instance = new MessageCenter();

    private final HashMap<Integer, List<MessageListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageCenter() {
    }

    public static MessageCenter getInstance() {
        return instance;
    }

    public static MessageCenter instance() {
        return instance;
    }

    /**
     * Adding a listener that is already registered for the id has no effect.
     */
    public synchronized void addListener(int what, MessageListener listener) {
        if (listener == null) {
            return;
        }
        List<MessageListener> list = listeners.get(what);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(what, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void removeListener(int what, MessageListener listener) {
        List<MessageListener> list = listeners.get(what);
        if (list != null) {
            list.remove(listener);
            if (list.isEmpty()) {
                listeners.remove(what);
            }
        }
    }

    public void sendMessage(final int what, final int arg1, final int arg2, final Object obj) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(what, arg1, arg2, obj);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(what, arg1, arg2, obj);
            }
        });
    }

    /**
     * Delivers to a copy of the id's listeners, so a listener may add or remove listeners while it
     * handles the message.
     */
    private void deliver(int what, int arg1, int arg2, Object obj) {
        List<MessageListener> targets;
        synchronized (this) {
            List<MessageListener> list = listeners.get(what);
            if (list == null) {
                return;
            }
            targets = new ArrayList<>(list);
        }
        for (MessageListener listener : targets) {
            listener.handleMessage(what, arg1, arg2, obj);
        }
    }

    // Other names the callers use for the same operations.

    public void register(int what, MessageListener listener) {
        addListener(what, listener);
    }

    public void unregister(int what, MessageListener listener) {
        removeListener(what, listener);
    }

    public void send(int what, int arg1, int arg2, Object obj) {
        sendMessage(what, arg1, arg2, obj);
    }

    public void sendEvent(int what, int arg1, int arg2, Object obj) {
        sendMessage(what, arg1, arg2, obj);
    }

    public void post(int what, int arg1, int arg2, Object obj) {
        sendMessage(what, arg1, arg2, obj);
    }

    public void postMessage(int what, int arg1, int arg2, Object obj) {
        sendMessage(what, arg1, arg2, obj);
    }

    public void dispatch(int what, int arg1, int arg2, Object obj) {
        sendMessage(what, arg1, arg2, obj);
    }

    public void dispatchMessage(int what, int arg1, int arg2, Object obj) {
        sendMessage(what, arg1, arg2, obj);
    }

    public void onHttpSuccess(int what, int arg1, int arg2, Object obj) {
        sendMessage(what, arg1, arg2, obj);
    }
}
