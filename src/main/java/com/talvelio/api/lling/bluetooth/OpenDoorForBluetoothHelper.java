/*
 * Singleton door opener that chooses a Bluetooth operator singleton from the open type and starts
 * it with the devices and result listener. The chosen operator is kept so that cancel reaches
 * whichever operator was started last.
 */
package com.talvelio.api.lling.bluetooth;

import android.content.Context;

import com.talvelio.api.lling.OpenDoorImpl;
import com.talvelio.api.lling.OpenDoorStateListener;
import com.talvelio.api.lling.bluetooth.BLE.AutoBLEOpenOperator;
import com.talvelio.api.lling.bluetooth.BLE.SimpleBLEOpenOperator;
import com.talvelio.api.lling.utils.Constants;
import com.ralrelia.lling.model.LLingDevice;

import java.util.List;

public class OpenDoorForBluetoothHelper implements OpenDoorImpl {

	private static OpenDoorForBluetoothHelper instance = null;
	private IBTOpenOperator operator = null;

	private Context context = null;

	private OpenDoorForBluetoothHelper(Context context) {
		this.context = context;
	}

	public static OpenDoorForBluetoothHelper getSingle(Context context) {
		if (null == instance && null != context) {
			synchronized (OpenDoorForBluetoothHelper.class) {
				if (null == instance && null != context) {
					instance = new OpenDoorForBluetoothHelper(context);
				}
			}
		}
		return instance;
	}

	@Override
	public void cancel() {
		if (null != operator)
			operator.cancel();
	}

	@Override
	public void openDoor(List<LLingDevice> llingDevices, int openType, OpenDoorStateListener resultListener) {

		// A type matching none of these cases leaves operator as it was, so the previous call's
		// operator, or none, is started.
		switch (openType) {
		case Constants.OPENDOOR_TYPE_BLUETOOTH:
			operator = AutoBLEOpenOperator.getSingle(context);
			break;
		case Constants.OPENDOOR_TYPE_PRIOR_V3:
		case Constants.OPENDOOR_TYPE_WIFI_AND_BLUE:
			operator = SimpleBLEOpenOperator.getSingle(context);
			break;
		}

		// The maximum auto-connect count is always passed as 1.
		if (null != operator)
			operator.start(llingDevices, resultListener, 1);
	}
}
