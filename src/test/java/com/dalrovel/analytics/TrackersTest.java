/*
 * Checks that each engine-side tracker call reaches its SDK with the values the code computes, by
 * reading lines logged under each SDK's tag after Launch. One test walks the normal events and one
 * the branches: AdWords labels by level, Apsalar payloads and registration kinds. Another sends
 * the install-referrer broadcast, and the last follows DeployGate's callback registration through
 * the activity lifecycle. Has matches a whole logged line, so expected strings must match exactly,
 * field order included.
 */
package com.dalrovel.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalrovel.GameRun;
import com.dalrovel.gv.GAMEActivity;
import com.deploygate.sdk.DeployGate;

import java.lang.reflect.Field;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class TrackersTest extends GameRun {

	/**
	 * True only if some line logged under the tag equals the given line exactly; a partial match
	 * needs contains on one entry instead, as in the battle check.
	 */
	static boolean Has(String _kTag, String _kLine) {
		return Logs(_kTag).contains(_kLine);
	}

	/** Each engine event reaches its tracker with the values the code computes. */
	@Test
	public void Trackers() {
		Launch();
		JGoogleAnalytics.logButtonClickEvent("Shop");
		// "gem100:USD" is split at the colon into product id gem100 and currency USD, which show
		// up as &ti and &pr1id and as &cu; the price 120 appears as 120.0.
		JGoogleAnalytics.logPurchased(120, "gem100:USD");
		JGoogleAnalytics.logBattleDamageEvent(2, 1, 2, 7, 9, 150, 1);
		assertTrue(Has("GoogleAnalytics", "hit {&ea=Click, &ec=Button, &el=Shop, &sf=100.0, &t=event, &tid=UA-0000000-1}"));
		assertTrue(Has("GoogleAnalytics", "hit {&cd=transaction, &cu=USD, &pa=purchase, &pr1ca=IAP, &pr1id=gem100, &pr1pr=120.0, "
				+ "&pr1qt=1, &sf=100.0, &t=screenview, &ta=Google Store, &ti=gem100, &tid=UA-0000000-1, &tr=120.0, &ts=0.0}"));
		// In the battle hit, the first two arguments (2, 1) become Stage2_Round1 and the remaining
		// five are joined with underscores into the label AtkCount2_7_9_150_1; only the last hit
		// is checked, and only with contains.
		assertTrue(Logs("GoogleAnalytics").get(Logs("GoogleAnalytics").size() - 1).contains("&ea=Stage2_Round1, &ec=Battle_damage, &el=AtkCount2_7_9_150_1"));

		JFBAppEvent.FBEventAchievedLevel("5");
		// "gacha:sword" splits into content type gacha and content id sword.
		JFBAppEvent.FBEventSpentCredits(30, "gacha:sword");
		assertTrue(Has("AppEventsLogger", "achieved_level 0.0 {level=5, }"));
		assertTrue(Has("AppEventsLogger", "spent_credits 30.0 {content_id=sword, content_type=gacha, }"));

		AppsFlyer.AppsFlyerEventAchievedLevel("5");
		AppsFlyer.AppsFlyerEventPayment(120, "gem100:USD");
		assertTrue(Has("AppsFlyer", "event levelup_5 5"));
		assertTrue(Has("AppsFlyer", "event Payment {af_content_id=gem100, af_content_type=IAP, af_currency=USD, af_price=120, af_quantity=1} currency=USD"));

		JPartyTrack.PARTYEventAchievedLevel("5");
		JPartyTrack.PARTYEventPayment(120, "gem100:JPY");
		// Await is used here instead of Has, so the checks below run only after the payment line
		// has been logged.
		Await("PartyTrack", "payment gem100 120.0 JPY 1");
		assertTrue(Has("PartyTrack", "event 5") && Has("PartyTrack", "parameter level_value=5") && Has("PartyTrack", "event level"));
		// The advertising id line must not contain "null", so a real id has to be present by then.
		assertFalse(Await("PartyTrack", "advertisingId ").contains("null"));

		AdWordsTrack.AdWordsEventPayment(120, "gem100:USD");
		assertTrue(Has("AdWords", "remarketing adwords-conversion-id {action_type=purchase, currency=USD, price=120, product_category=IAP, product_id=gem100}"));

		JApsalar.SendEvent("login", "{\"lv\":5}");
		assertTrue(Has("Apsalar", "event login {\"lv\":5}"));
	}

	/** What the trackers' branches send: AdWords labels by level, Apsalar's JSON, bare or dropped, the registration kinds. */
	@Test
	public void TrackerBranches() {
		GAMEActivity kGame = Launch().get();
		AdWordsTrack.AdWordsEventAchievedLevel("4");
		AdWordsTrack.AdWordsEventAchievedLevel("5");
		// Level 4 is sent with a non-empty label and level 5 with an empty one, so the label
		// depends on the level.
		assertTrue(Has("AdWords", "conversion adwords-conversion-id label=Zr4FCLv03FsQuvj8zwM value=4 repeatable=true"));
		assertTrue(Has("AdWords", "conversion adwords-conversion-id label= value=5 repeatable=true"));

		JApsalar.SendEvent("open", "");
		// A payload that is not valid JSON drops the event: no Apsalar line mentions it. An empty
		// payload logs the event name alone.
		JApsalar.SendEvent("broken", "{lv:");
		assertTrue(Has("Apsalar", "event open"));
		assertFalse(Logs("Apsalar").toString().contains("broken"));

		// Results 0 to 3 map in order to create, facebook, fast and google+; result 4 adds no
		// AppsFlyer line, because the last four lines are still those four.
		for (int i = 0; i < 4; i++) {
			kGame.OnFirstRegisterResult(i);
		}
		kGame.OnFirstRegisterResult(4);
		assertEquals(java.util.List.of("event character_make_success create", "event character_make_success facebook",
				"event character_make_success fast", "event character_make_success google+"),
				Logs("AppsFlyer").subList(Logs("AppsFlyer").size() - 4, Logs("AppsFlyer").size()));
	}

	/** The referrer reaches every SDK's receiver, and Analytics gets a screen hit with the campaign. */
	@Test
	public void InstallReferrer() {
		// The broadcast goes through the Application, and the looper is idled so every receiver
		// has run before the checks.
		App().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news&utm_campaign=spring"));
		shadowOf(Looper.getMainLooper()).idle();
		for (String kTag : new String[] { "Apsalar", "AppsFlyer", "AdWords", "PartyTrack", "GoogleAnalytics" }) {
			assertTrue(kTag, Has(kTag, "referrer utm_source=news&utm_campaign=spring"));
		}
		// The hit's &cn and &cs come from utm_campaign=spring and utm_source=news in the referrer.
		assertTrue(Has("GoogleAnalytics", "hit {&cd=jp.dalrovel.android.vc, &cn=spring, &cs=news, &t=screenview, &tid=UA-0000000-1}"));
	}

	/** DeployGate is installed with the Application; the callback is registered while the game is resumed. */
	@Test
	@SuppressWarnings("unchecked")
	public void DeployGateCallback() throws Exception {
		// DeployGate's private static instance and its callback set are read by reflection, so
		// renaming those fields in the library breaks this test.
		Field kInstance = DeployGate.class.getDeclaredField("sInstance");
		Field kCallbacks = DeployGate.class.getDeclaredField("mCallbacks");
		kInstance.setAccessible(true);
		// The instance is non-null before Launch, which shows it is installed with the Application
		// and not with the activity.
		assertNotNull(kInstance.get(null));
		kCallbacks.setAccessible(true);
		// This is the set DeployGate itself holds, so the checks below see registrations change
		// without reading the field again.
		Set<Object> kRegistered = (Set<Object>) kCallbacks.get(kInstance.get(null));
		ActivityController<GAMEActivity> kGame = Launch();
		// The registered callback is the Application itself: pausing removes it and resuming adds
		// it back.
		assertTrue(kRegistered.contains(App()));
		kGame.pause();
		assertFalse(kRegistered.contains(App()));
		kGame.resume();
		assertTrue(kRegistered.contains(App()));
	}
}
