/*
 * Supplies pictures to a gallery that loops. Once there are two or more items, getCount reports
 * Integer.MAX_VALUE, and every position maps back into the list by taking it modulo the item
 * count, so scrolling appears endless. Each cell is created at the full screen width and at the
 * height passed to the constructor. bind then asks for an image sized to three quarters of the
 * photo's dimensions before loading it.
 */
package com.quavatro.ingkee.v1.chat.ui.topic.ticker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.Gallery;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.v1.chat.model.topic.TopicTickerInfo;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.ui.gift.ArrayListAdapter;

public class TopicTickerAdapter extends ArrayListAdapter<TopicTickerInfo> {
    /**
     * Height in pixels applied to every cell and its photo; the width always comes from the
     * display.
     */
    private int cellHeight;

    public TopicTickerAdapter(Activity act, int cellHeight) {
        super(act);
        this.cellHeight = cellHeight;
    }

    public TopicTickerInfo getTicker(int position) {
        int count = items.size();
        // Wraps the unbounded gallery position into the list; for example, position 7 with 3 items
        // gives index 1.
        int index = position % count;

        if (items == null) {
            return null;
        } else
            return items.get(index);
    }

    @Override
    protected ItemHolder<TopicTickerInfo> createViewHolder(int type, LayoutInflater inflater) {
        return new TopicTickerCell(inflater);
    }

    @Override
    public int getCount() {

        int size = items == null ? 0 : items.size();

        // With zero or one item the real size is returned, so nothing repeats; only two or more
        // items make the gallery virtually endless.
        if (size == 0 || size == 1)
            return size;
        return Integer.MAX_VALUE;
    }

    @Override
    public TopicTickerInfo getItem(int position) {
        return getTicker(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports the same id, 0.
        return 0;
    }

    class TopicTickerCell extends ArrayListAdapter.BaseItemHolder<TopicTickerInfo> {
        private SimpleDraweeView photo;

        public TopicTickerCell(LayoutInflater inflater) {
            super(inflater);
            if (itemView == null) {
                return;
            }
            photo = (SimpleDraweeView) findView(R.id.photo_show);
            int widthPixel = activity.getResources().getDisplayMetrics().widthPixels;
            if (itemView != null) {
                // Gallery.LayoutParams is used because the cell is placed inside a Gallery; the
                // width is the full screen width in pixels.
                itemView.setLayoutParams(new Gallery.LayoutParams(widthPixel, cellHeight));
            }
            setImageSize(widthPixel, cellHeight);
        }

        private void setImageSize(int width, int height) {
            photo.getLayoutParams().width = width;
            photo.getLayoutParams().height = height;
            photo.requestLayout();
        }

        @Override
        public int getLayoutId() {
            return R.layout.main_hall_ticker_cell;
        }

        @Override
        public void bind(TopicTickerInfo model, int position) {
            InKeLog.logDebug("TopicTickerAdapter", "setModel:" + model);
            if(model == null) return;
            String url = model.image;
            InKeLog.logDebug("TopicTickerAdapter", url);

            // Example: on a 1080-pixel-wide screen with cellHeight 400, the photo was sized 1080
            // by 400 in the constructor, so the URL is built for 810 by 300.
            url = ImageUrlBuilder.build(url, (int) (0.75f * photo.getLayoutParams().width), (int) (0.75f * photo.getLayoutParams().height));
            ImageLoader.load(photo, url, ImageRequest.ImageType.DEFAULT);
        }
    }

}
