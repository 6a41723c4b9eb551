/*
 * Plain holder for one location fix, filled through setters and read through getters. Numbers
 * start at 0 and the address starts as "".
 */
package com.cynetra.bshow.model;

/**
 * 一次定位的结果：经纬度、精度和地址。
 */
public class GpsBean {
	/**
	 * Coordinates are stored here as doubles, unlike ArtInfo, which keeps them as text.
	 */
	private double latitude;
	private double longitude;
	private float accuracy;
	private String address = "";

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
