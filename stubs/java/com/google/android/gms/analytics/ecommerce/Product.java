/*
 * Stand-in for Google Analytics' Product: its fields, by hit parameter suffix.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

public class Product {
	public final Map<String, String> m_kFields = new HashMap<String, String>();

	Product Set(String _kKey, Object _kValue) {
		m_kFields.put(_kKey, String.valueOf(_kValue));
		return this;
	}

	public Product setId(String _kID) {
		return Set("id", _kID);
	}

	public Product setName(String _kName) {
		return Set("nm", _kName);
	}

	public Product setCategory(String _kCategory) {
		return Set("ca", _kCategory);
	}

	public Product setPrice(double _dPrice) {
		return Set("pr", _dPrice);
	}

	public Product setQuantity(int _nQuantity) {
		return Set("qt", _nQuantity);
	}
}
