package com.dalrovel.IAB;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.dalrovel.gv.GAMELib;

import java.util.List;

/**
 * Google Play purchases for the engine: the transaction id travels as the developer payload, and
 * each bought item reaches the engine until it is consumed.
 */
public class IAPHandler {
	static final String TAG = "IAPHandler";
	/**
	 * handleActivityResult recognises the purchase flow's result by this code, so no other request
	 * this activity starts may use 10001.
	 */
	static final int PURCHASE_REQUEST_CODE = 10001;

	Activity		m_kActivity;
	public boolean	bHasGoogleAccount = false;
	public IabHelper	mHelper = null;

	public IAPHandler(Activity _kActivity) {
		m_kActivity = _kActivity;
		// Read once, when the handler is built; an account added later does not change it.
		bHasGoogleAccount = AccountManager.get(_kActivity).getAccountsByType("com.google").length > 0;
		mHelper = new IabHelper(_kActivity);
	}

	public void PurchaseItem(String _kProductId, final String _kTransactionId) {
		// The transaction id passed last becomes the purchase's developer payload, which
		// ConsumeItem matches on later.
		mHelper.launchPurchaseFlow(m_kActivity, _kProductId, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
			@Override
			public void onIabPurchaseFinished(IabResult _kResult, Purchase _kPurchase) {
				if (_kResult.isFailure()) {
					Log.i(TAG, "Purchase failed: " + _kResult.getMessage());
					// On failure only the transaction id reaches the engine; the purchase argument
					// is not read.
					GAMELib.OnGooglePurchaseFail(_kTransactionId);
				} else {
					SendPurchase(_kPurchase);
				}
			}
		}, _kTransactionId);
	}

	/**
	 * Consumes the owned purchase of that product and transaction, then tells the engine.
	 */
	public void ConsumeItem(final String _kProductId, final String _kTransactionId) {
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult _kResult, List<Purchase> _kOwned) {
				for (Purchase kPurchase : _kOwned) {
					// Both product and payload must match, so another transaction's purchase of
					// the same product stays owned.
					if (kPurchase.getSku().equals(_kProductId) && kPurchase.getDeveloperPayload().equals(_kTransactionId)) {
						mHelper.consumeAsync(kPurchase, new IabHelper.OnConsumeFinishedListener() {
							@Override
							public void onConsumeFinished(Purchase _kConsumed, IabResult _kConsumeResult) {
								if (!_kConsumeResult.isFailure()) {
									// The engine hears only of a consume that succeeded; a failed
									// one leaves the purchase owned, and InventoryConsume hands it
									// over again.
									GAMELib.OnConsumeDone(_kConsumed.getOriginalJson().getBytes());
								}
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Hands every owned, not yet consumed purchase to the engine again.
	 */
	public void InventoryConsume() {
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			@Override
			public void onQueryInventoryFinished(IabResult _kResult, List<Purchase> _kOwned) {
				for (Purchase kPurchase : _kOwned) {
					SendPurchase(kPurchase);
				}
			}
		});
	}

	void SendPurchase(Purchase _kPurchase) {
		// Both strings go over as bytes in the platform's default charset.
		GAMELib.OnGetPurchase(_kPurchase.getOriginalJson().getBytes(), _kPurchase.getSignature().getBytes());
	}

	/**
	 * Returns 1 for every result that is not the purchase flow's, so that the caller hands it on.
	 */
	public int onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {
		// 0 tells the caller the helper took this result; a null helper hands everything on.
		if (mHelper != null && mHelper.handleActivityResult(_nRequestCode, _nResultCode, _kData)) {
			return 0;
		}
		return 1;
	}
}
