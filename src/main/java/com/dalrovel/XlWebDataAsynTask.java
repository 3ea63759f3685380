/*
 * Fetches one URL off the UI thread and hands back its body. onPreExecute shows a loading dialog
 * on the given activity that cannot be cancelled. doInBackground reads the whole response of
 * params[0] as UTF-8. onPostExecute dismisses the dialog and then passes the body to the listener
 * given to setOnLoginTaskListener. If no listener is set by then, the result is dropped.
 */
package com.dalrovel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one URL of the account server in the background and hands its body to the listener on
 * the UI thread; "" when nothing came back.
 */
public class XlWebDataAsynTask extends AsyncTask<String, Integer, String>
{
	static final String TAG = "XlWebDataAsynTask";
	private ProgressDialog mLoadingDialog;
	private Activity m_Activity;

	public interface OnLoginTaskListener
	{
		void onCompleted(String _Result);
	}
	OnLoginTaskListener m_OnLoginTaskListener;
	public void setOnLoginTaskListener(OnLoginTaskListener _onLoginTaskListener)
	{
		m_OnLoginTaskListener = _onLoginTaskListener;
	}
	void notifyOnLoginTaskListener(String _Result)
	{
		if (m_OnLoginTaskListener != null)
			m_OnLoginTaskListener.onCompleted(_Result);
	}

	public XlWebDataAsynTask(Activity _ac)
	{
		m_Activity = _ac;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		mLoadingDialog = ProgressDialog.show(m_Activity, "", "Loading ....", true);
		mLoadingDialog.setCancelable(false);
	}

	@Override
	protected String doInBackground(String... params)
	{
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			// read returns -1 at the end of the stream. Each read appends up to 1024 bytes, so a
			// 2500-byte body arrives as 1024, 1024 and 452.
			while ((read = in.read(buffer)) != -1)
			{
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		}
		catch (IOException e)
		{
			// A malformed URL, a ten-second connect or read timeout and a failed read all end
			// here. The listener then gets an empty string, not an error.
			Log.i(TAG, "no data: " + e);
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		// The dialog is dismissed before the listener runs, so it is already gone even if the
		// listener throws.
		mLoadingDialog.dismiss();
		notifyOnLoginTaskListener(result);
	}
}
