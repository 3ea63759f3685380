/*
 * Stand-in for the Facebook SDK 3.x FacebookDialog: the share dialog is the Facebook app's, so it
 * can be shown only where that app is installed; present() starts it for result.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class FacebookDialog {
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static final String ACTION_SHARE = "com.facebook.platform.SHARE";
	public static final int SHARE_REQUEST_CODE = 64207;

	public enum ShareDialogFeature {
		SHARE_DIALOG
	}

	public static class PendingCall {
		int m_nRequestCode;

		PendingCall(int _nRequestCode) {
			m_nRequestCode = _nRequestCode;
		}

		public int getRequestCode() {
			return m_nRequestCode;
		}
	}

	/**
	 * The features are ignored and only the app's presence is checked; the SDK also checks that
	 * the installed app supports the features asked for.
	 */
	public static boolean canPresentShareDialog(Context _kContext, ShareDialogFeature... _aeFeatures) {
		try {
			_kContext.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static class ShareDialogBuilder {
		Activity m_kActivity;
		Intent m_kIntent = new Intent(ACTION_SHARE).setPackage(FACEBOOK_PACKAGE);

		public ShareDialogBuilder(Activity _kActivity) {
			m_kActivity = _kActivity;
		}

		public ShareDialogBuilder setLink(String _kLink) {
			m_kIntent.putExtra("link", _kLink);
			return this;
		}

		public ShareDialogBuilder setPicture(String _kPicture) {
			m_kIntent.putExtra("picture", _kPicture);
			return this;
		}

		public ShareDialogBuilder setCaption(String _kCaption) {
			m_kIntent.putExtra("caption", _kCaption);
			return this;
		}

		public ShareDialogBuilder setDescription(String _kDescription) {
			m_kIntent.putExtra("description", _kDescription);
			return this;
		}

		public ShareDialogBuilder setName(String _kName) {
			m_kIntent.putExtra("name", _kName);
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(m_kActivity, m_kIntent);
		}
	}

	Activity m_kActivity;
	Intent m_kIntent;

	FacebookDialog(Activity _kActivity, Intent _kIntent) {
		m_kActivity = _kActivity;
		m_kIntent = _kIntent;
	}

	public PendingCall present() {
		m_kActivity.startActivityForResult(m_kIntent, SHARE_REQUEST_CODE);
		return new PendingCall(SHARE_REQUEST_CODE);
	}
}
