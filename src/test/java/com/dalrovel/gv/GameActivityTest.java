/*
 * Exercises GAMEActivity's static entry points for the engine: the back key, quit and update
 * dialogs, links, dialog modes, loading progress, platform and network info, and the SD card
 * check. Dialog drains the main looper before reading the newest alert, and Click drains it after
 * a button so the button's handler has run. Several tests launch again after a finish so the next
 * calls have a running activity. Static flags such as m_bIsNetworkOk and m_isFirstDownload persist
 * across calls, so tests set them before the case that reads them.
 */
package com.dalrovel.gv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalrovel.GameRun;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class GameActivityTest extends GameRun {

	/**
	 * Returns null when no alert has been shown since the last reset; the network and SD card
	 * checks use this to assert that no prompt appeared.
	 */
	static AlertDialog Dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void Click(AlertDialog _kDialog, int _nButton) {
		_kDialog.getButton(_nButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Back goes to the engine and is consumed; IsQuit's OK finishes, Cancel stays; ForceQuit finishes. */
	@Test
	public void BackKeyAndQuit() {
		GAMEActivity kGame = Launch().get();
		// Back is consumed (returns true), and the engine's latest call is "message 5 1 0".
		assertTrue(kGame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("message 5 1 0", Logs("gGame").get(Logs("gGame").size() - 1));

		GAMEActivity.IsQuit();
		AlertDialog kDialog = Dialog();
		assertEquals("Do you want to quit the game?", shadowOf(kDialog).getMessage());
		// Cancel leaves the activity running; a second IsQuit then shows a fresh dialog for the OK
		// case.
		Click(kDialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(kGame.isFinishing());
		GAMEActivity.IsQuit();
		Click(Dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(kGame.isFinishing());

		kGame = Launch().get();
		GAMEActivity.ForceQuit();
		assertTrue(kGame.isFinishing());
	}

	/** The update dialog's OK opens the store page and finishes; links start ACTION_VIEW. */
	@Test
	public void DialogsAndLinks() {
		GAMEActivity kGame = Launch().get();
		GAMEActivity.OpenAPKUpdateDialog();
		Click(Dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent kIntent = shadowOf(kGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, kIntent.getAction());
		// The store URL carries the package id jp.dalrovel.android.vc, and the activity finishes
		// after starting it.
		assertEquals("http://play.google.com/store/apps/details?id=jp.dalrovel.android.vc", kIntent.getDataString());
		assertTrue(kGame.isFinishing());

		kGame = Launch().get();
		GAMEActivity.OpenAPKUpdate("https://example.org/game.apk");
		assertEquals("https://example.org/game.apk", shadowOf(kGame).getNextStartedActivity().getDataString());
		GAMEActivity.OpenHttp("https://example.org/news");
		assertEquals("https://example.org/news", shadowOf(kGame).getNextStartedActivity().getDataString());
		// A null URL starts nothing.
		GAMEActivity.OpenHttp(null);
		assertNull(shadowOf(kGame).getNextStartedActivity());

		// The text before the colon becomes the title and the rest becomes the message; OK then
		// finishes the activity.
		GAMEActivity.ShowCheckDataDialog("Data:Broken files");
		AlertDialog kDialog = Dialog();
		assertEquals("Broken files", shadowOf(kDialog).getMessage());
		assertEquals("Data", shadowOf(kDialog).getTitle());
		Click(kDialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(kGame.isFinishing());
	}

	/** Each dialog mode's buttons. */
	@Test
	public void DialogModeButtons() {
		GAMEActivity kGame = Launch().get();
		GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.msg, "t", "m");
		AlertDialog kDialog = Dialog();
		// The msg mode hides the negative button, and OK leaves the game running.
		assertFalse(kDialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
		Click(kDialog, DialogInterface.BUTTON_POSITIVE);
		assertFalse(kGame.isFinishing());

		GAMEActivity.m_bReCheckNetwork = true;
		GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.checkNet, "t", "m");
		Click(Dialog(), DialogInterface.BUTTON_POSITIVE);
		// In checkNet mode, OK clears m_bReCheckNetwork without finishing.
		assertFalse(GAMEActivity.m_bReCheckNetwork);
		assertFalse(kGame.isFinishing());

		GAMEActivity.m_bIsNetworkOk = false;
		GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.acceptNetwork, "t", "m");
		Click(Dialog(), DialogInterface.BUTTON_POSITIVE);
		// In acceptNetwork mode, OK sets m_bIsNetworkOk and Cancel finishes the activity.
		assertTrue(GAMEActivity.m_bIsNetworkOk);
		GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.acceptNetwork, "t", "m");
		Click(Dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(kGame.isFinishing());

		kGame = Launch().get();
		GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.apkupdate, "t", "m");
		// In apkupdate mode, Cancel finishes without opening the store.
		Click(Dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(kGame).getNextStartedActivity());
		assertTrue(kGame.isFinishing());

		kGame = Launch().get();
		GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.checkNet, "t", "m");
		kDialog = Dialog();
		// Back on the checkNet dialog finishes the game.
		kDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(kGame.isFinishing());
	}

	/** One loading dialog in style RealTimeDialog, its message updated, then dismissed. */
	@Test
	public void LoadingProgress() {
		GAMEActivity kGame = Launch().get();
		GAMEActivity.ShowLoadingProgress("Loading");
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog kDialog = GAMEActivity.m_ProgressDialog;
		assertTrue(kDialog.isShowing());
		// The theme is compared by a resource id looked up by name in the app's package, because
		// RealTimeDialog is a style defined by the app.
		assertEquals(kGame.getResources().getIdentifier("RealTimeDialog", "style", kGame.getPackageName()),
				((android.view.ContextThemeWrapper) kDialog.getContext()).getThemeResId());
		// A second show reuses the existing dialog instead of creating another, and the message
		// set afterwards is applied to that same dialog.
		GAMEActivity.ShowLoadingProgress("Again");
		GAMEActivity.SetLoadingProgressMsg("Unpacking");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(kDialog, GAMEActivity.m_ProgressDialog);
		assertEquals("Unpacking", ((TextView) kDialog.findViewById(android.R.id.message)).getText().toString());
		GAMEActivity.HideLoadingProgress();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(kDialog.isShowing());
		// Hiding both dismisses the dialog and clears the static reference.
		assertNull(GAMEActivity.m_ProgressDialog);
	}

	/**
	 * Replaces the shadow's info for one network type with connected or disconnected info; the
	 * test sets wifi and mobile separately, so the reported state comes from both.
	 */
	static void Network(int _nType, boolean _bConnected) {
		ConnectivityManager kManager = (ConnectivityManager) App().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(kManager).setNetworkInfo(_nType, ShadowNetworkInfo.newInstance(_bConnected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, _nType, 0, true, _bConnected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}

	/** Platform info from Build and the display; wifi 1, mobile 2, none 0, prompts as the rules say; SD card. */
	@Test
	public void PlatformNetworkStorage() {
		GAMEActivity kGame = Launch().get();
		android.util.DisplayMetrics kMetrics = kGame.getResources().getDisplayMetrics();
		// Brand, device and model are joined with underscores, and that part, "Android", the
		// release, width x height and densityDpi are joined with colons.
		assertEquals(Build.BRAND + "_" + Build.DEVICE + "_" + Build.MODEL + ":Android:" + Build.VERSION.RELEASE + ":"
				+ kMetrics.widthPixels + "x" + kMetrics.heightPixels + ":" + kMetrics.densityDpi, GAMELib.GetPlatformInfo());

		Network(ConnectivityManager.TYPE_WIFI, true);
		Network(ConnectivityManager.TYPE_MOBILE, true);
		// With both wifi and mobile connected, the state is 1 and m_bIsNetworkOk is true.
		assertEquals(1, GAMELib.GetPlatformNetworkState());
		assertTrue(GAMEActivity.m_bIsNetworkOk);
		GAMEActivity.m_isFirstDownload = true;
		// On a first download, even wifi shows an "Attention" prompt and clears m_bIsNetworkOk.
		assertEquals(GAMEActivity.networktype.wifi, kGame.CheckNetworkState(true));
		assertEquals("Attention", shadowOf(Dialog()).getTitle());
		assertFalse(GAMEActivity.m_bIsNetworkOk);
		GAMEActivity.m_isFirstDownload = false;

		Network(ConnectivityManager.TYPE_WIFI, false);
		assertEquals(2, GAMELib.GetPlatformNetworkState());
		// reset clears earlier alerts, so Dialog returns null unless a new one appears.
		ShadowAlertDialog.reset();
		// On mobile alone the state is 2; the check with false shows no prompt, while the check
		// with true shows "Attention".
		assertEquals(GAMEActivity.networktype.mobile, kGame.CheckNetworkState(false));
		assertNull(Dialog());
		kGame.CheckNetworkState(true);
		assertEquals("Attention", shadowOf(Dialog()).getTitle());

		Network(ConnectivityManager.TYPE_MOBILE, false);
		// With no network connected the state is 0, and the check shows "Network error".
		assertEquals(0, GAMELib.GetPlatformNetworkState());
		kGame.CheckNetworkState(true);
		assertEquals("Network error", shadowOf(Dialog()).getTitle());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(GAMEActivity.SdcardCheck());
		ShadowAlertDialog.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		// A read-only card fails the check without a dialog, while a removed card fails with
		// "Can't access SDCard".
		assertFalse(GAMEActivity.SdcardCheck());
		assertNull(Dialog());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(GAMEActivity.SdcardCheck());
		assertEquals("Can't access SDCard", shadowOf(Dialog()).getTitle());
	}
}
