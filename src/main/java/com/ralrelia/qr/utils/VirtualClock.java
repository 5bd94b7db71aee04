/*
 * Keeps a server-calibrated clock. A timer ticks once a second, fetches a timestamp over HTTP when
 * calibration is due, and counts seconds since the last fetch. getTime adds those seconds to the
 * fetched timestamp once a fetch has succeeded, and otherwise returns local system time. The
 * fields are volatile because the timer thread writes them while callers read them.
 */
package com.ralrelia.qr.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 虚拟与服务器时间差异管理
 */
public class VirtualClock {

	private Timer clickTimer;
	private ClickTask clickTask;
	private volatile long clickTime;// ms
	private volatile int delay = 0;
	private volatile boolean isUpdate = false;

	/**
	 * 构造方法
	 */
	public VirtualClock() {
		clickTime = System.currentTimeMillis();
	}

	/**
	 * 获取服务器当前时间
	 */
	private void calibrationTime() throws IOException {
		String result = "";
		BufferedReader in = null;
		try {
			// The endpoint comes from the lling.time.url system property, with a built-in default.
			String urlNameString = System.getProperty("lling.time.url",
					"http://203.0.113.10:8889/cgi-bin/public/getCurrentTime");
			URL realUrl = new URL(urlNameString);
			// 打开和URL之间的连接
			URLConnection connection = realUrl.openConnection();
			// 设置通用的请求属性
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 建立实际的连接
			connection.connect();
			connection.getHeaderFields();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String line;
			while ((line = in.readLine()) != null) {
				result += line;
			}
			// A response without a usable timestamp yields local time here yet still sets
			// isUpdate, so getTime then counts from that local moment.
			clickTime = parseRemoteTime(result);
			delay = 0;
			isUpdate = true;// 更新flag
		} catch (Exception e) {
			e.printStackTrace();
			isUpdate = false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * 解析时间戳
	 * 
	 * @param json
	 * @return
	 */
	private long parseRemoteTime(String json) {
		if (json != null) {
			JsonParseUtil parse = JsonParseUtil.getSingle();
			String str = parse.getJsonString(json, "statusCode");
			if (str != null) {
				if (Integer.valueOf(str) == 1) {
					str = parse.getJsonObjectString(json, "responseResult");
					long timestamp = parse.getJsonLong(str, "timestamp");
					if (timestamp > 0) {
						return timestamp;
					}
				}
			}
		}
		return System.currentTimeMillis();
	}

	/**
	 * 开启计数器
	 */
	public void startTimer() {
		// Clearing isUpdate first makes the first tick calibrate and keeps getTime on local time
		// until then.
		isUpdate = false;
		stopTimer();
		clickTimer = new Timer("TIEMR_CLOCK");
		clickTask = new ClickTask();
		clickTimer.schedule(clickTask, 0, 1000L);
	}

	/**
	 * 停止计数器
	 */
	public void stopTimer() {
		// clickTask is non-null whenever clickTimer is, because startTimer sets both together.
		if (clickTimer != null) {
			clickTimer.purge();
			clickTimer.cancel();
			clickTimer = null;

			clickTask.cancel();
			clickTask = null;
		}
	}

	/**
	 * 设置时间
	 * 
	 * @param clickTime
	 */
	public void setClickTime(long clickTime) {
		this.clickTime = clickTime;
		// Resetting delay to 0 makes the next tick recalibrate and overwrite this value.
		this.delay = 0;
	}

	/**
	 * 返回更新过的时间
	 * 
	 * @return
	 */
	public long getTime() {
		if (isUpdate) {
			// Example: with clickTime 1,000,000 ms and delay 5, getTime returns 1,005,000 ms.
			return clickTime + (delay * 1000L);
		} else {
			return System.currentTimeMillis();
		}
	}

	/**
	 * 定时Task，每秒计数一次，未校正时获取服务器时间
	 */
	private class ClickTask extends TimerTask {
		public void run() {
			// Calibration sets delay to 0 and this tick then raises it to 1, so after one success
			// later ticks only count until a failure or setClickTime.
			if (delay == 0 || !isUpdate)
				try {
					calibrationTime();
				} catch (IOException e) {
					e.printStackTrace();
				}
			// The counter also grows after a failed fetch, but getTime ignores it while isUpdate
			// is false.
			delay++;
		}
	}

	SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

	/**
	 * Starts the timer and prints the clock every four seconds, without ever stopping.
	 */
	public static void main(String[] args) {
		VirtualClock clock = new VirtualClock();
		SimpleDateFormat formate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
		Date date = null;
		clock.startTimer();
		while (true) {
			date = new Date(clock.getTime());
			System.out.println(formate.format(date));
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

	}

}
