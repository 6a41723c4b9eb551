/*
 * Finds the device's position from two sources at once, the Baidu location client and Android's
 * GPS and network providers, and reports a GpsBean to the caller's Handler as message what 0. A
 * Baidu result carries its own address and is sent at once. A system fix is written into the
 * shared gpsInfo, then AddressQueryTask fetches the address on a worker thread, and
 * HttpFinishedHandler copies it into gpsInfo and forwards it. startLocation resets the located
 * flags before starting both sources, stop ends both, and release drops the handler so later
 * results are ignored.
 */
package com.cynetra.bshow.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cynetra.bshow.app.AppLog;
import com.cynetra.bshow.model.GpsBean;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.lang.ref.WeakReference;

/**
 * GPS、Network定位
 */
public final class GpsLocationManager {

	private LocationManager locationManager;

	/**
	 * Non-null only while updates from that provider are registered; the start and stop methods
	 * check it so that no listener is registered twice.
	 */
	private SystemLocationListener gpsListener;

	private SystemLocationListener networkListener;

	/**
	 * Holds the manager through a WeakReference so queued messages do not keep it alive, and drops
	 * messages that arrive after it is collected; the constructor creates this handler, so the
	 * manager must be built on a thread that has a Looper.
	 */
	static final class HttpFinishedHandler extends Handler {

		private WeakReference<GpsLocationManager> ownerRef;

		public HttpFinishedHandler(GpsLocationManager owner) {
			ownerRef = new WeakReference<GpsLocationManager>(owner);
		}

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);

			GpsLocationManager owner = ownerRef.get();
			if (owner != null) {
				AppLog.debug("GPSLocationManager", "[HttpFinishedHandler handleMessage] msg.what : " + msg.what);
				// what 1 means AddressQueryTask has stored owner.address; what 0 means the lookup
				// threw.
				switch (msg.what) {
				case 0:
					handleHttpFailed();
					break;
				case 1:
					handleHttpGetAddressFinished(owner);
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Handle get address failed.
		 */
		private void handleHttpFailed() {
			AppLog.debug("GPSLocationManager", "[handleHttpFailed] get address failed.");
		}

		/**
		 * 处理根据根据经纬度获取到的地址
		 * 
		 * @param owner
		 */
		private void handleHttpGetAddressFinished(GpsLocationManager owner) {
			AppLog.debug("GPSLocationManager", "[handleHttpGetAddressFinished] get address success.");
			// 成功获取地址，解析数据
			owner.gpsInfo.setAddress(owner.address);
			AppLog.debug("GPSLocationManager", "[handleHttpGetAddressFinished] mGPSBean="
					+ owner.gpsInfo.toString());
			if (owner.handler != null) {
				Message message = Message.obtain();
				message.what = 0;
				message.obj = owner.gpsInfo;
				owner.handler.sendMessage(message);
			}
		}
	}

	/**
	 * Package-private so that AddressQueryTask can post its results here.
	 */
	HttpFinishedHandler httpHandler;

	private LocationClient baiduClient;
	private BaiduLocationListener baiduListener;

	/**
	 * Written by AddressQueryTask on its worker thread and read by HttpFinishedHandler when
	 * message 1 arrives.
	 */
	String address;

	private GpsBean gpsInfo = new GpsBean();

	Activity activity = null;

	/**
	 * Null after release; every listener, and HttpFinishedHandler, checks it before sending
	 * anything.
	 */
	private Handler handler;

	private boolean systemLocated;
	private boolean baiduLocated;
	private boolean stopped;

	public GpsLocationManager(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		// The constructor already registers the Baidu listener, so startBaiduLocation only needs
		// to set options and call start.
		this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		this.httpHandler = new HttpFinishedHandler(this);

		baiduClient = new LocationClient(activity.getApplicationContext());
		baiduListener = new BaiduLocationListener();
		baiduClient.setAK("BAIDU_AK_PLACEHOLDER");
		baiduClient.registerLocationListener(baiduListener);
	}

	/**
	 * 根据经纬度获取实际地址
	 * 
	 * @param latitude
	 *            维度
	 * @param longitude
	 *            经度
	 */
	public final void queryAddress(final double latitude, final double longitude) {
		AppLog.debug("GPSLocationManager", "[queryAddressByGoogle] lat=" + latitude + "; lon="
				+ longitude);
		// Each call starts a new thread, so fixes that come in quick succession run separate
		// lookups whose results may arrive in any order.
		new Thread(new AddressQueryTask(this, latitude, longitude)).start();
	}

	/**
	 * 获取GPS开关状态
	 * 
	 * @return
	 */
	public final boolean isGpsEnabled() {
		boolean open = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		AppLog.debug("GPSLocationManager", "[getGPSState] open=" + open);
		return open;
	}

	/**
	 * 获取最后一次GPS定位的经纬度
	 * 
	 * @return
	 */
	public final boolean useLastGpsLocation() {
		// Leaves gpsInfo unchanged and returns false when the provider has no cached fix;
		// otherwise it starts an address lookup and returns true before that lookup finishes.
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null) {
			gpsInfo.setLatitude(location.getLatitude());
			gpsInfo.setLongitude(location.getLongitude());
			queryAddress(gpsInfo.getLatitude(), gpsInfo.getLongitude());
			return true;
		}

		return false;
	}

