package com.dalrovel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class GooglePlusHandler implements GoogleApiClient.ConnectionCallbacks,
			GoogleApiClient.OnConnectionFailedListener {
	final String TAG = "GooglePlusHandler";
	/**
	 * Request code of the consent screen that a token request may ask for.
	 */
	final int REQUEST_AUTHORIZATION = 600610;
    private static final String KEY_NEW_CODE_REQUIRED = "codeRequired";
    /* Activity request codes */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 2;

	// A flag to indicate this activity is in the process of resolving a connection failure
	// (otherwise, we might flood Google+ with connection attempts and prevent the
	// sign-in dialog, etc. from showing up)
	private boolean mIntentInProgress;
	public  Button mSignInButton;
	private GoogleApiClient mGoogleApiClient;

	// Flag to indicate a click from user to authenticate
	private boolean mSignInClicked;

	// Contains the most recent error that occurred so we can resolve it later
	private ConnectionResult mConnectionResult;

	private final AtomicBoolean mServerAuthCodeRequired = new AtomicBoolean(false);

	OnGetTokenListener m_OnGetTokenListener;
	private Activity mThisAc;
	/**
	 * Empty until a Person is read in onConnected, then overwritten by each later connection.
	 */
	public String m_GoogleID = "";
	public String m_GoogleToken = "";
	private ProgressDialog mConnectionProgressDialog;
	
	public GooglePlusHandler(Activity _ac)
	{
		mThisAc = _ac;
        
        mGoogleApiClient = new GoogleApiClient.Builder(mThisAc)
        .addConnectionCallbacks(this)
        .addOnConnectionFailedListener(this)
        .addApi(Plus.API, Plus.PlusOptions.builder().build())
        .addApi(AppIndex.APP_INDEX_API)
		// Request access to the user's login and profile info
		.addScope(Plus.SCOPE_PLUS_LOGIN)
		.addScope(Plus.SCOPE_PLUS_PROFILE)
        .build();

        mConnectionProgressDialog = new ProgressDialog(mThisAc);
        mConnectionProgressDialog.setMessage("Signing in...");
	}
	
	public void setOnGetTokenListener(OnGetTokenListener _onGetTokenListener)
	{
		m_OnGetTokenListener = _onGetTokenListener;
	}
	
	void notifyOnGetTokenListener(final String _kResult)
	{
		// Without a listener the token is still kept in m_GoogleToken.
		if ( m_OnGetTokenListener != null )
		{
			m_OnGetTokenListener.onCompleted(_kResult);
		}
	}

	public interface OnGetTokenListener
	{
		public void onCompleted(String _kResult);
	}

	private void resolveSignInError() 
	{
		
		// With no cached failure there is nothing to resolve, so connecting again is the only way
		// to obtain a ConnectionResult; onConnectionFailed then resolves it because mSignInClicked
		// is already true.
		if (mConnectionResult == null)
		{
			// mConnectionResult 為 null 時, 只能再 Connect 一次
			Log.i(TAG, "mConnectionResult = null, No connecting!");
			mGoogleApiClient.connect();
		}
		else if (mConnectionResult.hasResolution())
		{
			try 
			{
				// Set before the resolution starts so that failures arriving meanwhile are ignored
				// by onConnectionFailed.
				mIntentInProgress = true;
				Log.i(TAG, "Start the resolution intent, flipping the intent-in-progress bit.");
				mConnectionResult.startResolutionForResult(mThisAc, REQUEST_CODE_SIGN_IN);
			} 
			catch (IntentSender.SendIntentException e) 
			{
				// The intent was canceled before it was sent. Return to the default
				// state and attempt to connect to get an updated ConnectionResult.
				mIntentInProgress = false;
				mGoogleApiClient.connect();
				Log.i(TAG, "Error sending the resolution Intent, connect() again.");
			}
		}
		else
			Log.i(TAG, "mConnectionResult.hasResolution() = false! ");
	}
	
	public boolean GooglePlusLogin()
	{
		if (mGoogleApiClient != null) 
		{
			// The dialog is shown before every early exit below; the Play Services check that
			// returns false dismisses it again.
			mConnectionProgressDialog.show();
			if (mGoogleApiClient.isConnecting()) 
			{
				// 已在登入中, 不能再重覆登入
			} 
			else 
			{
				if (mGoogleApiClient.isConnected()) 
				{
					// A login request on a connected client toggles to logout instead of signing
					// in again.
					GooglePlusLogout();
				}
				else // 進行登入動作
				{
					Log.i(TAG, "GooglePlusLogin!");
					int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mThisAc);
					// Returning false here tells the caller that no sign-in was attempted; true
					// only means a client exists, not that login succeeded.
					if (available != ConnectionResult.SUCCESS)
					{
						Log.i(TAG, "GooglePlayServices is not Available!");
						mConnectionProgressDialog.dismiss();
						return false;
					}
					//After the signIn  was pressed, automatically resolve the error
					mSignInClicked = true;
					resolveSignInError();
				}
			}
			return true;
		}
		return false;
	}

	public void GooglePlusLogout()
	{
		if (mGoogleApiClient != null) 
		{
			if (mGoogleApiClient.isConnected()) 
			{
				// The default account is cleared before disconnecting so that the next connect
				// asks for an account again.
				Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
				mGoogleApiClient.disconnect();

				if ( mSignInButton != null )
				{
					String kLogoutText = mThisAc.getResources().getString( XlUtil.GetResourseIdByName( mThisAc.getPackageName() , "string" , "x_slogin"));
					setGooglePlusButtonText(mSignInButton, kLogoutText);
				}
				Log.i(TAG, "GooglePlus Logout !");
				mConnectionProgressDialog.dismiss();
			}
		}
	}

	public void revokeGplusAccess(final boolean _bReConnect)
	{
		// Nothing happens, and the callback never fires, when the client is not connected.
		if (mGoogleApiClient.isConnected())
		{
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient).setResultCallback(new ResultCallback<com.google.android.gms.common.api.Status>() 
			{
				@Override
				public void onResult(final com.google.android.gms.common.api.Status status) 
				{
					Log.i(TAG, "User access revoked!");
					mConnectionProgressDialog.dismiss();
					// The disconnect runs only once the revoke result arrives, and a reconnect,
					// when asked for, follows it so that a fresh account choice can be made.
					mGoogleApiClient.disconnect();
					if ( mSignInButton != null )
					{
						String kLogoutText = mThisAc.getResources().getString( XlUtil.GetResourseIdByName( mThisAc.getPackageName() , "string" , "x_slogin"));
						setGooglePlusButtonText(mSignInButton, kLogoutText);
						Log.i(TAG, "GooglePlus Revoke!");
					}
					if ( _bReConnect )
						mGoogleApiClient.connect();
				}
			});
		}
	}

	///////////////////////////////////////////////////////////////////////////////
	public void onStart() 
	{
		Log.i(TAG, "onStart connecting GoogleApiClient");
        if (mGoogleApiClient != null) 
        {
        	mGoogleApiClient.connect();
		}
	}
	
	public void onStop() 
	{
		Log.i(TAG, "onStop disconnecting GoogleApiClient");
		if (mGoogleApiClient != null) 
		{
			if (mGoogleApiClient.isConnected()) 
			{
			    mGoogleApiClient.disconnect();
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) 
	{
        // Only this flag survives recreation; the sign-in flags and the cached ConnectionResult
        // start fresh.
        outState.putBoolean(KEY_NEW_CODE_REQUIRED, mServerAuthCodeRequired.get());
    }

    private void restoreState(Bundle savedInstanceState) 
    {
        if (savedInstanceState == null)
        {
            // If we are not restoring the saved state, use the default state
            // for fetching the serverAuthCode.
            mServerAuthCodeRequired.set(isUsingOfflineAccess());
        } 
        else 
        {
            // A missing key restores false.
            mServerAuthCodeRequired.set(savedInstanceState.getBoolean(
                                                KEY_NEW_CODE_REQUIRED, false));
        }
    }
    private boolean isUsingOfflineAccess() 
    {
	    return false;
	}

    ///////////////////////////////////////////////////////////////////////////////
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        
        String msg = String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode);
        Log.i(TAG, msg);

        mConnectionProgressDialog.dismiss();

        switch (requestCode) 
        {
            // Both sign-in request codes share one path; any request code but these and
            // REQUEST_AUTHORIZATION is ignored apart from the dialog dismissal above.
            case REQUEST_CODE_SIGN_IN:
            case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:

                mIntentInProgress = false;    // 清理標記

                if (resultCode == Activity.RESULT_OK)  // 選取登入的帳號 Google+
                {
                    if (mGoogleApiClient != null)
                    {
                        if (!mGoogleApiClient.isConnected())
                        {
                            Log.i(TAG, "Previous resolution completed successfully, try connecting again");
                            // reconnect is used only when the client is not connected, so an
                            // already connected session is not dropped after a successful
                            // resolution.
                            mGoogleApiClient.reconnect();
                        }
                    }
                }
                else
                {
                	// Any result other than OK ends the user's sign-in attempt, so later failures
                	// are cached but not resolved automatically.
                	mSignInClicked = false; // 打斷標記
                    if (resultCode == Activity.RESULT_CANCELED)
                    {
                        Log.i(TAG, "Error during RESULT_CANCELED."); // 在選擇帳號時按 back
                    }
                    else
                    {
                        Log.i(TAG, "Error during resolving recoverable error.");
                    }
                }
                break;
            // The user has answered the consent screen; with consent the token is asked for again.
            case REQUEST_AUTHORIZATION:
                if (resultCode == Activity.RESULT_OK)
                {
                    new GetTokenTask().execute("");
                }
                break;
        }
    }
    ///////////////////////////////////////////////////////////////////////////////
    
    protected void setGooglePlusButtonText(SignInButton signInButton, String buttonText) 
	{
		// Find the TextView that is inside of the SignInButton and set its text
		for (int i = 0; i < signInButton.getChildCount(); i++) {
			View v = signInButton.getChildAt(i);

			if (v instanceof TextView) {
				TextView mTextView = (TextView) v;
				mTextView.setText(buttonText);
				// Only the first TextView child gets the text; the loop stops there, so later
				// TextViews keep their text and a button with no TextView child is left unchanged.
				return;
			}
		}
	}

    protected void setGooglePlusButtonText(Button signInButton, String buttonText) 
	{
	}

    @Override
    public void onConnected(Bundle connectionHint) {
        // We've resolved any connection errors. mGoogleApiClient can be used to
        // access Google APIs on behalf of the user.
    	mSignInClicked = false;
    	mConnectionProgressDialog.dismiss();
    	
		if ( mSignInButton != null )
		{
			String kLogoutText = mThisAc.getResources().getString( XlUtil.GetResourseIdByName( mThisAc.getPackageName() , "string" , "x_logout"));
			setGooglePlusButtonText(mSignInButton, kLogoutText);
		}

		Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		String currentPersonName;
		if (person == null)
		{
			currentPersonName = "unknown_person";
			Log.i(TAG, "GoogleApiClient onConnected! Person:" + currentPersonName);
		}
		else
		{
			currentPersonName = person.getDisplayName();
			Log.i(TAG, "GoogleApiClient onConnected! Person:" + person.toString());
			m_GoogleID = person.getId();
			// The token is fetched only when a Person is available; with a null Person, m_GoogleID
			// keeps its previous value and no listener is notified.
			new GetTokenTask().execute("");
		}
    		

        if (connectionHint != null) 
        {
            Log.i(TAG, "GoogleApiClient connectionHint: " + connectionHint.toString());
        }
    }

    @Override
    public void onConnectionSuspended(int cause) 
    {
        // The connection to Google Play services was lost for some reason.
        // We call connect() to attempt to re-establish the connection or get a
        // ConnectionResult that we can attempt to resolve.
        Log.i(TAG, "GoogleApiClient onConnectionSuspended");
        // Reconnecting here either restores the session or produces a new ConnectionResult for
        // onConnectionFailed to handle.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) 
    {
    	mConnectionProgressDialog.dismiss();
        Log.i(TAG, String.format("GoogleApiClient onConnectionFailed, error code: %d, with resolution: %b", result.getErrorCode() , result.hasResolution()));

        // A failure without a resolution is only logged, and mSignInClicked stays set, so the next
        // resolvable failure still starts the resolution flow.
        if (result.hasResolution()) 
        {
            // While a resolution activity is open, newer failures are dropped so that no second
            // resolution intent is started on top of it; onActivityResult clears the flag.
            if (!mIntentInProgress) 
            {
		        // Store the ConnectionResult so that we can use it later when the user clicks
		        // 'sign-in'.
            	Log.i(TAG, "Caching the failure result");
		        mConnectionResult = result;
		        if (mSignInClicked) 
		        	resolveSignInError();
            } 
            else 
            {
		        // Opened intent already in progress, ignore the new failure.
            	Log.i(TAG, "Intent already in progress, ignore the new failure");
		     }
        }
    }
    
	///////////////////////////////////////////////////////////////////////////////////////////////
	// [String, Interger, String] : [doInBackground 的傳入資料型態, onProgressUpdate 的傳入資料型態, doInBackground onPostExecute 的傳回資料型態]
	private class GetTokenTask extends AsyncTask<String, Integer, String> 
	{
		
		@Override
		protected String doInBackground(String... userAccount) 
		{
			String token = null;
			try 
			{
				String scopes = "oauth2:https://www.googleapis.com/auth/plus.login";
				Log.i(TAG, scopes);
				String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
				Log.i(TAG, accountName);
				// getToken blocks on the network, so it runs off the UI thread; the scope string
				// asks for the plus.login permission only.
				token = GoogleAuthUtil.getToken(mThisAc, accountName, scopes);
			} 
			catch (UserRecoverableAuthException e) 
			{ // 正常讀取失敗時的條件
				Log.i(TAG, "Error retrieving the token: " + e.getMessage());
				Log.i(TAG, "Trying to solve the problem...");
				mThisAc.startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			} 
			catch (IOException e) 
			{
				Log.i(TAG, "Unrecoverable I/O exception: " + e.getMessage(), e);
			} 
			catch (GoogleAuthException e) 
			{
				Log.i(TAG, "Unrecoverable authentication exception: " + e.getMessage(), e);
			}
			// Null is returned on every failure; onPostExecute then skips the listener. A recoverable
			// one has started the consent screen, whose result asks for the token again.
			return token;
		}

		@Override
		protected void onPostExecute(String token) 
		{
			if (token != null) 
			{
				// The token is stored before the listener runs so that the listener can read
				// m_GoogleToken as well as its argument.
				m_GoogleToken = token;
				Log.i(TAG, "We have a token!");
				notifyOnGetTokenListener( token );
			} 
			else 
			{
				Log.i(TAG, "Can't retrieve any token");
			}
		}
	}
}
