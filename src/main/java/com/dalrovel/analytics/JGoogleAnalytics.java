package com.dalrovel.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.dalrovel.XlUtil;

/**
 * Wraps a single Google Analytics tracker for the app; the static helpers below reach it through
 * the last instance built, so this class must be constructed before any of them is called.
 */
public class JGoogleAnalytics {
    public double m_dSampleRate = 100;

    private Activity m_kActivity;
    private static Tracker m_kTracker;
    private static JGoogleAnalytics mThis;

    public JGoogleAnalytics(Activity _kActivity) {
        // Each new instance replaces the one the static helpers use, and the shared tracker is
        // also replaced a few lines down.
        mThis = this;

        m_kActivity = _kActivity;

        // Log level 0 is passed straight to the library logger.
        GoogleAnalytics.getInstance(m_kActivity).getLogger().setLogLevel(0);

        // Read the tracking id from the app resources
        String ga_trackingId = _kActivity.getResources()
                .getString(
                        XlUtil.GetResourseIdByName(_kActivity.getPackageName(),
                                "string", "ga_trackingId"));

        // Initialize GoogleAnalyses Library
        m_kTracker = GoogleAnalytics.getInstance(m_kActivity).newTracker(
                ga_trackingId);

        // enable automatic activity tracking for your app
        m_kTracker.enableAdvertisingIdCollection(true);
        // Exception reporting and auto activity tracking are switched on once here, so every
        // Tracker built by a new instance repeats them.
        m_kTracker.enableExceptionReporting(true);
        m_kTracker.enableAutoActivityTracking(true);

        // Set Sample Rate (percent of visitors included in data collection)
        m_kTracker.setSampleRate(m_dSampleRate);
    };

    /**
     * Pair with stop() from the activity's own start and stop callbacks so that sessions open and
     * close in step with the screen.
     */
    public void start() {
        GoogleAnalytics.getInstance(m_kActivity).reportActivityStart(
                m_kActivity);
    }

    public void stop() {
        GoogleAnalytics.getInstance(m_kActivity).reportActivityStop(
                m_kActivity);
    }

    /**
     * The screen name stays set on the shared tracker, so later hits sent without their own name
     * carry this value.
     */
    public static void logScreenName(String _kScreenName) {
        // Set screen name.
        // Where path is a String representing the screen name.
        m_kTracker.setScreenName(_kScreenName);

        // Send a screen view.
        m_kTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * The event value is always null here, and logEvent does not send it.
     */
    public static void logButtonClickEvent(String _kLable) {
        mThis.logEvent("Button", "Click", _kLable, null);
    }

    /**
     * _kData must look like "id:currency", for example "gem100:USD" with price 120 sends id
     * gem100, price 120.0 and currency USD. Text with no ':' makes list[1] throw
     * ArrayIndexOutOfBoundsException.
     */
    public static void logInitiatedCheckOut(int _nPrice, String _kData) {
        String[] list = _kData.split(":");
        String kIAPID = list[0];
        String kCurrency = list[1];
        mThis.logCheckOut(kIAPID, (double) _nPrice, kCurrency);
    }

    /**
     * Same "id:currency" format as the check-out helper; the id is also used as the transaction
     * id.
     */
    public static void logPurchased(int _nPrice, String _kData) {
        String[] list = _kData.split(":");
        String kIAPID = list[0];
        String kCurrency = list[1];
        mThis.logTransaction(kIAPID, (double) _nPrice, kCurrency);
    }

    public static void logBattleAltarEvent(int _nStageID, int _nRound,
            int _nAtkCount, String _kStone) {
        // Stage 3, round 2 gives the action "Stage3_Round2".
        String Action = "Stage" + _nStageID + "_Round" + _nRound;
        // Attack count 5 with stone "fire" gives the label "AtkCount5_fire".
        String Lable = "AtkCount" + _nAtkCount + "_" + _kStone;
        mThis.logEvent("Battle_altar", Action, Lable, null);
    }

    public static void logBattleDamageEvent(int _nStageID, int _nRound,
            int _nAtkCount, int _nAtkChID, int _nHitChID, int _nDamage,
            int _nKilled) {
        String Action = "Stage" + _nStageID + "_Round" + _nRound;
        // Fields are joined with '_' in a fixed order: attack count, attacker, target, damage,
        // killed. For example 2,7,9,150,1 gives "AtkCount2_7_9_150_1".
        String Lable = "AtkCount" + _nAtkCount + "_" + _nAtkChID + "_"
                + _nHitChID + "_" + _nDamage + "_" + _nKilled;
        mThis.logEvent("Battle_damage", Action, Lable, null);
    }

    /**
     * _nValue is accepted but never set on the hit.
     */
    public void logEvent(String _kCategory, String _kAction, String _kLable,
            Long _nValue) {
        m_kTracker.send(new HitBuilders.EventBuilder()
                .setCategory(_kCategory).setAction(_kAction)
                .setLabel(_kLable).build());
    }

    /**
     * Records a single-unit IAP purchase. Revenue equals the unit price, and shipping is fixed at
     * zero.
     */
    public void logTransaction(String _kTransactionId, Double _fPrice,
            String _kCurrencyCode) {
        Product product = new Product().setId(_kTransactionId).setCategory("IAP")
                .setPrice(_fPrice)
                .setQuantity(1);

        ProductAction productAction = new ProductAction(
                ProductAction.ACTION_PURCHASE)
                .setTransactionId(_kTransactionId)
                .setTransactionAffiliation("Google Store")
                .setTransactionRevenue(_fPrice)
                .setTransactionShipping(0.0);

        // E-commerce data rides on a screen view hit instead of an event.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product).setProductAction(productAction);

        // cu - Currency code of the prices.
        m_kTracker.set("&cu", _kCurrencyCode);

        // Screenview only
        m_kTracker.setScreenName("transaction");
        // The "&cu" currency and the "transaction" screen name stay set on the shared tracker
        // after this send.
        m_kTracker.send(builder.build());
    }

    public void logCheckOut(String _kTransactionId, Double _fPrice,
            String _kCurrencyCode) {
        Product product = new Product().setId(_kTransactionId).setCategory("IAP")
                .setPrice(_fPrice)
                .setQuantity(1);

        // Only checkout step 1 is ever reported.
        ProductAction productAction = new ProductAction(
                ProductAction.ACTION_CHECKOUT).setCheckoutStep(1); // Set
                                                                   // Checkout
                                                                   // Step

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product).setProductAction(productAction);

        // cu - Currency code of the prices.
        m_kTracker.set("&cu", _kCurrencyCode);

        // The screen name and currency are left set on the tracker after this call returns.
        m_kTracker.setScreenName("checkout");
        m_kTracker.send(builder.build());
    }

