/*
 * Extends CellCallback with bindModel, which hands the cell a CellAdapter of any item type.
 */
package com.quavatro.ingkee.v1.ui.cell;

import com.quavatro.ingkee.v1.ui.gift.CellAdapter;

/**
 * 绑定Model的cell,需要Model里面的某个属性发生改变再更新Cell
 */
public interface NotifyPropertyChangedCell<T> extends CellCallback<T>{
	public void bindModel(CellAdapter<?> adapter);
}
