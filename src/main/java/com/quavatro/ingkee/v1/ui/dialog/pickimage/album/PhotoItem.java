/*
 * Plain data holder for one image entry: an id, a file path and a selection flag.
 */
package com.quavatro.ingkee.v1.ui.dialog.pickimage.album;

public class PhotoItem
{
	public int id;
	public String path;
	public boolean selected = false;
	public PhotoItem(int id, String path) {
		this.id = id;
		this.path = path;
	}
	public PhotoItem() {}
}
