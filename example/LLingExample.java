/*
 * Runs the library end to end as a JUnit test on a Robolectric phone. It declares BLE support,
 * enables the adapter, brings a BLE lock and a WiFi lock into range and builds an open key for the
 * WiFi lock's serial. It then opens the door once per channel through a single
 * LLingOpenDoorHandler and prints a user QR and a door-control QR. main runs the same test through
 * JUnitCore so it can start as a plain program. The open helper blocks until the listener reports
 * success or failure, pumping the main looper meanwhile because the SDK posts its work there.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.smart.ssm.util.DesJniDeviceUtil;
import com.talvelio.api.lling.LLingOpenDoorConfig;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.LLingOpenDoorStateListener;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import standin.BleLock;
import standin.WifiLock;

/**
 * The library's example: the host app's part, on a phone that Robolectric plays, with a stand-in
 * lock (stubs/devices) in range. Run it with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class LLingExample {

	public static void main(String[] args) {
		// The exit code is 0 when the run passed and 1 otherwise, so a build script can check it.
		System.exit(new JUnitCore().run(LLingExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void app() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both settings are made before any lock comes into range or the handler is created.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Thirteen characters, the length getV3OpenDoorPack requires; its last twelve characters
		// are the BLE lock's MAC without colons.
		String serial = "2AABBCCDDEEFF";
		new BleLock("AA:BB:CC:DD:EE:FF", -60).comeIntoRange();
		WifiLock.v3(serial, -50).comeIntoRange();
		// the open key that the property's server issues for this lock, valid 30 days from now
		String key = DesJniDeviceUtil.encode("{\"SN\":\"" + serial + "\",\"MD\":"
				+ System.currentTimeMillis() / 1000 + ",\"ED\":30},example");
		// The same one-key array feeds both opens and both QR calls.
		String[] keys = {key};

		// One handler instance serves both opens, run one after the other.
		LLingOpenDoorHandler handler = LLingOpenDoorHandler.getSingle(app);
		// The two opens differ only in the config's first argument (1, then 2); the last argument
		// only labels the log lines and the failure message.
		open(handler, new LLingOpenDoorConfig(1, keys, null), "BLE");
		open(handler, new LLingOpenDoorConfig(2, keys, null), "WiFi");
		System.out.println("user QR: " + handler.createUserQR(new LLingOpenDoorConfig(1, keys, null), 60));
		System.out.println("door-control QR: " + handler.createDoorControlQR("ABCD112233", Arrays.asList(keys),
				30, 1, 5, "742E3A5C"));
	}

	/**
	 * Waits at most about 20 seconds (1000 rounds of 20 ms plus looper work) and throws when the
	 * listener did not report success in that time or reported a failure.
	 */
	private static void open(LLingOpenDoorHandler handler, LLingOpenDoorConfig config, final String over)
			throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals.
		final boolean[] opened = {false};
		handler.doOpenDoor(config, new LLingOpenDoorStateListener() {
			@Override
			public void onFoundDevice(String keySN, String uniqueID, int openMode) {
				System.out.println(over + ": onFoundDevice " + uniqueID + ", openMode " + openMode);
			}

			@Override
			public void onConnectting(String keySN, String uniqueID, int openMode) {
				System.out.println(over + ": onConnectting " + uniqueID + ", openMode " + openMode);
			}

			@Override
			public void onOpenSuccess(String keySN, String uniqueID, int openMode) {
				System.out.println(over + ": onOpenSuccess " + uniqueID + ", openMode " + openMode);
				// The flag is set before countDown, so once the waiting thread sees the count at
				// zero the flag is already true.
				opened[0] = true;
				done.countDown();
			}

			@Override
			public void onOpenFaild(int errorCode, int openMode, String keySN, String uniqueID, String message) {
				System.out.println(over + ": onOpenFaild " + errorCode + ", openMode " + openMode + ": " + message);
				// A failure releases the wait as well but leaves the flag false, so open throws
				// after the loop.
				done.countDown();
			}

			@Override
			public void onRunning() {
				System.out.println(over + ": onRunning");
			}
		});
		// the phone's main thread runs what the SDK posts to it
		for (int i = 0; i < 1000 && done.getCount() > 0; i++) {
			// idle runs the tasks posted to the main looper so far; without it, callbacks posted
			// there would never run and the loop would time out.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle runs anything posted along with the final callback.
		shadowOf(Looper.getMainLooper()).idle();
		// Reached on timeout and on onOpenFaild alike.
		if (!opened[0]) {
			throw new IllegalStateException("the open over " + over + " did not succeed");
		}
	}
}
