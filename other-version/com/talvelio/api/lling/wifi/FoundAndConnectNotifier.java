/*
 * Runs on its own thread and tells the DoorOpener listener that a device was found and that
 * connecting has begun.
 */
package com.talvelio.api.lling.wifi;

import com.talvelio.api.lling.utils.Logger;
import com.ralrelia.device.key.DeviceKey;

class FoundAndConnectNotifier implements Runnable {
    final DoorOpener scanner;
    final DeviceKey targetDevice;

    FoundAndConnectNotifier(final DoorOpener scanner, final DeviceKey targetDevice) {
        this.scanner = scanner;
        this.targetDevice = targetDevice;
    }

    @Override
    public void run() {
        Logger.info("发送广播onFound&onConn");
        // This needs a non-null callback on the scanner. Both events carry the device key, the
        // serial code and the value 2, in this order.
        scanner.callback.onFoundDevice(targetDevice.getKey(), targetDevice.getSnCode(), 2);

        scanner.callback.onConnectting(targetDevice.getKey(), targetDevice.getSnCode(), 2);
    }
}
