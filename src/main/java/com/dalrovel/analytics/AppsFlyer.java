/*
 * Forwards registration, level, tutorial and purchase events to the AppsFlyer SDK. The constructor
 * sets the developer key, turns device tracking on and sends the initial tracking call. The static
 * event methods then use the context held in a static field, so an instance must be created before
 * any of them is called. AppsFlyerEventEnable and AppsFlyerEventDisable flip the SDK's global
 * device-tracking setting.
 */
package com.dalrovel.analytics;

import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyer
{
    private static Context m_kContext;
    private static String m_kDevKey;
    
    private final static String TAG = "AppsFlyer_1.17";
    
    
    public AppsFlyer(Context _kContext, String _kDevKey)
    {
        m_kContext = _kContext;
        m_kDevKey  = _kDevKey;
        // The key is set before sendTracking so that the initial call is made under it.
        AppsFlyerLib.setAppsFlyerKey(m_kDevKey);
        
        AppsFlyerEventEnable();
        
        AppsFlyerLib.sendTracking(m_kContext);
    }
    
    public void close()
    {
    }

   
    public static void AppsFlyerEventEnable()
    {
        // make sure to track all devices
        AppsFlyerLib.setDeviceTrackingDisabled(false);
        Log.i(TAG, "AppsFlyerEvent Enable");
    }
    
    public static void AppsFlyerEventDisable()
    {
        AppsFlyerLib.setDeviceTrackingDisabled(true);
    }

    public static void AppsFlyerEventCompletedRegistration(String _kRegType)
    {
        String event_name = "character_make_success";
        AppsFlyerLib.sendTrackingWithEvent(m_kContext, event_name, _kRegType);
    }
    
    public static void AppsFlyerEventAchievedLevel(String _kLV)
    {
        String event_name = "levelup_";
        // The level becomes part of the event name and is also sent as the value. For example,
        // level "12" produces event "levelup_12".
        event_name +=_kLV;
        AppsFlyerLib.sendTrackingWithEvent(m_kContext, event_name, _kLV);
    }
    
    public static void AppsFlyerEventCompletedTutorial(String _kTutoID)
    {
        String event_name = "tutorial_finish";
        AppsFlyerLib.sendTrackingWithEvent(m_kContext, event_name, _kTutoID);
    }
    
    public static void AppsFlyerEventPayment(int _nPrice, String _kData)
    {
        String event_name = "Payment";
        String[] list   = _kData.split(":");
        String kIAPID   = list[0];
        String kCurrency= list[1];
        String kPrice   = Integer.toString(_nPrice);
        // The currency code is set SDK-wide for this purchase and repeated in the map as
        // af_currency. The price is sent as a string here, whereas AppsFlyerEventInitiatedCheckOut
        // sends the int itself.
        AppsFlyerLib.setCurrencyCode(kCurrency);
        
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("af_price", kPrice);
        event.put("af_content_type", "IAP");
        event.put("af_content_id", kIAPID);
        event.put("af_currency", kCurrency);
        event.put("af_quantity", 1);
        AppsFlyerLib.trackEvent(m_kContext, event_name, event);

    }
    
    public static void AppsFlyerEventInitiatedCheckOut(int _nPrice, String _kData)
    {
        // Uses the same "productId:currency" format as AppsFlyerEventPayment, but does not change
        // the SDK-wide currency code.
        String[] list   = _kData.split(":");
        String kIAPID   = list[0];
        String kCurrency= list[1];
        
        Map<String, Object> event = new HashMap<String, Object>();
        event.put("af_price", _nPrice);
        event.put("af_content_type", "IAP");
        event.put("af_content_id", kIAPID);
        event.put("af_currency", kCurrency);
        event.put("af_quantity", 1);
        AppsFlyerLib.trackEvent(m_kContext, "af_initiated_checkout", event);
    }
}
