/*
 * Background task whose completion step does nothing; subclasses implement doInBackground only.
 */
package com.quavatro.ingkee.common.task;

abstract public class SimpleBackgroundTask extends BackgroundTask {
    @Override
    abstract protected void doInBackground();

    @Override
    protected void onCompleted() {
    }

}
