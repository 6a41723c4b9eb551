/*
 * Response wrapping one BabyInfo. getBabyInfo and getBaby return the same object, which is null
 * until setBabyInfo runs.
 */
package com.cynetra.bshow.model;

/**
 * 宝宝信息的应答。
 */
public class BabyInfoResponse extends BaseResponse {
	private BabyInfo babyInfo;

	public BabyInfo getBabyInfo() {
		return babyInfo;
	}

	public BabyInfo getBaby() {
		return babyInfo;
	}

	public void setBabyInfo(BabyInfo babyInfo) {
		this.babyInfo = babyInfo;
	}
}
