/*
 * Welcomes a user who is already signed in and offers start game, link and logout actions. The
 * welcome text and the link button depend on XlAccountAPI.m_Inst.GetLoginStatus(). An account
 * login shows the account name followed by the hello string and hides the link button. Any other
 * status shows the guest string, the user ID and the hello string, and keeps the link button
 * visible. Start game notifies LOGIN_SUCCEEDED and returns RESULT_OK. Logout asks for
 * confirmation, calls Logout, opens XlStartupActivity and finishes, setting bIsToStartup so that
 * onStop skips its LC_STOP notification. Any RESULT_OK from a child screen finishes this one.
 */
package com.dalrovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XlLoginedActivity extends Activity 
{
	final String TAG = "Logined";
	Button mLinkButton;
	View mView;
	Activity mThisActivity;

	String mUserName = "";
	/**
	 * Set in onCreate to "&mid=" for an account login or "&id=" otherwise, matching mUserName.
	 */
	String mUserIDkey = "";
	boolean bIsAccount = false;

	@Override
	 protected void onCreate(Bundle icicle) 
	 {
		 super.onCreate(icicle);
		int layout_id = XlUtil.GetResourseIdByName(getPackageName(),"layout","x_logined");
		mView = this.getLayoutInflater().inflate(layout_id, null);
		setContentView(mView);
		
		
		XlUtil.configRequestedOrientation(this);
		mThisActivity = this;

	     int nLinkButtonID = getResources().getIdentifier( "x_LinkBtn" , "id" , getPackageName()) ;
	     mLinkButton	  =  (Button)findViewById(nLinkButtonID);
	     
	     TextView idview = (TextView) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_logined_id"));
	     String kWelcome = "";
	     
	     int nHelloStringID = XlUtil.GetResourseIdByName(this.getPackageName(),"string","x_hello");
	     String kHello = getString(nHelloStringID);
	     
	     // Only LOGIN_STATUS_ACCOUNTLOGIN takes this branch. Every other status is treated as an
	     // ID login.
	     if( XlAccountAPI.m_Inst.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN )
	     {
	    	Button link_btn = (Button) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_LinkBtn"));
	    	link_btn.setVisibility(View.GONE);
	    	// login is by account
			mUserName = XlAccountAPI.m_Inst.GetUserAccount() ;
			mUserIDkey = "&mid=";
	    	
			kWelcome = mUserName ;
            // For example, account "bob" gives "bob" immediately followed by the x_hello text,
            // with nothing inserted between them.
            kWelcome += kHello;
            bIsAccount = true;
            mLinkButton.setVisibility(View.GONE);
	     }
	     else
	     {
				// login is by id
			mUserName = XlAccountAPI.m_Inst.GetUserID() ;
			mUserIDkey = "&id=";
	     
            int nID = XlUtil.GetResourseIdByName(getPackageName(),"string","x_guest");
            String kGuest = getString(nID);
            // Here the guest label comes first, then the stored user ID, then the hello text.
            kWelcome = kGuest + mUserName ;
            kWelcome += kHello;
            mLinkButton.setVisibility(View.VISIBLE);
	     }
	     idview.setText(kWelcome);
	     // This runs after setContentView, because every button is looked up inside mView.
	     ClickListener();
         
 	     XlUtil.hideActionBar(this);
 	     XlUtil.configBackButton(this,mView);
	 }

	@Override
	protected void onPause() 
	{
		super.onPause();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_PAUSE);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_RESUME);
	}
	
	void ClickListener()
	{
		// start game
		Button start_game = (Button) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_start_game"));

		start_game.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// return result to caller
				XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
				// Start game needs no server call. The existing session is reported to listeners
				// as a success and handed back to the caller.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// start link activity
		Button link_btn = (Button) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_LinkBtn"));
		link_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				StartLinkActivity();
			}
		});
		
		// logout
		Button logout_btn = (Button) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_logout"));
		logout_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// The two branches differ only in the message string. Both confirm handlers run
				// the same steps.
				if( XlAccountAPI.m_Inst.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN )
				{
					String msg = mThisActivity.getResources().getString(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(), "string", "x_logout_confirm"));
							
			    	AlertDialog.Builder xDialog = XlUtil.GetDialog(mThisActivity, "", msg);
			    	xDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
					    	// Logout runs before the startup screen is launched. toStartUpActivity
					    	// sets bIsToStartup before finish, so the onStop that follows does not
					    	// send LC_STOP.
					    	XlAccountAPI.m_Inst.Logout();
					    	// back to startup
							toStartUpActivity();
							finish();
						}
					});
			    	xDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							
						}
					});
			    	xDialog.show();
				}
				else
				{
			    	String msg = mThisActivity.getResources().getString(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(), "string", "x_logout_id_note"));

			    	AlertDialog.Builder xDialog = XlUtil.GetDialog(mThisActivity, "", msg);
			    	xDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
					    	XlAccountAPI.m_Inst.Logout();
					    	// back to startup
							toStartUpActivity();
							finish();
						}
					});
			    	xDialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							
						}
					});
			    	xDialog.show();
				}
			}
		});

	}
	
	/**
	 * Re-sends the stored credentials as a login request: the account for an account login or the
	 * user ID otherwise, plus the saved password. Status "1" finishes with RESULT_OK, and any
	 * other outcome shows x_ac_pw_err.
	 */
	public void Login() 
	{
		Map<String, String> kArgments = new HashMap<String, String>();
		
		if( XlAccountAPI.m_Inst.GetLoginStatus() == XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN )
		   XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, XlAccountAPI.m_Inst.GetUserAccount() );
		else
		   XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_ID, XlAccountAPI.m_Inst.GetUserID() );
		
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, XlAccountAPI.m_Inst.GetUserPassword() );
		String Url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_LOGIN, kArgments);

		XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){

			@Override
			public void onCompleted(String _Result) 
			{
				boolean bResult = false;

				// An empty reply, a parse failure or any status other than "1" all lead to the
				// same password error dialog.
				if(_Result.length() != 0)
				{
					try 
					{
						JSONObject jsonObj = new JSONObject(_Result);
						String status = jsonObj.getString("status");
						if( status.equals("1") )
						{
							// login success
							bResult = true;
						}
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
				
				if(bResult)
				{
					XlAccountAPI.m_Inst.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					String msg = mThisActivity.getResources().getString(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(), "string", "x_ac_pw_err"));
					
			    	AlertDialog.Builder xDialog = XlUtil.GetDialog(mThisActivity, "", msg);
			    	xDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							
						}
					}).show();
				}
			}
			});
		task.execute( Url );
	}
	
	public void StartLinkActivity()
	{
		Intent intent = new  Intent(getApplicationContext(),XlLinkActivity.class);
		// The result returns through onActivityResult below.
		startActivityForResult(intent, XlAccountAPI.LINK_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData)
	{
		super.onActivityResult(_nRequestCode, _nResultCode, _kData);

		// The request code is not checked, so RESULT_OK from the link screen or the startup screen
		// both finish this activity.
		if( _nResultCode == RESULT_OK )
		{
			finish();
		}
	}
	
	public void toStartUpActivity()
	{
		Intent intent = new  Intent(getApplicationContext(),XlStartupActivity.class);
		startActivityForResult(intent, 6005);
		bIsToStartup = true;
	}
	
	/**
	 * Stays true once set, since nothing in this class resets it.
	 */
	boolean bIsToStartup = false;
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Leaving for the startup screen is not reported as a stop. Any other stop forwards
		// LC_STOP to XlAccountAPI.m_Inst.
		if( !bIsToStartup )
			XlAccountAPI.m_Inst.notifyOnLifeCycleListener(XlAccountAPI.LC_STOP);
	}
	
}
