/*
 * Stand-in for Google Play services' SignInButton.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.widget.FrameLayout;

public class SignInButton extends FrameLayout {
	public SignInButton(Context _kContext) {
		super(_kContext);
	}
}
