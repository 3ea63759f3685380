/*
 * Reports app events and payments to the Party Track SDK, doing every SDK call after start-up on
 * one background HandlerThread. The constructor starts tracking, then queues a job that fetches
 * the Google Play advertising id and passes it back through OnGooglePlayAdvertisingId, which
 * starts tracking again with the id set. Events and payments are wrapped in Runnables and posted
 * to the same thread, so they run in call order, after the advertising id job. The static PARTY*
 * methods go through the last constructed instance, so one must be built before any of them is
 * called.
 */
package com.dalrovel.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import it.partytrack.sdk.Track;

import java.io.IOException;

public class JPartyTrack {

    /**
     * Tag string for our debug logs
     */
    private final static String TAG = "JPartyTrack";
    private Context m_kContext;
    private int m_nAppID;
    private String m_kApiKey;
    private static JPartyTrack mThis;
    /**
     * Single worker thread owned by this instance; its FIFO queue is what keeps SDK calls in call
     * order.
     */
    private JWorkThread m_kWorkThread = new JWorkThread();

    public JPartyTrack(Context _kContext, int _nAppId, String _kApiKey) {
        mThis = this;
        m_kContext = _kContext;
        m_nAppID = _nAppId;
        m_kApiKey = _kApiKey;
        Track.start(m_kContext, m_nAppID, m_kApiKey);
        // The advertising id lookup blocks, so it runs on the worker; until it finishes, tracking
        // runs on the first start without the id.
        m_kWorkThread.queueWork(new GetAdvertisingIdInfo(m_kContext, this));
    }

    public void close() {
        if (m_kWorkThread != null) {
            // After this the handler is null, so later logEvent or logPayment calls are silently
            // dropped.
            m_kWorkThread.close();
        }
    }

    /**
     * Runs on the worker thread, called by GetAdvertisingIdInfo.run when the lookup ends, whether
     * or not it succeeded.
     */
    public void OnGooglePlayAdvertisingId(GetAdvertisingIdInfo _kRunnable) {
        Track.setDebugMode(false);

        Track.setGooglePlayAdvertisingId(_kRunnable.GetAdvertisingId(),
                _kRunnable.GetIsLimitAdTrackingEnabled());

        // Second start, now with the advertising id set.
        Track.start(m_kContext, m_nAppID, m_kApiKey);
    }

    public void logEvent(int _nEventID) {
        m_kWorkThread.queueWork(new logEventRunnable(_nEventID));
    }

    public void logEvent(String _kStrArg) {
        m_kWorkThread.queueWork(new logEventRunnable(_kStrArg));
    }

    public void logPayment(String _kItemName, float _fItemPrice,
            String _kItemPriceCurrency, int _nItemNum) {
        m_kWorkThread.queueWork(new logPaymentRunnable(_kItemName, _fItemPrice,
                _kItemPriceCurrency, _nItemNum));
    }

    /**** Static Method ***/
    public static void PARTYEventCompletedRegistration(String _kRegType) {
        String event_name = "character_make_success";
        mThis.logEvent(event_name);
    }

    public static void PARTYEventAchievedLevel(final String _kLV) {
        Log.i(TAG, "AchievedLevel : " + _kLV);
        // The level string itself is also sent as an event name before the "level" event.
        mThis.logEvent(_kLV);

        // The parameter is set on the worker thread too, just before the "level" event it belongs
        // to.
        mThis.m_kWorkThread.queueWork(new Runnable() {
            public void run() {
                Track.setCustomEventParameter("level_value", _kLV);
            }
        });
        mThis.logEvent("level");
    }

    public static void PARTYEventCompletedTutorial(String _kTutoID) {
        mThis.logEvent(_kTutoID);
    }

    public static void PARTYEventPayment(int _nPrice, String _kData) {
        // Expects "<item id>:<currency>", e.g. "gem100:JPY" gives item "gem100", currency "JPY";
        // data without a colon throws ArrayIndexOutOfBoundsException at list[1].
        String[] list = _kData.split(":");
        String kIAPID = list[0];
        String kCurrency = list[1];
        // The int price widens to float and the quantity is always 1.
        mThis.logPayment(kIAPID, _nPrice, kCurrency, 1);
    }

