/*
 * Response holding a list of babies, built by adding entries one at a time or by replacing the
 * whole list.
 */
package com.cynetra.bshow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 宝宝列表的应答。
 */
public class BabyListResponse extends BaseResponse {
	private ArrayList<BabyInfo> babies = new ArrayList<BabyInfo>();

	public void addBaby(BabyInfo babyInfo) {
		babies.add(babyInfo);
	}

	public void clearBabies() {
		babies.clear();
	}

	public List<BabyInfo> getBabies() {
		return babies;
	}

	/**
	 * setBabies copies the given list into a new ArrayList, so later changes to the argument don't
	 * show here; a null argument makes the copy throw. setList keeps the caller's list itself.
	 */
	public void setBabies(List<BabyInfo> babies) {
		this.babies = new ArrayList<BabyInfo>(babies);
	}

	public ArrayList<BabyInfo> getList() {
		return babies;
	}

	public void setList(ArrayList<BabyInfo> list) {
		this.babies = list;
	}
}
