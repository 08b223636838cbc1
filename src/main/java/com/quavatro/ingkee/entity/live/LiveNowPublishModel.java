/*
 * Describes one started live broadcast: slot, city, creator id, name and image, status flags, and
 * stream, publish and share addresses.
 */
package com.quavatro.ingkee.entity.live;

public class LiveNowPublishModel {

	public int slot;

	public String city;

	public int creator;

	/**
	 * Starts as the empty string, not null.
	 */
	public String id = "";
	// 图片地址
	public String image;
	// 名称
	public String name;
	public int status;

	public int pub_stat;

	// 直播流地址
	public String stream_addr;

	// 是否优化
	public int optimal = 1;

	// 直播流地址
	public String publish_addr;
	// 分享地址
	public String share_addr;

	@Override
	public String toString() {
		// Lists every field, so a field added later must be added here to appear.
		return "LiveNowPublishModel [slot=" + slot + ", city=" + city
				+ ", creator=" + creator + ", id=" + id + ", image=" + image
				+ ", name=" + name + ", status=" + status + ", pub_stat="
				+ pub_stat + ", stream_addr=" + stream_addr + ", optimal="
				+ optimal + ", publish_addr=" + publish_addr + ", share_addr="
				+ share_addr +"]";
	}

}