    /**
     * @param _kExceptionDescription
     *            - A description of the exception that occurred. Set by calling
     *            setDescription().
     * @param _bFatal
     *            - True indicates that the exception was fatal. Set by calling
     *            setFatal().
     */
    public void logException(String _kExceptionDescription, Boolean _bFatal) {
        m_kTracker.send(new HitBuilders.ExceptionBuilder()
                .setDescription(_kExceptionDescription).setFatal(_bFatal)
                .build());
    }

    /**
     * - logItem(String _kTransactionId, String _kNname, String _kCategory,
     * Double _fPrice, int _nQuantity, String _kCurrencyCode)
     * 
     * @param _kTransactionId
     *            - The associated transaction ID. This value should be the same
     *            for both the Transaction hit and Item hits associated to the
     *            particular transaction.
     * @param _kNname
     *            - The item name.
     * @param _kCategory
     *            - The item category.
     * @param _fPrice
     *            - The item's unit price in the _kCurrencyCode currency.
     * @param _nQuantity
     *            - The item's quantity.
     * @param _kCurrencyCode
     *            - The currency code for all the price values.
     */
    public void logItem(String _kTransactionId, String _kNname,
            String _kCategory, Double _fPrice, int _nQuantity,
            String _kCurrencyCode) {
        // The product id is filled with the transaction id instead of a separate item id.
        Product product = new Product().setId(_kTransactionId).setName(_kNname)
                .setCategory(_kCategory)
                .setPrice(_fPrice)
                .setQuantity(_nQuantity);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addProduct(product);

        // The currency stays set on the tracker for every later hit.
        m_kTracker.set("&cu", _kCurrencyCode);
        m_kTracker.setScreenName("logItem");
        m_kTracker.send(builder.build());
    }

    public void logSocial(String _kNetwork, String _kAction, String _kTarget) {
        m_kTracker.send(new HitBuilders.SocialBuilder().setNetwork(_kNetwork)
                .setAction(_kAction).setTarget(_kTarget).build());
    }

    public void logTiming(String _kCategory, Long _nIntervalInMilliseconds,
            String _kName, String _kLabel) {
        m_kTracker.send(new HitBuilders.TimingBuilder()
                .setCategory(_kCategory)
                .setValue(_nIntervalInMilliseconds).setVariable(_kName)
                .setLabel(_kLabel).build());
    }
};
