/*
 * Holds a list of TipsModel, reachable both as a public field and through getTips.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

import java.util.List;

public class RootTipsModel extends BaseModel {
    public List<TipsModel> tips;

    public List<TipsModel> getTips() {
        return tips;
    }

}
