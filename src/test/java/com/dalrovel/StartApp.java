package com.dalrovel;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The start, not a test: the host's part and no more. Launches the activity of the manifest's
 * launcher intent in the app's Application, with the engine stand-in libgGame loaded, and prints
 * what the engine received. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends GameRun {

	@Test
	public void Start() throws Exception {
		Intent kIntent = App().getPackageManager().getLaunchIntentForPackage(App().getPackageName());
		Class<? extends Activity> kClass = Class.forName(kIntent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> kActivity = Robolectric.buildActivity(kClass, kIntent).setup();
		System.out.println(App().getClass().getName() + " started " + kActivity.get().getLocalClassName()
				+ (kActivity.get().isResumed() ? ", resumed" : ", not resumed"));
		for (String kCall : Logs("gGame")) {
			System.out.println("engine received: " + kCall);
		}
	}
}
