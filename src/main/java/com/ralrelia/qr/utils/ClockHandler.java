/*
 * Lazily creates one shared VirtualClock behind a singleton. loadTime starts its calibration
 * timer, and getBeiJingTime returns its calibrated time, or local system time until calibration
 * succeeds.
 */
package com.ralrelia.qr.utils;

/**
 * 服务器与本地时间差异调整
 */
public class ClockHandler {
	/**
	 * volatile is needed so the double-checked locking in getSingle publishes a fully built
	 * instance.
	 */
	private static volatile ClockHandler instance = null;
	private static VirtualClock virtualClock = null;

	private ClockHandler() {
		virtualClock = new VirtualClock();
	}

	/**
	 * @return 单例
	 */
	public static ClockHandler getSingle() {
		if (instance == null) {
			synchronized (ClockHandler.class) {
				if (instance == null) {
					instance = new ClockHandler();
				}
			}
		}
		return instance;
	}

	/**
	 * 加载服务器时间差
	 */
	public void loadTime() {
		virtualClock.startTimer();
	}

	/**
	 * @return 当前服务器时间
	 */
	public long getBeiJingTime() {
		return virtualClock.getTime();
	}

}
