package com.talvelio.api;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvelio.api.lling.LLingOpenDoorStateListener;

import java.util.ArrayList;
import java.util.List;

/** Records an open's callbacks; await runs the main looper, as the phone would, until one ends it. */
public class Events extends LLingOpenDoorStateListener {

	private final List<String> seen = new ArrayList<String>();

	private synchronized void add(String event) {
		seen.add(event);
	}

	public synchronized List<String> list() {
		return new ArrayList<String>(seen);
	}

	@Override
	public void onFoundDevice(String keySN, String uniqueID, int openMode) {
		add("found:" + openMode);
	}

	@Override
	public void onConnectting(String keySN, String uniqueID, int openMode) {
		add("connecting:" + openMode);
	}

	@Override
	public void onOpenSuccess(String keySN, String uniqueID, int openMode) {
		add("opened:" + openMode);
	}

	@Override
	public void onOpenFaild(int errorCode, int openMode, String keySN, String uniqueID, String message) {
		add("failed:" + errorCode + ":" + openMode);
	}

	@Override
	public void onRunning() {
		add("running");
	}

	/** idles the main looper until an open ends (or 20 s pass), then once more */
	public List<String> await() throws InterruptedException {
		for (int i = 0; i < 1000 && !ended(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return list();
	}

	private synchronized boolean ended() {
		for (String event : seen) {
			if (event.startsWith("opened") || event.startsWith("failed")) {
				return true;
			}
		}
		return false;
	}
}
