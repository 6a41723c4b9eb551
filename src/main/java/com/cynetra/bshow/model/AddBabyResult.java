/*
 * Server response carrying the ID assigned to a newly added baby, along with the inherited return
 * code.
 */
package com.cynetra.bshow.model;

/**
 * 添加宝宝的应答：新宝宝的ID。
 */
public class AddBabyResult extends BaseResponse {
	private int babyId;

	public int getBabyId() {
		return babyId;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}
}
