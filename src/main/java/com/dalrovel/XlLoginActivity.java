/*
 * Shows the account login form and signs the user in against the server. Pressing the login button
 * reads the typed account and password and passes them in an argument map to XlAccountAPI.MakeURL
 * with METHOD_LOGIN. XlWebDataAsynTask then fetches that URL, and its completion callback parses
 * the JSON reply. Status "1" saves the user ID, account, password, token and login status on
 * XlAccountAPI.m_Inst, then returns RESULT_OK. Any other reply shows an error dialog chosen from
 * the status. Pause and resume are forwarded to XlAccountAPI.m_Inst, and a RESULT_OK from a child
 * opened with one of the listed request codes closes this screen too.
 */
package com.dalrovel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XlLoginActivity extends Activity 
{

	final String TAG = "LoginActivity";
	View mView;
	Activity mThisActivity;
	/**
	 * The completion callback resets this to "-1" before parsing. An empty or unparsable reply
	 * therefore matches no error case and shows the default x_rescode_err_10001 message.
	 */
	String mStatus = "-1";
	
	String mLoginAccount = "" ;
	String mLoginPassword = "";

	/**
	 * Filled from the reply's "errmsg" and never cleared between attempts. For those two codes it
	 * is shown instead of the resource string.
	 */
	String m_kSpecialErrMsg = ""; // -10901 & -10902
	String m_kSpecialErrUrl = ""; // -10902

		@Override
	 protected void onCreate(Bundle icicle) 
	 {
		 super.onCreate(icicle);
		 Log.i(TAG,"XlLoginActivity onCreate");
		// The layout, view IDs and strings are looked up by name at runtime through XlUtil, not
		// through generated R constants.
		int layout_id = XlUtil.GetResourseIdByName(getPackageName(),"layout","x_login_account");
		mView = this.getLayoutInflater().inflate(layout_id, null);
		setContentView(mView);
		XlUtil.configRequestedOrientation(this);
		
		mThisActivity = this;
		int accountEditID = getResources().getIdentifier( "x_username" , "id" , getPackageName()) ;
		int passwordEditID = getResources().getIdentifier( "x_password" , "id" , getPackageName()) ;

		EditText accountEdit =(EditText) findViewById(accountEditID) ;
		accountEdit.setFilters(XlUtil.GetAccountInputFilter());
		
		EditText passwordEdit =(EditText) findViewById(passwordEditID) ;
		passwordEdit.setFilters(XlUtil.GetPasswordInputFilter());
		
	     // This must run after setContentView, because it finds the login button inside mView.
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
		Button login_btn = (Button) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_LoginBtn"));

		login_btn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				LoginAccount();
			}
		});
	}
	
	public void LoginAccount()
	{
		EditText accountEdit =(EditText) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_username")) ;
		// The fields are read on every press, so each attempt sends what is currently typed.
		mLoginAccount = accountEdit.getText().toString() ;
		EditText passwordEdit =(EditText) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_password")) ;
		mLoginPassword = passwordEdit.getText().toString() ;
		
		Map<String, String> kArgments = new HashMap<String, String>();
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, mLoginAccount );
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, mLoginPassword );
		String Url = XlAccountAPI.MakeURL(XlAccountAPI.METHOD_LOGIN, kArgments);

		XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){

			@Override
			public void onCompleted(String _Result) 
			{
				boolean bResult = false;
				mStatus = "-1";

				// An empty reply skips parsing, leaving bResult false and mStatus "-1".
				if(_Result.length() != 0)
				{
					try 
					{
						JSONObject jsonObj = new JSONObject(_Result);
						// A missing key makes getString throw, which the catch below absorbs. For
						// example, status "1" with no "data" leaves mStatus "1", which matches no
						// case and gives the default message.
						mStatus = jsonObj.getString("status");
						if( mStatus.equals("1") )
						{
							// login success
							String data = jsonObj.getString("data");
							// "data" holds a nested JSON object, which is parsed a second time to
							// read "id" and "token".
							JSONObject subObj = new JSONObject(data);
							XlAccountAPI.m_Inst.SaveUserID(subObj.getString("id"));
							XlAccountAPI.m_Inst.SaveUserAccount(mLoginAccount);
							XlAccountAPI.m_Inst.SaveUserPassword(mLoginPassword);
							XlAccountAPI.m_Inst.m_Token = subObj.getString("token");
							
							XlAccountAPI.m_Inst.SetLoginStatus(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							
							bResult = true;
						}
						else
						{
							if( mStatus.equals("-10901") )
							{
								m_kSpecialErrMsg = jsonObj.getString("errmsg");
							}
							else
							if( mStatus.equals("-10902") )
							{
								m_kSpecialErrMsg = jsonObj.getString("errmsg");
								m_kSpecialErrUrl = jsonObj.getString("errurl");
							}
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
					String errorMsgID = "x_rescode_err_10001";
					// Unlisted codes keep the default. For example, "-12345" shows
					// x_rescode_err_10001.
					switch(mStatus)
					{
					case "-10001":
						errorMsgID = "x_rescode_err_10001";
						break;
					case "-10901":
						errorMsgID = "x_rescode_err_10901";
						break;
					case "-10902":
						errorMsgID = "x_rescode_err_10902";
						break;
					case "-11031":
						errorMsgID = "x_rescode_err_11031";
						break;
					case "-11032":
						errorMsgID = "x_rescode_err_11032";
						break;
					case "-11033":
						errorMsgID = "x_rescode_err_11033";
						break;
					case "-11034":
						errorMsgID = "x_rescode_err_11034";
						break;
					}

					String msg = mThisActivity.getResources().getString(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(), "string", errorMsgID));
					
					// The resource lookup above still runs for these codes, but its text is
					// replaced by the server's own message.
					if( mStatus.equals("-10901") || mStatus.equals("-10902") )
						msg = m_kSpecialErrMsg;

			    	AlertDialog.Builder xDialog = XlUtil.GetDialog(mThisActivity, "", msg);
			    	xDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							// Only -10902 acts on OK, opening errurl with ACTION_VIEW. Every other
							// status simply closes the dialog.
							if( mStatus.equals("-10902") )
								mThisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(m_kSpecialErrUrl)));
						}}).show();
				}
			}
			});
		// The request runs in the background, and onCompleted fires later with the response body.
		task.execute( Url );
	}
	
	@Override
	protected void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData)
	{
		super.onActivityResult(_nRequestCode, _nResultCode, _kData);

		// Any of these child screens returning RESULT_OK also finishes this activity, so a
		// completed flow does not leave the login form behind it.
		switch(_nRequestCode)
		{
		case XlAccountAPI.LOGIN_REQUEST_CODE:
		case XlAccountAPI.CREATE_REQUEST_CODE:
		case XlAccountAPI.RESULT_REQUEST_CODE:
		case XlAccountAPI.FASTIN_REQUEST_CODE:
		case XlAccountAPI.LINK_REQUEST_CODE:
		case XlAccountAPI.LOGINED_REQUEST_CODE:
				{
					if( _nResultCode == RESULT_OK )
					{
						finish();
					}
				}
			break;
		default:
			break;
		}
	}
}
