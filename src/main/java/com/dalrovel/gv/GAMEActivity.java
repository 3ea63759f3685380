/*
 * Hosts the game's activity: it shows the game view, passes the resource path and app version to
 * the game library, and in onCreate sets up crash, purchase, login and tracking helpers whose
 * lifecycle calls it then forwards. Most static helpers here reach the activity through
 * thisActivity, which onCreate sets and onDestroy clears, so they may only run while the activity
 * is alive. Text entry uses a hidden EditText: a handler message calls ShowEdit, the watchers
 * filter each change by keyboard type and length, and accepted text is queued to the renderer as
 * UTF-32LE bytes until Enter ends input through HideEdit. Dialogs and the loading progress are
 * posted to the view's UI thread, and several dialog buttons set mExitGame before finishing the
 * activity.
 */
package com.dalrovel.gv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import bolts.AppLinks;

import com.facebook.AppEventsLogger;
import com.facebook.AppLinkData;
import com.facebook.UiLifecycleHelper;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.dalrovel.IAB.IAPHandler;
import com.dalrovel.Util.FacebookUtil;
import com.dalrovel.XlUtil;
import com.dalrovel.XlAccountAPI;
import com.dalrovel.analytics.AdWordsTrack;
import com.dalrovel.analytics.AppsFlyer;
import com.dalrovel.analytics.DeployGateSdkApp;
import com.dalrovel.analytics.JApsalar;
import com.dalrovel.analytics.JFBAppEvent;
import com.dalrovel.analytics.JGoogleAnalytics;
import com.dalrovel.analytics.JPartyTrack;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class GAMEActivity extends Activity {

	/**
	 * Limits for the text watchers, keyed by keyboard type; for the general text types they cap a
	 * weighted count, not a plain character count.
	 */
	static private final int USERNAME_LENGTH		= 14;
	static private final int CHARACTERID_LENGTH		= 10;
	static private final int SERIAL_LENGTH 			= 16;
	static private final int CHANNEL_LENGTH			= 300;
	/**
	 * Set to true just before this class finishes the activity on purpose, from dialog buttons and
	 * ForceQuit.
	 */
	static boolean mExitGame 						= false;
	static private	final String TAG = "Util";
	
	/**
	 * Assigned first in onCreate and set to null in onDestroy; the static helpers and the
	 * handler's message code depend on it.
	 */
	public static GAMEActivity thisActivity;
	/**
	 * Result of CheckNetworkState; when wifi and mobile are both up, wifi is reported.
	 */
	public static enum networktype
	{
		none,
		mobile,
		wifi
	}
	/**
	 * At most one loading dialog exists at a time; null means none is showing.
	 */
	public static ProgressDialog m_ProgressDialog = null;
	public static boolean m_bIsNetworkOk = false;			// accept 3G dialog's answer.
	/**
	 * Read by CheckNetworkState: when true, even a wifi connection asks the user to accept the
	 * network.
	 */
	public static boolean m_isFirstDownload = false;
	/**
	 * Cleared when the user confirms the no-network dialog.
	 */
	public static boolean m_bReCheckNetwork = false;
	
	GAMEView		mView			= null;
	/**
	 * Keyboard type of the current text entry, read by both watcher callbacks; ShowEdit sets it
	 * and HideEdit resets it to none.
	 */
	int				m_nKeyBoardType	= 0;
	/**
	 * Weighted length of the current text, recomputed from scratch on every watcher call: each
	 * printable ASCII char counts 1 and any other char counts 2.
	 */
	int				m_nInputTextLimitCount = 0;
	EditText		editText		= null;
	
	IAPHandler		m_kIAPHandler 	= null;
	JGoogleAnalytics	m_GoogleAnalytics	= null;
	NativeCrashHandler	m_NativeCrashHandler = null;
	JPartyTrack			m_kPartyTrack = null;
	AdWordsTrack		m_kAdWordsTrack = null;
	JFBAppEvent			m_kFBAppEvent = null;
	AppsFlyer			m_kAppsFlyerTrack = null;
	JApsalar			m_kApsalar =null;
	
	private XlAccountAPI	m_xlAccountAPI = null;
	/**
	 * Set by a login callback so that the following LC_PAUSE does not report a pause.
	 */
	boolean					m_bLoginResult = false;
	
	UiLifecycleHelper		m_kFBUiLifecycleHelper	= null;
	
	/**
	 * Only logs the deep link in the launch intent: query parameters arg1 and arg2, then scheme,
	 * host and each path segment. It stops at the first missing piece and does nothing unless the
	 * intent has data and the VIEW action.
	 */
	void ParseDeepLinkUrl()
	{
		Uri uri = this.getIntent().getData();
		if(uri == null){
			return;
		}
		if (Intent.ACTION_VIEW.equals(this.getIntent().getAction())) {
			String arg1 = uri.getQueryParameter("arg1");
			if(arg1 != null)
				Log.i(TAG, arg1);
			String arg2 = uri.getQueryParameter("arg2");
			if(arg2 != null)
				Log.i(TAG, arg2);
			
			 String scheme = uri.getScheme();
			 if(scheme == null){
				Log.i(TAG, "ParseDeepLinkUrl, scheme = null");
				return;
			 }
			 Log.i(TAG, "DeepLink scheme= " + scheme);
			 
			 String host = uri.getHost();
			 if(host == null){
				Log.i(TAG, "ParseDeepLinkUrl, host = null");
				return;
			 }
			 Log.i(TAG, "DeepLink host= " + host);
			 
			 // A path such as "/a/b" yields two segments, logged as "[0]a" and "[1]b".
			 List<String> list = uri.getPathSegments();
			 if(list.size()<=0){
				Log.i(TAG, "ParseDeepLinkUrl, path params = 0");
				return;
			 }
			 
			 Log.i(TAG, "DeepLink path params size= " + list.size());
			 for(int i  = 0; i < list.size(); i++){
				 String str = list.get(i);
				 if(str != null)
					 Log.i(TAG, "[" + i + "]" + str);
				 else
					 Log.i(TAG, "can't get parms[" + i + "]");
			 }
		}
	}
	/**
	 * Receives text-input messages and runs them on the thread whose looper it was built on; it
	 * also answers network and platform queries for the game library.
	 */
	public static class GameActivityHandler extends Handler {
		
		GAMEActivity	m_kGameActivity		= null;
		static final int GAH_MSGID_START_TEXT_INPUT		= 1;
		static final int GAH_MSGID_END_TEXT_INPUT		= 2;
		
		/**
		 * Registers itself as the game library's handler; returns null instead of itself when no
		 * activity is given.
		 */
		GameActivityHandler init(GAMEActivity _kActivity) {
			m_kGameActivity = _kActivity;
			GAMELib.m_kGameActivityHandler	= this;
			
			return m_kGameActivity == null ? null : this;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Start carries the keyboard type in arg1; both cases go through the static
			// thisActivity, not the stored activity.
			switch (msg.what) {
			case GAH_MSGID_START_TEXT_INPUT:
				GAMEActivity.thisActivity.ShowEdit(msg.arg1);
				break;
			case GAH_MSGID_END_TEXT_INPUT:
				GAMEActivity.thisActivity.HideEdit();
				break;
			default:
				break;
			}
		}
		
		public networktype CheckNetworkState(boolean _bShowDialog)
		{
			return m_kGameActivity != null ? m_kGameActivity.CheckNetworkState( _bShowDialog ) : networktype.none;
		}
		
		
		/**
		 * Builds "BRAND_DEVICE_MODEL:Android:RELEASE:WIDTHxHEIGHT:DPI", for example
		 * "b_d_m:Android:4.4:1080x1920:480" on a 1080 by 1920 screen at 480 dpi.
		 */
		public String GetPlatformInfo(){
			DisplayMetrics kMetrics = GAMEActivity.thisActivity.getResources().getDisplayMetrics();
			StringBuffer kString = new StringBuffer();
			
			
			kString.append(Build.BRAND).append("_").append(Build.DEVICE).append("_").append(Build.MODEL).append(":").
					append("Android").append(":").append(Build.VERSION.RELEASE).
					append(":").append(kMetrics.widthPixels).append("x").append(kMetrics.heightPixels).append(":").
					append(kMetrics.densityDpi);
			
			return kString.toString();
		}
		
		
		
	};
	
	/**
	 * Built during activity construction, so the handler binds to the looper of the thread
	 * creating the activity.
	 */
	public GameActivityHandler	m_kHandler = new GameActivityHandler().init(this);
	
	/**
	 * Filters each edit by m_nKeyBoardType and sends accepted text to the renderer;
	 * afterTextChanged trims the editable itself, and each trim fires the watcher again.
	 */
	public class TextWatcherEx implements TextWatcher {

		GAMEView m_kGameView = null;
		
		public TextWatcherEx(GAMEView _kGameView) {
			m_kGameView = _kGameView;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// A trailing newline means Enter: a bare newline ends input with no text, and
			// otherwise bDone makes the text final. Changes that fail a check are dropped here and
			// left to afterTextChanged to trim.
			Log.i("TextChanged", "onTextChanged:" + s.length());
			boolean bDone = false;
			
			if(s.length() != 0) {
				if(s.charAt(s.length() - 1) == '\n') {
					//the user has clicked "Enter"
					if(s.length() ==1) {
						// Input is hidden before the done event is queued, and the event carries
						// null text.
						HideEdit();
						if (m_kGameView != null && m_kGameView.m_kRenderer !=null) { 
                            m_kGameView.queueEvent(new TextInputRunnable(m_kGameView.m_kRenderer, GAMELib.TEXTINPUT_DONE, null));
                        }
						return;
					}
					else if(m_nKeyBoardType != GAMELib.INPUT_TYPE_ID || s.length() > CHARACTERID_LENGTH) {
						// For the id type, Enter is only accepted once the text is longer than
						// CHARACTERID_LENGTH; a shorter id ending in a newline is ignored.
						bDone = true;
					} else {
						return;
					}
				}
				else if (m_nKeyBoardType == GAMELib.INPUT_TYPE_NUM) {
					// Number input sends nothing while the last char is not a digit.
					if (s.charAt(s.length() - 1) < '0' || s.charAt(s.length() - 1) > '9') {
						return;
					}
				} else if (m_nKeyBoardType == GAMELib.INPUT_TYPE_ID) {
					//限制角色id長度
					if ((s.charAt(s.length() - 1) < '0' || s.charAt(s.length() - 1) > '9') 
							|| s.length() > CHARACTERID_LENGTH) {
						return;
					}
				} else {
					// Types without their own limit fall back to CHARACTERID_LENGTH.
					int nTextLimit = CHARACTERID_LENGTH;
					if (m_nKeyBoardType == GAMELib.INPUT_TYPE_TEXT) {
						nTextLimit = USERNAME_LENGTH;
					}
					else if (m_nKeyBoardType == GAMELib.INPUT_TYPE_CHANNEL) {
						nTextLimit = CHANNEL_LENGTH;
					} else if (m_nKeyBoardType == GAMELib.INPUT_TYPE_SERIAL) {
						nTextLimit = SERIAL_LENGTH;
					}
					
					m_nInputTextLimitCount = 0;
					for (int i = 0; i < s.length(); i++) {
						// Example: "ab" plus two CJK chars weighs 1+1+2+2 = 6; for the text type
						// (limit 14), seven non-ASCII chars weigh 14 and pass, eight weigh 16 and
						// are dropped.
						if (s.charAt(i) >= 0x20 && s.charAt(i) <= 0x7F) {
							m_nInputTextLimitCount++;
						} else {
							m_nInputTextLimitCount += 2;
						}
					}
					
					if (m_nInputTextLimitCount > nTextLimit) {
						return;
					}
				}
			}
			
			try {
				if(s.length() > 0) {
					// UTF-32LE gives four bytes per code point, so "ab" becomes 8 bytes.
					byte[] ktText = s.toString().getBytes("UTF-32LE");
					if ( m_kGameView != null && m_kGameView.m_kRenderer !=null) { 
                        // Queued onto the GL thread because the renderer is not touched from the
                        // UI thread. TEXTINPUT_DONE marks the final text.
                        m_kGameView.queueEvent(new TextInputRunnable(m_kGameView.m_kRenderer, bDone ? GAMELib.TEXTINPUT_DONE : GAMELib.TEXTINPUT_UPDATE, ktText));
                    }
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
						
			// Hiding comes after the final text has been queued, so the done event follows the
			// last update in the queue.
			if(bDone) {
				HideEdit();
				Log.i("GameLib", s.length() + "");
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			Log.i("TextChanged", "afterTextChanged:" + s.length());
			if(s.length() != 0) {
				// A leading newline clears the whole field, back to an empty string.
				if(s.charAt(0) == '\n') {
					//clear all and reset to empty string
					s.clear();
				}
				else if (m_nKeyBoardType == GAMELib.INPUT_TYPE_ID || 
						m_nKeyBoardType == GAMELib.INPUT_TYPE_NUM) {

					// Id and number fields are cut to CHARACTERID_LENGTH first, and then one
					// trailing non-digit is removed.
					if (s.length() > CHARACTERID_LENGTH) {
						s.delete(CHARACTERID_LENGTH, s.length());
					}
					
					if ((s.charAt(s.length() - 1) < '0' || s.charAt(s.length() - 1) > '9')) {
						s.delete(s.length() - 1, s.length());
					}
				} else {
					int nTextLimit = CHARACTERID_LENGTH;
					if (m_nKeyBoardType == GAMELib.INPUT_TYPE_TEXT) {
						nTextLimit = USERNAME_LENGTH;
					} 
					else if (m_nKeyBoardType == GAMELib.INPUT_TYPE_CHANNEL) {
						nTextLimit = CHANNEL_LENGTH;
					}  else if (m_nKeyBoardType == GAMELib.INPUT_TYPE_SERIAL) {
						nTextLimit = SERIAL_LENGTH;
					}
					
					// The character cut comes first; the weighted check below then removes one
					// more char when still over.
					if (s.length() > nTextLimit) {
						s.delete(nTextLimit, s.length());
					}
					
					m_nInputTextLimitCount = 0;
					for (int i = 0; i < s.length(); i++) {
						if (s.charAt(i) >= 0x20 && s.charAt(i) <= 0x7F) {
							m_nInputTextLimitCount++;
						} else {
							m_nInputTextLimitCount += 2;
						}
					}
					
					// Only one char goes per call; the deletion fires the watcher again, so
					// trimming repeats until the weight fits. Example for the text type: eight CJK
					// chars weigh 16, one is removed and seven weigh 14.
					if (m_nInputTextLimitCount > nTextLimit) {
						s.delete(s.length() - 1, s.length());
					}
				}

			}
			
			
		}
	}
	/**
	 * Carries one text event to the renderer; it is queued on the game view so that run happens on
	 * the view's queue thread, not the UI thread.
	 */
	public class TextInputRunnable implements Runnable {
	     
	    GAMEView.Renderer	m_kRenderer		= null;
	    byte[] 				m_ktext			= null;
	    int					m_nStatus	= 0;
	    
	    public TextInputRunnable(GAMEView.Renderer _kRenderer, int _nStatus, byte[] _ktext) {
	    	m_kRenderer = _kRenderer;
	    	m_nStatus = _nStatus;
	    	m_ktext = _ktext;
	    }
	    
	    @Override
	    public void run() {
	    	// The text is null for a bare Enter; the first argument passed is always 0.
	    	if (m_kRenderer != null) {
	    		m_kRenderer.OnTextInput(0, m_nStatus, m_ktext);
	    	}
	    }
	}
	/**
	 * Turns an editor action with no specific action id into a newline, which the text watcher
	 * takes as Enter.
	 */
	public class EditTextActionListener implements TextView.OnEditorActionListener {

		GAMEView m_kGameView;
		public EditTextActionListener(GAMEView _kGameView) {
			m_kGameView = _kGameView;
		}
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_NULL) {
				v.getEditableText().append("\n");
				
			}
			// Returns false so the action is also given its default handling.
			return false;
		}
	};
	/**
	 * LC_RESUME reports a resume. LC_PAUSE reports a pause unless a login result arrived first, and
	 * it clears that flag either way.
	 */
	public void OnLifeCycleResult (int _nResult) {
		// Results other than LC_RESUME and LC_PAUSE are ignored.
		switch (_nResult) {
		case XlAccountAPI.LC_RESUME:
			GAMELib.XLoginNotifyResume();
			break;
		case XlAccountAPI.LC_PAUSE:
			if (m_bLoginResult == false) {
				GAMELib.XLoginNotifyPause();
			} 
			m_bLoginResult = false;
			break;
		}
	}
	
	/**
	 * Only LOGIN_SUCCEEDED passes the user id and token to native code. Every result still marks
	 * that a login result arrived.
	 */
	public void OnLoginResult (int _nResult) {
		
		m_bLoginResult = true;
		
		switch (_nResult) {
		case XlAccountAPI.LOGIN_SUCCEEDED:
			// The user id is also stored in FileHandler before the id and token go to the game
			// library.
			FileHandler.LOGIN_SDK_USERID = m_xlAccountAPI.GetUserID();
			GAMELib.CGetLoginData(m_xlAccountAPI.GetUserID(), m_xlAccountAPI.GetToken());
			break;
		}
	}
	
	/**
	 * Each creation status maps to one label sent to all three trackers; unknown statuses send
	 * nothing.
	 */
	public void OnFirstRegisterResult (int _nResult) {
		switch (_nResult) {
		case XlAccountAPI.CREATE_STATUS_ACCOUNT:
			JFBAppEvent.FBEventCompletedRegistration("create");
			JPartyTrack.PARTYEventCompletedRegistration("create");
			AppsFlyer.AppsFlyerEventCompletedRegistration("create");
			break;
		case XlAccountAPI.CREATE_STATUS_FACEBOOK:
			JFBAppEvent.FBEventCompletedRegistration("facebook");
			JPartyTrack.PARTYEventCompletedRegistration("facebook");
			AppsFlyer.AppsFlyerEventCompletedRegistration("facebook");
			break;
		case XlAccountAPI.CREATE_STATUS_ID:
			JFBAppEvent.FBEventCompletedRegistration("fast");
			JPartyTrack.PARTYEventCompletedRegistration("fast");
			AppsFlyer.AppsFlyerEventCompletedRegistration("fast");
			break;
		case XlAccountAPI.CREATE_STATUS_GOOGLEPLUS:
			JFBAppEvent.FBEventCompletedRegistration("google+");
			JPartyTrack.PARTYEventCompletedRegistration("google+");
			AppsFlyer.AppsFlyerEventCompletedRegistration("google+");
			break;
		}
	}
	public static void OnLogin () {
		thisActivity.m_xlAccountAPI.Login();	
	}
	
	/**
	 * The data must hold at least one colon: "Title:Body:More" gives title "Title" and message
	 * "Body", and the rest is dropped.
	 */
	public static void ShowCheckDataDialog(String _data) {
		 String[] lines = _data.split(":");
		 String title = lines[0];
		 String msg = lines[1];
	
	     GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.datacheck, title, msg);
	}
	
	/**
	 * Loads title and message from string resources looked up by name; the dialog's OK opens the
	 * store page and ends the game.
	 */
	public static void OpenAPKUpdateDialog() {
	
		String title = thisActivity.getResources()
				.getString(
						XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string",
						"ver_uptodate_title"));
		String msg = thisActivity.getResources().getString(
				XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "ver_uptodate_msg"));
	
		GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.apkupdate, title, msg);
	}
	/**
	 * The url must not be null; an empty one is replaced by the store page built from this package
	 * name. A missing handler for the intent is logged, not thrown.
	 */
	public static void OpenAPKUpdate(String _url) {
		final String appName = thisActivity.getPackageName();
		String url;
		if (_url.isEmpty()) {
			url = "http://play.google.com/store/apps/details?id=" + appName;
		} else {
			url = _url;
		}
		
		try {
			thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException anfe) {
			Log.e("OpenAPKUpdate", anfe.toString());
		}
	}
	
	/**
	 * Null is logged and ignored; a missing handler for the link is only logged.
	 */
	public static void OpenHttp(String http) {
		if (http == null) {
			Log.i("OpenHttp", "can't get http address.");
			return;
		}
		Log.i("OpenHttp", http);
		try {
			thisActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(http)));
		} catch (ActivityNotFoundException anfe) {
			Log.e("OpenHttp", anfe.toString());
		}
	}
	
	/**
	 * Character and world ids are passed as decimal strings before the deposit screen opens.
	 */
	public static void OpenDeposit(int cid, int worldid) {
		thisActivity.m_xlAccountAPI.SetCharid(""+cid);
		thisActivity.m_xlAccountAPI.SetWorldid(""+worldid);
		thisActivity.m_xlAccountAPI.OpenDeposite();
	}
	
	/**
	 * The game library gets the resource path with "m2/" appended.
	 */
	void SendResourcePathToNative() {
		String path = FileHandler.RESOURCE_PATH + "m2/";
		Log.i("SendResourcePathToNative", path);
    	GAMELib.CGetResourcePath(path);
	}
	void SendVerNameToNative() {
    	GAMELib.CGetVerName(GetAndroidVersionName());
	}
	
	/**
	 * Returns an empty string when the package info cannot be read.
	 */
	public static String GetAndroidVersionName() {
		String vername = "";
		try {
			vername = thisActivity.getPackageManager()
					.getPackageInfo(
							thisActivity.getPackageName(), 0
							).versionName;
			Log.i("SendVerNameToNative", vername);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return vername;
	}
	
	@Override
	protected void onActivityResult(int _nRequestCode, int _nResultCode, Intent _kData) {
		
		// Only when the purchase handler returns 1 does the result go on to the base class, the
		// Facebook utility and the lifecycle helper; any other value stops it there.
		if (m_kIAPHandler.onActivityResult(_nRequestCode, _nResultCode, _kData) == 1) {
			super.onActivityResult(_nRequestCode, _nResultCode, _kData);
			
			FacebookUtil.onActivityResult(thisActivity, _nRequestCode, _nResultCode, _kData);
			
			if (m_kFBUiLifecycleHelper != null) {
				m_kFBUiLifecycleHelper.onActivityResult( _nRequestCode, _nResultCode, _kData);
			}
		}
	}
	
	@Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Set before anything else so that code run later in this method, and the static helpers,
        // can reach the activity.
        thisActivity = this;
        mView = new GAMEView(getApplication());
        setContentView(mView);
        
        FacebookUtil.IsFBLogined(thisActivity, icicle);
        m_kFBUiLifecycleHelper = FacebookUtil.CreateFBUIHelper(thisActivity, icicle);
        
        FileHandler.setAssetManager(this);
        FileHandler.checkGoogleBreakDir();
        
        SendResourcePathToNative();
        SendVerNameToNative();
        
        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new AndroidCrashHandler(this);
        m_NativeCrashHandler = new NativeCrashHandler();
        GAMELib.messageLoadNativeCrashHandler();
        m_NativeCrashHandler.registerForNativeCrash(this);
        // Registers the loading progress callbacks; onDestroy unregisters the same three.
        GAMELib.nRegisterForShowLoadingProgress();
        GAMELib.nRegisterForHideLoadingProgress();
        GAMELib.nRegisterForSetLoadingProgressMsg();
        
        // The edit field is added over the game view but starts hidden; ShowEdit shows it and
        // HideEdit hides it again.
        editText = new EditText(this);
        editText.addTextChangedListener(new TextWatcherEx(mView));
        editText.setOnEditorActionListener(new EditTextActionListener(mView));
        addContentView(editText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setVisibility(View.GONE);
             
        m_kIAPHandler	= new IAPHandler(this);
        
        m_GoogleAnalytics = new JGoogleAnalytics(this);
        
        //PARTY TRACK
        String party_appid = thisActivity.getResources().getString(
        		XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string","partytrack_appid"));
        String party_apikey = thisActivity.getResources().getString(
        		XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string","partytrack_apikey"));
        // The app id string resource must parse as an int, or this throws NumberFormatException.
        m_kPartyTrack = new JPartyTrack(getApplicationContext(),
        								Integer.parseInt(party_appid),
        								party_apikey );
        
        m_kFBAppEvent = new JFBAppEvent(this);
        
        //AdWords Track
        String adwords_id = thisActivity.getResources()
				.getString(
						XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string",
						"adwords_conversionid"));
        m_kAdWordsTrack = new AdWordsTrack(getApplicationContext(), adwords_id);
        
        String appflyer_devkey = thisActivity.getResources()
				.getString(
						XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string",
						"appflyer_devkey"));
        m_kAppsFlyerTrack = new AppsFlyer(getApplicationContext(), appflyer_devkey);
        
        String apslarApiKey = thisActivity.getResources()
				.getString(
						XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string",
						"apsalar_apikey"));
        String apslarSecret = thisActivity.getResources()
				.getString(
						XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string",
						"apsalar_secret"));
        m_kApsalar = new JApsalar(getApplicationContext(), apslarApiKey, apslarSecret);
        
        // The three listeners route login, first registration and lifecycle results to this
        // activity's handler methods.
        m_xlAccountAPI = new XlAccountAPI(this);
        String xlogin_appid = thisActivity.getResources()
				.getString(
						XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string",
						"xloginsdk_appid"));
        m_xlAccountAPI.SetAppid(xlogin_appid);
        m_xlAccountAPI.setOnLoginProcessListener( new XlAccountAPI.OnLoginProcessListener(){
			@Override
			public void onCompleted(int _nResult) {
				OnLoginResult(_nResult);
			}
        });
        
        m_xlAccountAPI.setOnRegiserProcessListener(new XlAccountAPI.OnRegiserProcessListener() {
			@Override
			public void onCompleted(int _nResult) {
				OnFirstRegisterResult(_nResult);
				
			}
		});
        
        m_xlAccountAPI.setOnLifeCycleListener(new XlAccountAPI.OnLifeCycleListener(){
			@Override
			public void onCompleted(int _nResult) {
				OnLifeCycleResult(_nResult);
			}
        });
        
        
        // Inbound and deferred app links are only logged.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(this, getIntent());
        if (targetUrl != null) {
        	Log.i("Util", "FB App Link Target URL: " + targetUrl.toString());
        }
        
        
        AppLinkData.fetchDeferredAppLinkData(this, 
        		new AppLinkData.CompletionHandler() {
				    @Override
				    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
				    	if (appLinkData != null ) {
				    		Log.i("Util", "FB appLinkData: " + appLinkData.toString());
				    	}
				    }
				}
        );        
      
    }
    
    @Override
    public void onStart(){
        super.onStart();
        m_GoogleAnalytics.start();
    }
    
    @Override
    public void onStop() {
       super.onStop();
       m_GoogleAnalytics.stop();
    }
    
    @Override
    public void onLowMemory() {
       super.onLowMemory();
    }
    
    /**
     * Facebook, app events, the DeployGate callback, Apsalar and finally the game view are paused,
     * mirroring onResume.
     */
    @Override
    protected void onPause() {
    	Log.i("Util", "onPause");
    	super.onPause();
    	if (m_kFBUiLifecycleHelper != null) {
    		m_kFBUiLifecycleHelper.onPause();
        }
    	
    	AppEventsLogger.deactivateApp(this);
    	((DeployGateSdkApp)getApplication()).UnRegisterCallBack();
    	
    	m_kApsalar.OnPause();
    	
    	mView.onPause();
    }
    
    @Override
    protected void onResume() {
    	Log.i("Util", "onResume");
    	
    	// The deep link is parsed on every resume, not only on first launch.
    	ParseDeepLinkUrl();
    	
    	AppEventsLogger.activateApp(this);
    	AdWordsConversionReporter.registerReferrer(this.getApplicationContext(), this.getIntent().getData());
    	AdWordsTrack.AdWordsEventActivatedApp();
    	AdWordsTrack.AdWordsEventEnable();
        // Tracking and app-link reporting run before the base class resumes; the view resumes
        // last.
        super.onResume();
        if (m_kFBUiLifecycleHelper != null) {
        	m_kFBUiLifecycleHelper.onResume();
        }
        
        
        ((DeployGateSdkApp)getApplication()).RegisterCallBack();
        
        m_kApsalar.OnResume();
        
        mView.onResume();
    }
    
    /**
     * Shuts the game down: trackers close, native crash reporting stops, the game library gets a
     * quit message and its progress callbacks are removed, and the shared references are cleared.
     */
    @Override
    protected void onDestroy() {
    	Log.i("Util", "onDestroy");
    	
    	m_kPartyTrack.close();
    	m_kAdWordsTrack.close();
    	m_kAppsFlyerTrack.close();
    	m_NativeCrashHandler.unregisterForNativeCrash();
    	
    	GAMELib.message(GAMELib.MSG_QUIT, 0, 0);
    	
    	GAMELib.nUnregisterForShowLoadingProgress();
    	GAMELib.nUnregisterForHideLoadingProgress();
    	GAMELib.nUnregisterForSetLoadingProgressMsg();
    	
    	// From here thisActivity is null, so static helpers that use it must not run.
    	editText = null;
    	mView = null;
    	thisActivity = null;
    	
    	Log.d("Util", "Destroying helper.");
    	// The billing helper is disposed once and set to null, so a second pass skips it.
    	if (m_kIAPHandler.mHelper != null) {
    		m_kIAPHandler.mHelper.dispose();
    		m_kIAPHandler.mHelper = null;
    	}
    	
        super.onDestroy();
        if (m_kFBUiLifecycleHelper != null) {
            m_kFBUiLifecycleHelper.onDestroy();
        }
           
        // After super.onDestroy, the process itself is ended 1 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
               System.exit(0);
            }
     	}, 1);
		
        
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (m_kFBUiLifecycleHelper != null) {
        	m_kFBUiLifecycleHelper.onSaveInstanceState(outState);
        }
    }
    
    int iBackKeyPress = 0;
    
    /**
     * Back is always consumed and passed to the game library, so the base class never finishes the
     * activity on Back.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	iBackKeyPress++;
        	// The counter goes up then back to 0, so the value sent is 1 on each press.
        	GAMELib.message(GAMELib.MSG_BACKPRESS, iBackKeyPress, 0);
        	iBackKeyPress = 0;
        	JGoogleAnalytics.logButtonClickEvent("GAMEActivity_BackKey");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

    /**
     * Stores the type at once, since the watchers read it, then posts the UI work to the view's
     * thread.
     */
    public void ShowEdit(int _nKeyBoardType) {
    	m_nKeyBoardType = _nKeyBoardType;
 
        thisActivity.mView.post(new ShowEditRunnable(editText, _nKeyBoardType));
    }
    
    /**
     * Prepares and shows the edit field and soft keyboard for one input type on the UI thread.
     */
    public class ShowEditRunnable implements Runnable {
    	
    	EditText kEditText		= null;
    	int nKeyBoardType 		= -1;
    	
    	public ShowEditRunnable(EditText _kEditText, int _nKeyBoardType) {
    		kEditText = _kEditText;
    		nKeyBoardType = _nKeyBoardType;
    	}
        
        @Override
        public void run() {
        	// Clearing fires the watchers with empty text, which queue nothing because both skip
        	// empty input.
        	kEditText.setText("");
        	kEditText.setVisibility(View.VISIBLE);
        	
        	// Password input hides characters; id and number set the number class as a raw type;
        	// every other type, known or not, gets plain text.
        	switch (nKeyBoardType) {
        	case GAMELib.INPUT_TYPE_ACCOUNT:
        		kEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        		break;
        	case GAMELib.INPUT_TYPE_PASSWORD:
        		kEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        		break;
        	case GAMELib.INPUT_TYPE_TEXT:
        	case GAMELib.INPUT_TYPE_SERIAL:
        	case GAMELib.INPUT_TYPE_CHANNEL:
        		kEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        		break;
        	case GAMELib.INPUT_TYPE_ID:
        		// The id and number types get the number class as a raw input type, so the keyboard
        		// offers digits. Digit-only entry is enforced by the watchers.
        		kEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        		break;
        	case GAMELib.INPUT_TYPE_NUM:
        		kEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        		break;
        	default:
        		kEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        		break;
        	}
        
        kEditText.setImeOptions(EditorInfo.IME_ACTION_NONE);
        kEditText.requestFocus();
        
        // The input manager is shared through the game library so that HideEdit can close the
        // keyboard later.
        GAMELib.m_kInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        GAMELib.m_kInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        GAMELib.m_kInputMethodManager.showSoftInput(kEditText, InputMethodManager.SHOW_IMPLICIT);
        }

    }
    
    /**
     * Resets the keyboard type and weight count, hides the field and keyboard, and clears the
     * shared input manager. It touches views, so it must run on the UI thread.
     */
    public void HideEdit() {
    	m_nKeyBoardType = GAMELib.INPUT_TYPE_NONE;
    	m_nInputTextLimitCount = 0;
    	editText.setVisibility(View.GONE);
    	// The field is left with the number raw type until ShowEdit sets a new one.
    	editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

    	if (GAMELib.m_kInputMethodManager != null) {
    		GAMELib.m_kInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    		GAMELib.m_kInputMethodManager = null;
    	}
    }
    /**
     * Picks each dialog's buttons and what they do in ShowDialog.
     */
    public enum eDialogMode {
		isQuit, msg, checkNet,acceptNetwork,
		apkupdate, datacheck,
    }
    
    
    
    /**
     * Builds a non-cancelable dialog on the UI thread; every mode gets OK, and only quit, accept
     * network and apk update also get Cancel.
     */
    public static void ShowDialog(eDialogMode mode, String title, String message) {
    	thisActivity.mView.post(new Runnable() {
		    @Override
		    public void run() {
		    			
		    			AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity).setCancelable(false);
		    			builder.setTitle(title);
		    			builder.setMessage(message);
		    			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		
		    			{
		    				@Override
		    				public void onClick( DialogInterface paramDialogInterface, int paramInt)
		    				{
		    					// OK ends the game for quit, apk update and data check, accepts
		    					// the network for acceptNetwork, and for msg only closes the
		    					// dialog.
		    					if(mode == eDialogMode.isQuit){
		    						JGoogleAnalytics.logButtonClickEvent("GAMEActivity_Exit->OK");
		    						mExitGame = true;
		    						thisActivity.finish();
		    					} else if (mode == eDialogMode.checkNet) {
		    						JGoogleAnalytics.logButtonClickEvent("GAMEActivity_CheckNet->OK");
		    						m_bReCheckNetwork = false;
		    					} else if (mode == eDialogMode.acceptNetwork){
		    						m_bIsNetworkOk = true;
		    					} else if ( mode == eDialogMode.apkupdate ){
			    					JGoogleAnalytics.logButtonClickEvent("GAMEActivity_ApkUpdate->OK");
		    						OpenAPKUpdate("");
		    						mExitGame = true;
		    						thisActivity.finish();
		    					} else if ( mode == eDialogMode.datacheck ){
		    						mExitGame = true;
		    						thisActivity.finish();
		    					}
		    				}
		    			};
		    			builder.setPositiveButton("OK", listener);
		    	
		    			// Cancel ends the game for accept network and apk update; for quit it only
		    			// logs and the game goes on.
		    			if (mode == eDialogMode.isQuit || mode == eDialogMode.acceptNetwork || mode == eDialogMode.apkupdate) {
		    				DialogInterface.OnClickListener listener2 = new DialogInterface.OnClickListener()
		    				{
		    					@Override						
		    					public void onClick(DialogInterface paramDialogInterface, int paramInt){
		    						if (mode == eDialogMode.acceptNetwork || mode == eDialogMode.apkupdate) {
			    						JGoogleAnalytics.logButtonClickEvent(mode == eDialogMode.acceptNetwork ? "GAMEActivity_AcceptNetwork->NO" : "GAMEActivity_ApkUpdate->NO");
		    							mExitGame = true;
		    							thisActivity.finish();
		    						} else if (mode == eDialogMode.isQuit) {
		    							JGoogleAnalytics.logButtonClickEvent("GAMEActivity_Exit->NO");
		    						}
		    					}
		    				};
		    				builder.setNegativeButton("Cancel", listener2);
		    			}

		    			AlertDialog dialog = builder.create();
		    			// The no-network dialog consumes every key; Back ends the game.
		    			if (mode == eDialogMode.checkNet) {
		    				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
								@Override
								public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					              if (keyCode == KeyEvent.KEYCODE_BACK) {     
									mExitGame = true;
									thisActivity.finish();
					              }
					              return true;
								}
							});
		    			}
		    			dialog.show();
		    }
    	});
	}
    
    /**
     * Title and message come from string resources looked up by name.
     */
    public static void IsQuit() {
    	
    	String title =  thisActivity.getResources().getString(XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "quit_title"));
    	
    	String msg = thisActivity.getResources().getString(XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "quit_msg"));
    	ShowDialog( eDialogMode.isQuit , title, msg);
    }
    
    /**
     * Ends the game without a dialog.
     */
    public static void ForceQuit() {
    	mExitGame = true;
    	thisActivity.finish();
    }
    
    /**
     * Ignored while a dialog is already shown, so the message is not replaced; use
     * SetLoadingProgressMsg for that.
     */
    public static void ShowLoadingProgress(final String _msg) {
    	thisActivity.mView.post(new Runnable() {
		    @Override
		    public void run() {
		    	if (m_ProgressDialog == null) {
		    		m_ProgressDialog = new ProgressDialog(thisActivity, 
		    			XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "style", "RealTimeDialog"));
		    		m_ProgressDialog.setMessage(_msg);
		    		Window window = m_ProgressDialog.getWindow();
		    		WindowManager.LayoutParams wl = window.getAttributes();
		    		// Makes the dialog window 80 percent opaque.
		    		wl.alpha = 0.8f;
		    		window.setAttributes(wl);
		    		m_ProgressDialog.setCancelable(false);
		    		m_ProgressDialog.show();
		    	}
		    	
		    }
    	});
    	
	}
    
    /**
     * Dismisses the dialog and clears the field so the next show builds a new one; does nothing
     * when none is shown.
     */
    public static void HideLoadingProgress() {
    	thisActivity.mView.post(new Runnable() {
		    @Override
		    public void run() {
		    	if (m_ProgressDialog != null) {
		    		m_ProgressDialog.dismiss();
		    		m_ProgressDialog = null;
		    	}
		    	
		    }
    	});
    }
    
    /**
     * Only updates a dialog that is already shown; posts run in order, so a message set right
     * after a show applies.
     */
    public static void SetLoadingProgressMsg(final String _msg) {
    	thisActivity.mView.post(new Runnable() {
		    @Override
		    public void run() {
		    	if (m_ProgressDialog != null) {
		    		m_ProgressDialog.setMessage(_msg);
		    	}
		    	
		    }
    	});
    }
    
    /**
     * Returns true only for writable mounted storage; read-only storage returns false without a
     * dialog, and any other state shows a message dialog.
     */
    public static boolean SdcardCheck() {
    	boolean bIsSDCard = false;
    	
    	String status = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(status)){
        	//mounted
           Log.i("sdcard", "sdcard mounted");
           bIsSDCard = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)){
        	//only can read
           Log.i("sdcard", "sdcard Read-Only");
        }else{
           Log.i("sdcard", "Can't access sdcard");
           ShowDialog(eDialogMode.msg, "Can't access SDCard", "Please check SDCard for update.");
        }
    	return bIsSDCard;
    	
    }
	/**
	 * Checks wifi before mobile. Wifi sets m_bIsNetworkOk to true unless m_isFirstDownload is set,
	 * in which case the accept dialog may ask; mobile always needs acceptance.
	 */
	public networktype CheckNetworkState(boolean _bShowDialog)
	{
		boolean 			bWifi = false,
							bMobile = false;
		ConnectivityManager	kConnManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if (kConnManager != null) {
			NetworkInfo	kWifi = kConnManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
			NetworkInfo	kMobile = kConnManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			if (kWifi != null) {
				bWifi = kWifi.isConnectedOrConnecting();
			}
			
			if (kMobile != null) {
				bMobile = kMobile.isConnectedOrConnecting();
			}
			
			if (bWifi) {
				Log.i(TAG, "Using wifi network.");
				// When m_isFirstDownload is set but no dialog is asked for, m_bIsNetworkOk stays
				// as it was.
				if (m_isFirstDownload) {
					if (_bShowDialog) {
	    				String title = thisActivity.getResources().getString(
	    		    			XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "attention"));
	    		    	String msg = thisActivity.getResources().getString(
	    		    			XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "mobilemsg"));
	    		    	GAMEActivity.ShowDialog( eDialogMode.acceptNetwork , title, msg);
	    		    	m_bIsNetworkOk = false;
	    			}
				} else {
					m_bIsNetworkOk = true;
				}
				
				return networktype.wifi;
			} else if (bMobile) {
				Log.i(TAG, "Using mobile network.");
				if (_bShowDialog) {
					String title = thisActivity.getResources().getString(
			    			XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "attention"));
			    	String msg = thisActivity.getResources().getString(
			    			XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "mobilemsg"));
			    	GAMEActivity.ShowDialog( eDialogMode.acceptNetwork , title, msg);
			    	m_bIsNetworkOk = false;
				}

				return networktype.mobile;
				
			}
		}
		
		// Reached when there is no connectivity manager or neither network is up; the no-network
		// dialog only shows when asked.
		String title = thisActivity.getResources().getString(
    			XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "networkErr"));
    	String msg = thisActivity.getResources().getString(
    			XlUtil.GetResourseIdByName(thisActivity.getPackageName(), "string", "checkNetwork"));
		if (_bShowDialog) {
			GAMEActivity.ShowDialog(GAMEActivity.eDialogMode.checkNet, title, msg);
		}
		Log.i(TAG, "No any network.");
		return networktype.none;
	}
	
	/**
	 * Asks the purchase handler to consume its pending items again.
	 */
	public static void PlatformStoreOrderRetry() {
		thisActivity.m_kIAPHandler.InventoryConsume();
	}
	
	/**
	 * Expects "productId:transactionId"; returns false without a purchase handler or Google
	 * account, and otherwise true once the purchase starts, whatever its outcome.
	 */
	public static boolean PlatformStoreOrderStart(String _ItemName) {
		
		boolean bResult = true;
		if (thisActivity.m_kIAPHandler == null || thisActivity.m_kIAPHandler.bHasGoogleAccount == false) {
			bResult = false;
		} else {
			String strArray[] = _ItemName.split(":");
			String productId = strArray[0];
			String transactionId = strArray[1];
			thisActivity.m_kIAPHandler.PurchaseItem(productId, transactionId);
		}
		return bResult;
	}
	
	/**
	 * Takes the same "productId:transactionId" form and consumes the item; nothing happens without
	 * a purchase handler.
	 */
	public static void PlatformStoreOrderEnd(String _ItemName) {
			if(thisActivity.m_kIAPHandler != null){
				String strArray[] = _ItemName.split(":");
				String productId = strArray[0];
				String transactionId = strArray[1];
				thisActivity.m_kIAPHandler.ConsumeItem(productId, transactionId);
			}
	}	
}
