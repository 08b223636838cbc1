/*
 * Shows the recent-lives list as rows of three square creator portraits, each cell showing a
 * location label and an optional tag icon. getCount turns the model list into full rows only, and
 * getView maps row `position` to list indices `position*3` through `position*3+2`. getView binds
 * each of the three slots independently. A slot with no model or creator is cleared, so a recycled
 * row shows nothing stale. Tapping a filled slot looks up the model by its index at click time and
 * opens that room through Navigator.
 */
package com.quavatro.ingkee.v1.chat.ui.recent;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.entity.live.LiveModel;
import com.quavatro.ingkee.model.resource.TagResourceManager;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.core.nav.Navigator;

import java.util.ArrayList;

public class HallRecentAdapter extends BaseAdapter {
    /**
     * Edge length for every portrait. It sets both width and height of each image view, so cells
     * stay square, and it is also passed to ImageUrlBuilder so the requested image matches the
     * view size.
     */
    private int itemSize;
    /**
     * The constructor keeps the caller's list reference rather than a copy. getCount, getView and
     * the click handlers all read it live, so the owner's later changes are seen on the next
     * layout pass or click.
     */
    private ArrayList<LiveModel> liveModels;
    LayoutInflater inflater;
    private Context context;

    public HallRecentAdapter(Context context, ArrayList<LiveModel> liveModels) {
        super();
        this.liveModels = liveModels;
        inflater = LayoutInflater.from(context);
        this.context = context;
        itemSize = AppUtils.getDefaultItemSize(context);
    }

    class ViewHolder {
        RelativeLayout itemOneRoot;
        SimpleDraweeView itemOneImage;
        TextView itemOneLocation;
        SimpleDraweeView itemOneTag;

        RelativeLayout itemTwoRoot;
        SimpleDraweeView itemTwoImage;
        TextView itemTwoLocation;
        SimpleDraweeView itemTwoTag;

        RelativeLayout itemThreeRoot;
        SimpleDraweeView itemThreeImage;
        TextView itemThreeLocation;
        SimpleDraweeView itemThreeTag;
    }

    /**
     * Distance takes priority over city. When both are empty, the
     * R.string.default_user_tab_location text is shown instead, so the label is never left blank
     * for a bound model.
     */
    private void bindLocation(TextView locationView, LiveModel liveModel) {
        String location;
        if (StringUtils.isNotEmpty(liveModel.distance)) {
            location = liveModel.distance;
        } else {
            location = liveModel.city;
            if (TextUtils.isEmpty(location)) {
                location = StringUtils.getString(R.string.default_user_tab_location);
            }
        }
        locationView.setText(location);
    }

    /**
     * Only a positive tag id shows an icon, drawn by TagResourceManager. Zero or negative ids hide
     * the view with GONE, so it takes no space in the cell.
     */
    private void bindTag(SimpleDraweeView tagView, int tagId) {
        if (tagId > 0) {
            tagView.setVisibility(View.VISIBLE);
            TagResourceManager.getInstance().showIcon(tagView, tagId);
        } else {
            tagView.setVisibility(View.GONE);
        }
    }

    /**
     * Resets every piece of per-slot state that binding sets: image controller, text, tag
     * visibility and click listener. A recycled row then cannot show or open a previous position's
     * live.
     */
    private void clearSlot(View root, SimpleDraweeView imageView, TextView locationView, SimpleDraweeView tagView) {
        imageView.setController(null);
        locationView.setText("");
        tagView.setVisibility(View.GONE);
        root.setOnClickListener(null);
    }


    /**
     * Integer division drops any trailing partial row, and both branches give the same result.
     * With 7 models it returns 2 rows, so the seventh model is not shown; with 2 models it returns
     * 0.
     */
    @Override
    public int getCount() {
        // 每行三个，只显示完整的行
        if (liveModels.size() % 3 != 0) {
            if ((liveModels.size() / 3) > 0) {
                return liveModels.size() / 3;
            } else {
                return 0;
            }
        }
        return liveModels.size() / 3;
    }

    /**
     * Returns the row position itself, not a LiveModel; callers needing the data must index
     * liveModels themselves.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Uses the ViewHolder pattern. View lookups and size setup happen only when a row is first
     * inflated; reused rows take the holder back from the view tag.
     */
    @Override
    public View getView(int position, View v, ViewGroup vg) {
        final ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.hall_recent_item_layout, null);

            holder.itemOneRoot = (RelativeLayout) v.findViewById(R.id.ll_hall_recent_one_root);
            holder.itemOneImage = (SimpleDraweeView) v.findViewById(R.id.hall_recent_one);
            holder.itemOneLocation = (TextView) v.findViewById(R.id.tv_hall_recent_one_location);
            holder.itemOneTag = (SimpleDraweeView) v.findViewById(R.id.iv_hall_recent_one_tag);
            // The same layout-params object is edited in place rather than reassigned. This fixes
            // each image at itemSize by itemSize before the first layout.
            LayoutParams layout = holder.itemOneImage.getLayoutParams();
            layout.width = itemSize;
            layout.height = itemSize;

