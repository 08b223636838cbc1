/*
 * Renders one cell of the local image picker grid: it sizes its thumbnail from the static
 * dimensions and shows each bound PhotoItem through the shared ImageLoader.
 */
package com.quavatro.ingkee.v1.ui.dialog.cell;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.util.localimage.ImageLoader;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.album.PhotoItem;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class ImgThumbnailCell extends CustomBaseViewRelative implements CellCallback {

  /**
   * Shared by all cells and read only in initViews, so it must be set before cells are created;
   * PickLocalImageDialog sets both to the grid spacing, giving square thumbnails. Zero until then.
   */
  public static int thumbnailWidth = 0;

  public static int thumbnailHeight = 0;

  private ImageView thumbnailView;

  public ImgThumbnailCell(Context context) {
    super(context);
  }

  @Override protected void initViews() {
    thumbnailView = (ImageView) findViewById(R.id.img_photo_thumbnail);

    ViewGroup.LayoutParams params = thumbnailView.getLayoutParams();

    params.width = thumbnailWidth;
    params.height = thumbnailHeight;
  }

  @Override public void bindItem(Object data, int pos) {
    PhotoItem item = (PhotoItem) data;

    // The selected flag marks the camera entry that the scan listener puts first in each album.
    // Each branch sets a placeholder resource before asking the loader for an image at the cell
    // size.
    if (item.selected) {
      thumbnailView.setImageResource(R.drawable.global_photo_camera);
      ImageLoader.getInstance().displayImage("default", thumbnailWidth, thumbnailHeight, thumbnailView);
    } else {
      thumbnailView.setImageResource(R.drawable.default_pic_s);
      ImageLoader.getInstance().displayImage(item.path, thumbnailWidth, thumbnailHeight, thumbnailView);
    }
  }

  @Override protected int getLayoutId() {
    return R.layout.cell_user_photo;
  }
}
