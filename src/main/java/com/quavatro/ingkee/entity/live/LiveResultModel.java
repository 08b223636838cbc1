/*
 * Holds a single LiveModel in its live field.
 */
package com.quavatro.ingkee.entity.live;

import com.quavatro.ingkee.entity.BaseModel;

public class LiveResultModel extends BaseModel {
    public LiveModel live;
}
