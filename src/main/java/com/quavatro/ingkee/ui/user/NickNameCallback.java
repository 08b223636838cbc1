/*
 * Callback contract for nickname status results and scroll-idle notice.
 */
package com.quavatro.ingkee.ui.user;

import com.quavatro.ingkee.entity.user.NickNameStatusModel;

public interface NickNameCallback {
    public void onStatusReceived(NickNameStatusModel model);

    public void isScrollIdle();
}
