/*
 * Shows a result message passed in the launching intent and returns that outcome to the caller.
 * The "msg" extra fills the text view, and the "Success" extra decides whether the OK button
 * answers RESULT_OK or RESULT_CANCELED before finishing. Pause and resume are forwarded to
 * XlAccountAPI.m_Inst.
 */
package com.dalrovel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class XlResultActivity extends Activity  
{
	View mView;
	Activity mThisActivity;
	boolean m_bSuccess = false;
		
    	@Override
	 protected void onCreate(Bundle icicle) 
     {
        super.onCreate(icicle);
	        
		int layout_id = XlUtil.GetResourseIdByName(getPackageName(),"layout","x_result");
		mView = this.getLayoutInflater().inflate(layout_id, null);
		setContentView(mView);
		
		XlUtil.configRequestedOrientation(this);
        mThisActivity = this;
     
        TextView resultText = (TextView) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_ResultText"));
        Intent intent = getIntent();
        String value = intent.getStringExtra("msg");
        // A missing "Success" extra defaults to false, so the OK button then reports
        // RESULT_CANCELED.
        m_bSuccess = intent.getBooleanExtra("Success", false);
        resultText.setText(value);
	     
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
		Button okBtn = (Button) mView.findViewById(XlUtil.GetResourseIdByName(mThisActivity.getPackageName(),"id","x_result_ok"));
		okBtn.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// A caller that finishes on RESULT_OK therefore closes only after a successful
				// result. A cancelled result leaves the caller open.
				if(m_bSuccess)
					setResult(RESULT_OK);
				else
					setResult(RESULT_CANCELED);
				finish();
			}
		});
	}
     
}
