/*
 * Holds one image URL string for a goods gallery, null until set.
 */
package com.obtevo.app.info.goods;

public class GoodsGalleryInfo {

	private String img_url;

	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

}
