/*
 * Drives FacebookUtil through a launched GAMEActivity and checks what it reports back to the
 * engine. The last "gGame" log line, read after the main looper drains, is taken as the engine's
 * latest callback. In the first test, login must come first, because the invite dialogs and the
 * logout that follow rely on the session opened by the login result. The second test checks that
 * the share dialog depends on the Facebook package being installed.
 */
package com.dalrovel.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.dalrovel.GameRun;
import com.dalrovel.gv.GAMEActivity;
import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FacebookUtilTest extends GameRun {

	/**
	 * Sends an invite and drains the main looper so the dialog is shown, then returns the newest
	 * dialog as a WebDialog; the cast throws if another dialog was shown last.
	 */
	static WebDialog Invite(String _kData) {
		FacebookUtil.SendFBInvite(_kData);
		shadowOf(Looper.getMainLooper()).idle();
		return (WebDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Idles the looper first so callbacks posted to the main thread are logged before the last
	 * entry is read; an empty "gGame" log makes the index -1 and throws.
	 */
	static String LastCall() {
		shadowOf(Looper.getMainLooper()).idle();
		return Logs("gGame").get(Logs("gGame").size() - 1);
	}

	/** Login from the engine opens the session; invites answer the ids, "" on cancel or error; logout. */
	@Test
	public void FacebookFromEngine() {
		System.setProperty("facebook.user.id", "100200");
		System.setProperty("facebook.user.token", "token-100200");
		GAMEActivity kGame = Launch().get();
		assertFalse(FacebookUtil.IsFBLogined());
		// With no session yet, the invite starts the login activity instead of a dialog; the test
		// then answers that intent with RESULT_OK.
		FacebookUtil.SendFBInvite("Invite:Come and play");
		Intent kLogin = shadowOf(kGame).getNextStartedActivity();
		assertEquals(Session.ACTION_LOGIN, kLogin.getAction());
		shadowOf(kGame).receiveResult(kLogin, Activity.RESULT_OK, null);
		assertEquals("CGetFBLogined", LastCall());
		assertTrue(FacebookUtil.IsFBLogined());

		WebDialog kDialog = Invite("Invite:Come and play");
		assertEquals("Invite", shadowOf(kDialog).getTitle());
		Bundle kValues = new Bundle();
		kValues.putString("request", "r1");
		kValues.putString("to[0]", "11");
		kValues.putString("to[1]", "22");
		kDialog.Complete(kValues, null);
		// The ids come from a Bundle, whose key order is not fixed, so either order of 11 and 22
		// is accepted; each id is followed by a colon.
		assertTrue(LastCall(), LastCall().equals("CGetFBInviteData 11:22:") || LastCall().equals("CGetFBInviteData 22:11:"));
		Invite("Invite:Again").cancel();
		// Cancel, an error and an empty result each report an empty id list, which leaves only the
		// space after the command name.
		assertEquals("CGetFBInviteData ", LastCall());
		Invite("Invite:Again").Complete(null, new FacebookException("network down"));
		assertEquals("CGetFBInviteData ", LastCall());
		Invite("Invite:Again").Complete(new Bundle(), null);
		assertEquals("CGetFBInviteData ", LastCall());

		FacebookUtil.FBLogout();
		assertEquals("CGetFBLogout", LastCall());
		assertFalse(FacebookUtil.IsFBLogined());
	}

	/** The share dialog needs the Facebook app; present() starts it with the post. */
	@Test
	public void Share() {
		GAMEActivity kGame = Launch().get();
		// The share dialog can't be presented until a package named
		// FacebookDialog.FACEBOOK_PACKAGE is installed in the shadow package manager.
		assertFalse(FacebookUtil.canPresentFacebookShareDialog(kGame));
		PackageInfo kFacebook = new PackageInfo();
		kFacebook.packageName = FacebookDialog.FACEBOOK_PACKAGE;
		shadowOf(kGame.getPackageManager()).installPackage(kFacebook);
		assertTrue(FacebookUtil.canPresentFacebookShareDialog(kGame));
		FacebookUtil.PostFBShare(kGame, new UiLifecycleHelper(kGame, null), "https://example.org/game", "https://example.org/p.png",
				"caption", "description", "name");
		Intent kShare = shadowOf(kGame).getNextStartedActivity();
		assertEquals(FacebookDialog.ACTION_SHARE, kShare.getAction());
		assertEquals("https://example.org/game", kShare.getStringExtra("link"));
	}
}
