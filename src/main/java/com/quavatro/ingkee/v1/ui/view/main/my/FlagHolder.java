/*
 * Immutable holder for a single boolean value fixed at construction.
 */
package com.quavatro.ingkee.v1.ui.view.main.my;

public class FlagHolder {

	private final boolean flag;

	public FlagHolder(boolean flag) {
		super();
		this.flag = flag;
	}

	public boolean getFlag() {
		return flag;
	}

}
