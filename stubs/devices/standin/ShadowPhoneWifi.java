/*
 * Stand-in for the phone's WiFi radio where Robolectric's ShadowWifiManager does not answer as a
 * radio does: a scan lists the stand-in locks' access points in range and announces its results;
 * joining a lock's network (connect or enableNetwork) with its password makes it the connection a
 * moment later, hands out the lock's DHCP gateway (on this machine's loopback) and sends
 * NETWORK_STATE_CHANGED (CONNECTED) and SUPPLICANT_STATE_CHANGED (FOUR_WAY_HANDSHAKE, twice).
 * Networks are saved as a phone saves them: each added network gets the next id, never one in use
 * or removed, and updating a network that is not saved fails (-1).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@Implements(WifiManager.class)
public class ShadowPhoneWifi extends ShadowWifiManager {

	private final AtomicBoolean scanning = new AtomicBoolean();
	private final AtomicBoolean joining = new AtomicBoolean();
	private int nextNetworkId;

	public ShadowPhoneWifi() {
		// a radio that has not scanned yet has an empty list
		setScanResults(new ArrayList<ScanResult>());
	}

	@Implementation
	@Override
	protected boolean startScan() {
		// a scan asked for while one runs is answered with that one's results
		if (scanning.compareAndSet(false, true)) {
			later(() -> {
				List<ScanResult> results = new ArrayList<ScanResult>();
				for (WifiLock lock : WifiLock.IN_RANGE.values()) {
					results.add(lock.scanResult());
				}
				setScanResults(results);
				scanning.set(false);
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			});
		}
		return true;
	}

	@Implementation
	@Override
	protected int addNetwork(WifiConfiguration config) {
		if (config == null) {
			return -1;
		}
		WifiConfiguration saved = new WifiConfiguration(config);
		saved.networkId = nextNetworkId++;
		return super.updateNetwork(saved);
	}

	@Implementation
	@Override
	protected int updateNetwork(WifiConfiguration config) {
		if (config == null || getWifiConfiguration(config.networkId) == null) {
			return -1;
		}
		return super.updateNetwork(config);
	}

	@Implementation
	@Override
	protected void connect(int networkId, WifiManager.ActionListener listener) {
		join(networkId);
	}

	@Implementation
	@Override
	protected boolean enableNetwork(int networkId, boolean attemptConnect) {
		super.enableNetwork(networkId, attemptConnect);
		return join(networkId);
	}

	private boolean join(final int networkId) {
		WifiConfiguration config = getWifiConfiguration(networkId);
		final WifiLock lock = config == null ? null : WifiLock.IN_RANGE.get(config.SSID.replace("\"", ""));
		if (lock == null || !lock.accepts(config.preSharedKey)) {
			return false;
		}
		// asked again while it joins, the radio goes on with the join under way
		if (joining.getAndSet(true)) {
			return true;
		}
		later(() -> {
			joining.set(false);
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID("\"" + lock.ssid() + "\"");
			shadowOf(info).setNetworkId(networkId);
			setConnectionInfo(info);
			DhcpInfo dhcp = new DhcpInfo();
			dhcp.gateway = 2 << 24 | 127;
			dhcp.ipAddress = 3 << 24 | 127;
			setDhcpInfo(dhcp);
			Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
			RuntimeEnvironment.getApplication().sendBroadcast(connected);
			Intent handshake = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			handshake.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.FOUR_WAY_HANDSHAKE);
			RuntimeEnvironment.getApplication().sendBroadcast(handshake);
			// the key exchange is repeated, as when the access point renews the group key
			RuntimeEnvironment.getApplication().sendBroadcast(handshake);
		});
		return true;
	}

	/** the radio answers a moment later, on its own thread */
	private static void later(final Runnable answer) {
		Thread radio = new Thread(() -> {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
			answer.run();
		}, "PHONE_WIFI_RADIO");
		radio.setDaemon(true);
		radio.start();
	}
}
