/*
 * Lets a cell receive the item it displays together with idx.
 */
package com.quavatro.ingkee.v1.ui.cell;

public interface CellCallback<T> {
	public void bindItem(T item, int idx);
}
