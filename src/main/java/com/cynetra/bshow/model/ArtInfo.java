/*
 * Serializable record of one art item as the server sends it: image and thumbnail file names, an
 * audio file name, description, time, counters, the owning user and baby, and a location. Many
 * getters and setters are aliases that read or write the same field, so a value set under one name
 * shows under all the others. Every string field starts as "", so a value is null only if a setter
 * was passed null.
 */
package com.cynetra.bshow.model;

import java.io.Serializable;

/**
 * 作品信息：图片、语音、描述以及所属宝宝。
 */
public class ArtInfo implements Serializable {
	/**
	 * artId is returned by both getArtId and getId.
	 */
	private int artId;
	private String artName = "";
	private String artDescription = "";
	private String artTime = "";
	private int commentCount;
	/**
	 * favoriteCount backs four getters (favorite, favor, good, like) and three setters. For
	 * example, setLikeCount(5) makes getGoodCount() return 5.
	 */
	private int favoriteCount;
	/**
	 * artData holds the image file name. getImageFile, getImageFileName and getPictureName all
	 * return it, and setImageName replaces it.
	 */
	private String artData = "";
	/**
	 * setCoverName writes this same field, so the cover and the thumbnail are one value.
	 */
	private String artDataThumb = "";
	private String userId = "";
	private int babyId;
	/**
	 * Latitude, longitude and distance are kept as the text received; this class does no numeric
	 * conversion.
	 */
	private String latitude = "";
	private String longitude = "";
	private String distance = "";
	private String babyName = "";
	/**
	 * babyHeadData is the baby's portrait file name, returned by all three portrait getters.
	 */
	private String babyHeadData = "";
	/**
	 * artAudioData is shared by five audio getters and two setters, so setAudioName("a.amr") makes
	 * getAudioFile() return "a.amr".
	 */
	private String artAudioData = "";

	public int getArtId() {
		return artId;
	}

	public int getId() {
		return artId;
	}

	public void setArtId(int artId) {
		this.artId = artId;
	}

	public String getArtName() {
		return artName;
	}

	public void setArtName(String artName) {
		this.artName = artName;
	}

	public String getArtDescription() {
		return artDescription;
	}

	public String getDescription() {
		return artDescription;
	}

	public void setArtDescription(String artDescription) {
		this.artDescription = artDescription;
	}

	public String getArtTime() {
		return artTime;
	}

	public String getCreateTime() {
		return artTime;
	}

	public void setArtTime(String artTime) {
		this.artTime = artTime;
	}

	/**
	 * setCreateTime and setArtTime both write artTime, so whichever runs last decides what
	 * getArtTime and getCreateTime return.
	 */
	public void setCreateTime(String createTime) {
		this.artTime = createTime;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}

	public int getFavorCount() {
		return favoriteCount;
	}

	public int getGoodCount() {
		return favoriteCount;
	}

	public int getLikeCount() {
		return favoriteCount;
	}

	public void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	public void setFavorCount(int favorCount) {
		this.favoriteCount = favorCount;
	}

	public void setLikeCount(int likeCount) {
		this.favoriteCount = likeCount;
	}

	public String getArtData() {
		return artData;
	}

	public String getImageFile() {
		return artData;
	}

	public String getImageFileName() {
		return artData;
	}

	public String getPictureName() {
		return artData;
	}

	public void setArtData(String artData) {
		this.artData = artData;
	}

	public void setImageName(String imageName) {
		this.artData = imageName;
	}

	public String getArtDataThumb() {
		return artDataThumb;
	}

	public void setArtDataThumb(String artDataThumb) {
		this.artDataThumb = artDataThumb;
	}

	public void setCoverName(String coverName) {
		this.artDataThumb = coverName;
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

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBabyName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public String getBabyHeadFileName() {
		return babyHeadData;
	}

	public String getBabyPortrait() {
		return babyHeadData;
	}

	public String getPortraitName() {
		return babyHeadData;
	}

	public void setBabyHeadData(String babyHeadData) {
		this.babyHeadData = babyHeadData;
	}

	public String getArtAudioData() {
		return artAudioData;
	}

	public String getAudio() {
		return artAudioData;
	}

	public String getAudioFile() {
		return artAudioData;
	}

	public String getAudioFileName() {
		return artAudioData;
	}

	public String getAudioName() {
		return artAudioData;
	}

	public void setArtAudioData(String artAudioData) {
		this.artAudioData = artAudioData;
	}

	public void setAudioName(String audioName) {
		this.artAudioData = audioName;
	}
}
