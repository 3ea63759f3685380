/*
 * Reports game milestones and purchases to Google AdWords conversion tracking. Each event is sent
 * twice: once as a conversion with a fixed label and a value, and once as a remarketing event with
 * an action_type parameter map. The constructor stores the context and conversion ID in static
 * fields and enables automated usage reporting. Every static method reads those fields, so an
 * instance must be constructed before any event is sent.
 */
package com.dalrovel.analytics;

import android.content.Context;
import android.util.Log;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import java.util.HashMap;
import java.util.Map;

public class AdWordsTrack
{
    private static Context m_kContext;
    private static String m_kConversionId;
    private final static String TAG = "GoogleConversionReporter";
    
    public AdWordsTrack(Context _kContext, String _kConversionId)
    {
        m_kContext      = _kContext;
        m_kConversionId = _kConversionId;
        
        // Construction switches automated usage reporting on. AdWordsEventDisable turns it off
        // using the same context and ID.
        AdWordsEventEnable();
    }
    
    public void close()
    {
    }

    public static void AdWordsEventEnable()
    {
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(m_kContext, m_kConversionId);
        Log.i(TAG, "enable AdWordsAutomatedUsageReporter!");
    }
    
    public static void AdWordsEventDisable()
    {
        AdWordsAutomatedUsageReporter.disableAutomatedUsageReporting(m_kContext, m_kConversionId);
    }
    
    public static void AdWordsEventActivatedApp()
    {
        // Report a conversion.
        AdWordsConversionReporter.reportWithConversionId(m_kContext, m_kConversionId, "h5z_CN7w3FsQuvj8zwM", "0.0", true);
        
        // The conversion above carries a fixed value of "0.0". The remarketing event only names
        // the action.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action_type", "ActivatedApp");
        AdWordsRemarketingReporter.reportWithConversionId(m_kContext, m_kConversionId, params);
    }

    public static void AdWordsEventAchievedLevel(String _kLV)
    {
        String kLabel = "";
        // The level string must parse as an integer; otherwise Integer.valueOf throws before
        // anything is reported.
        int nLV = Integer.valueOf(_kLV);
        // Only levels 4, 9, 23, 30, 40, 50 and 60 select a label. Other levels keep the initial
        // label and are still reported, with the level string as the conversion value.
        switch (nLV)
        {
            case 4:
                kLabel = "Zr4FCLv03FsQuvj8zwM";
                break;
            case 9:
                kLabel = "RSLdCJb23FsQuvj8zwM";
                break;
            case 23:
                kLabel = "rZ6GCN3Q3FsQuvj8zwM";
                break;
            case 30:
                kLabel = "hqGuCIH23FsQuvj8zwM";
                break;
            case 40:
                kLabel = "szZNCJD23FsQuvj8zwM";
                break;
            case 50:
                kLabel = "RZ7aCNfQ3FsQuvj8zwM";
                break;
            case 60:
                kLabel = "onpFCOnQ3FsQuvj8zwM";
                break;
        }
        // Report a conversion.
        AdWordsConversionReporter.reportWithConversionId(m_kContext, m_kConversionId, kLabel, _kLV, true);
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action_type", "AchievedLevel");
        params.put("lv", _kLV);
        AdWordsRemarketingReporter.reportWithConversionId(m_kContext, m_kConversionId, params);

    }
    
    public static void AdWordsEventCompletedTutorial(String _kTutoID)
    {
        // Report a conversion.
        AdWordsConversionReporter.reportWithConversionId(m_kContext, m_kConversionId, "LkMsCMT03FsQuvj8zwM", "0.0", true);
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action_type", "CompletedTutorial");
        params.put("tutorial_id", _kTutoID);
        AdWordsRemarketingReporter.reportWithConversionId(m_kContext, m_kConversionId, params);
    }
    
    public static void AdWordsEventPayment(int _nPrice, String _kData)
    {
        // _kData is expected in the form "productId:currency". For example, price 300 with
        // "gem_pack:USD" reports value "300", product gem_pack and currency USD.
        String[] list   = _kData.split(":");
        String kIAPID   = list[0];
        String kCurrency= list[1];
        String kPrice   = Integer.toString(_nPrice);
        
        // Report a conversion.
        AdWordsConversionReporter.reportWithConversionId(m_kContext, m_kConversionId, "IvnhCNms4VsQuvj8zwM", kPrice, true);
        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("action_type", "purchase");
        params.put("product_category", "IAP");
        params.put("price", kPrice);
        params.put("currency", kCurrency);
        params.put("product_id", kIAPID);
        AdWordsRemarketingReporter.reportWithConversionId(m_kContext, m_kConversionId, params);
    }
}
