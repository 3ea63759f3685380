/*
 * Shows a crash-report dialog after a native crash. onCreate reads a NativeError from the "error"
 * extra, hands it to the AndroidCrashHandler singleton, then opens a dialog that cannot be
 * dismissed without a choice. OK runs the handler's task and closes the activity only when that
 * task reports completion. Cancel deletes the stored crash folder and save-data file, then closes
 * the activity right away.
 */
package com.dalrovel.gv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalrovel.XlUtil;
import com.dalrovel.analytics.JGoogleAnalytics;

import java.io.File;

public class NativeCrashActivity extends Activity {

	AndroidCrashHandler		mCrashHandler;
	JGoogleAnalytics m_GoogleAnalytics;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileHandler.setAssetManager(this);
		m_GoogleAnalytics = new JGoogleAnalytics(this);
		mCrashHandler = new AndroidCrashHandler(this);
		// If the intent has no "error" extra, this yields null, and null is what gets passed on.
		NativeError error = (NativeError)getIntent().getSerializableExtra("error");
		AndroidCrashHandler.getInstance().SetExceptionReport(error);
		 this.ShowDialog();
	}


	@Override
	public void onStart() { 
		super.onStart();
		// Analytics start and stop are paired with the visible lifecycle, so each start is matched
		// by a stop.
		m_GoogleAnalytics.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		m_GoogleAnalytics.stop();
	}

	public void  ShowDialog()
	{
		JGoogleAnalytics.logScreenName("CrashReport");
		AlertDialog.Builder alertDialog =  new AlertDialog.Builder(this)
            .setCancelable(false);
		// Title and text are looked up as string resources by name at run time rather than through
		// R fields.
		alertDialog.setTitle(XlUtil.GetResourseIdByName(this.getPackageName() , "string" ,"crash_dialog_title"));
		alertDialog.setMessage(XlUtil.GetResourseIdByName(this.getPackageName() , "string" , "crash_dialog_text"));
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	JGoogleAnalytics.logButtonClickEvent("UploadReport->OK");
		        	// The listener is attached before execute so the completion callback can
		        	// finish the activity. Calling finish right after execute would close it
		        	// before the upload ends.
		        	NativeCrashActivity.this.mCrashHandler.setOnTaskListener(new AndroidCrashHandler.OnTaskListener()
		             {
		            public void onCompleted(String _Result)
		            {
		            	NativeCrashActivity.this.finish();
		            }
		             });
		        	NativeCrashActivity.this.mCrashHandler.execute("");
		        }
		    });
		    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	JGoogleAnalytics.logButtonClickEvent("UploadReport->Cancel");
		        	
		        	// Cancel drops the report: the folder is deleted recursively, and the save
		        	// file only if it exists.
		        	File dir = new File(AndroidCrashHandler.getInstance().m_GoogleBreakPath);
		        	FileHandler.deleteDir(dir);
		        	File SaveData = new File(AndroidCrashHandler.getInstance().SAVEDATA_PATH);
					if(SaveData.exists())
						SaveData.delete();
		            NativeCrashActivity.this.finish();
		        }
		    });
		    alertDialog.show();
	}
}
