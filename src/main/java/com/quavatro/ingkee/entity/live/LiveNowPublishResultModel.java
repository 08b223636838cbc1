/*
 * Holds one LiveNowPublishModel; toString prints it through that model's own toString.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

public class LiveNowPublishResultModel extends BaseModel {

	@Override
	public String toString() {
		return "LiveNowPublishResultModel [live=" + live + "]";
	}

	private static final long serialVersionUID = 1L;

	public LiveNowPublishModel live;

}
