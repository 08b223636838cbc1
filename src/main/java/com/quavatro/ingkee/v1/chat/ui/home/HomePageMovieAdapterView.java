/*
 * Shows one movie poster cell. initViews sizes the poster image from the app's default item size
 * and looks up the child views, and bindItem is called with each list item to load its poster URL
 * and set its title. posterWidth and posterHeight are static, so every instance writes the same
 * shared values whenever its views are initialised.
 */
package com.quavatro.ingkee.v1.chat.ui.home;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.v1.chat.model.home.VerifyInfo;
import com.quavatro.ingkee.v1.core.image.ImageLoader;
import com.quavatro.ingkee.v1.core.image.ImageUrlBuilder;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class HomePageMovieAdapterView extends CustomBaseViewRelative implements CellCallback {
    public static int posterWidth;
    public static int posterHeight;
    private SimpleDraweeView movieImage;
    private TextView movieName;

    public HomePageMovieAdapterView(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        posterWidth = AppUtils.getDefaultItemSize(this.getContext());
        // Integer division runs first, so a width of 301 gives 301/2 = 150, then 150*3-30 = 420,
        // the same height as a width of 300.
        posterHeight = (posterWidth/2 * 3)-30;// 海报高宽比
        movieImage = (SimpleDraweeView) findViewById(R.id.img_movie);

        ViewGroup.LayoutParams lp = movieImage.getLayoutParams();
        lp.width = posterWidth;
        lp.height = posterHeight;

        movieName = (TextView) findViewById(R.id.txt_movie_name);

    }

    @Override
    public void bindItem(Object item, int position) {
        // The item must be a VerifyInfo.MovieInfo; any other type throws ClassCastException here.
        VerifyInfo.MovieInfo info = (VerifyInfo.MovieInfo) item;
        ImageLoader.displayImage(movieImage, ImageUrlBuilder.buildUrl(info.imgUrl), ImageRequest.ImageType.SMALL);

        movieName.setText(info.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.homepage_movie_view;
    }

}
