/*
 * Shows the current user id and offers two buttons. The go button reports LOGIN_SUCCEEDED to
 * XlAccountAPI and closes with RESULT_OK. The link button opens XlLinkActivity for a result, and a
 * RESULT_OK coming back closes this activity as well. Pause and resume are forwarded to
 * XlAccountAPI's lifecycle listeners.
 */
package com.dalrovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class XlFastinActivity extends Activity
{
    final String TAG = "FastinActivity"; // LogTag   
	View mView;
	Activity mThisActivity;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		int layout_id = XlUtil.GetResourseIdByName( this.getPackageName(), "layout", "x_fastin"  );
		mView = this.getLayoutInflater().inflate( layout_id , null );
		setContentView( mView );
		XlUtil.configRequestedOrientation(this);
		mThisActivity = this;
		
		//set userid;
		int id_id = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_FastinID" );
		TextView idview = (TextView) mView.findViewById( id_id );
		// The id comes from the shared XlAccountAPI instance, so it must be set before this
		// activity starts.
		idview.setText( XlAccountAPI.m_Inst.GetUserID() );
		
		ClickListener();
		
    	//隐藏Title
    	XlUtil.hideActionBar( this );
		XlUtil.configBackButton(this,mView);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Lets XlAccountAPI listeners track when this screen leaves the foreground.
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener( XlAccountAPI.LC_PAUSE );		
	}

	@Override
	protected void onResume() {
		super.onResume();
		XlAccountAPI.m_Inst.notifyOnLifeCycleListener( XlAccountAPI.LC_RESUME );			
	}
	
	
	void ClickListener(){
		int go_id = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_fastin_go" );		
		Button go_btn = (Button) mView.findViewById( go_id );
		go_btn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are told about the login before the activity closes with RESULT_OK.
				XlAccountAPI.m_Inst.notifyOnLoginProcessListener( XlAccountAPI.LOGIN_SUCCEEDED );
				setResult(RESULT_OK);
				finish();
			}
	});	
		
	int link_id = XlUtil.GetResourseIdByName( mThisActivity.getPackageName(), "id", "x_fastin_link" );		
	Button link_btn = (Button) mView.findViewById( link_id ); 
	link_btn.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			StartLinkActivity();
		}
	});	

		
	}		

	
	public void StartLinkActivity()
	{
		Intent intent = new Intent( getApplicationContext() , XlLinkActivity.class);
		// The request code is passed to the child, but onActivityResult below does not check it.
		startActivityForResult( intent , XlAccountAPI.LINK_REQUEST_CODE );
	}
	
	@Override
	protected void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData)
	{
		super.onActivityResult(_nRequestCode, _nResultCode, _kData);
		// Any child result of RESULT_OK closes this screen too, while a cancelled child leaves it
		// open.
		if ( _nResultCode == RESULT_OK)
			finish();
	}
}
