/*
 * List cell that shows one screen-wide image for a HallItemModel's special item and opens that
 * item's link when the image is tapped. The constructor reads the screen width and, when the item
 * view exists, stretches the image to that width. bind stores the item and loads an image URL
 * sized to the view through ImageLoader, and onClick sends the stored item's URL to LinkRouter.
 */
package com.quavatro.ingkee.ui.main.hall;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.LinkRouter;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.HallItemModel;
import com.quavatro.ingkee.entity.live.HallLiveSpecialItem;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

public class HallSpecialCell extends ArrayListAdapter.BaseItemHolder<HallItemModel> implements View.OnClickListener {
    private String lastImageUrl = "";
    private SimpleDraweeView imageView;
    private HallLiveSpecialItem specialItem;
    private int screenWidth;

    public HallSpecialCell(LayoutInflater lif, String from) {
        super(lif);
        // Read before initViews, which copies it into the image's layout width.
        screenWidth = AppUtils.getScreenWidth(lif.getContext());
        // Views are looked up only when the base holder has an item view.
        if (itemView != null)
            initViews();
    }

    private void initViews() {
        imageView = (SimpleDraweeView) findView(R.id.home_live_special_image);
        imageView.setOnClickListener(this);
        if (imageView != null) {//图片宽度设为屏幕宽度
            // The cast requires the image's parent to be a LinearLayout.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            linearParams.width = screenWidth;
            imageView.setLayoutParams(linearParams);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.home_live_item_special;
    }

    @Override
    public void bind(HallItemModel itemMode, int pos) {
        // Rows with no image URL are cleared, so neither the image nor specialItem of an earlier
        // bind is kept.
        if (imageView == null || itemMode == null || itemMode.liveSpecialItem == null
                || StringUtils.isEmpty(itemMode.liveSpecialItem.getImg())) {
            this.specialItem = null;
            if (imageView != null) imageView.setController(null);
            return;
        }
        // Stored so that onClick routes to the link of the item bound most recently.
        this.specialItem = itemMode.liveSpecialItem;
        // The size passed is the view's current laid-out width and height, which Android reports
        // as 0 before the first layout.
        String url = ImageUrlBuilder.buildImageUrl(itemMode.liveSpecialItem.getImg(), imageView.getWidth(), imageView.getHeight());//使用Fresco加载图片
        ImageLoader.load(imageView, url, ImageRequest.ImageType.DEFAULT);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Does nothing when no item is bound, the view has no context, or the item has no URL.
        if (specialItem == null || view.getContext() == null || StringUtils.isEmpty(specialItem.getUrl()))
            return;
        LinkRouter.handleLink(view.getContext(), specialItem.getUrl(), 6);
    }
}
