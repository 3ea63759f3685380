/*
 * Stand-in for the Facebook SDK 3.x WebDialog (app requests). The Facebook service's answer is
 * given by a run through Complete, as the service would give it; cancelling the dialog reports a
 * FacebookOperationCanceledException.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	OnCompleteListener m_kListener;

	WebDialog(Context _kContext, String _kTitle, OnCompleteListener _kListener) {
		super(_kContext);
		setTitle(_kTitle);
		m_kListener = _kListener;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface _kDialog) {
				Complete(null, new FacebookOperationCanceledException("User canceled the dialog"));
			}
		});
	}

	/** The service's answer: the request id and the recipients ("request", "to[0]", ...), or an error. */
	public void Complete(Bundle _kValues, FacebookException _kError) {
		dismiss();
		if (m_kListener != null) {
			m_kListener.onComplete(_kValues, _kError);
		}
	}

	public static class RequestsDialogBuilder {
		Context m_kContext;
		String m_kTitle;
		OnCompleteListener m_kListener;

		/**
		 * The session and parameters are ignored; the SDK builds the dialog's request from them.
		 */
		public RequestsDialogBuilder(Context _kContext, Session _kSession, Bundle _kParameters) {
			m_kContext = _kContext;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener _kListener) {
			m_kListener = _kListener;
			return this;
		}

		public RequestsDialogBuilder setTitle(String _kTitle) {
			m_kTitle = _kTitle;
			return this;
		}

		/** The message belongs to the service's page, which a run plays. */
		public RequestsDialogBuilder setMessage(String _kMessage) {
			return this;
		}

		public WebDialog build() {
			return new WebDialog(m_kContext, m_kTitle, m_kListener);
		}
	}
}
