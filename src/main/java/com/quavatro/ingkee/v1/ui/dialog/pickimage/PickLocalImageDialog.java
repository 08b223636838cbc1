/*
 * Bottom dialog that scans local images, shows them in a grid by album, and turns a tap into
 * either a camera launch or a crop dialog. Construction registers the host activity in
 * DialogStackHolder, builds the views, then starts the scan, whose callback fills the album list
 * and grid. Tapping the title opens the album chooser, whose choice swaps the grid contents. The
 * request type picks the camera helper or crop mode.
 */
package com.quavatro.ingkee.v1.ui.dialog.pickimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.common.log.InKeLog;
import com.quavatro.ingkee.common.util.AppUtils;
import com.quavatro.ingkee.common.util.DialogUtils;
import com.quavatro.ingkee.common.util.StringUtils;
import com.quavatro.ingkee.common.util.localimage.ImageLoader;
import com.quavatro.ingkee.common.util.localimage.ImageScanner;
import com.quavatro.ingkee.ui.base.IngKeeBaseActivity;
import com.quavatro.ingkee.v1.core.nav.ToastHelper;
import com.quavatro.ingkee.v1.ui.dialog.LoadingDialog;
import com.quavatro.ingkee.v1.ui.dialog.cell.ImgThumbnailCell;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.album.PhotoAlbum;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.album.PhotoItem;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class PickLocalImageDialog extends Dialog implements
		android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		ChoosePhotoAlbumChooseDialog.AlbumSelectListener{

	private ImageButton backButton;

	private TextView titleView;

	private GridView gridView;

	private CellAdapter<PhotoItem> adapter;

	private ArrayList<PhotoItem> images;
	
	private ArrayList<PhotoAlbum> albums;
	
	private ImageScanner imageScanner;

	private int requestType = 1001;

	public PickLocalImageDialog(Activity context) {
		super(context, R.style.BottomShowDialog);
		// Order matters: registerActivity runs first because initViews reads
		// DialogStackHolder.activity for the grid spacing, and initViews precedes startScan
		// because the scan callback writes to the adapter and title view.
		registerActivity(context);
		initViews(context);
		startScan();
	}

	private void startScan() {

		imageScanner = new ImageScanner(getContext());
		imageScanner.scan(new ScanListener());

	}

	private class ScanListener implements ImageScanner.ScanCallback {

		private LoadingDialog loadingDialog = null;

		@Override
		public void onScanStart() {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.show();
		}

		@Override
		public void onScanFinished(ArrayList<PhotoAlbum> albums) {
			
			AppUtils.dismissDialog(loadingDialog);
			PickLocalImageDialog.this.albums = albums;
			
			// add Take Camera Item
			PhotoItem takePhoto = new PhotoItem();
			// One PhotoItem instance is shared by every album; its selected flag is what marks it
			// as the camera entry for ImgThumbnailCell and onItemClick.
			takePhoto.selected = true;
			// put the camera item first in every album
			 for (PhotoAlbum album : albums) {
				album.photos.add(0, takePhoto);
			}

			// With at least one album, the first is shown and flagged selected. With none, an
			// unwritable config dir only gets the unmounted tip and the grid stays empty;
			// otherwise a single fallback album holding just the camera entry is built so the
			// camera stays reachable.
			if(!AppUtils.isListEmpty(albums)){
				setTitleText(albums.get(0).name);
				albums.get(0).selected = true;
				adapter.setItems(albums.get(0).photos);
				return;
			}
			
			if(!AppUtils.canWriteConfigDir()) {
				ToastHelper.show(StringUtils.getString(R.string.userhome_sdcard_unmounted_tip));
				return;
			}
			
			ToastHelper.show(StringUtils.getString(R.string.userhome_local_photoalbum_unavailable));
			PickLocalImageDialog.this.albums = new ArrayList<PhotoAlbum>();
			PhotoAlbum album = new PhotoAlbum(StringUtils.getString(R.string.userhome_allphotos));
			album.photos.add(0, takePhoto);
			PickLocalImageDialog.this.albums.add(0, album);
			adapter.setItems(PickLocalImageDialog.this.albums.get(0).photos);
		}

	}
	

	private void registerActivity(Activity activity) {

		// The cast requires an IngKeeBaseActivity; any other Activity makes the constructor throw
		// ClassCastException.
		DialogStackHolder.activity = (IngKeeBaseActivity) activity;
		setOwnerActivity(activity);

		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);

		// 保存dialog 栈图片相关的dialog
		DialogStackHolder.dialogStack = new Stack<Dialog>();
		DialogStackHolder.dialogStack.push(this);

	}
	
	private void setTitleText(String text) {
		titleView.setText(text);
	}

	private void initViews(Activity activity) {
		setContentView(R.layout.dialog_pickimage);
		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.title);
		titleView.setOnClickListener(this);
		titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.live_arrow_up, 0);
		setTitleText(StringUtils.getString(R.string.userhome_all_photos));

		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnItemClickListener(this);

		// The static thumbnail size must be set before the adapter creates cells, since
		// ImgThumbnailCell reads it only when its views are initialised.
		ImgThumbnailCell.thumbnailWidth = AppUtils
				.getGridSpacing(DialogStackHolder.activity);

		ImgThumbnailCell.thumbnailHeight = ImgThumbnailCell.thumbnailWidth;

		adapter = new CellAdapter<PhotoItem>(ImgThumbnailCell.class);
		gridView.setAdapter(adapter);

		images = new ArrayList<PhotoItem>();
		adapter.setItems(images);

	}

	/**
	 * Sets the request type that picks the camera or crop mode on item click:
	 * 2035, 2036, 8, or anything else for the default (1001).
	 */
	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	
	@Override
	public void onAlbumSelected(PhotoAlbum album) {
		adapter.setItems(album.photos);
	}
	
	@Override
	public void dismiss() {
		// The image cache is cleared on every dismissal, including the one before launching the
		// camera.
		super.dismiss();
		ImageLoader.getInstance().clearCache();
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
		case R.id.back:
			dismiss();
			break;
		case R.id.title:
			// Passes the current albums field, which the scan callback sets; this dialog is the
			// listener, so a chosen album's photos replace the grid items.
			ChoosePhotoAlbumChooseDialog choosePhotoAlbumDialog = new ChoosePhotoAlbumChooseDialog(getOwnerActivity(), albums);
			choosePhotoAlbumDialog.setListener(this);
			choosePhotoAlbumDialog.show();
		default:
			break;
		}
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);

		PhotoItem item = adapter.getItem(position);

		if (item.selected) {

			// 照相
			dismiss();

			// Camera mapping: 2035 and 2036 use dedicated helpers with that same code, 8 is passed
			// through, and every other value becomes 1001.
			if (requestType == 2035) {
				AppUtils.openCameraForUserInfo((IngKeeBaseActivity) this
						.getOwnerActivity(), requestType);
			} else if (requestType == 2036) {
				AppUtils.openCameraForUserPhoto((IngKeeBaseActivity) this
						.getOwnerActivity(), requestType);
			} else if (requestType == 8) {
				AppUtils.openCamera((IngKeeBaseActivity) this.getOwnerActivity(),
						8);
			} else {
				AppUtils.openCamera((IngKeeBaseActivity) this.getOwnerActivity(),
						1001);
			}
			return;
		} else {

			// 从本地上传
			InKeLog.logInfo("PickLocalImageDialog","onItemClick:item.path:" + item.path);
			File select = new File(item.path);

			// A scanned path may no longer exist on disk; the tap then only shows a toast and the
			// picker stays open.
			if (select.exists() == false) {
				ToastHelper.show(StringUtils.getString(R.string.userhome_pic_noexsists));
				return;
			}

			// Crop mode by request type: 2035 gives 3, 2036 gives 5, 8 gives 8, anything else 1;
			// for example requestType 2036 with an existing file opens the crop dialog with 5. The
			// picker is not dismissed here.
			if (requestType == 2035) {
				DialogUtils.showCropDialog(getContext(), select,
						3);
				return;
			} else if (requestType == 2036) {
				DialogUtils.showCropDialog(getContext(), select,
						5);
				return;
			} else if (requestType == 8) {
				DialogUtils.showCropDialog(getContext(), select,
						8);
				return;
			} else {
				DialogUtils.showCropDialog(getContext(), select,
						1);
				return;
			}
		}
	}


	@Override
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		super.setOnDismissListener(listener);
		// Registering a dismiss listener, not the dismissal itself, empties the shared stack and
		// nulls the stored activity.
		DialogStackHolder.dialogStack.clear();
		DialogStackHolder.activity = null;
	}
}
