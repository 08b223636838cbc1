/*
 * Row in a red packet history list showing a user's portrait, name and gender, the gold gained and
 * a best-luck badge. initViews looks up the views once. bindItem then fills them for each position
 * through bindUser. The row has no click handling or follow state.
 */
package com.quavatro.ingkee.v1.ui.view.user.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.entity.redpacket.RedPacketHistoryModel;
import com.quavatro.ingkee.entity.user.UserModel;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class RedPacketHistoryUserListCell extends CustomBaseViewRelative implements CellCallback<RedPacketHistoryModel>
{
    private SimpleDraweeView portraitView;
    private ImageView        genderView;
    private TextView         usernameView;
    private ImageView        bestLuckView;
    private TextView         tipView;
    private TextView         goldView;
    
    public RedPacketHistoryUserListCell(Context context)
    {
        super(context);
    }
    
    private void bindUser(UserModel user)
    {
        // Requests a 100x100 portrait URL and loads it as a small image.
        String url = ImageUrlBuilder.build(user.portrait, 100, 100);
        ImageLoader.loadImage(portraitView, url, ImageRequest.ImageType.SMALL);
        usernameView.setText(AppUtils.withDefaultNickName(user.nick, user.id));
        // The tip line stays hidden for every bound row.
        tipView.setVisibility(View.GONE);
        AppUtils.setGenderIcon(genderView, user.gender);
        
    }
    
    @Override
    protected void initViews()
    {
        portraitView = (SimpleDraweeView) findViewById(R.id.user_portrait);
        usernameView = (TextView) findViewById(R.id.txt_username);
        genderView = (ImageView) findViewById(R.id.img_gender);
        tipView = (TextView) findViewById(R.id.txt_tip);
        tipView.setVisibility(View.GONE);
        goldView = (TextView) findViewById(R.id.txt_gold_gained);
        bestLuckView = (ImageView) findViewById(R.id.img_bestluck);
    }
    
    @Override
    public void bindItem(RedPacketHistoryModel data, int position)
    {
        // Only position 0 shows the badge. The badge is set before the null check so a recycled
        // view does not keep a stale badge.
        bestLuckView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Null data leaves the rest of the view as it was last bound.
        if (data == null)
        {
            return;
        }
        // data.user must be non-null because bindUser dereferences it.
        bindUser(data.user);
        goldView.setText(String.valueOf(data.gold));
    }
    
    @Override
    protected int getLayoutId()
    {
        return R.layout.cell_redpacket_history_user_list;
    }
    
}
