/*
 * Recommended-user row used as a selection toggle. The follow icon shows whether the row is
 * selected, and any click on the row or the icon flips isSelected on the shared model. It does not
 * send a follow request or open the profile.
 */
package com.quavatro.ingkee.v1.ui.view.user.cell;

import android.content.Context;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.user.RecommendUserModel;

public class FirstInRecUserListCell extends RecUserListCell
{
    
    public FirstInRecUserListCell(Context context)
    {
        super(context);
    }
    
    @Override
    public void bindItem(RecommendUserModel model, int index)
    {
        super.bindItem(model, index);
        // Replaces the follow-state icon set by the parent with the selection state.
        followView.setImageResource(model.isSelected ? R.drawable.me_following : R.drawable.me_follow);
        
    }
    
    @Override
    @Instrumented
    public void onClick(View v)
    {
        VdsAgent.onClick(this, v);
        InKeLog.logInfo("FirstInRecUserListCell", "onClick:mModel.isSelected:" + recommendModel.isSelected);
        recommendModel.isSelected = !recommendModel.isSelected;
        followView.setImageResource(recommendModel.isSelected ? R.drawable.me_following : R.drawable.me_follow);
    }
}