    public static void PARTYEvent(String _kEventName) {
        mThis.logEvent(_kEventName);
    }

    /**
     * Wraps a HandlerThread whose Handler posts Runnables onto its looper.
     */
    public class JWorkThread {
        HandlerThread m_kThread = new HandlerThread("WorkThread");
        Handler m_kHandler;

        public JWorkThread() {
            m_kThread.start();
            m_kHandler = new Handler(m_kThread.getLooper());
        }

        public void queueWork(Runnable _kRunnable) {
            if (m_kHandler != null) {
                m_kHandler.post(_kRunnable);
            }
        }

        public void close() {
            // quit() drops messages still waiting in the queue, so queued events not yet run are
            // lost.
            m_kThread.quit();
            m_kHandler = null;
            m_kThread = null;
        }
    }

    /*
     * Fetches the advertising id and hands it back to the owning JPartyTrack.
     */
    public class GetAdvertisingIdInfo implements Runnable {
        private String m_kAdvertisingId;
        private boolean m_bIsLimitAdTrackingEnabled;
        private Context m_kContext = null;
        private JPartyTrack m_kPartyTrack;

        public GetAdvertisingIdInfo(Context _kContext, JPartyTrack _kPartyTrack) {
            m_bIsLimitAdTrackingEnabled = false;
            m_kContext = _kContext;
            m_kPartyTrack = _kPartyTrack;
        }

        public String GetAdvertisingId() {
            return m_kAdvertisingId;
        }

        public boolean GetIsLimitAdTrackingEnabled() {
            return m_bIsLimitAdTrackingEnabled;
        }

        /**
         * Any of the caught exceptions leaves kAdInfo null; the id then stays null and the limit
         * flag false, but the callback below still runs.
         */
        public void run() {
            AdvertisingIdClient.Info kAdInfo = null;

            try {
                kAdInfo = AdvertisingIdClient.getAdvertisingIdInfo(m_kContext);
            } catch (IOException e) {
                Log.i(TAG, "IOException : " + e.getMessage());
            } catch (IllegalStateException e) {
                Log.i(TAG, "IllegalStateException : " + e.getMessage());
            } catch (GooglePlayServicesRepairableException e) {
                Log.i(TAG,
                        "GooglePlayServicesRepairableException : "
                                + e.getMessage());
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.i(TAG,
                        "GooglePlayServicesNotAvailableException : "
                                + e.getMessage());
            }

            if (kAdInfo != null) {
                m_kAdvertisingId = kAdInfo.getId();
                m_bIsLimitAdTrackingEnabled = kAdInfo
                        .isLimitAdTrackingEnabled();
            }

            m_kPartyTrack.OnGooglePlayAdvertisingId(this);
        }
    }

    /**
     * Holds either an int or a String event id; m_kIntArg is left null only by the String
     * constructor, which run() uses to pick the Track.event overload.
     */
    public class logEventRunnable implements Runnable {

        Integer m_kIntArg = null;
        String m_kStrArg;

        public logEventRunnable(int _nIntArg) {
            m_kIntArg = _nIntArg;
        }

        public logEventRunnable(String _kStrArg) {
            m_kStrArg = _kStrArg;
        }

        public void run() {
            if (m_kIntArg != null) {
                Track.event(m_kIntArg);
            } else {
                Track.event(m_kStrArg);
            }
        }
    }

    /**
     * Captures the payment arguments on the caller's thread so Track.payment runs later on the
     * worker with the same values.
     */
    public class logPaymentRunnable implements Runnable {

        String m_kItemName;
        float m_fItemPrice;
        String m_kItemPriceCurrency;
        int m_nItemNum;

        public logPaymentRunnable(String _kItemName, float _fItemPrice,
                String _kItemPriceCurrency, int _nItemNum) {
            m_kItemName = _kItemName;
            m_fItemPrice = _fItemPrice;
            m_kItemPriceCurrency = _kItemPriceCurrency;
            m_nItemNum = _nItemNum;
        }

        public void run() {
            Track.payment(m_kItemName, m_fItemPrice, m_kItemPriceCurrency,
                    m_nItemNum);
        }
    }
}
