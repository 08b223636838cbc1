/*
 * Follower or fan row used to pick users. The follow icon always shows the following image and is
 * visible only while the row is selected. Any click flips isSelected and sends MessageCenter
 * message 3037 with no payload.
 */
package com.quavatro.ingkee.v1.ui.view.user.cell;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.message.MessageCenter;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.UserFollowingOrFanModel;

public class SecretLiveUserListCell extends UserListCell
{
    
    public SecretLiveUserListCell(Context context)
    {
        super(context);
    }
    
    @Override
    public void bindItem(UserFollowingOrFanModel data, int position)
    {
        super.bindItem(data, position);
        followView.setImageResource(R.drawable.me_following);
        followView.setVisibility(data.isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v)
    {
        VdsAgent.onClick(this, v);
        InKeLog.logInfo("SecretLiveUserListCell", "onClick:mModel.isSelected:" + model.isSelected);
        model.isSelected = !model.isSelected;
        followView.setImageResource(R.drawable.me_following);
        followView.setVisibility(model.isSelected ? View.VISIBLE:View.GONE);
        // Sent on every toggle, whether the row became selected or unselected.
        MessageCenter.getInstance().send(3037, 0, 0, null);
    }
}
