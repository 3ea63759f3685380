/*
 * Tests the in-app purchase path through IabHelper, reading results from the gGame engine log.
 * StoreAnswers plays the store's purchase screen: it checks that the activity started the purchase
 * intent and feeds back a result code. Purchases succeed only while IabHelper.SetPaid(true) holds,
 * and that switch is static, so it is reset in a finally block to keep later tests unpaid.
 */
package com.dalrovel.gv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.dalrovel.GameRun;

import org.junit.Test;

public class StoreTest extends GameRun {

	/**
	 * Counts engine lines for one call that also contain a fragment, such as a product id inside
	 * the purchase JSON.
	 */
	static long Count(String _kCall, String _kPart) {
		return Logs("gGame").stream().filter(_kLine -> _kLine.startsWith(_kCall) && _kLine.contains(_kPart)).count();
	}

	static void StoreAnswers(GAMEActivity _kGame, int _nResult) {
		Intent kPurchase = shadowOf(_kGame).getNextStartedActivity();
		assertEquals(IabHelper.ACTION_PURCHASE, kPurchase.getAction());
		shadowOf(_kGame).receiveResult(kPurchase, _nResult, null);
	}

	/** No Google account, no purchase; bought items reach the engine until consumed; retry re-delivers. */
	@Test
	public void Purchase() {
		Launch();
		// With no Google account on the device the order must be refused at once.
		assertFalse(GAMELib.PlatformStoreOrderStart("gem100:T1"));

		shadowOf(AccountManager.get(App())).addAccount(new Account("player@example.org", "com.google"));
		GAMEActivity kGame = Launch().get();
		IabHelper.SetPaid(true);
		try {
			assertTrue(GAMELib.PlatformStoreOrderStart("gem200:T2"));
			StoreAnswers(kGame, Activity.RESULT_OK);
			String kBought = Await("gGame", "OnGetPurchase ");
			assertTrue(kBought, kBought.contains("\"productId\":\"gem200\"") && kBought.contains("\"developerPayload\":\"T2\""));
			GAMELib.PlatformStoreOrderStart("gem300:T3");
			StoreAnswers(kGame, Activity.RESULT_OK);
			GAMELib.PlatformStoreOrderEnd("gem200:T2");
			// OnConsumeDone is expected to carry the purchase line without its OnGetPurchase
			// prefix and without the field after its last space.
			assertTrue(Logs("gGame").contains("OnConsumeDone " + kBought.substring("OnGetPurchase ".length(), kBought.lastIndexOf(' '))));
			// Retry is expected to re-deliver only what is still unconsumed: gem300 arrives a
			// second time, while consumed gem200 stays at one delivery.
			GAMELib.PlatformStoreOrderRetry();
			assertEquals(2, Count("OnGetPurchase", "\"productId\":\"gem300\""));
			assertEquals(1, Count("OnGetPurchase", "\"productId\":\"gem200\""));
		} finally {
			IabHelper.SetPaid(false);
		}
	}

	/** The purchase result's branches: unpaid and cancelled fail; other results go on to Facebook. */
	@Test
	public void PurchaseResults() {
		shadowOf(AccountManager.get(App())).addAccount(new Account("player@example.org", "com.google"));
		GAMEActivity kGame = Launch().get();
		// SetPaid is off here, so even an OK result must end in OnGooglePurchaseFail with the
		// payload after the colon, T4.
		GAMELib.PlatformStoreOrderStart("gem100:T4");
		StoreAnswers(kGame, Activity.RESULT_OK);
		assertTrue(Logs("gGame").contains("OnGooglePurchaseFail T4"));
		GAMELib.PlatformStoreOrderStart("gem100:T5");
		StoreAnswers(kGame, Activity.RESULT_CANCELED);
		assertTrue(Logs("gGame").contains("OnGooglePurchaseFail T5"));
		// 64206 is the Facebook login request code; an OK result for it is expected to return 1
		// and deliver no purchase.
		assertEquals(1, kGame.m_kIAPHandler.onActivityResult(64206, Activity.RESULT_OK, null));
		assertFalse(Logs("gGame").toString().contains("OnGetPurchase"));
	}
}
