package com.dalrovel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import accountserver.AccountServer;

import com.dalrovel.gv.GAMEActivity;
import com.deploygate.sdk.DeployGate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app as its host does: GAMEActivity from the launcher intent, with the account server
 * stand-in behind xl.api.url, and reads what the engine and the services' stand-ins were told.
 * Every test class extends it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameRun {
	/**
	 * One server for the whole run, shared by every test class. Accounts and suspensions persist
	 * between tests, so each test uses its own names.
	 */
	public static final AccountServer SERVER;

	static {
		try {
			SERVER = new AccountServer();
		} catch (Exception e) {
			// A static initializer cannot throw a checked exception, so the failure is wrapped.
			throw new ExceptionInInitializerError(e);
		}
		// Set before any test runs, so the app sends every account request to this server.
		System.setProperty("xl.api.url", SERVER.GetURL());
	}

	/** DeployGate installs once a process, while the host makes an Application a test. */
	@After
	public void ForgetDeployGate() throws Exception {
		// The singleton is cleared after each test, so the next Application can install it again.
		Field kInstance = DeployGate.class.getDeclaredField("sInstance");
		kInstance.setAccessible(true);
		kInstance.set(null, null);
	}

	public static Application App() {
		return RuntimeEnvironment.getApplication();
	}

	/** GAMEActivity started from the manifest's launcher intent, created and resumed. */
	public static ActivityController<GAMEActivity> Launch() {
		// The intent carries the launcher's action and categories, as the host's launch would.
		Intent kIntent = App().getPackageManager().getLaunchIntentForPackage(App().getPackageName());
		return Robolectric.buildActivity(GAMEActivity.class, kIntent).setup();
	}

	/** What was logged under the tag, in order: for "gGame", every call the engine received. */
	public static List<String> Logs(String _kTag) {
		List<String> kLogs = new ArrayList<String>();
		for (ShadowLog.LogItem kItem : ShadowLog.getLogsForTag(_kTag)) {
			kLogs.add(kItem.msg);
		}
		return kLogs;
	}

	/** Runs the main looper until the condition holds, while the app's other threads work. */
	public static boolean Until(BooleanSupplier _kCondition) {
		// Waits at most 10 s and returns false instead of failing; callers assert on the result.
		long nEnd = System.currentTimeMillis() + 10000;
		do {
			// Idling on each pass runs the callbacks that background threads posted to the main
			// thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (_kCondition.getAsBoolean()) {
				return true;
			}
			try {
				// The sleep lets the app's other threads make progress between checks.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early and returns false.
				break;
			}
		} while (System.currentTimeMillis() < nEnd);
		return false;
	}

	/** Runs the main looper until a line under the tag starts with the text; returns that line. */
	public static String Await(String _kTag, String _kStart) {
		String[] akLine = { null };
		Until(() -> {
			// Every line is scanned, so the last matching line wins.
			for (String kLine : Logs(_kTag)) {
				if (kLine.startsWith(_kStart)) {
					akLine[0] = kLine;
				}
			}
			return akLine[0] != null;
		});
		if (akLine[0] == null) {
			// The failure lists every line under the tag, to show what did arrive.
			fail("no \"" + _kStart + "\" under " + _kTag + " in " + Logs(_kTag));
		}
		return akLine[0];
	}
}
