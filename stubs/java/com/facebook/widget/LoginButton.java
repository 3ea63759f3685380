/*
 * Stand-in for the Facebook SDK 3.x LoginButton: a click opens a new active session for read with
 * the given permissions and status callback.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.Session;

import java.util.List;

public class LoginButton extends Button {
	List<String> m_kPermissions;
	Session.StatusCallback m_kCallback;

	public LoginButton(Context _kContext, AttributeSet _kAttrs) {
		super(_kContext, _kAttrs);
		// Every click opens a session; the SDK's button logs out an open one.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _kView) {
				Session kSession = new Session(getContext());
				Session.setActiveSession(kSession);
				kSession.openForRead(new Session.OpenRequest((Activity) getContext())
						.setPermissions(m_kPermissions).setCallback(m_kCallback));
			}
		});
	}

	public void setReadPermissions(List<String> _kPermissions) {
		m_kPermissions = _kPermissions;
	}

	public void setSessionStatusCallback(Session.StatusCallback _kCallback) {
		m_kCallback = _kCallback;
	}
}
