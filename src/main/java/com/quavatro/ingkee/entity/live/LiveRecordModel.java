/*
 * A LiveModel with an added creator int.
 */
package com.quavatro.ingkee.entity.live;

public class LiveRecordModel extends LiveModel {

	private static final long serialVersionUID = 1L;

	public int creator;
	
}
