/*
 * Public entry point for opening doors and building QR codes. doOpenDoor hands the config and
 * listener to the shared OpenDoorHelper on a new thread and returns at once. createUserQR
 * delegates to LLingQRHelper. createDoorControlQR keeps only V3 keys for a door-control QR and
 * falls back to a user QR when no key qualifies.
 */
package com.talvelio.api.lling;

import android.content.Context;

import com.talvelio.api.lling.utils.Constants;
import com.talvelio.api.lling.utils.L;
import com.talvelio.api.lling.utils.MethodUtils;
import com.ralrelia.crash.CrashHandler;
import com.ralrelia.qr.handler.LLingQRHelper;
import com.ralrelia.qr.handler.QRUtils;

import java.util.ArrayList;
import java.util.List;

public class LLingOpenDoorHandler {
	private static LLingOpenDoorHandler instance = null;
	private LLingQRHelper qrHelper = null;
	private OpenDoorHelper openDoorHelper = null;
	private Context context = null;

	private LLingOpenDoorHandler(Context context) {
		qrHelper = new LLingQRHelper(context);
		openDoorHelper = OpenDoorHelper.getSingle(context);
		this.context = context;
		if (L.isDebug)
			CrashHandler.getInstance().init(context);
	}

	/**
	 * Builds the instance lazily under a class lock; a null Context before creation yields null.
	 */
	public static LLingOpenDoorHandler getSingle(Context context) {
		if (instance == null && context != null) {
			synchronized (LLingOpenDoorHandler.class) {
				if (instance == null && context != null) {
					instance = new LLingOpenDoorHandler(context);
				}
			}
		}
		return instance;
	}

	public void doOpenDoor(final LLingOpenDoorConfig config,
			final LLingOpenDoorStateListener listener) {
		doRunOpenDoorThread(config, listener);
	}

	private void doRunOpenDoorThread(final LLingOpenDoorConfig config,
			final LLingOpenDoorStateListener listener) {
		// Each call starts its own thread; OpenDoorHelper answers an overlapping call with
		// onRunning.
		new Thread(new Runnable() {
			public void run() {
				openDoorHelper.openDoor(config, listener);
			}
		}, "THREAD_OD").start();
	}

	public String createUserQR(LLingOpenDoorConfig config, int validDuration) {
		return qrHelper.createQR(config, validDuration);
	}

	public String createDoorControlQR(String llingId, List<String> keys,
			int validTime, int validCount, int authLevel, String encryptKey) {
		List<String> newKeys = new ArrayList<String>();
		if (keys != null) {
			for (String k : keys) {
				if (MethodUtils.isV3Key(k)) {
					newKeys.add(k);
					L.i("V3 key:" + k);
				}
			}
		}
		if (newKeys.size() > 0) {
			return QRUtils.createDoorControlQR(context, llingId, newKeys,
					validTime, validCount, authLevel, encryptKey);
		} else {
			// Example: keys [a, b] with no V3 key give a WiFi user QR over both keys with a
			// duration of 3. An empty list also takes this path with no keys, while a null list
			// returns null.
			if (keys != null) {
				// no V3 keys: fall back to a WIFI (type 2) user QR
				LLingOpenDoorConfig config = new LLingOpenDoorConfig(
						Constants.OPENDOOR_TYPE_WIFI, keys.toArray(new String[keys.size()]));
				return createUserQR(config, 3);
			} else
				return null;
		}
	}
}