	/**
	 * 获取最后一次Network定位的经纬度
	 * 
	 * @return
	 */
	public final boolean useLastNetworkLocation() {
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null) {
			gpsInfo.setLatitude(location.getLatitude());
			gpsInfo.setLongitude(location.getLongitude());
			queryAddress(gpsInfo.getLatitude(), gpsInfo.getLongitude());
			return true;
		}

		return false;
	}

	/**
	 * 获取百度地图的经纬度和地址信息
	 */
	public final void startBaiduLocation() {
		final LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll");
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setAddrType("all");
		option.setScanSpan(0);
		option.setPriority(1);
		option.disableCache(true); // 禁止启用缓存定位
		baiduClient.setLocOption(option);
		baiduClient.start();
	}

	/**
	 * 停止百度地图定位
	 */
	public final void stopBaiduLocation() {
		baiduClient.stop();
	}

	public final void startSystemLocationUpdates() {
		if (gpsListener == null) {
			gpsListener = new SystemLocationListener();
			// Updates come at most every 60000 ms with no minimum distance; the null check keeps a
			// second start from registering another listener.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					60000L, 0.0F,
					gpsListener);
		}
		if (networkListener == null) {
			networkListener = new SystemLocationListener();
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
					60000L, 0.0F,
					networkListener);
		}
	}

	public final void stopSystemLocationUpdates() {
		if (gpsListener != null) {
			locationManager.removeUpdates(gpsListener);
			// Clearing the field lets a later startSystemLocationUpdates register a new listener.
			gpsListener = null;
		}
		if (networkListener != null) {
			locationManager.removeUpdates(networkListener);
			networkListener = null;
		}
	}

	/**
	 * 同时启动百度定位和系统定位
	 */
	public final void startLocation() {
		// The flags are reset before the sources start, so fixes from an earlier run are not
		// counted.
		systemLocated = false;
		baiduLocated = false;
		stopped = false;
		startBaiduLocation();
		startSystemLocationUpdates();
	}

	/**
	 * 停止百度定位和系统定位
	 */
	public final void stop() {
		stopSystemLocationUpdates();
		stopBaiduLocation();
		// Set only here and cleared only by startLocation.
		stopped = true;
	}

	/**
	 * 释放：此后的定位结果不再发给调用者
	 */
	public final void release() {
		// Fixes and address results that arrive after this call are dropped, but location updates
		// keep running until stop is called.
		handler = null;
	}

	/**
	 * 再请求一次百度定位，不停止定位
	 */
	public final void requestLocation() {
		// Rebuilds the same options and calls start again on the client that is already
		// registered.
		startBaiduLocation();
	}

	/**
	 * 定位超时：使用最后一次GPS定位，没有则使用最后一次Network定位
	 */
	public final void handleTimeout() {
		// Uses the cached network fix only when there is no cached GPS fix; if neither exists,
		// nothing is sent.
		if (!useLastGpsLocation()) {
			useLastNetworkLocation();
		}
	}

	public final boolean isSystemLocated() {
		return systemLocated;
	}

	public final boolean isBaiduLocated() {
		return baiduLocated;
	}

	public final boolean isLocated() {
		// True once either source has delivered a fix since the last startLocation.
		return systemLocated || baiduLocated;
	}

	public final boolean isStopped() {
		return stopped;
	}

	final class SystemLocationListener implements LocationListener {

		@Override
		public final void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public final void onProviderEnabled(String provider) {
		}

		@Override
		public final void onProviderDisabled(String provider) {
		}

		@Override
		public final void onLocationChanged(Location location) {
			AppLog.debug("GPSLocationManager", "[onLocationChanged]");
			if (handler != null) {
				// systemLocated is set only while a handler is attached, so fixes that arrive
				// after release do not count.
				systemLocated = true;
				gpsInfo.setLatitude(location.getLatitude());
				gpsInfo.setLongitude(location.getLongitude());
				queryAddress(gpsInfo.getLatitude(), gpsInfo.getLongitude());
			}
		}
	}

	final class BaiduLocationListener implements BDLocationListener {

		@Override
		public final void onReceiveLocation(BDLocation location) {
			AppLog.debug("GPSLocationManager", "[onReceiveLocation]");
			// Unlike a system fix, a Baidu result builds its own GpsBean with Baidu's address and
			// is sent directly, without touching gpsInfo or running a lookup.
			if ((location != null) && (handler != null)) {
				baiduLocated = true;
				GpsBean gpsBean = new GpsBean();
				gpsBean.setLatitude(location.getLatitude());
				gpsBean.setLongitude(location.getLongitude());
				gpsBean.setAddress(location.getAddrStr());

				Message message = Message.obtain();
				message.what = 0;
				message.obj = gpsBean;
				handler.sendMessage(message);
			}
		}

		@Override
		public final void onReceivePoi(BDLocation location) {
			AppLog.debug("GPSLocationManager", "[onReceivePoi]");
			// Sends the same kind of message as onReceiveLocation but leaves baiduLocated
			// unchanged.
			if ((location != null) && (handler != null)) {
				GpsBean gpsBean = new GpsBean();
				gpsBean.setLatitude(location.getLatitude());
				gpsBean.setLongitude(location.getLongitude());
				gpsBean.setAddress(location.getAddrStr());

				Message message = Message.obtain();
				message.what = 0;
				message.obj = gpsBean;
				handler.sendMessage(message);
			}
		}
	}
}
