/*
 * Serializable baby record: ID, name, birthday, sex, portrait and owning user. Each field has long
 * and short accessor names that share one value, and every string starts as "" rather than null.
 */
package com.cynetra.bshow.model;

import java.io.Serializable;

/**
 * 宝宝信息。
 */
public class BabyInfo implements Serializable {
	private int babyId;
	private String babyName = "";
	/**
	 * The birthday is kept as the text given, with no parsing or validation here.
	 */
	private String babyBirthday = "";
	/**
	 * babySex is an int code that this class only stores. getBabySex and getSex read it, and
	 * setBabySex and setSex write it.
	 */
	private int babySex;
	/**
	 * babyHeadData is returned by six getters, including getUploadFieldName, and written by three
	 * setters. For example, setPortrait("a.jpg") makes getHeadPath() return "a.jpg".
	 */
	private String babyHeadData = "";
	private String userId = "";

	public int getBabyId() {
		return babyId;
	}

	public int getId() {
		return babyId;
	}

	public void setBabyId(int babyId) {
		this.babyId = babyId;
	}

	public void setId(int id) {
		this.babyId = id;
	}

	public String getBabyName() {
		return babyName;
	}

	public String getName() {
		return babyName;
	}

	public void setBabyName(String babyName) {
		this.babyName = babyName;
	}

	public void setName(String name) {
		this.babyName = name;
	}

	public String getBabyBirthday() {
		return babyBirthday;
	}

	public String getBirthday() {
		return babyBirthday;
	}

	public void setBabyBirthday(String babyBirthday) {
		this.babyBirthday = babyBirthday;
	}

	public void setBirthday(String birthday) {
		this.babyBirthday = birthday;
	}

	public int getBabySex() {
		return babySex;
	}

	public int getSex() {
		return babySex;
	}

	public void setBabySex(int babySex) {
		this.babySex = babySex;
	}

	public void setSex(int sex) {
		this.babySex = sex;
	}

	public String getBabyHeadData() {
		return babyHeadData;
	}

	public String getHead() {
		return babyHeadData;
	}

	public String getHeadFileName() {
		return babyHeadData;
	}

	public String getHeadPath() {
		return babyHeadData;
	}

	public String getPortrait() {
		return babyHeadData;
	}

	public String getUploadFieldName() {
		return babyHeadData;
	}

	public void setBabyHeadData(String babyHeadData) {
		this.babyHeadData = babyHeadData;
	}

	public void setHead(String head) {
		this.babyHeadData = head;
	}

	public void setPortrait(String portrait) {
		this.babyHeadData = portrait;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
