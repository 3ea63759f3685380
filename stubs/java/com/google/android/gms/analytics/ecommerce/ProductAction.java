/*
 * Stand-in for Google Analytics' ProductAction: its fields, by hit parameter.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class ProductAction {
	public static final String ACTION_PURCHASE = "purchase";
	public static final String ACTION_CHECKOUT = "checkout";
	public final Map<String, String> m_kFields = new HashMap<String, String>();

	public ProductAction(String _kAction) {
		m_kFields.put("&pa", _kAction);
	}

	ProductAction Set(String _kKey, Object _kValue) {
		m_kFields.put(_kKey, String.valueOf(_kValue));
		return this;
	}

	public ProductAction setTransactionId(String _kID) {
		return Set("&ti", _kID);
	}

	public ProductAction setTransactionAffiliation(String _kAffiliation) {
		return Set("&ta", _kAffiliation);
	}

	public ProductAction setTransactionRevenue(double _dRevenue) {
		return Set("&tr", _dRevenue);
	}

	public ProductAction setTransactionShipping(double _dShipping) {
		return Set("&ts", _dShipping);
	}

	public ProductAction setCheckoutStep(int _nStep) {
		return Set("&cos", _nStep);
	}
}
