/*
 * Response to liking an art item. Besides the return code it stores a user, a baby, an art ID and
 * a favorite count.
 */
package com.cynetra.bshow.model;

/**
 * 赞作品的应答。
 */
public class ApiResult extends BaseResponse {
	private String userId = "";
	private int babyId;
	private int artId;
	private int favoriteCount;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	/**
	 * getId returns the art ID, not the baby or user ID.
	 */
	public int getId() {
		return artId;
	}

	public void setArtId(int artId) {
		this.artId = artId;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}
}
