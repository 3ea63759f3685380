package com.dalrovel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: the host's part and no more. Launches the activity of the manifest's
 * launcher intent in the app's Application, with the engine stand-in libgGame loaded, and prints
 * what the engine received. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void Start() throws Exception {
		Application kApp = RuntimeEnvironment.getApplication();
		// The launcher activity is read from the manifest rather than named here. With no launcher
		// entry this intent is null and the next line throws.
		Intent kIntent = kApp.getPackageManager().getLaunchIntentForPackage(kApp.getPackageName());
		Class<? extends Activity> kClass = Class.forName(kIntent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and visible in order, as a real launch would.
		ActivityController<? extends Activity> kActivity = Robolectric.buildActivity(kClass, kIntent).setup();
		System.out.println(kApp.getClass().getName() + " started " + kActivity.get().getLocalClassName()
				+ (kActivity.get().isResumed() ? ", resumed" : ", not resumed"));
		for (ShadowLog.LogItem kCall : ShadowLog.getLogsForTag("gGame")) {
			System.out.println("engine received: " + kCall.msg);
		}
	}
}
