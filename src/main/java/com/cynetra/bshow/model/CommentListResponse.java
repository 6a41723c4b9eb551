/*
 * Paged comment list response: the server's total count and page size, plus the comments collected
 * in one list.
 */
package com.cynetra.bshow.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表的应答。
 */
public class CommentListResponse extends BaseResponse {
	private int totalCount;
	private int pageSize;
	private ArrayList<CommentInfo> comments = new ArrayList<CommentInfo>();

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void addComment(CommentInfo commentInfo) {
		comments.add(commentInfo);
	}

	public void clearComments() {
		comments.clear();
	}

	public List<CommentInfo> getComments() {
		return comments;
	}

	/**
	 * getCount is the number of comments held here, which can differ from totalCount. For example,
	 * 10 comments may be held out of 35 in total.
	 */
	public int getCount() {
		return comments.size();
	}
}
