/*
 * Shares connectivity state across the app through public static fields, read and written
 * directly.
 */
package com.cynetra.bshow.receiver;

/**
 * Connectivity as NetWorkReceiver keeps it. States: 1 = usable connection, 2 = no usable
 * connection. Types: ConnectivityManager types, -1 = no active network.
 */
public class NetworkState {
	/**
	 * Every field starts at 0 except networkStatus, so before the first broadcast currentState is
	 * neither 1 nor 2.
	 */
	public static int currentState;
	public static int currentType;
	public static int newState;
	public static int newType;
	/** 1 = the app's activity is on top, -1 = not. */
	public static int foregroundState;
	/**
	 * 4 = broadcasts are ignored, -1 or 0 = changes are recorded silently; any other value has
	 * changes reported to AppManager.networkHandler, so it starts at 1.
	 */
	public static int networkStatus = 1;
}
