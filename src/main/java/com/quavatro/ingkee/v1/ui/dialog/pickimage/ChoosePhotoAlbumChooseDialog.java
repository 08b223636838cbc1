/*
 * Shows photo albums in a cancelable, bottom-anchored list dialog and reports the tapped album. A
 * tap marks only that album as selected, refreshes the adapter, dismisses, then calls the listener
 * if one was set. The list reference passed in is kept as is, so the selection flags land on the
 * caller's PhotoAlbum objects.
 */
package com.quavatro.ingkee.v1.ui.dialog.pickimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quavatro.ingkee.R;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.album.PhotoAlbum;
import com.quavatro.ingkee.v1.ui.dialog.pickimage.cell.ChoosePhotoAlbumCell;
import com.quavatro.ingkee.v1.ui.gift.CellAdapter;

import java.util.ArrayList;

public class ChoosePhotoAlbumChooseDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private AlbumSelectListener listener;
	private ListView listView;
	private CellAdapter<PhotoAlbum> adapter;

	private ArrayList<PhotoAlbum> albums;

	@SuppressLint("InlinedApi")
	public ChoosePhotoAlbumChooseDialog(Activity activity,
			ArrayList<PhotoAlbum> albums) {
		super(activity, R.style.BottomShowDialog);

		setContentView(R.layout.dialog_choose_photoalbum);

		Window mWindow = getWindow();
		WindowManager.LayoutParams attrs = mWindow.getAttributes();
		// A no-argument ColorDrawable is transparent, so only the layout's own background shows;
		// the window is sized to its content and pinned to the bottom.
		mWindow.setBackgroundDrawable(new ColorDrawable());
		attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mWindow.setGravity(Gravity.BOTTOM);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		listView = (ListView) findViewById(R.id.listview);

		listView.setDivider(new ColorDrawable(activity.getResources().getColor(R.color.global_black)));
		listView.setDividerHeight(activity.getResources().getDimensionPixelSize(R.dimen.global_line_height));
		listView.setOnItemClickListener(this);

		this.albums = albums;
		adapter = new CellAdapter<PhotoAlbum>(ChoosePhotoAlbumCell.class);
		listView.setAdapter(adapter);
		adapter.setItems(this.albums);
	}

	/**
	 * Makes the selected flag exclusive: with four albums and selectIndex 2, only index 2 ends
	 * true; an index outside the list clears every flag.
	 */
	private void updateSelection(ArrayList<PhotoAlbum> albums, int selectIndex) {
		for (int i = 0; i < albums.size(); i++) {
			PhotoAlbum album = albums.get(i);
			if (i == selectIndex) {
				album.selected = true;
			} else {
				album.selected = false;
			}
		}
	}

	public void setListener(AlbumSelectListener listener) {
		this.listener = listener;
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Any click dismisses the dialog, whatever view it came from.
		dismiss();
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, view, position, id);

		// The album is read before the flags change, and the listener runs after dismiss, so the
		// receiver is called with the chooser already closed.
		PhotoAlbum album = adapter.getItem(position);
		updateSelection(this.albums, position);
		adapter.notifyDataSetChanged();
		dismiss();
		if (listener != null) {
			listener.onAlbumSelected(album);
		}
	}

	public interface AlbumSelectListener {

		void onAlbumSelected(PhotoAlbum album);
	}
}
