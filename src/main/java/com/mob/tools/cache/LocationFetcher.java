/*
 * Fetches one location fix, blocking the caller until a fix arrives, the enabled providers time
 * out or give up, or the looper is stopped. getLocation stores the settings and waits on this
 * object. On the handler thread, message 0 starts GPS updates, or network updates when GPS is off
 * or not requested, and message 1 fires when a provider's time is up, moving from GPS to network
 * and then ending. Both the listener and stopLooper call notifyAll and quit the handler's looper,
 * after which the handler no longer runs, so one instance serves one getLocation call.
 */
package com.mob.tools.cache;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mob.tools.HandlerThreads;
import com.mob.tools.ToolsLog;

/** 地理位置信息 */
public class LocationFetcher {

	/** 地理位置管理器 */
	private LocationManager locationManager;

	/** 系统服务 */
	private ServiceManager serviceManager;

	/**  gps定位超时秒数 */
	private int gpsInterval;

	/**  network定位超时秒数 */
	private int networkInterval;

	/**
	 * Receives message 0 to start requesting and message 1 for a provider timeout.
	 */
	private Handler handler;
	/**
	 * One listener serves both providers, so a single removeUpdates detaches whichever one is
	 * active.
	 */
	private LocationListener locationListener;

	/**  gps当前是否刷新 */
	private boolean gpsActive;

	/**  network当前是否刷新 */
	private boolean networkActive;

	/**  位置信息 */
	private Location location;
	

	public LocationFetcher() {
		handler = HandlerThreads.newHandler("h", createCallback());
		createListener();
	}

	private Handler.Callback createCallback() {
		return new Handler.Callback() {

			// Without the fine-location permission, or on any error, the looper is stopped and the
			// waiter woken with no fix.
			public boolean handleMessage(Message msg) {
				try {
					if (serviceManager.checkPermission(
							Manifest.permission.ACCESS_FINE_LOCATION)) {
						if (msg.what == 0) {
							requestUpdates();
						} else {	
							if (gpsActive) {
								switchToNetwork();
							} else if (networkActive) {
								if (locationManager != null) {
									locationManager.removeUpdates(locationListener);
								}
								stopLooper();
							}
						}
					} else {
						stopLooper();
					}
				} catch(Throwable t) {
					ToolsLog.getInstance().debug(t);
					stopLooper();
				}
				return false;
			}

		};
	}

	/**
	 * Wakes the thread waiting in getLocation and quits the looper; location is left untouched, so
	 * a timeout with no fix returns null.
	 */
	private void stopLooper() {
		try {
			synchronized (this) {
				notifyAll();
			}
			handler.getLooper().quit();
		} catch (Throwable t) {
			ToolsLog.getInstance().debug(t);
		}
	}

	private void createListener() {
		locationListener = new LocationListener() {

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			// The first fix ends the fetch: updates are removed, the fix is stored and the waiter
			// woken under the lock getLocation waits on, then quitting the looper drops any
			// pending timeout message.
			public void onLocationChanged(Location location) {
				try {
					synchronized (LocationFetcher.this) {
						try {
							locationManager.removeUpdates(this);
						} catch(Throwable t) {
							ToolsLog.getInstance().debug(t);
						}
						LocationFetcher.this.location = location;
						LocationFetcher.this.notifyAll();
					}
					handler.getLooper().quit();
				} catch(Throwable t) {
					ToolsLog.getInstance().debug(t);
				}
			}

		};

	}

	/**
	 * An interval of 0 disables that provider, a positive one is a timeout in seconds, and a
	 * negative one listens with no timeout; gpsInterval 10, for example, posts message 1 after
	 * 10000 ms, and network is reached only through that timeout.
	 */
	private void requestUpdates() {
		boolean gps = gpsInterval != 0;
		boolean network = networkInterval != 0 ;
		long minTime = 1000;		
		float minDistance = 0;
		if (locationManager != null) {
			if (gps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				gpsActive = true;
				try {
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
							minTime, minDistance, locationListener);
					if (gpsInterval > 0) {
						handler.sendEmptyMessageDelayed(1, gpsInterval * 1000);
					}
					return;
				} catch (Throwable t) {
					ToolsLog.getInstance().warn(t);
					// A failed GPS request counts as an immediate timeout, which moves on to
					// network.
					handler.sendEmptyMessage(1);
					return;
				}
			}
			if (network && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				networkActive = true;
				try {
					locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
							minTime, minDistance, locationListener);
					if (networkInterval > 0) {
						handler.sendEmptyMessageDelayed(1, networkInterval * 1000);
					}
					return;
				} catch (Throwable t) {
					ToolsLog.getInstance().warn(t);
					// A failed network request sends message 1 at once, which removes updates and
					// ends the fetch.
					handler.sendEmptyMessage(1);
					return;
				}
			}
		}
		// No location manager or no usable provider: the fetch ends at once with no fix.
		stopLooper();
	}

	/**
	 * Runs on a GPS timeout: drops the GPS listener and either starts network updates with their
	 * own timeout or ends the fetch.
	 */
	private void switchToNetwork() {
		long minTime = 1000;		
		float minDistance = 0;
		boolean network = networkInterval != 0;

		locationManager.removeUpdates(locationListener);
		gpsActive = false;
		if (network && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			networkActive = true;
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
					minTime, minDistance, locationListener);
			if (networkInterval > 0) {
				handler.sendEmptyMessageDelayed(1, networkInterval * 1000);
			}
		} else {
			stopLooper();
		}
	}

	public Location getLocation(Context context, int gpsInterval,
			int networkInterval, boolean returnLastKnownLocation) throws InterruptedException {
		serviceManager = ServiceManager.getInstance(context);
		this.gpsInterval = gpsInterval;
		this.networkInterval = networkInterval;

		locationManager = (LocationManager) serviceManager.getSystemService(
				Context.LOCATION_SERVICE);
		// Without a location service nothing is posted and the call returns at once.
		if (locationManager == null) {
			return null;
		}

		synchronized (this) {
			// Message 0 is posted while the lock is held and wait releases it, so a wake-up from
			// stopLooper or the listener, which both need this lock, cannot come before the wait
			// begins.
			handler.sendEmptyMessageDelayed(0, 50);
			wait();
		}

		// Only when no fix came in: the last known GPS fix is used, then the network one, and
		// either may be null.
		if (location == null && returnLastKnownLocation) {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}

		return location;
	}

}
