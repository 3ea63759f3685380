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
	
	String mStatus = "-1";
	
	View mView;
	
	String m_pkFBID    = "";
	String m_pkFBToken = "";
	
	Button   m_pkFastLoginButton;
	Button   m_pkRegisterButton;
	Button   m_pkLoginButton;
	
	Activity mThisActivity;
	

	GooglePlusHandler mGooglePlusHandler;
	LoginButton       m_pkFBLoginButton;
	
	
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
	 * Only the access token is recorded here. The Facebook id arrives later through the /me
	 * request in onActivityResult.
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
		
		int layout_id = XlUtil.GetResourseIdByName(getPackageName(), "layout", "x_startup");
		mView = getLayoutInflater().inflate(layout_id, null);
		setContentView(mView);
		
		XlUtil.configRequestedOrientation(this);
		
		mThisActivity = this;
		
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
		
		// Any session left open or closed from an earlier run is cleared, so each visit to this
		// screen begins a fresh Facebook login instead of reusing a cached token.
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed()) ) 
		{
			session.closeAndClearTokenInformation();
		}
		
		//Setup Facebook SDK
		int nFBButtonID = getResources().getIdentifier("fblogin", "id", getPackageName());
		m_pkFBLoginButton = (LoginButton)findViewById(nFBButtonID);
		if (m_pkFBLoginButton != null)
		{
			m_pkFBLoginButton.setReadPermissions(Arrays.asList("public_profile"));
			m_pkFBLoginButton.setSessionStatusCallback(new FBSessingCallback());
		}
		
		mGooglePlusHandler = new GooglePlusHandler(mThisActivity);
		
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
		
		XlUtil.configBackButton(this, mView);
	}
	
	/**
	 * The numbers sent to the lifecycle listener are 2 for start, 4 for resume, 5 for pause and 6
	 * for stop.
	 */
	protected void onPause() {
		super.onPause();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
	}

	@Override
	protected void onResume() {
		super.onResume();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(6);
	}

	@Override
	protected void onStart() {
		super.onStart();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(2);
	}
	
	
	/**
	 * Sends the Google id and token to the account server. On status "1" it stores the returned
	 * credentials and login status 2, then closes. Any other outcome, including an empty reply or
	 * malformed JSON, shows the generic 10001 error.
	 */
	public void GoogleLogin()
	{
		Log.i(TAG, "Google ID=" + mGooglePlusHandler.m_GoogleID);
		
	    Map<String, String> kArgments = new HashMap<String, String>();
	    XlAccountAPI.MakeArg(kArgments, 4, "google");
		XlAccountAPI.MakeArg(kArgments, 5, mGooglePlusHandler.m_GoogleID);
		XlAccountAPI.MakeArg(kArgments, 6, mGooglePlusHandler.m_GoogleToken);
		String Url = XlAccountAPI.MakeURL(4, kArgments);
		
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
								
								// isfirst == 1 marks a newly created account, so the register
								// listener is told before the login listener.
								if (ft == 1) {
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(3);
								}
								
								XlAccountAPI.m_Inst.SaveUserID(id);
								XlAccountAPI.m_Inst.SaveUserAccount(ac);
								XlAccountAPI.m_Inst.SaveUserPassword(pw);
								XlAccountAPI.m_Inst.m_Token = tok;
								XlAccountAPI.m_Inst.SetLoginStatus(2);
								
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
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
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
	
	/**
	 * Same server call as GoogleLogin with provider "facebook". The only difference is the
	 * register notice code, 1 instead of 3.
	 */
	public void facebookLogin()
	{
		Log.i(TAG, "FBID=" + m_pkFBID);
		
	    Map<String, String> kArgments = new HashMap<String, String>();
	    XlAccountAPI.MakeArg(kArgments, 4, "facebook");
		XlAccountAPI.MakeArg(kArgments, 5, m_pkFBID);
		XlAccountAPI.MakeArg(kArgments, 6, m_pkFBToken);
		String Url = XlAccountAPI.MakeURL(4, kArgments);
		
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
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(1);
								}
								
								XlAccountAPI.m_Inst.SaveUserID(id);
								XlAccountAPI.m_Inst.SaveUserAccount(ac);
								XlAccountAPI.m_Inst.SaveUserPassword(pw);
								XlAccountAPI.m_Inst.m_Token = tok;
								XlAccountAPI.m_Inst.SetLoginStatus(2);
								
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
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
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
		
	    // The Google handler is given every result and filters by its own request codes, so this
	    // call stays ahead of the switch.
	    mGooglePlusHandler.onActivityResult(_nRequestCode, _nResultCode, _kData);
		
	    switch (_nRequestCode)
		{
		// These codes cover the child screens started with startActivityForResult. When one
		// succeeds, this startup screen closes as well.
		case 6001:
		case 6002:
		case 6003:
		case 6004:
		case 6005:
		case 6006:
			if (_nResultCode == Activity.RESULT_OK)
			{
				finish();
			}
			break;
		// 64206 is the request code that the Facebook login flow returns with. The session must
		// see the result before the /me request can use its token.
		case 64206:
			if (_nResultCode == Activity.RESULT_OK)
			{
				Session session = Session.getActiveSession();
				if (session != null)
		    	{
					session.onActivityResult(this, _nRequestCode, _nResultCode, _kData);
					Request request = Request.newMeRequest(session, new FBGraphUserCallback());
					request.executeAsync();
		    	}
			}
			else
			{	
				Session session = Session.getActiveSession();
				if (session != null)
		    	{
					session.closeAndClearTokenInformation();
		    	}
			}
			break;
			
		}
	    
	}
	
	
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
	 * Requests a quick account with no arguments. It stores login status 1 rather than the 2 used
	 * by the social logins, and it always sends register notice 2 on success.
	 */
	public void FastinAccount() 
    {
	    try 
	    {
	    	Map<String, String> kArgments = new HashMap<String, String>();
		    String Url = XlAccountAPI.MakeURL(1, kArgments);
		    XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
		    
		    task.setOnLoginTaskListener(
				new XlWebDataAsynTask.OnLoginTaskListener() 
				{
					@Override
					public void onCompleted(String _Result) 
					{
						boolean bResult = false;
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
									XlAccountAPI.m_Inst.SetLoginStatus(1);
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(2);
									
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
							XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
							finish();
						}
						else
						{
							// This stays the fallback for any status not listed, including the
							// "-1" of an attempt whose reply is empty or cannot be parsed.
							String errorMsgID = "x_rescode_err_11012";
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
	 * Register and login both use request code 6002, so onActivityResult cannot tell them apart.
	 * Both simply finish on RESULT_OK.
	 */
	public void doRegister()
	{	
    	Intent intent = new Intent(getApplicationContext(), XlCreateActivity.class);
       	startActivityForResult(intent, 6002);
	}
	
	public void doLogin()
	{	
    	Intent intent = new Intent(getApplicationContext(), XlLoginActivity.class);
       	startActivityForResult(intent, 6002);
	}
}
