/*
 * Contract for being handed a parent IngKeeBaseView through setParentView.
 */
package com.quavatro.ingkee.ui.base;

public interface ParentAware {
    void setParentView(IngKeeBaseView view);
}
