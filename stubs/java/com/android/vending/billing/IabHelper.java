/*
 * Stand-in for Google Play in-app billing (the v3 helper's calls). The store answers unpaid: a
 * purchase flow ends in failure unless a test's own call to SetPaid lets it through. Owned
 * purchases are kept, as the store's account would keep them, until they are consumed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	/** The store's purchase screen, started for result. */
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	static final String STORE = "play_billing_stand_in";

	static boolean s_bPaid = false;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult _kResult, Purchase _kPurchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase _kPurchase, IabResult _kResult);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult _kResult, List<Purchase> _kOwned);
	}

	Context m_kContext;
	int m_nRequestCode = -1;
	String m_kSku;
	String m_kPayload;
	OnIabPurchaseFinishedListener m_kPurchaseListener;

	public IabHelper(Context _kContext) {
		m_kContext = _kContext.getApplicationContext();
	}

	/** Only a test calls this: whether the store lets the next purchases through. */
	public static void SetPaid(boolean _bPaid) {
		s_bPaid = _bPaid;
	}

	/**
	 * The store screen is started with a plain action intent. The sample IabHelper gets a buy
	 * intent from the billing service and starts it as an intent sender.
	 */
	public void launchPurchaseFlow(Activity _kActivity, String _kSku, int _nRequestCode,
			OnIabPurchaseFinishedListener _kListener, String _kPayload) {
		m_nRequestCode = _nRequestCode;
		m_kSku = _kSku;
		m_kPayload = _kPayload;
		m_kPurchaseListener = _kListener;
		_kActivity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", _kSku), _nRequestCode);
	}

	/** Returns false for a result that is not the purchase screen's. */
	public boolean handleActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {
		if (m_kPurchaseListener == null || _nRequestCode != m_nRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener kListener = m_kPurchaseListener;
		m_kPurchaseListener = null;
		if (_nResultCode != Activity.RESULT_OK || !s_bPaid) {
			kListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "unpaid"), null);
			return true;
		}
		Purchase kPurchase = new Purchase(m_kContext.getPackageName(), m_kSku, m_kPayload);
		Store().edit().putString(kPurchase.getToken(), kPurchase.getOriginalJson()).commit();
		kListener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"), kPurchase);
		return true;
	}

	/**
	 * The listener is called before this returns, with a plain list. The sample runs the query on
	 * a background thread and passes an Inventory.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener _kListener) {
		List<Purchase> kOwned = new ArrayList<Purchase>();
		for (Object kJson : Store().getAll().values()) {
			kOwned.add(new Purchase(kJson.toString()));
		}
		_kListener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "OK"), kOwned);
	}

	public void consumeAsync(Purchase _kPurchase, OnConsumeFinishedListener _kListener) {
		boolean bOwned = Store().contains(_kPurchase.getToken());
		Store().edit().remove(_kPurchase.getToken()).commit();
		_kListener.onConsumeFinished(_kPurchase, bOwned ? new IabResult(BILLING_RESPONSE_RESULT_OK, "OK")
				: new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "not owned"));
	}

	public void dispose() {
		m_kPurchaseListener = null;
	}

	SharedPreferences Store() {
		return m_kContext.getSharedPreferences(STORE, Context.MODE_PRIVATE);
	}
}