            holder.itemTwoRoot = (RelativeLayout) v.findViewById(R.id.ll_hall_recent_two_root);
            holder.itemTwoImage = (SimpleDraweeView) v.findViewById(R.id.hall_recent_two);
            holder.itemTwoLocation = (TextView) v.findViewById(R.id.tv_hall_recent_two_location);
            holder.itemTwoTag = (SimpleDraweeView) v.findViewById(R.id.iv_hall_recent_two_tag);
            LayoutParams layout2 = holder.itemTwoImage.getLayoutParams();
            layout2.width = itemSize;
            layout2.height = itemSize;

            holder.itemThreeRoot = (RelativeLayout) v.findViewById(R.id.ll_hall_recent_three_root);
            holder.itemThreeImage = (SimpleDraweeView) v.findViewById(R.id.hall_recent_three);
            holder.itemThreeLocation = (TextView) v.findViewById(R.id.tv_hall_recent_three_location);
            holder.itemThreeTag = (SimpleDraweeView) v.findViewById(R.id.iv_hall_recent_three_tag);
            LayoutParams layout3 = holder.itemThreeImage.getLayoutParams();
            layout3.width = itemSize;
            layout3.height = itemSize;

            // Stores the holder on the row so the convertView branch can recover it without
            // calling findViewById again.
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // First list index for this row. For example, row 2 covers models 6, 7 and 8; `base` is
        // final so the click listeners can capture it.
        final int base = position * 3;
        LiveModel liveModelOne = null;

        // These bounds checks keep a short list from throwing. A missing index falls through to
        // clearSlot.
        if (base < liveModels.size()) {
            liveModelOne = liveModels.get(base);
        }

        // A missing model or creator clears the slot's image, location, tag and click listener so
        // a reused view shows nothing from its previous position.
        if (liveModelOne != null && liveModelOne.creator != null) {
            ImageLoader.loadImage(holder.itemOneImage, ImageUrlBuilder.buildImageUrl(liveModelOne.creator.portrait, itemSize, itemSize), ImageRequest.ImageType.SMALL);

            // The listener fetches `liveModels.get(base)` when tapped, not the model bound here.
            // If the list changes before the tap, it opens whatever is now at that index after
            // setting its pub_stat to 1.
            holder.itemOneRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    LiveModel liveModel = liveModels.get(base);
                    liveModel.pub_stat = 1;
                    Navigator.openRoom(context, liveModel, "new", base);
                }
            });

            //设置位置
            bindLocation(holder.itemOneLocation, liveModelOne);
            //设置标签
            bindTag(holder.itemOneTag, liveModelOne.tag_id);

        } else {
            clearSlot(holder.itemOneRoot, holder.itemOneImage, holder.itemOneLocation, holder.itemOneTag);
        }

        LiveModel liveModelTwo = null;

        if (base + 1 < liveModels.size()) {
            liveModelTwo = liveModels.get(base + 1);
        }

        // The second slot repeats the first slot's binding, offset by one. Its click handler uses
        // index base + 1 for both the lookup and the position passed to openRoom.
        if (liveModelTwo != null && liveModelTwo.creator != null) {
            ImageLoader.loadImage(holder.itemTwoImage, ImageUrlBuilder.buildImageUrl(liveModelTwo.creator.portrait, itemSize, itemSize), ImageRequest.ImageType.SMALL);
            holder.itemTwoRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    LiveModel liveModel = liveModels.get(base + 1);
                    liveModel.pub_stat = 1;
                    Navigator.openRoom(context, liveModel, "new", base + 1);
                }
            });

            //设置位置
            bindLocation(holder.itemTwoLocation, liveModelTwo);
            //设置标签
            bindTag(holder.itemTwoTag, liveModelTwo.tag_id);
        } else {
            clearSlot(holder.itemTwoRoot, holder.itemTwoImage, holder.itemTwoLocation, holder.itemTwoTag);
        }
        LiveModel liveModelThree = null;

        if (base + 2 < liveModels.size()) {
            liveModelThree = liveModels.get(base + 2);
        }


        // The third slot repeats the same binding, offset by two.
        if (liveModelThree != null && liveModelThree.creator != null) {
            ImageLoader.loadImage(holder.itemThreeImage, ImageUrlBuilder.buildImageUrl(liveModelThree.creator.portrait, itemSize, itemSize), ImageRequest.ImageType.SMALL);
            holder.itemThreeRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    LiveModel liveModel = liveModels.get(base + 2);
                    liveModel.pub_stat = 1;
                    Navigator.openRoom(context, liveModel, "new", base + 2);
                }
            });
            //设置位置
            bindLocation(holder.itemThreeLocation, liveModelThree);
            //设置标签
            bindTag(holder.itemThreeTag, liveModelThree.tag_id);
        } else {
            clearSlot(holder.itemThreeRoot, holder.itemThreeImage, holder.itemThreeLocation, holder.itemThreeTag);
        }
        return v;
    }
}
