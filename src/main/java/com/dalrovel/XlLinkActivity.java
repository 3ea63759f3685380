/*
 * Links the current user id to a new account name and password. LinkAccount reads both fields and
 * checks their lengths locally, then sends the current id and stored password with the new pair
 * through XlWebDataAsynTask. When the JSON reply has status "1", it saves the new account,
 * password and login status, reports LOGIN_SUCCEEDED and finishes with RESULT_OK once the user
 * confirms the dialog. Any other status opens an error dialog and keeps the screen open. Pause and
 * resume are forwarded to XlAccountAPI.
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
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XlLinkActivity extends Activity
{
    final String TAG = "LinkActivity"; // LogTag   
	View mView;
	Activity mThisActivity;
	/**
	 * Holds the status string from the last reply, and "-1" when none could be read.
	 */
	String mStatus = "-1";
	
	/**
	 * Holds the values read on the last link attempt, so the reply handler saves exactly what was
	 * sent.
	 */
	String mLinkAccount = "";
	String mLinkPassword = "";
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		int layout_id = XlUtil.GetResourseIdByName( this.getPackageName(), "layout", "x_link_account"  );
		mView = this.getLayoutInflater().inflate( layout_id , null );
		setContentView( mView );
		XlUtil.configRequestedOrientation(this);
		mThisActivity = this;
		
		//set userid;
		int id_id = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_link_id" );
		TextView idview = (TextView) mView.findViewById( id_id );
		idview.setText( XlAccountAPI.m_Inst.GetUserID() );
		
		//Filt the username 
		int id_input = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_username" );
		EditText accountEdit = (EditText) mView.findViewById( id_input );
		// The filters limit what can be typed, while the length rules are checked later in
		// LinkAccount.
		accountEdit.setFilters(XlUtil.GetAccountInputFilter());
		
		
		
		//Filt the password
		id_input = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_password" );
		EditText passwordEdit = (EditText) mView.findViewById( id_input );
		passwordEdit.setFilters(XlUtil.GetPasswordInputFilter());
		ClickListener();
		
    	//隐藏Title
    	XlUtil.hideActionBar( this );
		XlUtil.configBackButton(this,mView);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener( XlAccountAPI.LC_PAUSE );		
	}

	@Override
	protected void onResume() {
		super.onResume();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener( XlAccountAPI.LC_RESUME );		
	}
	
	
	void ClickListener(){
		int btnID = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_LinkBtn" );		
		Button link_btn = (Button) mView.findViewById( btnID );
		link_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinkAccount();
			}
	});	
	}		
	
	public void LinkAccount()
	{
		int id_input = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_username" );
		EditText accountEdit = (EditText) mView.findViewById( id_input );
		mLinkAccount = accountEdit.getText().toString();
		
		id_input = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_password" );
		EditText passwordEdit = (EditText) mView.findViewById( id_input );
		mLinkPassword = passwordEdit.getText().toString();
		
		// Both lengths must lie in 6..15 inclusive. The account is checked first, so a 5-character
		// account shows the account error even when the password is also wrong.
		if( mLinkAccount.length() >= 6 && mLinkAccount.length() <= 15 )
		{
			if( mLinkPassword.length() >= 6 && mLinkPassword.length() <= 15 )
			{
				// The server receives the existing identity (user id and saved password) together
				// with the new account name and password.
				Map<String, String> kArgments = new HashMap<String, String>();
				XlAccountAPI.MakeArg( kArgments , XlAccountAPI.METHOD_ARGMENT_KEY_ID , XlAccountAPI.m_Inst.GetUserID() );
				XlAccountAPI.MakeArg( kArgments , XlAccountAPI.METHOD_ARGMENT_KEY_PASSWORD , XlAccountAPI.m_Inst.GetUserPassword() );
				XlAccountAPI.MakeArg( kArgments , XlAccountAPI.METHOD_ARGMENT_KEY_ACCOUNT , mLinkAccount );
				XlAccountAPI.MakeArg( kArgments , XlAccountAPI.METHOD_ARGMENT_KEY_NEW_PASSWORD , mLinkPassword );
				
				String Url = XlAccountAPI.MakeURL( XlAccountAPI.METHOD_MAPPING, kArgments);
				XlWebDataAsynTask t = new XlWebDataAsynTask( mThisActivity );
				t.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
					@Override //此方法是在OnLoginTaskListener接口中定义的，但在XlWebDataAsynTask中被调用执行
					public void onCompleted(String _Result ) {
						boolean bResult = false;
						// Reset on each reply, so an empty reply, a parse failure or a missing
						// status key all reach the error branch with "-1".
						mStatus = "-1";
						Log.i(TAG, _Result );
						if( _Result.length() != 0 )
						{
							try{
								JSONObject jsonObj = new JSONObject(_Result);
								mStatus = jsonObj.getString("status");
								// Only status "1" counts as success, and only then are the new
								// credentials stored and the status set to account login.
								if( mStatus.equals("1"))
								{
									//保存当前用户名
									XlAccountAPI.m_Inst.SaveUserAccount( mLinkAccount );
									
								 	//保存密码
								 	XlAccountAPI.m_Inst.SaveUserPassword( mLinkPassword );
								 	
								 	//设置登陆状态 
								 	XlAccountAPI.m_Inst.SetLoginStatus( XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN );
								 	bResult = true;
								}
							} catch (Exception e){
								e.printStackTrace();
							}
						}
						if( bResult )
						{//continue login
							// Success is reported and the activity finishes only after the user
							// taps OK.
							int msgID = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "string", "x_link_account_ok" );
							String msg = mThisActivity.getResources().getString( msgID );
							XlUtil.GetDialog( mThisActivity, "" , msg ).setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int id)
								{
									XlAccountAPI.m_Inst.notifyOnLoginProcessListener( XlAccountAPI.LOGIN_SUCCEEDED );
									setResult(RESULT_OK);
									finish();
								}
							}).show();
						}
						else
						{
							// Unknown statuses, including "-1", fall back to the 11022 message.
							// For example, status "-10001" selects the string named
							// x_rescode_err_10001.
							String errorMsgID = "x_rescode_err_11022";
							switch( mStatus )
							{
								case "-11021": errorMsgID = "x_rescode_err_11021"; break;
								case "-10001": errorMsgID = "x_rescode_err_10001"; break;
								case "-11022": errorMsgID = "x_rescode_err_11022"; break;
								case "-11023": errorMsgID = "x_rescode_err_11023"; break;
								default:break;
							}
							int msgID = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "string", errorMsgID );
							String msg = mThisActivity.getResources().getString( msgID );
							
							XlUtil.GetDialog( mThisActivity, "" , msg ).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								 	@Override
									public void onClick(DialogInterface dialog, int id) {
								 		// 点击后继续
									}
								 }).show();							
						}
					}
				});			
				// The request is sent by the task, and the reply comes back to the listener above.
				t.execute(Url);				
			}
			else
			{
				int errMsgID = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "string", "x_err_pw" );
				String pwdmsg = mThisActivity.getResources().getString( errMsgID );							
				XlUtil.GetDialog( mThisActivity, "" , pwdmsg ).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// 点击后继续
					}
				}).show();
			}
		}
		else
		{
			int errMsgID = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "string", "x_err_ac" );
			String acmsg = mThisActivity.getResources().getString( errMsgID );							
			XlUtil.GetDialog( mThisActivity, "" , acmsg ).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// 点击后继续
				}
			}).show();
		}
	}

	
	/**
	 * Sets RESULT_OK and finishes right after starting XlLoginedActivity, so this activity never
	 * sees that child's result.
	 */
	public void StartLoginedActivity()
	{
		Intent intent = new Intent( getApplicationContext() , XlLoginedActivity.class );
		startActivityForResult( intent , XlAccountAPI.LOGINED_REQUEST_CODE );
		setResult( RESULT_OK );			
		finish();
	}
}
