/*
 * Stand-in for Google Play services' GoogleApiClient. It connects once an account has been chosen
 * for the app: before that connect fails with SIGN_IN_REQUIRED and a resolution, the account
 * choice. Callbacks come on the main thread.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		GoogleApiClient m_kClient;

		public Builder(Context _kContext) {
			m_kClient = new GoogleApiClient();
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks _kCallbacks) {
			m_kClient.m_kCallbacks.add(_kCallbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener _kListener) {
			m_kClient.m_kFailedListeners.add(_kListener);
			return this;
		}

		/**
		 * APIs, options and scopes are dropped here, unlike the library's builder, which asks for
		 * each of them.
		 */
		public Builder addApi(Api _kApi) {
			return this;
		}

		public Builder addApi(Api _kApi, Object _kOptions) {
			return this;
		}

		public Builder addScope(Scope _kScope) {
			return this;
		}

		public GoogleApiClient build() {
			return m_kClient;
		}
	}

	final List<ConnectionCallbacks> m_kCallbacks = new ArrayList<ConnectionCallbacks>();
	final List<OnConnectionFailedListener> m_kFailedListeners = new ArrayList<OnConnectionFailedListener>();
	final Handler m_kHandler = new Handler(Looper.getMainLooper());
	boolean m_bConnecting = false;
	boolean m_bConnected = false;
	/** The account chosen for this app, or null. */
	public String m_kAccount = null;

	public void connect() {
		if (m_bConnecting || m_bConnected) {
			return;
		}
		m_bConnecting = true;
		m_kHandler.post(new Runnable() {
			@Override
			public void run() {
				m_bConnecting = false;
				// Success rests only on m_kAccount being set, not on what Play services answer.
				if (m_kAccount != null) {
					m_bConnected = true;
					for (ConnectionCallbacks kCallbacks : m_kCallbacks) {
						kCallbacks.onConnected(null);
					}
				} else {
					ConnectionResult kResult = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, GoogleApiClient.this);
					for (OnConnectionFailedListener kListener : m_kFailedListeners) {
						kListener.onConnectionFailed(kResult);
					}
				}
			}
		});
	}

	public void disconnect() {
		m_bConnecting = false;
		m_bConnected = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnecting() {
		return m_bConnecting;
	}

	public boolean isConnected() {
		return m_bConnected;
	}
}
