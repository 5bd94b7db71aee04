/*
 * Checks that, with the debug flag on, getting the open-door handler makes CrashHandler the
 * default uncaught-exception handler. A crash given to CrashHandler must be logged under the LLing
 * tag and passed on to the handler that was the default before. The earlier default and the static
 * flag are restored in finally, because both are global and would otherwise leak into later tests.
 */
package com.talvelio.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrelia.crash.CrashHandler;
import com.talvelio.api.lling.LLingOpenDoorHandler;
import com.talvelio.api.lling.utils.L;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Crash logging in debug mode. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void debugModeLogsCrashesAndHandsThemOn() {
		final List<Throwable> handedOn = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// The recording handler is installed first so that it becomes the handler CrashHandler
		// passes crashes to, which lets the test see what is handed on.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
		try {
			L.isDebug = true;
			// The flag is set before this call; the assertSame that follows expects this call to
			// have replaced the recording handler with CrashHandler.
			LLingOpenDoorHandler.getSingle(app);
			assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

			RuntimeException crash = new RuntimeException("boom");
			// The handler is called directly instead of throwing, so the test thread lives on;
			// exactly one handoff of the same instance is expected, plus a log line containing its
			// message.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
			assertEquals(1, handedOn.size());
			assertSame(crash, handedOn.get(0));
			assertTrue(ShadowLog.getLogsForTag("LLing").stream().anyMatch(l -> l.msg.contains("boom")));
		} finally {
			L.isDebug = false;
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
