/*
 * Checks start-up and lifecycle against the engine log: after launch the engine must have been
 * given the external storage resource path and the version name, and pausing, resuming and
 * destroying the activity must each leave a message line.
 */
package com.dalrovel.gv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.dalrovel.GameRun;
import com.dalrovel.analytics.DeployGateSdkApp;

import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends GameRun {

	/** Started from the launcher, the engine gets its paths; the lifecycle reaches it. */
	@Test
	public void StartGame() {
		assertTrue(App() instanceof DeployGateSdkApp);
		ActivityController<GAMEActivity> kGame = Launch();
		List<String> kEngine = Logs("gGame");
		assertTrue(kEngine.toString(), kEngine.contains("CGetResourcePath " + Environment.getExternalStorageDirectory()
				+ "/Android/data/jp.dalrovel.android.vc/m2/"));
		assertTrue(kEngine.contains("CGetVerName 1.0.0"));
		assertTrue(kEngine.contains("message 4 0 0"));

		// After pause its message 3 must be the last engine line; resume brings message 4 back as
		// the last.
		kGame.pause();
		assertEquals("message 3 0 0", Logs("gGame").get(Logs("gGame").size() - 1));
		kGame.resume();
		assertEquals("message 4 0 0", Logs("gGame").get(Logs("gGame").size() - 1));
		kGame.pause().stop().destroy();
		assertTrue(Logs("gGame").contains("message 2 0 0"));
	}
}
