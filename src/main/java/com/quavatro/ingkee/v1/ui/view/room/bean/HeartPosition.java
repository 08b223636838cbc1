/*
 * Mutable holder pairing an int index with float x and y coordinates.
 */
package com.quavatro.ingkee.v1.ui.view.room.bean;

public class HeartPosition {
	public int index;
	public float x, y;
}
