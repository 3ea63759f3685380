/*
 * Declares the native entry points of the library loaded as "gGame", along with shared integer
 * codes for messages, touch actions, keyboard kinds and encodings. Java code calls these entry
 * points to pass lifecycle messages, touches, typed text, login data, purchase results and
 * loading-progress registration. The plain static methods forward requests to the static
 * m_kGameActivityHandler or to static store methods on GAMEActivity. StartTextInput,
 * GetPlatformInfo and GetPlatformNetworkState dereference that handler without checking it, so it
 * must be assigned before they run.
 */
package com.dalrovel.gv;

import android.os.Message;
import android.view.inputmethod.InputMethodManager;

public class GAMELib 
{
	static final int RET_NOTHING = 0;
	static final int RET_APCOOK_ALARM = 101;
	static final int RET_APCOOK_CANCEL = 102;

	static final int INPUT_TYPE_NONE		= -1;
	static final int INPUT_TYPE_ACCOUNT		= 0;
	static final int INPUT_TYPE_PASSWORD	= 1;
	static final int INPUT_TYPE_TEXT		= 2;
	static final int INPUT_TYPE_ID    	    = 3;
	static final int INPUT_TYPE_SERIAL		= 4;
	static final int INPUT_TYPE_NUM		    = 5;
	static final int INPUT_TYPE_CHANNEL		= 6;

	static final int TEXTINPUT_UPDATE		= 0;
	static final int TEXTINPUT_DONE			= 1;

	static final int TOUCH_ACTION_DOWN	= 0;
	static final int TOUCH_ACTION_UP	= 1;
	static final int TOUCH_ACTION_MOVE	= 2;

	/**
	 * Unlike the groups above, the encoding and message codes are not final, so any code in the
	 * package can reassign them at run time.
	 */
	static int ENCODE_UTF8  = 0;
	static int ENCODE_UTF16 = 1;
	static int ENCODE_BIG5  = 2;

	static int MSG_INITIALIZE = 0;
	static int MSG_RENDER = 1;
	static int MSG_QUIT  = 2;
	static int MSG_PAUSE = 3;
	static int MSG_RESUME = 4;
	static int MSG_BACKPRESS = 5;

	/**
	 * Touch message codes start at 10, which keeps them apart from the lifecycle codes 0 to 5.
	 */
	static int MSG_TOUCH_DOWN = 10;
	static int MSG_TOUCH_MOVE = 11;
	static int MSG_TOUCH_UP   = 12;
	static int MSG_TOUCH      = 13;

	static int MSG_TEXT = 1001;

	static int MSG_ISQUIT = 1002;


	public static native void   CGetResourcePath( String path );
	public static native void   CGetVerName( String path );
	

	//----------------------------------------------------------------------------
	public static native void XLoginNotifyPause();
	public static native void XLoginNotifyResume();
	//----------------------------------------------------------------------------

	// GAMEEvent
	public static native int  getGameRequest();
	
	// GAMEInit
	public static native void messageLoadNativeCrashHandler();
	/**
	 * The three message variants carry the same kind of code with different payloads: two ints,
	 * two floats, or a byte array with a separate length.
	 */
	public static native int  message( int msg, int w, int h );
	public static native int  messageF( int msg, float x, float y );
	public static native int  messageT( int msg, int getStringLength, byte[] data );

	//AP Cook Start---------------------------------------	
	public static native int APCookCount();
	public static native int APCookTime( int index );
	public static native String APCookText( int index );
	//AP Cook End---------------------------------------
	
	//玩聯賬資料寫入
	public static native void CGetLoginData( String UID ,String Token);	
	public static native void CGetFBLogined();
	public static native void CGetFBInviteData( String Data);
	public static native void CGetFBLogout();
	// touch
	public static native void OnTouch( int action, int id, float x, float y );

	// text input
	public static native void OnTextInput(int tag, int type, byte[] text);
	
	public static native void OnGetPurchase(byte[] purchaseData, byte[] signature);
	
	public static native void OnGooglePurchaseFail(String orderid);
	
	public static native void OnConsumeDone(byte[] purchaseData);
	
	 //Loading
	public static native int nRegisterForSetLoadingProgressMsg();
	public static native void nUnregisterForSetLoadingProgressMsg();
	
	public static native int nRegisterForShowLoadingProgress();
	public static native void nUnregisterForShowLoadingProgress();
	
	public static native int nRegisterForHideLoadingProgress();
	public static native void nUnregisterForHideLoadingProgress();

//------------------------------------------------------------------------------------------


	static GAMEActivity.GameActivityHandler m_kGameActivityHandler = null;
	//------------------------------------------------------------------------------------------

	static public void StartTextInput( int _nKeyBoardType )
	{
		// Message.obtain takes a Message from the shared pool, and arg1 carries the keyboard type.
		// This method has no null check, so the handler must already be set.
		Message msg = Message.obtain();
		msg.arg1 = _nKeyBoardType;
		msg.what = GAMEActivity.GameActivityHandler.GAH_MSGID_START_TEXT_INPUT;
		m_kGameActivityHandler.sendMessage( msg );
	}

	//------------------------------------------------------------------------------------------
	
	static public void EndTextInput()
	{
		// While no handler has been assigned, the end request is dropped without error.
		if( m_kGameActivityHandler != null )
		{
			m_kGameActivityHandler.sendEmptyMessage( GAMEActivity.GameActivityHandler.GAH_MSGID_END_TEXT_INPUT );
		}
	}
	
	//------------------------------------------------------------------------------------------
	
	static public String GetPlatformInfo( )
	{
		// The handler must be set here, or this call throws NullPointerException.
		return m_kGameActivityHandler.GetPlatformInfo( );
	}
	
	//------------------------------------------------------------------------------------------
	
	static public int GetPlatformNetworkState()
	{
		// The result maps to an int: wifi gives 1 and mobile gives 2. Any other value, including
		// null, falls through to 0.
		GAMEActivity.networktype eType = m_kGameActivityHandler.CheckNetworkState(false);
		if( eType == GAMEActivity.networktype.wifi )
			return 1;
		else if( eType == GAMEActivity.networktype.mobile )
			return 2;
		
		return 0;
	}
		
	//------------------------------------------------------------------------------------------
	
	static public boolean PlatformStoreOrderStart( String _nItemName )
	{
		// Returns GAMEActivity's result unchanged; the end and retry calls below also just
		// delegate.
		return GAMEActivity.PlatformStoreOrderStart( _nItemName );
	}
	
	static public void PlatformStoreOrderEnd( String _nItemName )
	{
		GAMEActivity.PlatformStoreOrderEnd( _nItemName );
	}
	
	static public void PlatformStoreOrderRetry()
	{
		GAMEActivity.PlatformStoreOrderRetry( );
	}
	
	static InputMethodManager m_kInputMethodManager = null;
	
	static {
        // The library loads when GAMELib is first initialized, so every native method here is
        // linked before its first call. If the library is missing, initialization fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("gGame");
    }
}
