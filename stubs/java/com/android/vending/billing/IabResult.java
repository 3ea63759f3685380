/*
 * Stand-in for Google Play in-app billing: the store's answer to one call.
 */
package com.android.vending.billing;

public class IabResult {
	int m_nResponse;
	String m_kMessage;

	public IabResult(int _nResponse, String _kMessage) {
		m_nResponse = _nResponse;
		// The message is kept bare; the sample IabResult appends the response's description to it.
		m_kMessage = _kMessage;
	}

	public boolean isFailure() {
		return m_nResponse != IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public String getMessage() {
		return m_kMessage;
	}
}
