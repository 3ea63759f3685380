/*
 * Stand-in for Google Play in-app billing: one bought item as the store describes it, its JSON
 * and the store's signature over that JSON.
 */
package com.android.vending.billing;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	JSONObject m_kJson;

	Purchase(String _kPackageName, String _kSku, String _kPayload) {
		m_kJson = new JSONObject();
		try {
			m_kJson.put("orderId", "GPA." + UUID.randomUUID());
			m_kJson.put("packageName", _kPackageName);
			m_kJson.put("productId", _kSku);
			m_kJson.put("purchaseTime", System.currentTimeMillis());
			m_kJson.put("purchaseState", 0);
			m_kJson.put("developerPayload", _kPayload);
			m_kJson.put("purchaseToken", UUID.randomUUID().toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	Purchase(String _kOriginalJson) {
		try {
			m_kJson = new JSONObject(_kOriginalJson);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getOriginalJson() {
		return m_kJson.toString();
	}

	/** The store's signature: here a SHA-256 digest of the JSON, in Base64. */
	public String getSignature() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(getOriginalJson().getBytes("UTF-8"));
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getSku() {
		return m_kJson.optString("productId");
	}

	public String getDeveloperPayload() {
		return m_kJson.optString("developerPayload");
	}

	/**
	 * This is package-private here, while the sample Purchase's getToken is public.
	 */
	String getToken() {
		return m_kJson.optString("purchaseToken");
	}
}
