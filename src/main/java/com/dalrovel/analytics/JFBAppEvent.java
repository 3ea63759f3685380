/*
 * Logs standard Facebook App Events for activation, level, registration, tutorial, checkout,
 * purchase and credit spending. The constructor creates an AppEventsLogger for the activity and
 * stores it in a static field that every static method uses. An instance must therefore exist
 * before any event is logged, and a later instance replaces the logger.
 */
package com.dalrovel.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AppEventsConstants;
import com.facebook.AppEventsLogger;

public class JFBAppEvent
{
    private Activity m_kAC;

    public static AppEventsLogger m_Eventlogger;
    
    public JFBAppEvent(Activity _ac)
    {
        m_kAC = _ac;
        m_Eventlogger = AppEventsLogger.newLogger(m_kAC);
    }
    
    public static void FBEventActivatedApp()
    {
        m_Eventlogger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }
    
    public static void FBEventAchievedLevel(String _kLV)
    {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, _kLV);
        m_Eventlogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
    }
    
    public static void FBEventCompletedRegistration(String _kRegType)
    {
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, _kRegType);
        m_Eventlogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, parameters);

    }
    
    public static void FBEventCompletedTutorial(String _kTutoID)
    {
        Bundle parameters = new Bundle();
        // Success is always recorded as 1, and the tutorial ID is sent as the content ID.
        parameters.putLong(AppEventsConstants.EVENT_PARAM_SUCCESS, 1);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, _kTutoID);
        m_Eventlogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, parameters);
    }

    public static void FBEventInitiatedCheckOut(int _nPrice,String _kData)
    {
        // _kData is expected in the form "productId:currency". For example, price 300 with
        // "gem_pack:JPY" logs value 300 with content ID gem_pack and currency JPY.
        String[] list= _kData.split(":");
        String kIAPID   = list[0];
        String kCurrency= list[1];
        
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "IAP");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, kIAPID);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, kCurrency);
        
        // Checkout is always logged as one item, with payment info marked as available.
        parameters.putLong(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        parameters.putLong(AppEventsConstants.EVENT_PARAM_PAYMENT_INFO_AVAILABLE, 1);
        m_Eventlogger.logEvent(AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT, _nPrice, parameters);
    }
    
    public static void FBEventPurchased(int _nPrice,String _kData)
    {
        String[] list= _kData.split(":");
        String kIAPID   = list[0];
        String kCurrency= list[1];
        
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "IAP");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, kIAPID);
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, kCurrency);
        parameters.putLong(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        // The price becomes the event's value to sum. Unlike checkout, payment-info availability
        // is not set here.
        m_Eventlogger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, _nPrice, parameters);
    }
 
    public static void FBEventSpentCredits(int _nPayGem, String _kData)
    {
        // _kData is split at the colon into the two content fields. For example, 50 gems with
        // "shop:potion" logs value 50, type shop and ID potion.
        String[] list= _kData.split(":");
        String kGemEventID   = list[0];
        String kItemID       = list[1];
        
        Bundle parameters = new Bundle();
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, kGemEventID);//用来区分Gem的消耗类型
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, kItemID);//用来区分具体的道具
        m_Eventlogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, _nPayGem, parameters);
    }
    
}
