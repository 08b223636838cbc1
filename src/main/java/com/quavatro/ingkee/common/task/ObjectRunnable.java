package com.quavatro.ingkee.common.task;

/**
 * 携带一个 {@link #data}对象类型的可以执行
 */
public abstract class ObjectRunnable implements Runnable {

    protected Object data = null;

    public ObjectRunnable() {
        this.data = null;
    }

    public ObjectRunnable(Object data) {
        this.data = data;
    }

    public abstract void execute();

    /**
     * run only delegates to execute, where subclasses read the carried data.
     */
    @Override
    public void run() {
        execute();
    }

}
