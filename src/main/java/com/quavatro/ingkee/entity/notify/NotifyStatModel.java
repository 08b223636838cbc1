/*
 * Response model that carries a single unread-notification status flag, stat.
 */
package com.quavatro.ingkee.entity.notify;

import com.quavatro.ingkee.entity.BaseModel;

public class NotifyStatModel extends BaseModel {

    public int stat; /** 收到未读消息 1 , 其他值 无信息 **/

}
