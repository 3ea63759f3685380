/*
 * Stand-in for Google Analytics' HitBuilders: each builder makes the parameter map of one hit.
 */
package com.google.android.gms.analytics;

import android.net.Uri;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	static class Builder<T extends Builder<T>> {
		final Map<String, String> m_kParams = new HashMap<String, String>();
		int m_nProducts = 0;

		Builder(String _kHitType) {
			m_kParams.put("&t", _kHitType);
		}

		@SuppressWarnings("unchecked")
		T Set(String _kKey, Object _kValue) {
			m_kParams.put(_kKey, String.valueOf(_kValue));
			return (T) this;
		}

		public T addProduct(Product _kProduct) {
			m_nProducts++;
			for (Map.Entry<String, String> kField : _kProduct.m_kFields.entrySet()) {
				Set("&pr" + m_nProducts + kField.getKey(), kField.getValue());
			}
			return (T) this;
		}

		public T setProductAction(ProductAction _kAction) {
			m_kParams.putAll(_kAction.m_kFields);
			return (T) this;
		}

		/** The utm_ parameters of a referrer or URL become the hit's campaign fields. */
		public T setCampaignParamsFromUrl(String _kUrl) {
			if (_kUrl != null) {
				Uri kUri = Uri.parse(_kUrl.contains("?") ? _kUrl : "?" + _kUrl);
				String[][] akFields = { { "utm_source", "&cs" }, { "utm_medium", "&cm" }, { "utm_campaign", "&cn" },
						{ "utm_term", "&ck" }, { "utm_content", "&cc" } };
				// Only the five utm_ fields are read here; the library also reads other campaign
				// parameters, such as the gclid click id.
				for (String[] akField : akFields) {
					if (kUri.getQueryParameter(akField[0]) != null) {
						Set(akField[1], kUri.getQueryParameter(akField[0]));
					}
				}
			}
			return (T) this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(m_kParams);
		}
	}

	public static class ScreenViewBuilder extends Builder<ScreenViewBuilder> {
		public ScreenViewBuilder() {
			super("screenview");
		}
	}

	public static class EventBuilder extends Builder<EventBuilder> {
		public EventBuilder() {
			super("event");
		}

		public EventBuilder setCategory(String _kCategory) {
			return Set("&ec", _kCategory);
		}

		public EventBuilder setAction(String _kAction) {
			return Set("&ea", _kAction);
		}

		public EventBuilder setLabel(String _kLabel) {
			return Set("&el", _kLabel);
		}
	}

	public static class ExceptionBuilder extends Builder<ExceptionBuilder> {
		public ExceptionBuilder() {
			super("exception");
		}

		public ExceptionBuilder setDescription(String _kDescription) {
			return Set("&exd", _kDescription);
		}

		public ExceptionBuilder setFatal(boolean _bFatal) {
			return Set("&exf", _bFatal ? "1" : "0");
		}
	}

	public static class SocialBuilder extends Builder<SocialBuilder> {
		public SocialBuilder() {
			super("social");
		}

		public SocialBuilder setNetwork(String _kNetwork) {
			return Set("&sn", _kNetwork);
		}

		public SocialBuilder setAction(String _kAction) {
			return Set("&sa", _kAction);
		}

		public SocialBuilder setTarget(String _kTarget) {
			return Set("&st", _kTarget);
		}
	}

	public static class TimingBuilder extends Builder<TimingBuilder> {
		public TimingBuilder() {
			super("timing");
		}

		public TimingBuilder setCategory(String _kCategory) {
			return Set("&utc", _kCategory);
		}

		public TimingBuilder setValue(long _nValue) {
			return Set("&utt", _nValue);
		}

		public TimingBuilder setVariable(String _kVariable) {
			return Set("&utv", _kVariable);
		}

		public TimingBuilder setLabel(String _kLabel) {
			return Set("&utl", _kLabel);
		}
	}
}
