/*
 * Drives the account screens end to end under Robolectric. Each test launches GAMEActivity and
 * moves through the startup, create, login, logged-in, link, fast-in, result and deposit screens,
 * clicking views found by resource name. It then checks three things: the engine calls logged
 * under "gGame", what the XlAccountAPI.m_Inst singleton saved, and the dialogs shown. Next builds
 * the screen that the previous one started, and Answer reads the next real dialog. OK clears the
 * dialog record before pressing, so the next Answer cannot see the old dialog. Server calls run on
 * other threads, so every wait goes through Until or Await.
 */
package com.dalrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrovel.gv.GAMEActivity;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class AccountTest extends GameRun {

	static View Find(Activity _kScreen, String _kID) {
		// Ids are resolved by name at run time. A misspelt or removed id gives 0, findViewById
		// then returns null, and the test fails with a NullPointerException in Click or Type
		// rather than at compile time.
		return _kScreen.findViewById(_kScreen.getResources().getIdentifier(_kID, "id", _kScreen.getPackageName()));
	}

	static void Click(Activity _kScreen, String _kID) {
		Find(_kScreen, _kID).performClick();
	}

	static void Type(Activity _kScreen, String _kID, String _kText) {
		((EditText) Find(_kScreen, _kID)).setText(_kText);
	}

	/** The screen that _kFrom started last, built from its intent as the host would. */
	static <T extends Activity> T Next(Activity _kFrom, Class<T> _kClass) {
		// The check runs inside Until because many screens start the next one only after a
		// background server request returns.
		assertTrue(Until(() -> shadowOf(_kFrom).peekNextStartedActivity() != null));
		// getNextStartedActivity removes the intent from the queue, so a second Next on the same
		// screen sees the following start, not this one.
		Intent kIntent = shadowOf(_kFrom).getNextStartedActivity();
		assertEquals(_kClass.getName(), kIntent.getComponent().getClassName());
		// setup runs create, start, post-create, resume and visible, so the returned screen is
		// ready for clicks.
		return Robolectric.buildActivity(_kClass, kIntent).setup().get();
	}

	/** Waits for the next dialog, past the loading one; returns its message. */
	static String Answer() {
		// ProgressDialog extends AlertDialog, so without the instanceof check the loading dialog
		// of a running request would count as the answer.
		assertTrue(Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void OK() {
		AlertDialog kDialog = ShadowAlertDialog.getLatestAlertDialog();
		// The reset comes before the click so that a dialog opened by the click becomes the only
		// latest one. Otherwise Answer could return this dialog's message again.
		ShadowAlertDialog.reset();
		kDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// An always-true condition makes one idle pass, which runs whatever the button's click
		// posted to the main looper.
		Until(() -> true);
	}

	static String Text(String _kName) {
		return App().getString(App().getResources().getIdentifier(_kName, "string", App().getPackageName()));
	}

	static void NewAccount(String _kName, String _kPassword) throws Exception {
		// Creates the account directly through the server's query-string API. Opening and closing
		// the stream is enough to send the request.
		new URL(SERVER.GetURL() + "?method=mobile.create_account&mid=" + _kName + "&pwd=" + _kPassword).openStream().close();
	}

	static int Count(String _kTag, String _kLine) {
		// Counts whole-line matches only, unlike Await, which matches a prefix.
		return (int) Logs(_kTag).stream().filter(_kLine::equals).count();
	}

	static XlStartupActivity Startup() {
		GAMEActivity kGame = Launch().get();
		// With no saved login, the game's static OnLogin starts XlStartupActivity.
		GAMEActivity.OnLogin();
		return Next(kGame, XlStartupActivity.class);
	}

	/** Quick login makes a guest, saves it, registers "fast" and logs the engine in. */
	@Test
	public void QuickLogin() {
		GAMEActivity kGame = Launch().get();
		GAMEActivity.OnLogin();
		// The controller is built here instead of using Next because the test needs it to pause
		// and resume the screen.
		ActivityController<XlStartupActivity> kScreen = Robolectric.buildActivity(XlStartupActivity.class,
				shadowOf(kGame).getNextStartedActivity()).setup();
		// setup's resume has already reported XLoginNotifyResume; the pause and resume that follow
		// must add XLoginNotifyPause.
		assertTrue(Logs("gGame").contains("XLoginNotifyResume"));
		kScreen.pause().resume();
		assertTrue(Logs("gGame").contains("XLoginNotifyPause"));
		Click(kScreen.get(), "x_fast_login");
		String kLogin = Await("gGame", "CGetLoginData ");
		XlAccountAPI kApi = XlAccountAPI.m_Inst;
		// The engine gets the user id and then the token, separated by spaces.
		assertEquals("CGetLoginData " + kApi.GetUserID() + " " + kApi.GetToken(), kLogin);
		assertFalse(kApi.GetUserPassword().isEmpty());
		assertEquals(XlAccountAPI.LOGIN_STATUS_FASTLOGIN, kApi.GetLoginStatus());
		assertTrue(kScreen.get().isFinishing());
		assertTrue(Logs("AppEventsLogger").contains("completed_registration 0.0 {registration_method=fast, }"));
		Await("AppsFlyer", "event character_make_success fast");
		Await("PartyTrack", "event character_make_success");
	}

	/** The create screen checks its fields; the server creates; "create" is registered; OK logs in. */
	@Test
	public void Register() {
		XlStartupActivity kStartup = Startup();
		Click(kStartup, "x_reg");
		XlCreateActivity kCreate = Next(kStartup, XlCreateActivity.class);
		// "abc" fails the account check. The password's & and = show that it reaches the server
		// unchanged: GetUserPassword must return it exactly, further down.
		Type(kCreate, "x_create_username", "abc");
		Type(kCreate, "x_create_password", "se&cret=1");
		Type(kCreate, "x_password_confirm", "se&cret=1");
		Click(kCreate, "x_CreateNewBtn");
		assertEquals(Text("x_err_ac"), Answer());
		OK();
		Type(kCreate, "x_create_username", "creator01");
		// The account is now valid, so the mismatched confirmation is what fails, with x_err_cpw.
		Type(kCreate, "x_password_confirm", "se&cret=2");
		Click(kCreate, "x_CreateNewBtn");
		assertEquals(Text("x_err_cpw"), Answer());
		OK();
		Type(kCreate, "x_password_confirm", "se&cret=1");
		Click(kCreate, "x_CreateNewBtn");
		assertEquals(Text("x_create_ok"), Answer());
		assertEquals("creator01", XlAccountAPI.m_Inst.GetUserAccount());
		assertEquals("se&cret=1", XlAccountAPI.m_Inst.GetUserPassword());
		Await("AppsFlyer", "event character_make_success create");
		// Only pressing OK on the success dialog logs the engine in and sets RESULT_OK on the
		// create screen.
		OK();
		Await("gGame", "CGetLoginData " + XlAccountAPI.m_Inst.GetUserID());
		assertEquals(Activity.RESULT_OK, shadowOf(kCreate).getResultCode());
	}

	/** The login screen logs in and saves; a refused login shows its message; -10902 opens its URL. */
	@Test
	public void AccountLogin() throws Exception {
		NewAccount("login0001", "secret1");
		XlStartupActivity kStartup = Startup();
		Click(kStartup, "x_login");
		XlLoginActivity kLogin = Next(kStartup, XlLoginActivity.class);
		Type(kLogin, "x_username", "login0001");
		Type(kLogin, "x_password", "wrong01");
		Click(kLogin, "x_LoginBtn");
		// A wrong password for an existing account maps to the string resource
		// x_rescode_err_11032.
		assertEquals(Text("x_rescode_err_11032"), Answer());
		OK();
		Type(kLogin, "x_password", "secret1");
		Click(kLogin, "x_LoginBtn");
		String kLine = Await("gGame", "CGetLoginData ");
		assertEquals("CGetLoginData " + XlAccountAPI.m_Inst.GetUserID() + " " + XlAccountAPI.m_Inst.GetToken(), kLine);
		assertEquals("login0001", XlAccountAPI.m_Inst.GetUserAccount());
		assertEquals("secret1", XlAccountAPI.m_Inst.GetUserPassword());
		assertEquals(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN, XlAccountAPI.m_Inst.GetLoginStatus());
		assertTrue(kLogin.isFinishing());

		// While suspended, the login shows the server's own message text, and OK starts an
		// activity whose data is the server's URL.
		SERVER.Suspend("login0001", "Read the notice", "https://example.org/notice");
		// A fresh login screen is needed because the previous one is already finishing.
		kLogin = Robolectric.buildActivity(XlLoginActivity.class).setup().get();
		Type(kLogin, "x_username", "login0001");
		Type(kLogin, "x_password", "secret1");
		Click(kLogin, "x_LoginBtn");
		assertEquals("Read the notice", Answer());
		OK();
		assertEquals("https://example.org/notice", shadowOf(kLogin).getNextStartedActivity().getDataString());
	}

	/** Saved credentials log in to the logged-in screen; start, logout and a refused login. */
	@Test
	public void AutoLogin() throws Exception {
		NewAccount("auto00001", "secret1");
		GAMEActivity kGame = Launch().get();
		XlAccountAPI kApi = XlAccountAPI.m_Inst;
		List<Integer> kResults = new ArrayList<Integer>();
		// Each result is recorded and still forwarded to the game, so the flow continues as it
		// would without the test.
		kApi.setOnLoginProcessListener(_nResult -> {
			kResults.add(_nResult);
			kGame.OnLoginResult(_nResult);
		});
		// Nothing is saved yet, so the first AutoLogin fails. The one after saving the account and
		// password succeeds, giving results fail then succeeded.
		kApi.AutoLogin();
		kApi.SaveUserAccount("auto00001");
		kApi.SaveUserPassword("secret1");
		kApi.AutoLogin();
		Await("gGame", "CGetLoginData " + kApi.GetUserID());
		assertEquals(List.of(XlAccountAPI.LOGIN_FAIL, XlAccountAPI.LOGIN_SUCCEEDED), kResults);
		kApi.SaveUserPassword("wrong01");
		kApi.AutoLogin();
		// A refused login returns only after a server round-trip, so the test waits for the third
		// result.
		assertTrue(Until(() -> kResults.size() == 3));
		assertEquals(XlAccountAPI.LOGIN_FAIL, (int) kResults.get(2));
		// The correct password is restored so that OnLogin finds a valid saved login and opens
		// XlLoginedActivity.
		kApi.SaveUserPassword("secret1");

		GAMEActivity.OnLogin();
		XlLoginedActivity kLogined = Next(kGame, XlLoginedActivity.class);
		assertEquals("auto00001" + Text("x_hello"), ((TextView) Find(kLogined, "x_logined_id")).getText().toString());
		// The link button is hidden for an account login; it shows for a guest in LinkGuest.
		assertEquals(View.GONE, Find(kLogined, "x_LinkBtn").getVisibility());
		Click(kLogined, "x_start_game");
		// There are two lines for this id: one from the successful AutoLogin and one from the
		// start button.
		assertEquals(2, Logs("gGame").stream().filter(_kLine -> _kLine.startsWith("CGetLoginData " + kApi.GetUserID())).count());
		assertTrue(kLogined.isFinishing());

		GAMEActivity.OnLogin();
		kLogined = Next(kGame, XlLoginedActivity.class);
		Click(kLogined, "x_logout");
		assertEquals(Text("x_logout_confirm"), Answer());
		OK();
		// Confirming logout clears the saved account, so the logged-in screen moves on to the
		// startup screen.
		assertEquals("", kApi.GetUserAccount());
		Next(kLogined, XlStartupActivity.class);

		// With the saved password refused, OnLogin falls back to the startup screen instead of the
		// logged-in one.
		kApi.SaveUserAccount("auto00001");
		kApi.SaveUserPassword("wrong01");
		GAMEActivity.OnLogin();
		Next(kGame, XlStartupActivity.class);

		// GetInstance called with a new activity returns the same singleton but rebinds its static
		// activity to the new one.
		Activity kRecreated = Robolectric.buildActivity(Activity.class).setup().get();
		assertSame(kApi, XlAccountAPI.GetInstance(kRecreated));
		assertSame(kRecreated, XlAccountAPI.m_Activity);
	}

	/** A guest links an account from the logged-in screen; then it logs in by that account. */
	@Test
	public void LinkGuest() {
		XlStartupActivity kStartup = Startup();
		Click(kStartup, "x_fast_login");
		Await("gGame", "CGetLoginData ");
		XlAccountAPI kApi = XlAccountAPI.m_Inst;
		String kGuest = kApi.GetUserID();
		GAMEActivity.OnLogin();
		// thisActivity is the running game, whose reference this test never kept.
		XlLoginedActivity kLogined = Next(GAMEActivity.thisActivity, XlLoginedActivity.class);
		// A guest is greeted as x_guest, then the id, then x_hello; an account login shows its
		// name instead.
		assertEquals(Text("x_guest") + kGuest + Text("x_hello"), ((TextView) Find(kLogined, "x_logined_id")).getText().toString());
		Click(kLogined, "x_LinkBtn");
		XlLinkActivity kLink = Next(kLogined, XlLinkActivity.class);
		assertEquals(kGuest, ((TextView) Find(kLink, "x_link_id")).getText().toString());
		Type(kLink, "x_username", "abc");
		Type(kLink, "x_password", "secret9");
		Click(kLink, "x_LinkBtn");
		assertEquals(Text("x_err_ac"), Answer());
		OK();
		Type(kLink, "x_username", "linked001");
		Click(kLink, "x_LinkBtn");
		// Linking saves the account and password and switches the status to account login. The
		// engine still logs in with the guest's id.
		assertEquals(Text("x_link_account_ok"), Answer());
		assertEquals("linked001", kApi.GetUserAccount());
		assertEquals("secret9", kApi.GetUserPassword());
		assertEquals(XlAccountAPI.LOGIN_STATUS_ACCOUNTLOGIN, kApi.GetLoginStatus());
		OK();
		// There are two lines for the guest id: one from the fast login and one after OK on the
		// link dialog.
		assertEquals(2, Logs("gGame").stream().filter(_kLine -> _kLine.startsWith("CGetLoginData " + kGuest + " ")).count());
		assertTrue(kLink.isFinishing());
	}

	/** The Facebook button's session opens with the user's token, /me gives the id, the server logs in. */
	@Test
	public void FacebookLogin() {
		Launch();
		// The user ids 100200, 100300 and 100200 run three logins. The repeated first user
		// registers no new character, so the make-success event counts 2, not 3.
		for (String kUser : new String[] { "100200", "100300", "100200" }) {
			// The id and token that the sign-in reports are read from these system properties on
			// each round.
			System.setProperty("facebook.user.id", kUser);
			System.setProperty("facebook.user.token", "token-" + kUser);
			XlStartupActivity kStartup = Robolectric.buildActivity(XlStartupActivity.class).setup().get();
			Click(kStartup, "fblogin");
			Intent kLogin = shadowOf(kStartup).getNextStartedActivity();
			assertEquals(com.facebook.Session.ACTION_LOGIN, kLogin.getAction());
			// Returning RESULT_OK for the login intent completes the session. The /me lookup and
			// the server login then run off the main thread.
			shadowOf(kStartup).receiveResult(kLogin, Activity.RESULT_OK, null);
			Until(() -> ("facebook_" + kUser).equals(XlAccountAPI.m_Inst.GetUserAccount()));
			assertEquals("facebook_" + kUser, XlAccountAPI.m_Inst.GetUserAccount());
			assertTrue(Logs("gGame").contains("CGetLoginData " + XlAccountAPI.m_Inst.GetUserID() + " "
					+ XlAccountAPI.m_Inst.GetToken()));
			assertTrue(kStartup.isFinishing());
		}
		assertEquals(2, Count("AppsFlyer", "event character_make_success facebook"));
	}

	/** The Google button resolves sign-in by the account choice; the person and token log in. */
	@Test
	public void GooglePlusLogin() {
		System.setProperty("google.user.account", "player@example.org");
		System.setProperty("google.user.id", "g42");
		System.setProperty("google.user.token", "google-token");
		XlStartupActivity kStartup = Startup();
		// With the services reported missing, the click starts no activity and leaves the latest
		// dialog not showing.
		System.setProperty("google.play.services", "missing");
		Click(kStartup, "sign_in_button");
		System.clearProperty("google.play.services");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(kStartup).peekNextStartedActivity());

		// Consent needed turns sign-in into two steps, an account choice and then a consent
		// screen, each answered with RESULT_OK.
		System.setProperty("google.user.consent", "needed");
		Click(kStartup, "sign_in_button");
		assertTrue(Until(() -> shadowOf(kStartup).peekNextStartedActivity() != null));
		Intent kChoose = shadowOf(kStartup).getNextStartedActivity();
		assertEquals(com.google.android.gms.common.ConnectionResult.ACTION_CHOOSE_ACCOUNT, kChoose.getAction());
		shadowOf(kStartup).receiveResult(kChoose, Activity.RESULT_OK, null);
		assertTrue(Until(() -> shadowOf(kStartup).peekNextStartedActivity() != null));
		Intent kConsent = shadowOf(kStartup).getNextStartedActivity();
		assertEquals(com.google.android.gms.auth.GoogleAuthUtil.ACTION_CONSENT, kConsent.getAction());
		// The property is cleared before the consent result, so the retried token request
		// succeeds.
		System.clearProperty("google.user.consent");
		shadowOf(kStartup).receiveResult(kConsent, Activity.RESULT_OK, null);
		Await("gGame", "CGetLoginData ");
		// The account name is "google_" followed by the person's id, just as the Facebook login
		// uses "facebook_" followed by the user id.
		assertEquals("google_g42", XlAccountAPI.m_Inst.GetUserAccount());
		Await("AppsFlyer", "event character_make_success google+");
		assertTrue(kStartup.isFinishing());
	}

	/** The fast-in screen shows the saved id, goes on or links; the result screen answers by "Success". */
	@Test
	public void FastinAndResult() {
		Launch();
		XlAccountAPI.m_Inst.SaveUserID("4321");
		XlFastinActivity kFastin = Robolectric.buildActivity(XlFastinActivity.class).setup().get();
		assertEquals("4321", ((TextView) Find(kFastin, "x_FastinID")).getText().toString());
		// The link button starts XlLinkActivity; the same screen is then used for the go button.
		Click(kFastin, "x_fastin_link");
		Next(kFastin, XlLinkActivity.class);
		Click(kFastin, "x_fastin_go");
		// Only an id was saved, so the token part is empty and the line ends in a space.
		assertTrue(Logs("gGame").contains("CGetLoginData 4321 "));
		assertEquals(Activity.RESULT_OK, shadowOf(kFastin).getResultCode());

		// The boolean "Success" extra alone picks the result code: true gives RESULT_OK and false
		// gives RESULT_CANCELED.
		for (boolean bSuccess : new boolean[] { true, false }) {
			XlResultActivity kResult = Robolectric.buildActivity(XlResultActivity.class,
					new Intent().putExtra("msg", "Done").putExtra("Success", bSuccess)).setup().get();
			assertEquals("Done", ((TextView) Find(kResult, "x_ResultText")).getText().toString());
			Click(kResult, "x_result_ok");
			assertEquals(bSuccess ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(kResult).getResultCode());
		}
	}

	/** Server statuses and no answer map to each screen's message. */
	@Test
	public void StatusMessages() throws Exception {
		NewAccount("taken0001", "secret1");
		XlStartupActivity kStartup = Startup();
		XlCreateActivity kCreate = Robolectric.buildActivity(XlCreateActivity.class).setup().get();
		Type(kCreate, "x_create_username", "taken0001");
		Type(kCreate, "x_create_password", "secret1");
		Type(kCreate, "x_password_confirm", "secret1");
		Click(kCreate, "x_CreateNewBtn");
		// Creating a name that already exists maps to x_rescode_err_11011.
		assertEquals(Text("x_rescode_err_11011"), Answer());
		OK();

		XlLoginActivity kLogin = Robolectric.buildActivity(XlLoginActivity.class).setup().get();
		Type(kLogin, "x_username", "nobody001");
		Type(kLogin, "x_password", "secret1");
		Click(kLogin, "x_LoginBtn");
		// Logging in to an unknown account maps to x_rescode_err_11031.
		assertEquals(Text("x_rescode_err_11031"), Answer());
		OK();
		SERVER.Suspend("taken0001", "Closed today", null);
		Type(kLogin, "x_username", "taken0001");
		Click(kLogin, "x_LoginBtn");
		assertEquals("Closed today", Answer());
		OK();
		// A suspension without a URL shows the message but starts nothing after OK.
		assertEquals(null, shadowOf(kLogin).getNextStartedActivity());

		// Linking needs a guest session, so a fast login runs first. Linking to a taken name then
		// maps to x_rescode_err_11021.
		Click(kStartup, "x_fast_login");
		Await("gGame", "CGetLoginData ");
		XlLinkActivity kLink = Robolectric.buildActivity(XlLinkActivity.class).setup().get();
		Type(kLink, "x_username", "taken0001");
		Type(kLink, "x_password", "secret9");
		Click(kLink, "x_LinkBtn");
		assertEquals(Text("x_rescode_err_11021"), Answer());
		OK();

		// With the server down, each screen's no-answer message is checked. finally brings the
		// server back so later tests still reach it.
		SERVER.SetDown(true);
		try {
			Click(Robolectric.buildActivity(XlStartupActivity.class).setup().get(), "x_fast_login");
			// With no answer, fast login shows x_rescode_err_11012 and account login shows
			// x_rescode_err_10001.
			assertEquals(Text("x_rescode_err_11012"), Answer());
			OK();
			kLogin = Robolectric.buildActivity(XlLoginActivity.class).setup().get();
			Click(kLogin, "x_LoginBtn");
			assertEquals(Text("x_rescode_err_10001"), Answer());
		} finally {
			SERVER.SetDown(false);
		}
	}

	/** Account names take 15 letters or digits, passwords 15 printable characters without spaces. */
	@Test
	public void AccountAndPasswordFilters() {
		EditText kAccount = new EditText(App());
		kAccount.setFilters(XlUtil.GetAccountInputFilter());
		kAccount.append("player");
		// Appended text containing any rejected character is dropped whole: "0 1" adds nothing,
		// not "01".
		kAccount.append("0 1");
		kAccount.append("é");
		kAccount.append("_");
		assertEquals("player", kAccount.getText().toString());
		// "player" has 6 characters, so only 9 more fit the limit of 15: "012345678" is kept and
		// "9abc" is cut.
		kAccount.append("0123456789abc");
		assertEquals("player012345678", kAccount.getText().toString());

		EditText kPassword = new EditText(App());
		kPassword.setFilters(XlUtil.GetPasswordInputFilter());
		// Symbols such as @, _ and ! pass. "a b" is dropped for its space, and ü is rejected as
		// well.
		kPassword.append("p@ss_!");
		kPassword.append("a b");
		kPassword.append("ü");
		assertEquals("p@ss_!", kPassword.getText().toString());
	}

	static XlDepositActivity Deposit(GAMEActivity _kGame) {
		// Per the URL checked below, the 77 becomes cid and the 3 becomes sid.
		GAMEActivity.OpenDeposit(77, 3);
		Intent kIntent = shadowOf(_kGame).getNextStartedActivity();
		return Robolectric.buildActivity(XlDepositActivity.class, kIntent).setup().get();
	}

	/** The shop page gets the account, world, character and sig; its bridge closes OK, back closes with 0. */
	@Test
	public void Deposit() throws Exception {
		GAMEActivity kGame = Launch().get();
		XlAccountAPI.m_Inst.SaveUserID("1005");
		XlDepositActivity kDeposit = Deposit(kGame);
		WebView kWeb = (WebView) kDeposit.findViewById(kDeposit.getResources().getIdentifier("x_DepositWeb", "id", kDeposit.getPackageName()));
		// The aid comes from the saved user id 1005. The sig value is compared as a whole.
		assertEquals("https://shop.example/store/game_select_in.php?appid=1&aid=1005&sg=1&sid=3&cid=77&sig="
				+ "37b16074b56ebec60d5a01570782bce5", shadowOf(kWeb).getLastLoadedUrl());
		Object kBridge = shadowOf(kWeb).getJavascriptInterface("xgame");
		// The page's "xgame" bridge is called by reflection with setAccessible, as a page script
		// would call CallAndroid. Code 1 closes the screen with RESULT_OK.
		Method kCall = kBridge.getClass().getMethod("CallAndroid", int.class, String.class, String.class, String.class);
		kCall.setAccessible(true);
		kCall.invoke(kBridge, 1, "a", "b", "c");
		// The result and finish appear only after the main looper runs what the bridge call
		// posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(kDeposit).getResultCode());
		assertTrue(kDeposit.isFinishing());

		kDeposit = Deposit(kGame);
		kDeposit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key closes the shop with result code 0, the value of RESULT_CANCELED.
		assertEquals(0, shadowOf(kDeposit).getResultCode());
		assertTrue(kDeposit.isFinishing());
	}
}
