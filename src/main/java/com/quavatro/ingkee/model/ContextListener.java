/*
 * Loads something from an Android Context, reporting through an UpdateChecker callback.
 */
package com.quavatro.ingkee.model;

import android.content.Context;

import com.quavatro.ingkee.model.config.UpdateChecker;

public interface ContextListener
{
  public abstract void load(Context context, UpdateChecker.UpdateCallback callback);
}
