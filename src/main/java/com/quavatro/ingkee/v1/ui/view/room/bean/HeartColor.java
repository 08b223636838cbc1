/*
 * Serializable RGB colour, red by default, whose toString gives a "#rrggbb" string.
 */
package com.quavatro.ingkee.v1.ui.view.room.bean;

import java.io.Serializable;

public class HeartColor implements Serializable{
	public int R=255, G=0, B=0;

	@Override
	public String toString(){
		// Each channel is padded to two hex digits, for example R=255, G=0, B=10 gives "#ff000a".
		String hr = Integer.toHexString(R);
		if (hr.length() == 1)
			hr = '0' + hr;
		String hg = Integer.toHexString(G);
		if (hg.length() == 1)
			hg = '0' + hg;
		String hb = Integer.toHexString(B);
		if (hb.length() == 1)
			hb = '0' + hb;
		return '#'+hr+hg+hb;
	}
}
