/*
 * Plain data holder for one album: name, image count, index, path, a selection flag and its
 * PhotoItem list.
 */
package com.quavatro.ingkee.v1.ui.dialog.pickimage.album;

import java.util.ArrayList;

public class PhotoAlbum {
	public String name;
	public int imageCount;
	public int index;
	public String path;
	public boolean selected = false;
	public ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	public PhotoAlbum(String name) {
		this.name = name;
	}
	public PhotoAlbum() {}
}
