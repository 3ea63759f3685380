/*
 * Shows the create-account form, checks its fields and sends a create request through
 * XlAccountAPI.MakeURL. On a status "1" reply it saves the returned id, account name, password and
 * token in XlAccountAPI's store and marks the account login state. It then notifies the register
 * listener, and notifies the login listener once the user confirms the dialog. Any other reply
 * shows a message chosen from the status code. The screen relies on XlAccountAPI.m_Inst being set,
 * since its lifecycle hooks and callbacks call through it.
 */
package com.dalrovel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XlCreateActivity extends Activity {

	View mView;
	Activity mThisActivity;
	final String TAG = "CreateActivity";
	
	EditText accountEdit;
	EditText passwordEdit;
	EditText password_ConfirmEdit;
	
	/**
	 * Reset to "-1" before each reply is read, so a failure with no status picks the default error
	 * text.
	 */
	String mStatus="-1";
	String mCreateAccount="";
	String mCreatePassword="";
	
	
	
	/**
	 * Views and layout are looked up by resource name through XlUtil, so those names must exist in
	 * the app package's resources.
	 */
	protected void onCreate( Bundle icicle )
	{
		super.onCreate(icicle);
		int layout_id = XlUtil.GetResourseIdByName(this.getPackageName(),"layout",
				"x_create_account");
		mView = getLayoutInflater().inflate(layout_id, null);
		setContentView(mView);
		XlUtil.configRequestedOrientation(this);
		mThisActivity = this;
		accountEdit = (EditText) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id",
				"x_create_username"));
		// The XlUtil filters limit what can be typed; lengths are checked only in CreateAccount.
		accountEdit.setFilters(XlUtil.GetAccountInputFilter());
		
		passwordEdit = (EditText) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id",
				"x_create_password"));
		passwordEdit.setFilters(XlUtil.GetPasswordInputFilter());
		
		password_ConfirmEdit = (EditText) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id",
				"x_password_confirm"));
		password_ConfirmEdit.setFilters(XlUtil.GetPasswordInputFilter());
	
		
		ClickListener();
		
		XlUtil.hideActionBar(this);
		XlUtil.configBackButton(this,mView);
	}
	
	
	@Override
    protected void onPause()
    {
        super.onPause();

        // Forwards the pause to the lifecycle listener through the shared instance.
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
		Button create_btn = (Button)mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id",
                "x_CreateNewBtn"));
		create_btn.setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CreateAccount();
					}
				});
	}
	
	/**
	 * Checks run in order and stop at the first failure, which shows its own dialog and sends no
	 * request. The account and the password must each be 6 to 15 characters, and the confirmation
	 * must match. Example: account "abc12", with 5 characters, fails the first check.
	 */
	public void CreateAccount()
	{
		mCreateAccount = accountEdit.getText().toString();
		mCreatePassword = passwordEdit.getText().toString();
		
		if(mCreateAccount.length()<6||mCreateAccount.length()>15)
		{
			String msg = mThisActivity.getResources().getString(
					XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"string",
		                    "x_err_ac"));
			XlUtil.GetDialog(mThisActivity, "", msg)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
							{
					            public void onClick( DialogInterface dialog, int id )
					            {
					                
					            }
					        }) .show();
			return;
		}
		
		// The confirmation is compared only after this check, so a short password reports x_err_pw
		// even when the confirmation also differs.
		if(mCreatePassword.length()<6||mCreatePassword.length()>15)
		{
			String msg = mThisActivity.getResources().getString(
					XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"string",
		                    "x_err_pw"));
			XlUtil.GetDialog(mThisActivity, "", msg)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
							{
					            public void onClick( DialogInterface dialog, int id )
					            {
					                
					            }
					        }) .show();
			return;
		}
		
		String password_confirm = password_ConfirmEdit.getText().toString();
		if(! password_confirm.equals(mCreatePassword))
		{
			Log.i(TAG, "CreateAccount deny");
			String msg = mThisActivity.getResources().getString(
					XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"string",
		                    "x_err_cpw"));
			XlUtil.GetDialog(mThisActivity, "", msg)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener()
							{
					            public void onClick( DialogInterface dialog, int id )
					            {
					                
					            }
					        }) .show();
			return;
		}
		
		Log.i(TAG, "CreateAccount allow ");
		// Sends the account as "mid" and the password as "pwd" with method create_account.
		Map<String, String> kArgments = new HashMap<String, String>();
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT, mCreateAccount);
		XlAccountAPI.MakeArg(kArgments, XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD, mCreatePassword);

		String Url = XlAccountAPI.MakeURL(
				XlAccountAPI.METHOD_CREATE_ACCOUNT, kArgments);
		XlWebDataAsynTask task = new XlWebDataAsynTask(mThisActivity);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {

			@Override
			public void onCompleted(String _Result) {
				
				boolean bResult = false;
				mStatus = "-1";
				if (_Result.length() == 0) {
					// nodata
				} else {
					try {
						JSONObject jsonObj = new JSONObject(_Result);
						mStatus =jsonObj.getString("status");
						if (mStatus.equals("1")) {
							JSONObject subObj = new JSONObject(jsonObj
									.getString("data"));
							// Saves the password from the reply rather than the typed one, and
							// sets ACCOUNTLOGIN, so the next Login takes the stored-account path.
							XlAccountAPI.m_Inst.SaveUserID(
									subObj.getString("id"));
							XlAccountAPI.m_Inst.SaveUserAccount(
									subObj.getString("account_name"));
							XlAccountAPI.m_Inst.SaveUserPassword(
									subObj.getString("password"));
							XlAccountAPI.m_Inst.m_Token = subObj
									.getString("token");
							XlAccountAPI.m_Inst.SetLoginStatus(
									XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN);
							// The register listener is called as soon as the reply arrives, while
							// the login listener waits for the OK tap.
							XlAccountAPI.m_Inst
								.notifyOnRegiserProcessListener(XlAccountAPI.CREATE_STATUS_ACCOUNT);
							
							bResult = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bResult) {
					String msg = mThisActivity.getResources().getString(
							XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"string",
				                    "x_create_ok"));
					XlUtil.GetDialog(mThisActivity, "", msg)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener()
									{
							            public void onClick( DialogInterface dialog, int id )
							            {
							            	XlAccountAPI.m_Inst
											.notifyOnLoginProcessListener(XlAccountAPI.LOGIN_SUCCEEDED);
							            	
							            	setResult(RESULT_OK);
								        	finish();
							            }
							        }) .show();
					
				} else {
					// Any status not listed falls to the default text. Example: "-11001" maps to
					// x_rescode_err_11001, and "-1" from an empty or unparsable reply maps to
					// x_rescode_err_11012.
					String errorMsgID = "x_rescode_err_11012";
					switch (mStatus) {
					case "-10001":
						errorMsgID = "x_rescode_err_10001";
						break;
					case "-11001":
						errorMsgID = "x_rescode_err_11001";
						break;
					case "-11011":
						errorMsgID = "x_rescode_err_11011";
						break;
					case "-11012":
						errorMsgID = "x_rescode_err_11012";
						break;
					case "-11013":
						errorMsgID = "x_rescode_err_11013";
						break;
					default:
						break;
					}
					
					String msg = mThisActivity.getResources().getString(
							XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"string",
					                    errorMsgID));
					XlUtil.GetDialog(mThisActivity, "", msg)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener()
									{
							            public void onClick( DialogInterface dialog, int id )
							            {
							                
							            }
							        }) .show();
				}
			}
		});
		task.execute(Url);
		
		
	}
	
	/**
	 * Opens the logged-in screen and then finishes this one with RESULT_OK.
	 */
	public void StartLoginedActivity()
	{
		
		Intent intent = new Intent(getApplicationContext() , XlLoginedActivity.class);
		startActivityForResult(intent , XlAccountAPI.LOGINED_REQUEST_CODE);
		
		setResult(RESULT_OK);
    	finish();
	}

    /**
     * Any child screen returning RESULT_OK closes this one too, whatever the request code; other
     * results leave the form open.
     */
    @Override
    protected void onActivityResult( int _nRequestCode, int _nResultCode, Intent _kData )
    {
    	super.onActivityResult(_nRequestCode, _nResultCode, _kData);
    	
    	if ( _nResultCode == RESULT_OK )
        {
    		finish();
        }
    }
}
