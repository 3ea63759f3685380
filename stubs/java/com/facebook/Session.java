/*
 * Stand-in for the Facebook SDK 3.x Session. Logging in starts the Facebook login screen for
 * result (request code 64206); an OK result opens the session with the token of the user that a
 * run names in the system property facebook.user.token.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	static final String SAVED_TOKEN = "com.facebook.Session.token";

	static Session s_kActive = null;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		Activity m_kActivity;
		List<String> m_kPermissions;
		StatusCallback m_kCallback;

		public OpenRequest(Activity _kActivity) {
			m_kActivity = _kActivity;
		}

		public OpenRequest setPermissions(List<String> _kPermissions) {
			m_kPermissions = _kPermissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback _kCallback) {
			m_kCallback = _kCallback;
			return this;
		}
	}

	SessionState m_eState = SessionState.CREATED;
	String m_kAccessToken = null;
	StatusCallback m_kCallback = null;

	public Session(Context _kContext) {
	}

	public static Session getActiveSession() {
		return s_kActive;
	}

	public static void setActiveSession(Session _kSession) {
		s_kActive = _kSession;
	}

	/** A session saved by UiLifecycleHelper.onSaveInstanceState comes back opened. */
	public static Session restoreSession(Context _kContext, Object _kTokenCache, StatusCallback _kCallback, Bundle _kSaved) {
		String kToken = _kSaved.getString(SAVED_TOKEN);
		if (kToken == null) {
			return null;
		}
		Session kSession = new Session(_kContext);
		kSession.m_kCallback = _kCallback;
		kSession.m_kAccessToken = kToken;
		kSession.m_eState = SessionState.OPENED;
		return kSession;
	}

	public static Session openActiveSession(Activity _kActivity, boolean _bAllowLoginUI, StatusCallback _kCallback) {
		Session kSession = new Session(_kActivity);
		setActiveSession(kSession);
		// Without login UI the session stays CREATED and is still made active and returned; the
		// Facebook SDK opens it only from a cached token and otherwise returns null.
		if (_bAllowLoginUI) {
			kSession.openForRead(new OpenRequest(_kActivity).setCallback(_kCallback));
		}
		return kSession;
	}

	public void openForRead(OpenRequest _kRequest) {
		m_kCallback = _kRequest.m_kCallback;
		SetState(SessionState.OPENING);
		_kRequest.m_kActivity.startActivityForResult(new Intent(ACTION_LOGIN), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/** Takes the login screen's result; any other result is not this session's. */
	public boolean onActivityResult(Activity _kActivity, int _nRequestCode, int _nResultCode, Intent _kData) {
		if (_nRequestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || m_eState != SessionState.OPENING) {
			return false;
		}
		// The token comes from a system property and the returned Intent is ignored; the Facebook
		// SDK reads the login result from that data.
		String kToken = System.getProperty("facebook.user.token", "");
		if (_nResultCode == Activity.RESULT_OK && !kToken.isEmpty()) {
			m_kAccessToken = kToken;
			SetState(SessionState.OPENED);
		} else {
			SetState(SessionState.CLOSED_LOGIN_FAILED);
		}
		return true;
	}

	public boolean isOpened() {
		return m_eState.isOpened();
	}

	public boolean isClosed() {
		return m_eState.isClosed();
	}

	public String getAccessToken() {
		return m_kAccessToken;
	}

	public void closeAndClearTokenInformation() {
		m_kAccessToken = null;
		SetState(SessionState.CLOSED);
	}

	void SetState(SessionState _eState) {
		m_eState = _eState;
		if (m_kCallback != null) {
			m_kCallback.call(this, _eState, null);
		}
	}
}
