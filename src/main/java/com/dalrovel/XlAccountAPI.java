/*
 * Builds request URLs for the account web API and runs the stored-credential login, keeping its
 * state in static fields shared with the other screens. MakeArg turns index constants into query
 * keys, and MakeURL adds the fixed parameters, the app version and the encoded arguments. Login
 * reads the saved account name, id and password from SharedPreferences and chooses the state. It
 * then calls ProcedureAutoLogin, which sends the request and opens either the logged-in screen or
 * the startup screen. AutoLogin sends the same request but reports only to the login listener.
 * Login must run first, since only it fills kDeviceModel and kPlatform_ver; until then MakeURL
 * writes them as the text null.
 */
package com.dalrovel;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XlAccountAPI
{

	/**
	 * Gets LOGIN_SUCCEEDED or LOGIN_FAIL from AutoLogin, and LOGIN_SUCCEEDED from XlCreateActivity
	 * once the user confirms a new account.
	 */
	public interface OnLoginProcessListener
	{
		public void onCompleted(int _nResult);
	}

	/**
	 * Gets LC_ codes; XlCreateActivity sends LC_PAUSE and LC_RESUME.
	 */
	public interface OnLifeCycleListener
	{
		public void onCompleted(int _nResult);
	}

	/**
	 * Gets CREATE_STATUS_ codes; XlCreateActivity sends CREATE_STATUS_ACCOUNT when the server
	 * accepts a new account.
	 */
	public interface OnRegiserProcessListener
	{
		public void onCompleted(int _nResult);
	}

	public static final int LOGIN_SUCCEEDED = 0;
	public static final int LOGIN_FAIL = -1;

	/**
	 * Values held in m_nLoginState; Login picks one according to which credentials are stored.
	 */
	public static final int LOGIN_STATUS_UNLOGIN = 0;
	public static final int LOGIN_STATUS_FASTLOGIN = 1;
	public static final int LOGIN_STATUS_ACCOUNTLOGIN = 2;

	public static final int LC_CREATE = 1;
	public static final int LC_START = 2;
	public static final int LC_RESTART = 3;
	public static final int LC_RESUME = 4;
	public static final int LC_PAUSE = 5;
	public static final int LC_STOP = 6;
	public static final int LC_DESTROY = 7;
	
	/**
	 * Request codes for startActivityForResult; the host activity gets LOGIN_REQUEST_CODE,
	 * LOGINED_REQUEST_CODE or DEPOSITE_REQUEST_CODE back from the screens opened here.
	 */
	public static final int LOGIN_REQUEST_CODE = 6001;
	public static final int CREATE_REQUEST_CODE = 6002;
	public static final int RESULT_REQUEST_CODE = 6003;
	public static final int FASTIN_REQUEST_CODE = 6004;
	public static final int LINK_REQUEST_CODE = 6005;
	public static final int LOGINED_REQUEST_CODE = 6006;
	public static final int DEPOSITE_REQUEST_CODE = 6007;
	
	public static final int CREATE_STATUS_ACCOUNT = 0;
	public static final int CREATE_STATUS_FACEBOOK = 1;
	public static final int CREATE_STATUS_ID = 2;
	public static final int CREATE_STATUS_GOOGLEPLUS = 3;

	/**
	 * Each value indexes kMethod, so the two lists must stay in the same order, e.g. METHOD_LOGIN
	 * 3 gives "account_login".
	 */
	public static final int METHOD_CREATE_ACCOUNT = 0;
	public static final int METHOD_CREATE_ACCOUNT_QUICKLY = 1;
	public static final int METHOD_MAPPING = 2;
	public static final int METHOD_LOGIN = 3;
	public static final int METHOD_SOCIAL_LOGIN = 4;

	/**
	 * Each value indexes kArgKeys, e.g. METHOD_ARGMENT_KEY_PASSWORD 2 gives the key "pwd" and
	 * METHOD_ARGMENT_KEY_ACCOUNT 1 gives "mid".
	 */
	public static final int METHOD_ARGMENT_KEY_ID = 0;
	public static final int METHOD_ARGMENT_KEY_ACCOUNT = 1;
	public static final int METHOD_ARGMENT_KEY_PASSWORD = 2;
	public static final int METHOD_ARGMENT_KEY_NEW_PASSWORD = 3;
	public static final int METHOD_ARGMENT_KEY_SOCIAL_PLATFORM = 4;
	public static final int METHOD_ARGMENT_KEY_FBID = 5;
	public static final int METHOD_ARGMENT_KEY_ACCESSTOKEN = 6;

	// API url, the system property xl.api.url where it is set
	static final String kBaseURL = System.getProperty("xl.api.url", "https://mapi.x-legend.com.tw/api/xl_api.php");
	// API Method
	final static String[] kMethod =
	{ "create_account", "create_account_quickly", "create_account_mapping", "account_login", "social_login" };
	// API Arg key
	final static String[] kArgKeys =
	{ "id", "mid", "pwd", "new_pwd", "provider", "fbid", "accesstoken" };

	/**
	 * Replaced by every constructor call and every GetInstance call, so preferences and launched
	 * screens always go through the most recently passed activity.
	 */
	static Activity m_Activity;
	/**
	 * Set by the constructor; callbacks here and in XlCreateActivity reach the listeners through
	 * it, so an instance must exist before those screens run.
	 */
	static XlAccountAPI m_Inst = null;
	OnLoginProcessListener m_OnLoginProcessListener;
	OnLifeCycleListener m_OnLifeCycleListener;
	OnRegiserProcessListener m_OnRegiserProcessListener;
	static String m_kAppid = null;
	static String m_kCharid = null;
	static String m_kWorldid = null;
	/**
	 * Prefix of the method parameter: with the default, METHOD_LOGIN yields
	 * method=mobile.account_login.
	 */
	static String m_kMethodid = "mobile";
	static public String kDeviceModel;
	static public String kPlatform_ver;
	static final String STORE_NAME = "xl_LoginSDK_Prefs";
	static final String USER_ID_KEY = "xlUserID";
	static final String USER_ACCOUNT_KEY = "xlUserAccount";
	static final String USER_PASSWORD_KEY = "xlUserPassword";
	static final String TAG = "AccountAPI";
	int m_nLoginState;
	/**
	 * Last "status" string read from a server reply; "1" marks success.
	 */
	String mStatus = "-1";
	/**
	 * Stays empty until a login or create reply with status "1" supplies a token.
	 */
	String m_Token = "";

	/**
	 * Writing the same key index twice keeps only the later value; an index outside 0..6 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void MakeArg(Map<String, String> _kArgs, int _nArgKey, String _kArgValue)
	{
		_kArgs.put(kArgKeys[_nArgKey], _kArgValue);
	}

	/**
	 * The URL is built by string concatenation, and m_kAppid goes in without encoding. Only the
	 * _kArgs values pass through URLEncoder, and they come out in HashMap iteration order, not
	 * insertion order. Example: appid "A1" and METHOD_LOGIN with pwd "a b" give
	 * "...?appid=A1&method=mobile.account_login&...&pwd=a+b".
	 */
	public static String MakeURL(int _nMethod, Map<String, String> _kArgs)
	{
		String kURL = kBaseURL;
		kURL += "?";
		kURL += "appid=" + m_kAppid;
		kURL += "&method=" + m_kMethodid + "." + kMethod[_nMethod];
		kURL += "&rp_data_type=json";
		kURL += "&platform=Android";
		kURL += "&hardware=" + kDeviceModel;
		kURL += "&platform_ver=" + kPlatform_ver;
		PackageManager manager = m_Activity.getPackageManager();
    	PackageInfo info;
		// If the package lookup fails, the appver parameter is left out and the URL is still
		// returned.
		try
		{
			info = manager.getPackageInfo(m_Activity.getPackageName(), 0);
			kURL += "&appver=" + info.versionName;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}

		for ( String kKey : _kArgs.keySet() )
		{
			kURL += "&";
			kURL += kKey + "=";
			// UTF-8 is a charset every Java platform must support, so the catch only guards the
			// checked exception; if it ran, the key would be left with an empty value.
			try
			{
				kURL += URLEncoder.encode(_kArgs.get(kKey), "UTF-8");
			}
			catch ( UnsupportedEncodingException e )
			{
				e.printStackTrace();
			}
		}

		return kURL;
	}

	/**
	 * Constructing directly also replaces the shared instance and activity.
	 */
	public XlAccountAPI(Activity _ac)
	{
		m_Activity = _ac;
		m_Inst = this;

	}

	public void setOnLoginProcessListener(OnLoginProcessListener _onLoginProcessListener)
	{
		m_OnLoginProcessListener = _onLoginProcessListener;
	}

	void notifyOnLoginProcessListener(int _nResult)
	{
		if ( m_OnLoginProcessListener != null )
		{
			m_OnLoginProcessListener.onCompleted(_nResult);
		}
	}

	public void setOnLifeCycleListener(OnLifeCycleListener _onLifeCycleListener)
	{
		m_OnLifeCycleListener = _onLifeCycleListener;
	}

	void notifyOnLifeCycleListener(int _nResult)
	{
		if ( m_OnLifeCycleListener != null )
		{
			m_OnLifeCycleListener.onCompleted(_nResult);
		}
	}

	public void setOnRegiserProcessListener(OnRegiserProcessListener _onRegiserProcessListener)
	{
		m_OnRegiserProcessListener = _onRegiserProcessListener;
	}

	void notifyOnRegiserProcessListener(int _nResult)
	{
		if ( m_OnRegiserProcessListener != null )
		{
			m_OnRegiserProcessListener.onCompleted(_nResult);
		}
	}

	/**
	 * The instance is created once, but m_Activity is rebound to the given activity on every call.
	 */
	static public XlAccountAPI GetInstance(Activity _ac)
	{
		if ( m_Inst == null )
		{
			m_Inst = new XlAccountAPI(_ac);
		}
		m_Activity = _ac;

		return m_Inst;
	}

	public void SetAppid(String _kAppid)
	{
		m_kAppid = _kAppid;
	}

	public void SetMethodid(String _kMethodid)
	{
		m_kMethodid = _kMethodid;
	}

	public void SetCharid(String _kCharid)
	{
		m_kCharid = _kCharid;
	}

	public String GetCharid()
	{
		return m_kCharid;
	}

	public void SetWorldid(String _kWorldid)
	{
		m_kWorldid = _kWorldid;
	}

	public String GetWorldid()
	{
		return m_kWorldid;
	}

	public int GetLoginStatus()
	{
		return m_nLoginState;
	}

	void SetLoginStatus(int _status)
	{
		m_nLoginState = _status;
	}

	public String GetUserID()
	{
		SharedPreferences sp = m_Activity.getSharedPreferences(STORE_NAME, Activity.MODE_PRIVATE);
		// Returns the empty string when no id has been saved, which is what callers test for.
		return sp.getString(USER_ID_KEY, "");
	}

	public String GetToken()
	{
		return m_Token;
	}

	/**
	 * True only when an account name is saved; a user who has only an id counts as not bound.
	 */
	public boolean IsBindingAccount()
	{
		String account = GetUserAccount();

		if ( account.length() > 0 )
		{
			return true;
		}

		return false;
	}

	/**
	 * Encodes the device model and OS version for later URLs, then does nothing more if no app id
	 * has been set. A stored account name takes precedence over a stored id, and both paths need a
	 * stored password.
	 */
	public void Login()
	{
		try
		{
			kDeviceModel = URLEncoder.encode(Build.MODEL, "UTF-8");
			kPlatform_ver = URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8");
		}
		catch ( UnsupportedEncodingException e )
		{
			e.printStackTrace();
		}
		Log.i(TAG, "deviceModel:" + kDeviceModel);
		if ( m_kAppid != null )
		{
			// 判斷是否已存過任何帳號資訊
			if ( GetUserAccount().length() > 0 && GetUserPassword().length() > 0 )
			{
				// auto account login
				m_nLoginState = LOGIN_STATUS_ACCOUNTLOGIN;
				ProcedureAutoLogin();
			}
			else if ( GetUserID().length() > 0 && GetUserPassword().length() > 0 )
			{
				// auto fast login
				m_nLoginState = LOGIN_STATUS_FASTLOGIN;
				ProcedureAutoLogin();
			}
			else
			{
				// With no usable stored credentials, the startup screen is opened; its result
				// returns to the host activity under LOGIN_REQUEST_CODE.
				m_nLoginState = LOGIN_STATUS_UNLOGIN;
				// 以UI引導login程序
				Intent intent = new Intent(m_Activity.getApplicationContext() , XlStartupActivity.class);
				m_Activity.startActivityForResult(intent , LOGIN_REQUEST_CODE);
			}
		}
	}

	/**
	 * Uses the same credential choice as Login, but opens no screen and reports through
	 * OnLoginProcessListener alone.
	 */
	public void AutoLogin()
	{
		// 利用已存的帳、密登入
		// 判斷是否已存過任何帳號資訊
		if ( GetUserAccount().length() > 0 && GetUserPassword().length() > 0 )
		{
			// auto account login
			m_nLoginState = LOGIN_STATUS_ACCOUNTLOGIN;
		}
		else if ( GetUserID().length() > 0 && GetUserPassword().length() > 0 )
		{
			// auto fast login
			m_nLoginState = LOGIN_STATUS_FASTLOGIN;
		}
		else
		{
			m_nLoginState = LOGIN_STATUS_UNLOGIN;
			// Reports failure at once without sending any request.
			m_Inst.notifyOnLoginProcessListener(LOGIN_FAIL);
			return;
		}

		Map<String, String> kArgments = new HashMap<String, String>();
		// The state set above decides the argument: account login sends the name as "mid", fast
		// login sends the id as "id", and both send "pwd".
		if ( GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN )
		{
			MakeArg(kArgments, METHOD_ARGMENT_KEY_ACCOUNT, GetUserAccount());
		}
		else
		{
			MakeArg(kArgments, METHOD_ARGMENT_KEY_ID, GetUserID());
		}
		MakeArg(kArgments, METHOD_ARGMENT_KEY_PASSWORD, GetUserPassword());

		String Url = MakeURL(METHOD_LOGIN, kArgments);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_Activity);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{

			@Override
			public void onCompleted(String _Result)
			{
				boolean bResult = false;
				// An empty reply counts as a failure.
				if ( _Result.length() == 0 )
				{
					// nodata
				}
				else
				{
					try
					{
						JSONObject jsonObj = new JSONObject(_Result);
						// Expects a "status" string and, on "1", a "data" JSON object with id,
						// account_name and token; any parse error or missing key lands in the
						// catch and fails.
						mStatus = jsonObj.getString("status");
						if ( mStatus.equals("1") )
						{
							JSONObject subObj = new JSONObject(jsonObj.getString("data"));
							// On success the saved id and account name are overwritten, while the
							// saved password stays as it was.
							m_Inst.SaveUserID(subObj.getString("id"));
							m_Inst.SaveUserAccount(subObj.getString("account_name"));
							m_Inst.m_Token = subObj.getString("token");
							Log.i(TAG, "Success!!");
							bResult = true;
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
				// Exactly one listener call follows each request.
				m_Inst.notifyOnLoginProcessListener(bResult ? LOGIN_SUCCEEDED : LOGIN_FAIL);
			}
		});
		task.execute(Url);
	}

	/**
	 * Reads m_nLoginState to choose the id or account argument, so the caller must set the state
	 * before calling.
	 */
	void ProcedureAutoLogin()
	{
		// 利用已存的帳、密登入
		Map<String, String> kArgments = new HashMap<String, String>();
		if ( GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN )
		{
			MakeArg(kArgments, METHOD_ARGMENT_KEY_ACCOUNT, GetUserAccount());
		}
		else
		{
			MakeArg(kArgments, METHOD_ARGMENT_KEY_ID, GetUserID());
		}
		MakeArg(kArgments, METHOD_ARGMENT_KEY_PASSWORD, GetUserPassword());

		String Url = MakeURL(METHOD_LOGIN, kArgments);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_Activity);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener()
		{

			@Override
			public void onCompleted(String _Result)
			{
				boolean bResult = false;
				if ( _Result.length() == 0 )
				{
					// nodata
				}
				else
				{
					try
					{
						JSONObject jsonObj = new JSONObject(_Result);
						mStatus = jsonObj.getString("status");
						if ( mStatus.equals("1") )
						{
							JSONObject subObj = new JSONObject(jsonObj.getString("data"));
							m_Inst.SaveUserID(subObj.getString("id"));
							m_Inst.SaveUserAccount(subObj.getString("account_name"));
							m_Inst.m_Token = subObj.getString("token");
							bResult = true;
						}
					}
					catch ( Exception e )
					{
						e.printStackTrace();
					}
				}
				// Failure gives no listener call here; the user is sent to the startup screen to
				// log in by hand.
				if ( bResult )
				{
					Intent intent = new Intent(m_Activity.getApplicationContext() , XlLoginedActivity.class);
					m_Activity.startActivityForResult(intent , LOGINED_REQUEST_CODE);
				}
				else
				{
					// 以UI引導login程序
					Intent intent = new Intent(m_Activity.getApplicationContext() , XlStartupActivity.class);
					m_Activity.startActivityForResult(intent , LOGIN_REQUEST_CODE);
				}
			}
		});
		task.execute(Url);
	}

	public void Logout()
	{
		// Removes every key in the store, so the next Login opens the startup screen; m_Token and
		// the character and world ids are left as they are.
		ClearAccountData();
	}
	
	public void OpenDeposite()
	{
		// Opens the deposit screen only when both ids are set; otherwise the call does nothing.
		if ( m_kCharid != null && m_kWorldid != null )
		{
			Intent intent = new Intent(m_Activity.getApplicationContext() , XlDepositActivity.class);
			m_Activity.startActivityForResult(intent , DEPOSITE_REQUEST_CODE);
		}
	}

	void ClearAccountData()
	{
		SharedPreferences sp = m_Activity.getSharedPreferences(STORE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.clear();
		// commit writes before returning, so a Login right after already sees the empty store.
		spe.commit();
		m_nLoginState = LOGIN_STATUS_UNLOGIN;
	}

	/**
	 * Each Save helper writes one key to the same preference file that Login reads.
	 */
	void SaveUserID(String _Value)
	{
		SharedPreferences sp = m_Activity.getSharedPreferences(STORE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(USER_ID_KEY, _Value);
		spe.commit();
	}

	void SaveUserAccount(String _Value)
	{
		SharedPreferences sp = m_Activity.getSharedPreferences(STORE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(USER_ACCOUNT_KEY, _Value);
		spe.commit();
	}

	void SaveUserPassword(String _Value)
	{
		SharedPreferences sp = m_Activity.getSharedPreferences(STORE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor spe = sp.edit();
		spe.putString(USER_PASSWORD_KEY, _Value);
		spe.commit();
	}

	String GetUserAccount()
	{
		SharedPreferences sp = m_Activity.getSharedPreferences(STORE_NAME, Activity.MODE_PRIVATE);
		// Missing keys come back as the empty string, which Login and AutoLogin test by length.
		return sp.getString(USER_ACCOUNT_KEY, "");
	}

	String GetUserPassword()
	{
		SharedPreferences sp = m_Activity.getSharedPreferences(STORE_NAME, Activity.MODE_PRIVATE);
		return sp.getString(USER_PASSWORD_KEY, "");
	}
}
