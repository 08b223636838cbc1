/*
 * Adapter for a banner strip shown in a Gallery, where each cell is a full-screen-width image of
 * fixed height. With two or more tickers it reports a near-endless count and maps each position
 * back onto the list by remainder, so the strip can keep scrolling in one direction. A single
 * ticker gives one cell. Cells size themselves at construction and load a scaled image URL on
 * bind.
 */
package com.quavatro.ingkee.v1.ui.view.main.ticker;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.Gallery;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.entity.live.TickerModel;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

/*
 * 滚动条的适配器
 * */
public class TickerAdapter extends ArrayListAdapter<TickerModel> {
    /**
     * Height in pixels of every cell, given by the caller.
     */
    private int cellHeight;

    public TickerAdapter(Activity activity, int cellHeight) {
        super(activity);
        this.cellHeight = cellHeight;
    }

    public TickerModel getTicker(int position) {
        // Wraps a virtual position onto the list: with 3 tickers, position 7 gives 7 % 3 = 1.
        int realpositon = position % items.size();
        if (items == null) {
            return null;
        } else {
            return items.get(realpositon);
        }
    }

    @Override
    protected ItemHolder<TickerModel> createViewHolder(int viewType,
            LayoutInflater inflater) {
        return new TickerCell(inflater);
    }

    @Override
    public int getCount() {
        int count = items == null ? 0 : items.size();
        if (count == 0) {
            return 0;
        } else if (count == 1) {
            return 1;
        } else {
            // Integer.MAX_VALUE lets the Gallery scroll practically without end, and getItem wraps
            // each position back into range.
            return Integer.MAX_VALUE;
        }

    }

    @Override
    public TickerModel getItem(int position) {
        return getTicker(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class TickerCell extends BaseItemHolder<TickerModel> {
        private SimpleDraweeView photoView;

        public TickerCell(LayoutInflater inflater) {
            super(inflater);
            if (itemView == null) {
                return;
            }

            photoView = (SimpleDraweeView) findView(R.id.photo_show);

            // Cell width is the full display width, so each banner spans the screen.
            DisplayMetrics displayMetrics = activity.getResources()
                    .getDisplayMetrics();
            int width = displayMetrics.widthPixels;

            Gallery.LayoutParams params = new Gallery.LayoutParams(width, cellHeight);
            if (itemView != null) {
                itemView.setLayoutParams(params);
            }

            // The image view is given the same size as the cell.
            resize(width, cellHeight);
        }

        private void resize(int width, int height) {
            photoView.getLayoutParams().width = width;
            photoView.getLayoutParams().height = height;
            photoView.requestLayout();
        }

        @Override
        public int getLayoutId() {
            return R.layout.main_hall_ticker_cell;
        }

        @Override
        public void bind(TickerModel model, int pos) {
            InKeLog.logInfo("TickerAdapter", "setModel:" + model);

            if (model == null) {
                return;
            }

            String image = model.image;
            InKeLog.logInfo("TickerAdapter", image);
            // The image is requested at three quarters of the view's size: a 1080×400 view asks
            // for an 810×300 image.
            float scale = 0.75f;
            int imageWidth = (int) (photoView.getLayoutParams().width * scale);
            int imageHeight = (int) (photoView.getLayoutParams().height * scale);
            String url = ImageUrlBuilder.buildUrl(image, imageWidth, imageHeight);

            ImageLoader.load(photoView, url, ImageRequest.ImageType.DEFAULT);
        }
    }
}
