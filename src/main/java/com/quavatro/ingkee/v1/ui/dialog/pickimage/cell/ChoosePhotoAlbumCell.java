/*
 * Shows one PhotoAlbum as a list row with a cover image loaded from the album path, the album
 * name, the image count and a check icon when the album is selected. The base view class supplies
 * the layout from getLayoutId, and initViews looks up the four child views in it.
 */
package com.quavatro.ingkee.v1.ui.dialog.pickimage.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.localimage.ImageLoader;
import com.quavatro.ingkee.v1.ui.cell.CellCallback;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.album.PhotoAlbum;
import com.quavatro.ingkee.v1.ui.widget.CustomBaseViewRelative;

public class ChoosePhotoAlbumCell extends CustomBaseViewRelative implements
		CellCallback<PhotoAlbum> {
	private ImageView albumImage;
	private TextView nameText;
	private TextView countText;
	private ImageView chosenIcon;

	public ChoosePhotoAlbumCell(Context context) {
		super(context);
	}

	@Override
	protected void initViews() {
		albumImage = (ImageView) findViewById(R.id.img_album);
		nameText = (TextView) findViewById(R.id.txt_album_name);
		countText = (TextView) findViewById(R.id.txt_album_size);
		chosenIcon = (ImageView) findViewById(R.id.img_chosen);
	}

	@Override
	public void bindItem(PhotoAlbum album, int position) {
		InKeLog.logInfo("PickLocalImageDialog", "album.path:"+album.path);
		// Setting the placeholder first means the view does not keep the image from its previous
		// binding while the cover for album.path is loaded at the cell icon size.
		albumImage.setImageResource(R.drawable.default_pic_s);
		int w = getResources().getDimensionPixelSize(R.dimen.cell_icon_width);
		int h = getResources().getDimensionPixelSize(R.dimen.cell_icon_height);
		ImageLoader.getInstance().displayImage(album.path, w, h, albumImage);

		nameText.setText(album.name);
		// The count is the number followed by the unit 张, so an imageCount of 12 shows as "12张".
		countText.setText(album.imageCount + "张");
		// GONE rather than INVISIBLE, so an unselected row frees the icon's space.
		chosenIcon.setVisibility(album.selected ? View.VISIBLE : View.GONE);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.cell_choose_photoalbum;
	}

}
