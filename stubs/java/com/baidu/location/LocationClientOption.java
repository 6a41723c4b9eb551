// Stand-in for the Baidu location SDK: the options of a LocationClient, kept as given.
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	String serviceName;
	String addrType;
	int scanSpan;
	int priority;
	boolean cacheDisabled;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void disableCache(boolean disable) {
		this.cacheDisabled = disable;
	}
}
