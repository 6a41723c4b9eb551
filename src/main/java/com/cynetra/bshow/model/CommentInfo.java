/*
 * One comment on an art item, either text or audio. It carries the commenter's ID, names and
 * avatar, and the IDs of the art, its baby and the art's owner. Aliased accessors share fields,
 * and every string field starts as "", so unset values read as empty.
 */
package com.cynetra.bshow.model;

/**
 * 作品的一条评论（文字或语音）。
 */
public class CommentInfo {
	private int commentId;
	/**
	 * commentContent is also read by getContent and written by setContent.
	 */
	private String commentContent = "";
	/**
	 * commentAudio holds the audio file name. getAudioFile and getAudioFileName return it, and
	 * setAudioFile writes it.
	 */
	private String commentAudio = "";
	private String commentTime = "";
	private String userId = "";
	private int babyId;
	private int artId;
	/**
	 * artUserId and telephone have only setters, so they are stored but cannot be read back
	 * through this class.
	 */
	private String artUserId = "";
	private String telephone = "";
	/**
	 * nickname is written through setNickname but read through getNickName, with a capital N.
	 */
	private String nickname = "";
	private String realName = "";
	private String userName = "";
	/**
	 * userHeadData is exposed to readers as getAvatarFileName.
	 */
	private String userHeadData = "";

	public int getCommentId() {
		return commentId;
	}

	public int getId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public String getContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public void setContent(String content) {
		this.commentContent = content;
	}

	public String getCommentAudio() {
		return commentAudio;
	}

	public String getAudioFile() {
		return commentAudio;
	}

	public String getAudioFileName() {
		return commentAudio;
	}

	public void setCommentAudio(String commentAudio) {
		this.commentAudio = commentAudio;
	}

	public void setAudioFile(String audioFile) {
		this.commentAudio = audioFile;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getBabyId() {
		return babyId;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	public int getArtId() {
		return artId;
	}

	public void setArtId(int artId) {
		this.artId = artId;
	}

	public void setArtUserId(String artUserId) {
		this.artUserId = artUserId;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getNickName() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getRealName() {
		return realName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatarFileName() {
		return userHeadData;
	}

	public void setUserHeadData(String userHeadData) {
		this.userHeadData = userHeadData;
	}
}
