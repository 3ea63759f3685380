/*
 * Receives the install-referrer broadcast and passes the same context and intent to five SDK
 * receivers, logging after each. The receivers are Apsalar, AppsFlyer, AdWords, PartyTrack and
 * Google Analytics campaign tracking. It then reads the raw "referrer" extra and sends one Google
 * Analytics screen view, named after the package, with campaign parameters taken from that string.
 */
package com.dalrovel.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.apsalar.sdk.ApsalarReceiver;
import com.google.ads.conversiontracking.InstallReceiver;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalrovel.XlUtil;

import it.partytrack.sdk.ReferrerReceiver;

public class InstallRefferrer extends BroadcastReceiver
{
    final static String TAG = "InstallRefferrer";
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Each SDK receiver is created fresh and called directly in sequence. An exception from
        // one receiver would stop the ones after it.
        ApsalarReceiver apsalarReceiver = new ApsalarReceiver();
        apsalarReceiver.onReceive(context, intent);
        Log.i(TAG, "Apsalar INSTALL_REFERRER!");
        
        AppsFlyerLib appsflyerReceiver = new AppsFlyerLib();
        appsflyerReceiver.onReceive(context, intent);
        Log.i(TAG, "AppsFlyer INSTALL_REFERRER!");

        InstallReceiver gadsReceiver = new InstallReceiver();
        gadsReceiver.onReceive(context, intent);
        Log.i(TAG, "AdWordsTrack INSTALL_REFERRER!");
        
        ReferrerReceiver partyReceiver = new ReferrerReceiver();
        partyReceiver.onReceive(context, intent);
        Log.i(TAG, "JPartyTrack INSTALL_REFERRER!");

        CampaignTrackingReceiver GACampaignReceiver = new CampaignTrackingReceiver();
        GACampaignReceiver.onReceive(context, intent);
        Log.i(TAG, "CampaignTrackingReceiver INSTALL_REFERRER!");
        
        
        String campaignData = intent.getStringExtra("referrer") ;
        Log.i(TAG, "campaignData=" + campaignData);
        
        GoogleAnalytics.getInstance(context).getLogger().setLogLevel(0);
        // The tracking ID comes from the string resource named ga_trackingId, looked up by name in
        // this package through XlUtil.
        String ga_trackingId = context.getResources().getString(XlUtil.GetResourseIdByName(context.getPackageName(), "string", "ga_trackingId"));
        Tracker t = GoogleAnalytics.getInstance(context).newTracker(ga_trackingId);
        t.setScreenName(context.getPackageName());
        // The campaign fields of this hit are filled from the referrer string read above.
        t.send(new HitBuilders.ScreenViewBuilder()
                .setCampaignParamsFromUrl(campaignData).build());
    }
}
