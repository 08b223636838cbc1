/*
 * Carries a recommended user with a reason string and an integer type, alongside BaseModel's
 * fields; serializable.
 */
package com.quavatro.ingkee.v1.ui.view.user;

import com.quavatro.ingkee.entity.BaseModel;
import com.quavatro.ingkee.entity.user.UserModel;

import java.io.Serializable;

public class RecommendUserModel extends BaseModel implements Serializable {

    public String reason;
    public int type;
    public UserModel user;
}
