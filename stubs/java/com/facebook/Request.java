/*
 * Stand-in for the Facebook SDK 3.x Request: /me answers, on the main thread, the id of the user
 * that a run names in the system property facebook.user.id, while the session is open.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	Session m_kSession;
	GraphUserCallback m_kCallback;

	public static Request newMeRequest(Session _kSession, GraphUserCallback _kCallback) {
		Request kRequest = new Request();
		kRequest.m_kSession = _kSession;
		kRequest.m_kCallback = _kCallback;
		return kRequest;
	}

	/**
	 * This returns nothing here; the SDK returns the RequestAsyncTask it starts. The session is
	 * checked when this is called, not when the callback runs.
	 */
	public void executeAsync() {
		final String kID = System.getProperty("facebook.user.id", "");
		final boolean bAnswer = m_kSession.isOpened() && !kID.isEmpty();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (bAnswer) {
					m_kCallback.onCompleted(new GraphUser() {
						@Override
						public String getId() {
							return kID;
						}
					}, new Response("/me " + kID));
				} else {
					m_kCallback.onCompleted(null, new Response("/me: no open session or user"));
				}
			}
		});
	}
}
