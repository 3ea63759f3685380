/*
 * Wraps the older Facebook Session API for the game. It handles login and logout, checks whether
 * the user is logged in, shows share dialogs and sends app requests, and reports outcomes back
 * through GAMELib. CreateFBUIHelper stores the activity in a static field. The entry points that
 * take no activity (FBLogout, IsFBLogined(), SendFBInvite) depend on it, so CreateFBUIHelper must
 * run first. Every path works on the process-wide active Session and registers a new one when none
 * exists. Login completion reaches the game through FBSessionStatusCallback. Request results
 * arrive through FBRequestsOnCompleteListener and, for invites, are turned into a colon-joined ID
 * string.
 */
package com.dalrovel.Util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.dalrovel.gv.GAMELib;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FacebookUtil {
	/**
	 * Set only by CreateFBUIHelper and null until then. In that state SendFBInvite returns
	 * immediately.
	 */
	private static Activity mActivity = null;
	private static final String TAG = "Util";
	
	//  通知Handler ，自己定義的
	private static class FBSessionStatusCallback implements Session.StatusCallback 
	{
		@Override
		public void call(Session session, SessionState state, Exception exception) 
		{
			// Receives every session state change, but only OPENED is passed to the game. Other
			// states and any exception are only logged.
			Log.i(TAG, "FBSessionStatusCallback SessionState=" + state.toString());
			if(state == SessionState.OPENED)
			{
				GAMELib.CGetFBLogined();
			}
		}
	}
	
	public static UiLifecycleHelper CreateFBUIHelper(Activity _kActivity, Bundle _kSavedInstanceState)
	{
		// Kept so that the static methods that take no activity can use it.
		mActivity = _kActivity;
		
		/**
		 *  create Facebook UI lifecycle helper
		 */
		UiLifecycleHelper uiHelper = new UiLifecycleHelper(_kActivity, null);
		// The helper gets no status callback of its own. Login notifications reach the game only
		// through the FBSessionStatusCallback attached in IsFBLogined and FBSessionLogin.
		uiHelper.onCreate(_kSavedInstanceState);
		return uiHelper;
	}
	
	public static boolean canPresentFacebookShareDialog(Activity _kActivity)
	{
		// Lets callers check whether the native share dialog can be shown before calling
		// PostFBShare.
		return FacebookDialog.canPresentShareDialog(_kActivity.getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
	}
	public static void PostFBShare(Activity _kActivity, UiLifecycleHelper _kUIHelper, String _kLink, String _kPicture, String _kCaption, String _kDescription, String _kName)
	{
		FacebookDialog.ShareDialogBuilder kSDB = new FacebookDialog.ShareDialogBuilder(_kActivity);
		kSDB.setLink(_kLink);
		kSDB.setPicture(_kPicture);
		kSDB.setCaption(_kCaption);
		kSDB.setDescription(_kDescription);
		kSDB.setName(_kName);
		
		FacebookDialog shareDialog = kSDB.build();
		// present() opens the dialog and returns a pending call. Tracking that call in the helper
		// lets the helper match the dialog's result when it returns to the activity.
		_kUIHelper.trackPendingDialogCall(shareDialog.present());
	}
	
	public static boolean IsFBLogined(Activity _kActivity, Bundle savedInstanceState)
	{
		// Makes sure an active session exists before answering. It reuses the current session,
		// otherwise restores one from savedInstanceState with the status callback attached,
		// otherwise creates a new unopened one. A newly created session is not open, so the result
		// is then false.
		Session session = Session.getActiveSession();
		if (session == null)
		{
			if (savedInstanceState != null) 
			{
				session = Session.restoreSession(_kActivity, null, new FBSessionStatusCallback(), savedInstanceState);
			}
			if (session == null) 
			{
				session = new Session(_kActivity);
			}
			Session.setActiveSession(session);
		}
		return session.isOpened();
	}
	
	/**
	 * 發出Facebook App requests
	 */
	public static void SendFBRequests(Activity _kActivity, final FBRequestsOnCompleteListener _iListener, String _kTitle, String _kMessage)
	{
		// If no session is open, nothing is shown and the listener is never called.
		if( IsFBLogined(_kActivity, null) )
		{
            Session kSession = Session.getActiveSession();
			WebDialog.RequestsDialogBuilder kBuilder = new WebDialog.RequestsDialogBuilder(_kActivity, kSession, null);
			kBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() 
			{
				@Override
				public void onComplete(Bundle values, FacebookException error) 
				{
					// A cancellation exception, or a success bundle with no "request" value,
					// becomes CANCELLED. Any other exception becomes NETWORK_ERROR. Only a bundle
					// that carries a request value yields SENTED.
					if (error != null) 
					{
						if (error instanceof FacebookOperationCanceledException) 
						{
                            _iListener.onComplete(FBRequestsOnCompleteListener.emFBRequestsReault.CANCELLED, null);
						}
						else 
						{
                            _iListener.onComplete(FBRequestsOnCompleteListener.emFBRequestsReault.NETWORK_ERROR, null);
						}
					}
					else 
					{
						final String MyRequestId = values.getString("request");
						if (MyRequestId != null) 
						{
                            List<String> kRequestIDList = new LinkedList<String>();
                            // Scans every key but keeps only those beginning with "to". For keys
                            // request, to[0] and to[1], the list gets the two recipient values in
                            // key-set order.
                            for( String key : values.keySet() )
                            {
                                String kID = values.getString(key);
                                Log.i("FB", "key(" + key + ") Value(" + kID + ")");
                                // recipient ids come in keys starting with "to"
                                if (key.charAt(0) == 't' && key.charAt(1) == 'o')
                                {
                                    kRequestIDList.add(kID);
                                }
                            }

                            _iListener.onComplete(FBRequestsOnCompleteListener.emFBRequestsReault.SENTED, kRequestIDList);
						}
						else 
						{
                            _iListener.onComplete(FBRequestsOnCompleteListener.emFBRequestsReault.CANCELLED, null);
						}
					}
				}
			});
			kBuilder.setTitle(_kTitle);
			kBuilder.setMessage(_kMessage);
			WebDialog kDialog = kBuilder.build();
			kDialog.show();
		}
	}
	
	public static void onActivityResult(Activity _kActivity, int requestCode, int resultCode, Intent data)
	{
		// Passes the activity result to the active session so that a login started by
		// FBSessionLogin can finish. Assumes an active session already exists.
		Session.getActiveSession().onActivityResult(_kActivity, requestCode, resultCode, data);
		Log.i(TAG, "FacebookUtil onActivityResult requestCode=" + requestCode);
	}
	
	public static void FBSessionLogin(Activity _kActivity)
	{
		FBSessionStatusCallback kStatusCallback = new FBSessionStatusCallback();
		Session session = Session.getActiveSession();
		if (session == null)
		{
			session = new Session(_kActivity);
			Session.setActiveSession(session);
		}
        // A session that is neither open nor closed, such as one just created here or by
        // IsFBLogined, is opened for reading with only the public_profile permission. Otherwise
        // openActiveSession builds and opens a new active session with the login UI allowed.
        // Either way FBSessionStatusCallback reports OPENED to the game.
        if (!session.isOpened() && !session.isClosed())
        {
            Session.OpenRequest kSor = new Session.OpenRequest(_kActivity);
            kSor.setPermissions(Arrays.asList("public_profile"));
            kSor.setCallback(kStatusCallback);
            session.openForRead(kSor);
        }
        else
		{
            Session.openActiveSession(_kActivity, true, kStatusCallback);
        }
    }
	
	/*
	 * 登出Facebook帳號
	 */
	public static void callFacebookLogout(Activity _kActivity)
	{
		Session session = Session.getActiveSession();
		if (session != null)
		{
			if (!session.isClosed())
			{
				// Closing also clears the cached token. A session that is already closed is left
				// unchanged.
				session.closeAndClearTokenInformation();
			}
		}
		else 
		{
			// With no active session, a new one is registered and closed immediately, so an active
			// session exists afterwards.
			Session newSession = new Session(_kActivity);
			Session.setActiveSession(newSession);
			newSession.closeAndClearTokenInformation();
		}
		// The game is notified of the logout in every branch.
		GAMELib.CGetFBLogout();
	}
	
	public static void FBLogout()
	{
		// Logout is posted to the UI thread, and it needs mActivity to have been set by
		// CreateFBUIHelper.
		mActivity.runOnUiThread(new Runnable() { 
			@Override
			public void run()
			{ 
				callFacebookLogout(mActivity);
			}
		});
	}
	
	public static boolean IsFBLogined()
	{
		return IsFBLogined(mActivity, null);
	}
	
	public static void SendFBInvite(String _kData)
	{
		if (mActivity == null)
			return;
		
		// When the user is not logged in, this only starts a login and sends nothing. The game has
		// to call SendFBInvite again after it hears about the login.
		if(IsFBLogined(mActivity, null)==false) 
		{
			FBSessionLogin(mActivity);
		} 
		else 
		{
			// _kData is expected in the form "title:message". For example, "Join me:Play now"
			// gives title "Join me" and message "Play now". Only the first two parts are used, so
			// a colon inside the message cuts it short.
			String[] list = _kData.split(":");
			final String title   = list[0];
			final String message = list[1];
			
			mActivity.runOnUiThread(new Runnable()
			{ 
				@Override
				public void run()
				{
					SendFBRequests(mActivity, new FBRequestsOnCompleteListener()
					{
						
						@Override
						public void onComplete(emFBRequestsReault _eFBRequestsReault, List<String> _kRequestIDs)
						{
							// The game always receives a string. It is empty for CANCELLED and
							// NETWORK_ERROR; otherwise each ID is followed by a colon, so IDs 111
							// and 222 give "111:222:".
							String data = "";
							switch (_eFBRequestsReault)
							{
								case CANCELLED:
									Log.i(TAG, "FB  CANCELLED ");
									break;
								case NETWORK_ERROR:
									Log.i(TAG, "FB  NETWORK_ERROR ");
									break;
								case SENTED:
									Log.i(TAG, "FB  SENTED ");
									for (String sID : _kRequestIDs)
									{
										data += sID;
										data += ":";
									}
									break;
							}
							
							Log.i(TAG, "fbid=" + data);
							GAMELib.CGetFBInviteData(data);
						}
					}, title, message);
				}
			});
		}
	}
	
	/**
	 * Follows the same login-or-send flow as SendFBInvite, but takes the activity directly. It
	 * only logs the outcome and each recipient ID instead of reporting to the game.
	 */
	public static void test(Activity thisActivity, final String TAG)
	{
		if(IsFBLogined(thisActivity, null)==false)
		{
			FBSessionLogin(thisActivity);
		}
		else 
		{
			SendFBRequests(thisActivity, new FBRequestsOnCompleteListener() 
			{	
				@Override
				public void onComplete(emFBRequestsReault _eFBRequestsReault, List<String> _kRequestIDs)
				{
					switch(_eFBRequestsReault)
					{
						case CANCELLED:
							Log.i(TAG, "FB  CANCELLED ");
							break;
						case NETWORK_ERROR:
							Log.i(TAG, "FB  NETWORK_ERROR ");
							break;
						case SENTED:
							Log.i(TAG, "FB  SENTED ");
							for(String sID: _kRequestIDs)
							{
                                Log.i(TAG, "User:" + sID);
							}
							break;
					}
				}
			}, "titleeeee", "messageeeeeee");
		}
	}
	
	/**
	 * Callback for SendFBRequests. _kRequestIDs is non-null only with SENTED and is null for the
	 * other two results.
	 */
	public interface FBRequestsOnCompleteListener
	{
		public enum emFBRequestsReault
		{
			CANCELLED,
			NETWORK_ERROR,
			SENTED
		}
        void onComplete(emFBRequestsReault _eFBRequestsReault, List<String> _kRequestIDs);
	}
}
