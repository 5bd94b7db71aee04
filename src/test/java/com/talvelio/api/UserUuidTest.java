/*
 * Checks that getUserUUID returns a parseable UUID. The same value must be stored under
 * USER_QR_UUID in the LLING_SDK_cache preferences, returned by UserQrStore, and returned again by
 * a second LCache call.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talvelio.api.a.UserQrStore;
import com.talvelio.api.cache.LCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

/** The user's QR UUID, kept in the preferences across restarts. */
@RunWith(RobolectricTestRunner.class)
public class UserUuidTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void userUuidIsStoredOnceAndSharedByBothStores() {
		String uuid = LCache.getSingle(app).getUserUUID();
		// fromString throws if the value is not a UUID, which fails the test.
		UUID.fromString(uuid);
		assertEquals(uuid, app.getSharedPreferences("LLING_SDK_cache", 0).getString("USER_QR_UUID", null));
		assertEquals(uuid, UserQrStore.getInstance(app).getUserQrUuid());
		assertEquals(uuid, LCache.getSingle(app).getUserUUID());
	}
}
