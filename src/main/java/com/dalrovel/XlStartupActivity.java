/*
 * Shows the account start screen with four ways in: quick account, register, login, and Facebook
 * or Google social login. onCreate looks up the buttons by resource name and wires them. Register
 * and login open other activities for result. Quick and social logins send a URL built by
 * XlAccountAPI through XlWebDataAsynTask. A successful reply is written into the shared
 * XlAccountAPI.m_Inst (user id, account, password, token, login status), its listeners are
 * notified and the screen finishes. Facebook needs an ordered chain: the session callback keeps
 * the token, onActivityResult hands the result to the session and requests /me, and the /me
 * callback keeps the user id before facebookLogin sends both.
 */
package com.dalrovel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XlStartupActivity extends Activity 
{
	final String TAG = "StartupActivity";
	
	/**
	 * Status text from the latest server reply. FastinAccount resets it to "-1" before each parse
	 * and picks its error message from it; the social logins only read it to test for "1".
	 */
	String mStatus = "-1";
	
	View mView;
	
	/**
	 * Facebook user id, empty until FBGraphUserCallback fills it just before calling
	 * facebookLogin.
	 */
	String m_pkFBID    = "";
	/**
	 * Filled by onFBSessionStateChange when the session opens; facebookLogin sends it as the
	 * access token.
	 */
	String m_pkFBToken = "";
	
	Button   m_pkFastLoginButton;
	Button   m_pkRegisterButton;
	Button   m_pkLoginButton;
	
	/**
	 * Kept so anonymous listeners can reach the activity, where a bare this would mean the
	 * listener.
	 */
	Activity mThisActivity;
	

	/**
	 * Owns Google sign-in; onCreate gives it its sign-in button and a token listener.
	 */
	GooglePlusHandler mGooglePlusHandler;
	LoginButton       m_pkFBLoginButton;
	
	
	/**
	 * Set on the Facebook login button; it forwards every session state change to
	 * onFBSessionStateChange.
	 */
	public class FBSessingCallback
		implements Session.StatusCallback
	{
		@Override
	    public void call(Session session, SessionState state, Exception exception) 
		{
			onFBSessionStateChange(session, state, exception);
	    }
		
	}
	
	/**
	 * Only an opened state changes anything, by keeping the access token for facebookLogin. A
	 * closed state only logs and leaves m_pkFBToken as it was. The exception argument is not
	 * examined.
	 */
	private void onFBSessionStateChange(Session session, SessionState state, Exception exception) {
		if (state.isOpened())
		{
			m_pkFBToken = session.getAccessToken();
            Log.i(TAG, "FB Logged in...");
		}
        else if (state.isClosed()) 
        {
            Log.i(TAG, "FB Logged out...");
        }
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		
		// The layout id is resolved by reflection through XlUtil. It is 0 when no x_startup layout
		// exists.
		int layout_id = XlUtil.GetResourseIdByName(getPackageName(), "layout", "x_startup");
		mView = getLayoutInflater().inflate(layout_id, null);
		setContentView(mView);
		
		XlUtil.configRequestedOrientation(this);
		
		mThisActivity = this;
		
		// Button ids are looked up by name, so the layout must define x_fast_login, x_reg and
		// x_login.
		int nButtonId = getResources().getIdentifier("x_fast_login", "id", getPackageName());
		m_pkFastLoginButton = (Button)findViewById(nButtonId);
		m_pkFastLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doFastLogin();
			}
		});
		
		nButtonId = getResources().getIdentifier("x_reg", "id", getPackageName());
		m_pkRegisterButton = (Button)findViewById(nButtonId);
		m_pkRegisterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doRegister();
			}
		});
		
		
		nButtonId = getResources().getIdentifier("x_login", "id", getPackageName());
		m_pkLoginButton = (Button)findViewById(nButtonId);
		m_pkLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLogin();
			}
		});
		
		// Any active Facebook session that is opened or closed has its token cleared, so each
		// visit to this screen starts a fresh Facebook login.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed()) ) 
		{
			session.closeAndClearTokenInformation();
		}
		
		//Setup Facebook SDK
		int nFBButtonID = getResources().getIdentifier("fblogin", "id", getPackageName());
		m_pkFBLoginButton = (LoginButton)findViewById(nFBButtonID);
		// The Facebook button is optional: with no fblogin view in the layout, the Facebook setup
		// is skipped.
		if (m_pkFBLoginButton != null)
		{
			m_pkFBLoginButton.setReadPermissions(Arrays.asList("public_profile"));
			m_pkFBLoginButton.setSessionStatusCallback(new FBSessingCallback());
		}
		
		mGooglePlusHandler = new GooglePlusHandler(mThisActivity);
		
		// Unlike the Facebook button, sign_in_button is used without a null check, so the layout
		// must contain it.
		int nGoogleBtnID = getResources().getIdentifier("sign_in_button", "id", getPackageName());
		mGooglePlusHandler.mSignInButton = (Button)findViewById(nGoogleBtnID);
				
		mGooglePlusHandler.mSignInButton.setOnClickListener(
			new View.OnClickListener() 
			{
				public void onClick(View v) 
				{
					mGooglePlusHandler.GooglePlusLogin();
				}
			}
		);
		
		// The result string passed in is not used. GoogleLogin reads the id and token that the
		// handler holds in m_GoogleID and m_GoogleToken.
		mGooglePlusHandler.setOnGetTokenListener(
			new GooglePlusHandler.OnGetTokenListener() 
			{
				@Override
				public void onCompleted(String _kResult) 
				{
					GoogleLogin();
				}
			}
		);
		
		XlUtil.hideActionBar(this);
		
		// Runs against the inflated mView, which is where configBackButton looks for x_back.
		XlUtil.configBackButton(this, mView);
	}
	
	/**
	 * Each lifecycle callback calls super first, then forwards its event constant to the
	 * XlAccountAPI.m_Inst listeners.
	 */
	protected void onPause() {
		super.onPause();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_PAUSE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_RESUME);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_STOP);
	}

	@Override
	protected void onStart() {
		super.onStart();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_START);
	}
	
	
	/**
	 * Sends the Google id and token to the account server. On status "1" it stores the returned
	 * credentials and LOGIN_STATUS_ACCOUNTLOGIN, then closes. Any other outcome, including an empty
	 * reply or malformed JSON, shows the generic 10001 error.
	 */
	public void GoogleLogin()
	{
		Log.i(TAG, "Google ID=" + mGooglePlusHandler.m_GoogleID);
		
	    Map<String, String> kArgments = new HashMap<String, String>();
	    XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "google");
		// The Google id travels under the same FBID argument key as a Facebook id; the platform
		// argument tells the server which one it is.
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_FBID, mGooglePlusHandler.m_GoogleID);
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_ACCESSTOKEN, mGooglePlusHandler.m_GoogleToken);
		String Url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, kArgments);
		
		XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
	    task.setOnLoginTaskListener(
			new XlWebDataAsynTask.OnLoginTaskListener() 
			{
		
				@Override
				public void onCompleted(String _Result) 
				{
					// Every field is read before anything is saved. A missing key, a non-integer
					// isfirst or malformed data throws into the catch before XlAccountAPI is
					// changed.
					boolean bResult = false;
					if (_Result.length() != 0)
					{
						try
						{
							JSONObject jsonObj = new JSONObject(_Result);
							mStatus = jsonObj.getString("status");
							if (mStatus.equals("1"))
							{
								// data is read as a string and then parsed again as its own JSON
								// object.
								JSONObject subObj = new JSONObject(jsonObj.getString("data"));
								
								String id = subObj.getString("id");
								String ac = subObj.getString("account_name");
								String pw = subObj.getString("password");
								String tok = subObj.getString("token");
								
								int ft = subObj.getInt("isfirst");
								
								// isfirst 1 marks a newly created account. Register listeners hear
								// CREATE_STATUS_GOOGLEPLUS before the credentials are saved and
								// before the login success notice.
								if (ft == 1) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(XlAccountAPI.CREATE_STATUS_GOOGLEPLUS);
								}
								
								XlAccountAPI.m_Inst.SaveUserID(id);
								XlAccountAPI.m_Inst.SaveUserAccount(ac);
								XlAccountAPI.m_Inst.SaveUserPassword(pw);
								XlAccountAPI.m_Inst.m_Token = tok;
								XlAccountAPI.m_Inst.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
								
								bResult = true;
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					
					if (bResult)
					{
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
						finish();
					}
					else
					{
						// The dialog cannot be cancelled, and OK only dismisses it. The screen
						// stays open, so the user can try again.
						String msg = mThisActivity.getResources().getString(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(), "string",  "x_rescode_err_10001"));						
						XlUtil.GetDialog(mThisActivity, "", msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() 
							{
							    public void onClick(DialogInterface dialog, int id) 
							    {
							    	
							    }
							})
						.show();
					}
				}
			}
		);
	    
	    // The request runs asynchronously, so the outcome is handled only in onCompleted after
	    // this method has returned.
	    task.execute(Url);	  
	}
	
	/**
	 * Same server call as GoogleLogin with provider "facebook". The only difference is the
	 * register notice, CREATE_STATUS_FACEBOOK instead of CREATE_STATUS_GOOGLEPLUS.
	 */
	public void facebookLogin()
	{
		Log.i(TAG, "FBID=" + m_pkFBID);
		
	    Map<String, String> kArgments = new HashMap<String, String>();
	    XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_SOCIAL_PLATFORM, "facebook");
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_FBID, m_pkFBID);
		// If the session never opened, m_pkFBToken is still the empty string and is sent as it is.
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_ACCESSTOKEN, m_pkFBToken);
		String Url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_SOCIAL_LOGIN, kArgments);
		
		XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
	    task.setOnLoginTaskListener(
			new XlWebDataAsynTask.OnLoginTaskListener() 
			{
		
				@Override
				public void onCompleted(String _Result) 
				{
					boolean bResult = false;
					if (_Result.length() != 0)
					{
						try
						{
							JSONObject jsonObj = new JSONObject(_Result);
							mStatus = jsonObj.getString("status");
							if (mStatus.equals("1"))
							{
								JSONObject subObj = new JSONObject(jsonObj.getString("data"));
								
								String id = subObj.getString("id");
								String ac = subObj.getString("account_name");
								String pw = subObj.getString("password");
								String tok = subObj.getString("token");
								
								int ft = subObj.getInt("isfirst");
								if (ft == 1) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(XlAccountAPI.CREATE_STATUS_FACEBOOK);
								}
								
								XlAccountAPI.m_Inst.SaveUserID(id);
								XlAccountAPI.m_Inst.SaveUserAccount(ac);
								XlAccountAPI.m_Inst.SaveUserPassword(pw);
								XlAccountAPI.m_Inst.m_Token = tok;
								XlAccountAPI.m_Inst.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
								
								bResult = true;
							}
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
					
					if (bResult)
					{
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
						finish();
					}
					else
					{
						String msg = mThisActivity.getResources().getString(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(), "string",  "x_rescode_err_10001"));						
						XlUtil.GetDialog(mThisActivity, "", msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() 
							{
							    public void onClick(DialogInterface dialog, int id) 
							    {
							    	
							    }
							})
						.show();
					}
				}
			}
		);
	    
	    task.execute(Url);	  
	}


	@Override
	protected void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) 
	{
		super.onActivityResult(_nRequestCode, _nResultCode, _kData);
		
	    // The Google handler sees every result first, whatever the request code.
	    mGooglePlusHandler.onActivityResult(_nRequestCode, _nResultCode, _kData);
		
	    switch (_nRequestCode)
		{
		// These codes come from the child account screens. Any RESULT_OK from them also closes
		// this start screen; other results leave it open.
		case XlAccountAPI.LOGIN_REQUEST_CODE:
		case XlAccountAPI.CREATE_REQUEST_CODE:
		case XlAccountAPI.RESULT_REQUEST_CODE:
		case XlAccountAPI.FASTIN_REQUEST_CODE:
		case XlAccountAPI.LINK_REQUEST_CODE:
		case XlAccountAPI.LOGINED_REQUEST_CODE:
			if (_nResultCode == Activity.RESULT_OK)
			{
				finish();
			}
			break;
		// The Facebook login flow returns with this request code. The session must see the result
		// before the /me request can use its token.
		case Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE:
			if (_nResultCode == Activity.RESULT_OK)
			{
				Session session = Session.getActiveSession();
				if (session != null)
		    	{
					session.onActivityResult(this, _nRequestCode, _nResultCode, _kData);
					// FBGraphUserCallback receives the /me user, stores its id and then starts
					// facebookLogin.
					Request request = Request.newMeRequest(session, new FBGraphUserCallback());
					request.executeAsync();
		    	}
			}
			else
			{	
				// A cancelled or failed Facebook login clears the session, so the next attempt
				// does not reuse a partial one.
				Session session = Session.getActiveSession();
				if (session != null)
		    	{
					session.closeAndClearTokenInformation();
		    	}
			}
			break;
			
		}
	    
	}
	
	
	/**
	 * A null user only logs the response; no dialog is shown and the screen stays open. Otherwise
	 * the id is stored before facebookLogin runs, because facebookLogin reads it from m_pkFBID.
	 */
	public class FBGraphUserCallback
		implements Request.GraphUserCallback 
	{
	        
	  @Override
	  public void onCompleted(GraphUser user, Response response) 
	  {
	      if (user == null)
	      {
	    	  Log.i(TAG, "FBGraphUserCallback user null!");
	      	  Log.i(TAG, response.toString());
	      }
	      else
	      {
	      	 try
	      	{
	      	     m_pkFBID = user.getId();
	      	     facebookLogin();
	      	}
	   	catch (NullPointerException e) 
	   	{
	   		Log.i(TAG, "FBGraphUserCallback FB Login Fail");
	   	}
	      }
	  }
	}
	
	/**
	 * Requests a quick account with no arguments. It stores LOGIN_STATUS_FASTLOGIN rather than the
	 * LOGIN_STATUS_ACCOUNTLOGIN of the social logins, and it always sends register notice
	 * CREATE_STATUS_ID on success.
	 */
	public void FastinAccount() 
    {
	    // The outer catch covers building the URL and starting the task. Errors in the reply are
	    // handled inside the listener.
	    try 
	    {
	    	Map<String, String> kArgments = new HashMap<String, String>();
		    String Url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_CREATE_ACCOUNT_QUICKLY, kArgments);
		    XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
		    
		    task.setOnLoginTaskListener(
				new XlWebDataAsynTask.OnLoginTaskListener() 
				{
					@Override
					public void onCompleted(String _Result) 
					{
						boolean bResult = false;
						// The reset makes an empty or unparsable reply fall through to the
						// fallback error message instead of reusing an earlier status.
						mStatus = "-1";
						
						if (_Result.length() != 0)
						{
							try
							{
								JSONObject jsonObj = new JSONObject(_Result);
								mStatus = jsonObj.getString("status");
								if (mStatus.equals("1"))
								{
									JSONObject subObj = new JSONObject(jsonObj.getString("data"));
									
									XlAccountAPI.m_Inst.SaveUserID(subObj.getString("id"));
									XlAccountAPI.m_Inst.SaveUserAccount(subObj.getString("account_name"));
									XlAccountAPI.m_Inst.SaveUserPassword(subObj.getString("password"));
									XlAccountAPI.m_Inst.m_Token = subObj.getString("token");
									// Order on success: login status, then the CREATE_STATUS_ID
									// register notice, then the LOGIN_SUCCEEDED notice below.
									XlAccountAPI.m_Inst.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_FASTLOGIN);
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(XlAccountAPI.CREATE_STATUS_ID);
									
									bResult = true;
								}
							}
							catch (Exception e) 
							{
								e.printStackTrace();
							}
						}
						
						if (bResult)
						{
							XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
							finish();
						}
						else
						{
							// This stays the fallback for any status not listed, including the
							// "-1" of an attempt whose reply is empty or cannot be parsed.
							String errorMsgID = "x_rescode_err_11012";
							// Example: a reply of {"status":"-11001"} selects x_rescode_err_11001,
							// while a status of "-5" keeps x_rescode_err_11012.
							switch (mStatus)
							{
							case "-10001":
								errorMsgID = "x_rescode_err_10001";
								break;
							case "-11001":
								errorMsgID = "x_rescode_err_11001";
								break;
							case "-11012":
								errorMsgID = "x_rescode_err_11012";
								break;
							default:
								break;
							}
							
							String msg = mThisActivity.getResources().getString(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(), "string", errorMsgID));
							XlUtil.GetDialog(mThisActivity, "", msg)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() 
								{
								    public void onClick(DialogInterface dialog, int id) 
								    {
								    	
								    }
								})
							.show();
						}
					}
				}
			);
		    
		    task.execute(Url);
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
    }
	
	public void doFastLogin()
    {
		FastinAccount();
    }
	
	/**
	 * Register and login both use CREATE_REQUEST_CODE, so onActivityResult cannot tell them apart.
	 * Both simply finish on RESULT_OK.
	 */
	public void doRegister()
	{	
    	Intent intent = new Intent(getApplicationContext(), XlCreateActivity.class);
       	startActivityForResult(intent, XlAccountAPI.CREATE_REQUEST_CODE);
	}
	
	public void doLogin()
	{	
    	Intent intent = new Intent(getApplicationContext(), XlLoginActivity.class);
       	startActivityForResult(intent, XlAccountAPI.CREATE_REQUEST_CODE);
	}
}
