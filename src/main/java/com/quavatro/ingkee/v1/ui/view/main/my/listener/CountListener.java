/*
 * Callback for a count; the live records adapter passes 0 here when paging ends.
 */
package com.quavatro.ingkee.v1.ui.view.main.my.listener;

public interface CountListener {
	void onCountChanged(final int count);
}
