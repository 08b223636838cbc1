/*
 * Callback that reports a numbered section becoming selected or deselected.
 */
package com.quavatro.ingkee.v1.ui.widget.listener;

public interface SelectionListener {
	public void onSelectionChanged(int section, boolean selected);
}
