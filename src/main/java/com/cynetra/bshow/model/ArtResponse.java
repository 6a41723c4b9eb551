/*
 * Response to publishing an art item, holding the ArtInfo passed to setArtInfo.
 */
package com.cynetra.bshow.model;

/**
 * 发布作品的应答。
 */
public class ArtResponse extends BaseResponse {
	private ArtInfo artInfo;

	public void setArtInfo(ArtInfo artInfo) {
		this.artInfo = artInfo;
	}
}
