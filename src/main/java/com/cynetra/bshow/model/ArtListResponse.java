/*
 * Art list response: the server's total count and page size, plus the art items collected in one
 * list.
 */
package com.cynetra.bshow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品列表的应答。
 */
public class ArtListResponse extends BaseResponse {
	private int totalCount;
	private int pageSize;
	private ArrayList<ArtInfo> arts = new ArrayList<ArtInfo>();

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * addArt appends to the same list that getArts, getArtList and getList return. Those getters
	 * hand out the live list, not a copy, so callers' edits change this response.
	 */
	public void addArt(ArtInfo artInfo) {
		arts.add(artInfo);
	}

	public void clearArts() {
		arts.clear();
	}

	public List<ArtInfo> getArts() {
		return arts;
	}

	public List<ArtInfo> getArtList() {
		return arts;
	}

	public ArrayList<ArtInfo> getList() {
		return arts;
	}

	/**
	 * setList keeps the caller's list object itself, so later changes made through that reference
	 * show here.
	 */
	public void setList(ArrayList<ArtInfo> list) {
		this.arts = list;
	}
}
