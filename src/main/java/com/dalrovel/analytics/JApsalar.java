/*
 * Starts an Apsalar session on construction, restarts it on resume and ends it on pause. It also
 * sends named events with optional JSON attributes. The constructor stores the instance in a
 * static field, and SendEvent does nothing until an instance has been created.
 */
package com.dalrovel.analytics;

import android.content.Context;
import android.util.Log;

import com.apsalar.sdk.Apsalar;

import org.json.JSONException;
import org.json.JSONObject;

public class JApsalar
{
	private static final String TAG = "JApsalar";
    private static JApsalar mThis  = null;
    private Context m_kContext;
    private String  m_kApiKey;
    private String  m_kSecret;
    
    public static final boolean APSALAR_ENABLE = true;
    
    public JApsalar(Context _kContext, String _kApiKey, String _kSecret)
    {
        mThis        = this;
        m_kContext   = _kContext;
        m_kApiKey    = _kApiKey;
        m_kSecret    = _kSecret;
   
        Apsalar.startSession(_kContext, _kApiKey, _kSecret);
        Log.i(TAG, "Apsalar Start api key: "+ _kApiKey);
    }
    
    public void OnResume()
    {
        Apsalar.restartSession(m_kContext, m_kApiKey, m_kSecret);
    }
    
    public void OnPause()
    {
        Apsalar.endSession();
    }
    
    public static void SendEvent(String _eventName, String _eventJsonStr)
    {
        JSONObject jsonObj;
        if(mThis != null)
        {
            // Strings shorter than two characters, such as "" or "x", send a bare event. Anything
            // longer, such as "{}" or "{\"lv\":5}", must parse as a JSON object; otherwise the
            // stack trace is printed and the event is dropped.
            if(_eventJsonStr.length()<2)
            {
                Apsalar.event(_eventName);
                Log.i(TAG, "Send Event name: "+ _eventName);
            }
            else 
            {
                try
                {
                    jsonObj = new JSONObject(_eventJsonStr);
                    Apsalar.eventJSON(_eventName, jsonObj);
                    Log.i(TAG, "Send Event name: "+ _eventName + " & Event JsonStr:"+ jsonObj.toString());
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
}
