/*
 * An immutable value handed from the download thread to the listener. The sizes are ints, and
 * totalSize is -1 when HttpURLConnection.getContentLength finds no length.
 */
package com.welrerio.ge.bean;

/**
 * One progress snapshot of a download: total size and downloaded size in bytes, average speed in bytes per second.
 */
public class DownBean {
	private final int totalSize;
	private final int downSize;
	private final double speed;

	public DownBean(int totalSize, int downSize, double speed) {
		this.totalSize = totalSize;
		this.downSize = downSize;
		this.speed = speed;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getDownSize() {
		return downSize;
	}

	public double getSpeed() {
		return speed;
	}
}
