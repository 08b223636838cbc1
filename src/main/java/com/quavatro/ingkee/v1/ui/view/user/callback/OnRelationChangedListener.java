/*
 * Callback told whether a user is now followed after a relation change.
 */
package com.quavatro.ingkee.v1.ui.view.user.callback;

public interface OnRelationChangedListener
{
    public void onRelationChanged(boolean isFollowed);
}
